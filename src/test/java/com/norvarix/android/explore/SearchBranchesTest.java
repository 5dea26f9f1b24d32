/*
 * Opens the Explore screen on a copy of the served explore document whose search links point at a
 * local HttpServer, the gate, set up before each test and stopped after it. The gate's `pass`
 * handler serves /explore with the rewritten links; it counts every other request and redirects it
 * to the same path on the content server. A request for the `held` term instead waits on the
 * `release` latch and, if `failHeld` is set, is closed without an answer. Tests set `held` and
 * `failHeld` before opening the screen, then count down `release` to let the held answer go, fail
 * or arrive late.
 */
package com.norvarix.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SearchView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import server.ContentServer;

/**
 * What the Explore screen shows when the text is cleared, a search fails, or an older answer comes
 * late. The screen is opened on an explore document whose suggestions go through a gate in front
 * of the content server, which counts them and can hold the answer for one term until released.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBranchesTest {

	private ContentServer server;
	private HttpServer gate;
	/**
	 * A thread per exchange, so a search blocked on the latch does not hold up /explore or the
	 * next search.
	 */
	private final ExecutorService gateThreads = Executors.newCachedThreadPool();
	/**
	 * Counts every request that reaches the gate other than /explore, that is, each search the
	 * screen actually sends.
	 */
	private final AtomicInteger searches = new AtomicInteger();
	/**
	 * One-shot: once counted down, every held request goes on at once, and any later held request
	 * is not held at all.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Written on the test thread and read on gate threads, hence volatile.
	 */
	private volatile String held;
	private volatile boolean failHeld;

	@Before
	public void startGate() throws IOException {
		server = AppDriver.server();
		// Port 0 lets the system pick a free port, which gateUrl reads back; backlog 0 takes the
		// system default.
		gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gate.setExecutor(gateThreads);
		gate.createContext("/", this::pass);
		gate.start();
	}

	@After
	public void stopGate() {
		// Counts down first so that a gate thread still waiting on a held search returns instead
		// of blocking past the test.
		release.countDown();
		gate.stop(0);
		gateThreads.shutdownNow();
	}

	private String gateUrl(String path) {
		return "http://localhost:" + gate.getAddress().getPort() + path;
	}

	/** /explore with its suggestions sent through the gate; a search is redirected to the server. */
	private void pass(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
		try {
			if (path.startsWith("/explore")) {
				byte[] body;
				// Fetches the real document and rewrites its search URL to the gate's, so every
				// suggestion request comes through here.
				try (InputStream in = new URL(server.url("/explore")).openStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8)
							.replace(server.url("/search"), gateUrl("/search")).getBytes(StandardCharsets.UTF_8);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.playup.explore+json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
				return;
			}
			searches.incrementAndGet();
			// With held = "cr", a request for /search?q=cr matches and waits.
			if (path.equals("/search?q=" + held)) {
				release.await();
				if (failHeld)
					return; // closed without an answer
			}
			// A 302 with length -1 sends no body; the app follows the Location to the content
			// server for the real result.
			exchange.getResponseHeaders().set("Location", server.url(path));
			exchange.sendResponseHeaders(302, -1);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// Every branch ends here, including the held one, so each request is closed exactly
			// once.
			exchange.close();
		}
	}

	private ContentActivity openExplore() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION,
				new ResourceRepresentation("application/vnd.playup.explore+json", gateUrl("/explore")));
		return AppDriver.open(intent, "Basketball");
	}

	private static boolean streamShown(ContentActivity explore) {
		// Seeing "Discover" is taken as the stream being shown in place of results or a spinner.
		return AppDriver.texts(explore).contains("Discover");
	}

	@Test
	public void clearingTheTextDropsThePendingSearchAndShowsTheStream() {
		ContentActivity explore = openExplore();
		// Sets the text without submitting it, and the next step clears it before it can run.
		AppDriver.find(explore.getWindow().getDecorView(), SearchView.class).setQuery("cr", false);
		SearchTest.type(explore, "");
		assertTrue(streamShown(explore));
		SearchTest.type(explore, "cr");
		AppDriver.waitFor("the results for \"cr\"", () -> Collections.singletonList("Cricket").equals(SearchTest.results(explore)));
		// Only the typed "cr" reached the gate; the first one, cleared at once, was never sent.
		assertEquals(1, searches.get());
		SearchTest.type(explore, "");
		AppDriver.waitFor("the stream", () -> streamShown(explore));
	}

	@Test
	public void leavingBeforeTheSearchRunsDropsIt() {
		ContentActivity explore = openExplore();
		AppDriver.find(explore.getWindow().getDecorView(), SearchView.class).setQuery("cr", false);
		AppDriver.back(explore);
		// The clock runs a second past leaving, and still no search reached the gate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, searches.get());
	}

	@Test
	public void failedSearchGoesBackToTheStream() {
		held = "cr";
		failHeld = true;
		ContentActivity explore = openExplore();
		SearchTest.type(explore, "cr");
		// The stream leaving is taken as the spinner showing while the held search waits.
		AppDriver.waitFor("the spinner", () -> !streamShown(explore));
		release.countDown();
		AppDriver.waitFor("the stream after the failure", () -> streamShown(explore));
	}

	@Test
	public void answerToAnOlderSearchArrivingLateIsDropped() {
		held = "zzz";
		ContentActivity explore = openExplore();
		SearchTest.type(explore, "zzz");
		SearchTest.type(explore, "cr");
		AppDriver.waitFor("the results for \"cr\"", () -> Collections.singletonList("Cricket").equals(SearchTest.results(explore)));
		release.countDown();
		// The cache key is the representation's string for the gated zzz URL; its appearing shows
		// the late answer has arrived before the results are checked again.
		String late = new ResourceRepresentation("application/vnd.playup.collection+json", gateUrl("/search?q=zzz")).toString();
		AppDriver.waitFor("the late answer", () -> LocatableCache.get(late) != null);
		assertEquals(Collections.singletonList("Cricket"), SearchTest.results(explore));
		assertFalse(AppDriver.texts(explore).contains("No results"));
	}
}
