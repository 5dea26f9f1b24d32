/*
 * Checks live match tabs on the channel screen and the ResourcePoller that refreshes them, against
 * the local content server, whose live time the tests move forward. The end-to-end tests open home
 * through AppDriver and read tabs through ChannelTest's helpers. One test instead feeds
 * ChannelPagerAdapter.updateCompetitionScores a competition decoded from hand-built JSON. The
 * poller test measures how far ahead the next task is queued on the paused main looper. Pollers
 * live in a static map, so each test empties it first.
 */
package com.norvarix.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.norvarix.android.AppDriver;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.polling.ResourcePoller;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.JsonDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.ContentServer;

/** J11: live match tabs after their reference's tab, kept up to date by ResourcePoller. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoresTest {

	/** Pollers are shared per representation for the whole JVM; each test starts without earlier tests' ones. */
	@Before
	public void forgetPollers() throws Exception {
		// The map is a private static field, so it is reached by reflection and read with a null
		// receiver.
		Field pollers = ResourcePoller.class.getDeclaredField("resourcePollerMap");
		pollers.setAccessible(true);
		((Map<?, ?>) pollers.get(null)).clear();
	}

	@Test
	public void homeShowsLiveMatchTabsThatLaterPollsUpdateAndATapShowsTheMatchEvents() throws Exception {
		ContentServer server = AppDriver.server();
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Northbridge");
		// Tab 1 is Football's reference tab and tab 2 its first match, because match tabs follow
		// their reference's tab.
		MatchChannelTab match = (MatchChannelTab) ChannelTest.adapter(home).getTab(2);
		assertEquals("Football", ((ReferenceChannelTab) ChannelTest.adapter(home).getTab(1)).getReference().getTitle());
		List<String> labels = AppDriver.texts(match.getForegroundView());
		// The tab's texts run home name, home score, away name, away score, then clock. Only the
		// form of the scores is checked, since their values depend on live time.
		assertEquals(Arrays.asList("Northbridge", "Eastport"), Arrays.asList(labels.get(0), labels.get(2)));
		assertTrue(labels.get(1).matches("\\d+") && labels.get(3).matches("\\d+"));
		String clock = labels.get(4);
		// The clock is a minute count followed by a prime, or FT once the match is over.
		assertTrue(clock, clock.matches("\\d+'|FT"));

		// Six match minutes later (more than full time lasts), at the document's expiry.
		server.passLiveTime(6 * ContentServer.LIVE_SECONDS);
		// Idling the looper's clock by LIVE_SECONDS makes the poll queued for the document's
		// expiry come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ContentServer.LIVE_SECONDS));
		// The poll's result reaches the tab after it is fetched, so the wait compares the clock
		// text against the one read before.
		AppDriver.waitFor("a newer clock", () -> !AppDriver.texts(match.getForegroundView()).get(4).equals(clock));
		// assertSame shows that the poll updated the existing tab rather than replacing it.
		assertSame(match, ChannelTest.adapter(home).getTab(2));

		// Clicking strip child 2 selects the match tab, whose page then shows the match's events.
		ChannelTest.tabStrip(home).getChildAt(2).performClick();
		AppDriver.waitFor("the match events", () -> ChannelTest.page(home).stream().anyMatch(text -> text.startsWith("Northbridge v Eastport round-up")));
	}

	/** Home made again (turned) once the pages after a match tab were shown: each tab gets back its own page. */
	@Test
	public void homeMadeAgainGivesEachTabItsOwnPage() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Northbridge");
		// Item 3 is the first page after the match tab at 2.
		ChannelTest.pager(home).setCurrentItem(3);
		AppDriver.waitFor("the Tennis feed", () -> ChannelTest.page(home).toString().contains("Tennis round-up"));
		// turn rebuilds the activity from its saved state, so the adapter has to be read from the
		// activity it returns.
		ChannelPagerAdapter adapter = ChannelTest.adapter(AppDriver.turn("+land"));
		for (int i = 0; i < adapter.getCount(); i++) {
			ChannelTab tab = adapter.getTab(i);
			// Only tabs whose fragment was restored are checked. Each must hold its own
			// representation, not the one belonging to a neighbouring index.
			if (tab.getResourceFragment() != null)
				assertEquals(tab.getResourceRepresentation(), tab.getResourceFragment().getResourceRepresentation());
		}
	}

	@Test
	public void matchesWithEventsOrStatisticsBecomeTabsAfterTheirReference() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		ChannelPagerAdapter adapter = ChannelTest.adapter(home);
		ReferenceChannelTab football = (ReferenceChannelTab) adapter.getTab(1);
		// Builds view links for the matches below: an events view, a statistics page, and a
		// section stream.
		String events = view("contest-events", "application/vnd.playup.stream+json", "/matches/7/events");
		String statistics = view("contest-statistics", "text/html", "/html/match-8-stats.html");
		String section = view("section", "application/vnd.playup.stream+json", "/matches/9/section");
		// Matches 7 and 8 carry both scores and an events or statistics view. Match 9 has only a
		// section view. Match 10 has an events view but only one score entry.
		adapter.updateCompetitionScores(football, live(match(7, events + "," + statistics, 2), match(8, statistics, 2),
				match(9, section, 2), match(10, view("contest-events", "application/vnd.playup.stream+json", "/matches/10/events"), 1)));

		List<String> shown = new ArrayList<>();
		// Match tabs start at index 2, right after Football's tab at 1, and the loop stops at the
		// first tab that is not a match.
		for (int i = 2; adapter.getTab(i) instanceof MatchChannelTab; i++) {
			shown.add(adapter.getTab(i).getResourceRepresentation().getHref() + " " + AppDriver.texts(adapter.getTab(i).getForegroundView()));
		}
		String base = AppDriver.server().baseUrl();
		// Match 9 gets no tab. Match 10 gets a tab whose foreground view shows no texts. The
		// clocks read the match id's minute, as match() builds them.
		assertEquals(Arrays.asList(base + "/matches/7/events [Home, 1, Away, 2, 7']",
				base + "/html/match-8-stats.html [Home, 1, Away, 2, 8']",
				base + "/matches/10/events []"), shown);
		// Tennis's tab follows the three match tabs, at index 5.
		assertEquals("Tennis", ((ReferenceChannelTab) adapter.getTab(5)).getReference().getTitle());
	}

	@Test
	public void pollerPollsAgainAtTheDocumentsExpiryOrAfterAMinuteAlsoAfterAFailure() throws Exception {
		ContentServer server = AppDriver.server();
		// The live competition document carries a max-age, so the next poll is queued at its
		// expiry: more than 5 s later and at most LIVE_SECONDS later.
		long atExpiry = nextPoll(new Results(), server.url("/live/football?test"), "application/vnd.playup.sport.competition.summary+json");
		assertTrue(atExpiry + " ms", atExpiry > 5000 && atExpiry <= ContentServer.LIVE_SECONDS * 1000);

		Results results = new Results();
		// For the tennis stream, the next poll is queued a fixed 60000 ms on.
		assertEquals(60000, nextPoll(results, server.url("/streams/tennis?test"), "application/vnd.playup.stream+json"));
		// Idling 60 s runs that poll, and results reaches two entries once its result is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AppDriver.waitFor("the next poll", () -> results.size() == 2);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Results failures = new Results();
		// A failed load is reported through onFailure, and the next poll is still queued a minute
		// on.
		assertEquals(60000, nextPoll(failures, server.url("/live/no-such-competition"), "application/vnd.playup.stream+json"));
		assertTrue(failures.get(0) instanceof Exception);
	}

	/**
	 * Starts polling and returns how long after the first result the next poll is queued, in ms:
	 * the last task queued on the main looper, as each call here queues its poll after the others.
	 */
	private static long nextPoll(Results results, String href, String type) throws Exception {
		ResourcePoller.poll(new ResourceRepresentation(type, href), results);
		AppDriver.waitFor("the first poll of " + href, () -> results.size() == 1);
		// The scheduled time is on the looper's uptime clock, so subtracting uptimeMillis gives
		// the delay. For example, a task at 75000 with uptime 15000 gives 60000.
		return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	/**
	 * Records every result in arrival order, either a Locatable or an Exception, so tests can
	 * count polls and tell failures apart.
	 */
	private static final class Results extends LocatableResourceHandler<Locatable> {
		private final List<Object> results = new ArrayList<>();

		@Override
		protected void onSuccess(Locatable locatable) {
			results.add(locatable);
		}

		@Override
		protected void onFailure(Exception exception) {
			results.add(exception);
		}

		int size() {
			return results.size();
		}

		Object get(int index) {
			return results.get(index);
		}
	}

	private static String view(String rel, String type, String path) throws Exception {
		// Builds one entry of a match's :views array, whose href is a full server URL.
		return "{\"rel\": \"" + rel + "\", \"type\": \"" + type + "\", \"href\": \"" + AppDriver.server().url(path) + "\"}";
	}

	/** A match between Home and Away, 1 to 2 at its id's minute, with the views and the first scores. */
	private static String match(int id, String views, int scores) throws Exception {
		// Two sides per match, Home scoring 1 and Away 2, each with team links built from the
		// match id. Arrays.copyOf keeps only the first scores entries, so a count of 1 leaves only
		// Home.
		String[] sides = {"{\"summary\": \"1\", \"team\": {\":type\": \"application/vnd.playup.sport.team+json\", \":self\": \""
				+ AppDriver.server().url("/teams/h" + id) + "\", \"display_name\": \"Home\"}}",
				"{\"summary\": \"2\", \"team\": {\":type\": \"application/vnd.playup.sport.team+json\", \":self\": \""
				+ AppDriver.server().url("/teams/a" + id) + "\", \"display_name\": \"Away\"}}"};
		// The clock summary is the id followed by a prime, for example 7' for match 7.
		return "{\":type\": \"application/vnd.playup.sport.contest.soccer+json\", \":self\": \"" + AppDriver.server().url("/matches/" + id)
				+ "\", \":views\": [" + views + "], \"clock\": {\"summary\": \"" + id + "'\"}, \"scores\": ["
				+ String.join(",", Arrays.copyOf(sides, scores)) + "]}";
	}

	private static Collection live(String... matches) throws Exception {
		// total_count is set to the number of match strings given.
		JSONObject json = new JSONObject("{\":type\": \"application/vnd.playup.sport.competition.summary+json\", \":self\": \""
				+ AppDriver.server().url("/live/test") + "\", \"total_count\": " + matches.length + ", \"items\": [" + String.join(",", matches) + "]}");
		JsonDecoder decoder = new JsonDecoder(json, "localhost", null);
		// The decoder reads the type identifier, and TypeResolver picks the domain type for it.
		// The cast assumes that type is a Collection.
		return (Collection) TypeResolver.resolve(decoder.readTypeIdentifier(), decoder);
	}
}
