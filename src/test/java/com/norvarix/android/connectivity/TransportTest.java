/*
 * Loads documents from the local content server through ResourceRepresentation and checks the
 * results. The tests cover the decoded home channel and its metadata, the expiry taken from
 * max-age, failures on missing or non-JSON content, raw loads posting to a handler, literal
 * parameter substitution, and the response cache installed by HttpCacheService. A multipart
 * upload's Authorization header is checked against a separate HttpServer on a free port.
 */
package com.norvarix.android.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.norvarix.android.AppDriver;
import com.norvarix.android.connection.methods.MultipartConnectionMethod;
import com.norvarix.android.connectivity.http.caching.HttpCacheService;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import server.ContentServer;

/** A document fetched over HTTP, decoded by JsonDecoder and TypeResolver, with its metadata; raw fetches, href parameters, the response cache and uploads. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private static Locatable load(String type, String url) throws Exception {
		// synchronousLoad returns the decoded document, or null when loading or decoding fails,
		// which the failure test relies on.
		return new ResourceRepresentation(type, url).synchronousLoad(0);
	}

	@Test
	public void channelDecodesWithReferencesHostAndNoExpiry() throws Exception {
		ContentServer server = AppDriver.server();
		Locatable locatable = load("application/vnd.playup.channel+json", server.url("/channels/home"));
		Channel channel = (Channel) locatable;
		List<String> uris = new ArrayList<>();
		for (Reference reference : channel.getCriteria().getReferences()) {
			uris.add(reference.getUri());
		}
		// The references keep the order in which the channel lists them.
		assertEquals("[pu:sport:football, pu:sport:tennis, pu:explore]", uris.toString());
		assertEquals("Football", channel.getCriteria().getReference(0).getTitle());
		// The host is the one from the URL the document was loaded from.
		assertEquals("localhost", channel.getMetaData().getHost());
		assertNull("a no-cache document is stale at once", channel.getMetaData().getExpiryDate());
	}

	@Test
	public void maxAgeGivesTheExpiryDate() throws Exception {
		ContentServer server = AppDriver.server();
		long before = System.currentTimeMillis();
		Locatable live = load("application/vnd.playup.collection+json", server.url("/live/football"));
		long expiry = live.getMetaData().getExpiryDate().getTime();
		// The expiry must fall within one second either side of LIVE_SECONDS after the load, to
		// allow for fetch time and rounding.
		assertTrue(expiry >= before + (ContentServer.LIVE_SECONDS - 1) * 1000L);
		assertTrue(expiry <= System.currentTimeMillis() + (ContentServer.LIVE_SECONDS + 1) * 1000L);
	}

	@Test
	public void missingDocumentAndNonJsonContentFail() throws Exception {
		ContentServer server = AppDriver.server();
		// One path does not exist and the other serves HTML, which cannot decode as the JSON type
		// requested.
		for (String path : new String[] {"/no/such/document", "/html/about.html"}) {
			assertNull(path + " should not load", load("application/vnd.playup.stream+json", server.url(path)));
		}
	}

	@Test
	public void rawLoadPostsEachResultToItsHandlerOnce() throws Exception {
		ContentServer server = AppDriver.server();
		List<String> posted = new ArrayList<>();
		RawResourceHandler<Context> handler = new RawResourceHandler<Context>() {
			@Override
			protected void onSuccess(Response result) {
				posted.add("success");
			}

			@Override
			protected void onFailure(Exception exception) {
				posted.add("failure");
			}
		};
		// get() waits for each load to finish, but the handler's callbacks are posted to the main
		// looper, so the wait below idles it. The recorded list shows one post per load, in order.
		new ResourceRepresentation("text/html", server.url("/html/about.html")).rawLoad(new ByteArrayOutputStream(), handler).get();
		new ResourceRepresentation("text/html", server.url("/no/such/page")).rawLoad(new ByteArrayOutputStream(), handler).get();
		AppDriver.waitFor("both results", () -> posted.size() >= 2);
		assertEquals("[success, failure]", posted.toString());
	}

	@Test
	public void parameterValuesAreSubstitutedLiterally() {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put(":term", "a$1\\b");
		// "$1" and the backslash stay exactly as given, and {:page}, which is missing from the
		// map, is left in place.
		assertEquals("http://localhost/search?q=a$1\\b&p={:page}",
				new ResourceRepresentation("t", "http://localhost/search?q={:term}&p={:page}").substituteParameters(parameters).getHref());
	}

	@Test
	public void theCacheServiceLeavesAResponseCacheInstalled() {
		Robolectric.buildService(HttpCacheService.class).create();
		// Creating the service is enough to leave a cache installed.
		assertNotNull(HttpResponseCache.getInstalled());
	}

	@Test
	public void multipartUploadSendsItsAuthenticator() throws Exception {
		List<String> received = new ArrayList<>();
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestHeaders().getFirst("Authorization"));
			// The length 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// Only the URL and the authenticator are passed. The reply's string form is the
			// response body.
			Object reply = new MultipartConnectionMethod("http://localhost:" + server.getAddress().getPort() + "/upload", null, "Token t1", null).send(0);
			assertEquals("ok", String.valueOf(reply));
			assertEquals("[Token t1]", received.toString());
		} finally {
			server.stop(0);
		}
	}
}
