/*
 * Checks, under Robolectric, that an empty SectionAdapter can be set on a ListView, which then
 * reports no items.
 */
package com.norvarix.android.widget;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list of sections, each from its own adapter. */
@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

	@Test
	public void aNewAdapterWithNoSectionsCanBeAttachedToAList() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new SectionAdapter());
		// The list takes its count from the adapter, so zero here means that an adapter with no
		// sections yields no rows.
		assertEquals(0, list.getCount());
	}
}
