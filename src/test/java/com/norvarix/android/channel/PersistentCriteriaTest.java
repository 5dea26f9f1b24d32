/*
 * Checks the static PersistentCriteria rules directly, without the UI. It covers the create URL
 * built from the followed references, keeping those references across a commit and a reload from
 * SharedPreferences, following and unfollowing with their toasts, and the cases that give no
 * criteria URL at all. Criteria and references are built from small JSON snippets, and
 * FollowTest.forgetCriteria stands for a process restart.
 */
package com.norvarix.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norvarix.android.domain.channel.Criteria;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.coding.JsonDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of the followed references and the create URL they make. */
@RunWith(RobolectricTestRunner.class)
public class PersistentCriteriaTest {

	/**
	 * The create template's {:parameters} is replaced with one i parameter per followed reference.
	 */
	private static final String CREATE = "{ ':type': 'application/vnd.playup.channel+json', ':self': 'http://h/channel?{:parameters}' }";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void newProcess() throws Exception {
		FollowTest.forgetCriteria();
	}

	private static Criteria criteria(String create, String... uris) throws Exception {
		StringBuilder references = new StringBuilder();
		for (String uri : uris)
			references.append(references.length() > 0 ? "," : "").append(reference(uri));
		// With a null create the criteria carry no create link.
		return new Criteria(decoder("{ ':type': 'application/vnd.playup.criteria+json'"
				+ (create != null ? ", 'create': " + create : "") + ", 'criteria': [" + references + "] }"));
	}

	private static String reference(String uri) {
		return "{ ':type': 'application/vnd.playup.reference+json', 'uri': '" + uri + "', 'title': 'T " + uri + "' }";
	}

	private static JsonDecoder decoder(String json) throws Exception {
		// The snippets use single quotes, which become double quotes here, so no URI in them may
		// contain a quote.
		return new JsonDecoder(new JSONObject(json.replace('\'', '"')), "h", null);
	}

	private String url() {
		return PersistentCriteria.getCriteriaResourceRepresentation(context).getHref();
	}

	@Test
	public void seededListBuildsEncodedCreateUrlInOrderAndSurvivesRestart() throws Exception {
		PersistentCriteria.setCriteria(criteria(CREATE, "pu:sport:football", "pu:explore", "a b&c"));
		// Order is kept, and each URI is form-encoded: ':' becomes %3A, a space becomes + and '&'
		// becomes %26.
		assertEquals("http://h/channel?i=pu%3Asport%3Afootball&i=pu%3Aexplore&i=a+b%26c", url());
		PersistentCriteria.commit(context);
		FollowTest.forgetCriteria();
		// After commit and a reset, the same URL comes back from SharedPreferences.
		assertEquals("http://h/channel?i=pu%3Asport%3Afootball&i=pu%3Aexplore&i=a+b%26c", url());
		assertEquals(3, PersistentCriteria.getReferenceCount(context));
	}

	@Test
	public void followGoesFirstOnceAndUnfollowRemoves() throws Exception {
		PersistentCriteria.setCriteria(criteria(CREATE, "pu:sport:football", "pu:sport:tennis"));
		Reference cricket = new Reference(decoder(reference("pu:sport:cricket")));
		PersistentCriteria.addReference(context, cricket);
		// Following the same reference twice keeps a single entry at the front.
		PersistentCriteria.addReference(context, cricket);
		assertEquals("Following T pu:sport:cricket", ShadowToast.getTextOfLatestToast());
		assertEquals("http://h/channel?i=pu%3Asport%3Acricket&i=pu%3Asport%3Afootball&i=pu%3Asport%3Atennis", url());
		PersistentCriteria.removeReference(context, new Reference(decoder(reference("pu:sport:tennis"))));
		assertEquals("Stopped following T pu:sport:tennis", ShadowToast.getTextOfLatestToast());
		PersistentCriteria.commit(context);
		FollowTest.forgetCriteria();
		assertEquals("http://h/channel?i=pu%3Asport%3Acricket&i=pu%3Asport%3Afootball", url());
	}

	@Test
	public void noCreateUrlOrNoReferencesGiveNoCriteriaUrl() throws Exception {
		PersistentCriteria.setCriteria(criteria(null, "pu:sport:football"));
		// Without a create link the criteria count no references and give no URL.
		assertEquals(0, PersistentCriteria.getReferenceCount(context));
		assertNull(PersistentCriteria.getCriteriaResourceRepresentation(context));
		PersistentCriteria.setCriteria(criteria(CREATE, "pu:sport:football"));
		PersistentCriteria.removeReference(context, new Reference(decoder(reference("pu:sport:football"))));
		PersistentCriteria.commit(context);
		FollowTest.forgetCriteria();
		// Once the only reference is removed and committed, there is no criteria URL.
		assertNull(PersistentCriteria.getCriteriaResourceRepresentation(context));
	}
}
