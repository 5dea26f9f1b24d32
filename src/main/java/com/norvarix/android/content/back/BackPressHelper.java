/*
 * Finds where a fragment should register for back presses: the nearest ancestor fragment that is a
 * BackPressProvider, else the activity if it is one, else null.
 */
package com.norvarix.android.content.back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BackPressHelper {

	public static BackPressProvider findBackPressProvider(Fragment fragment) {
		final BackPressProvider backPressProvider;

		// Walks upward from the direct parent, so a closer provider wins over one higher up.
		for (Fragment parent = fragment.getParentFragment();
			parent != null;
			parent = parent.getParentFragment()) {
			if ((parent instanceof BackPressProvider)) {
				backPressProvider = (BackPressProvider) parent;
				return backPressProvider;
			}
		}

		final FragmentActivity fragmentActivity = fragment.getActivity();
		backPressProvider = (fragmentActivity instanceof BackPressProvider) ? (BackPressProvider) fragmentActivity : null;

		return backPressProvider;
	}
}
