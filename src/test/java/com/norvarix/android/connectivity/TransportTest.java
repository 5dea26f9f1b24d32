/*
 * Loads documents from the test content server through ResourceRepresentation.synchronousLoad and
 * checks what comes back. A channel decodes with its references in order, the server's host and no
 * expiry date. A live collection gets an expiry date taken from the server's max-age. A missing
 * document and an HTML page both load as null rather than throwing.
 */
package com.norvarix.android.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvarix.android.AppDriver;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/** A document fetched over HTTP, decoded by JsonDecoder and TypeResolver, with its metadata. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private static Locatable load(String type, String url) throws Exception {
		return new ResourceRepresentation(type, url).synchronousLoad(0);
	}

	@Test
	public void channelDecodesWithReferencesHostAndNoExpiry() throws Exception {
		ContentServer server = AppDriver.server();
		// The cast below relies on the channel media type decoding to a Channel; any other type
		// fails the test with a ClassCastException.
		Locatable locatable = load("application/vnd.playup.channel+json", server.url("/channels/home"));
		Channel channel = (Channel) locatable;
		List<String> uris = new ArrayList<>();
		for (Reference reference : channel.getCriteria().getReferences()) {
			uris.add(reference.getUri());
		}
		// The URIs are compared as one list string, so both their order and their count are
		// checked.
		assertEquals("[pu:sport:football, pu:sport:tennis, pu:explore]", uris.toString());
		assertEquals("Football", channel.getCriteria().getReference(0).getTitle());
		assertEquals("localhost", channel.getMetaData().getHost());
		assertNull("a no-cache document is stale at once", channel.getMetaData().getExpiryDate());
	}

	@Test
	public void maxAgeGivesTheExpiryDate() throws Exception {
		ContentServer server = AppDriver.server();
		// The lower bound uses the time before the request and the upper bound the time after it,
		// each with one second of slack. For a max-age of 60 s, a load begun at time t passes when
		// its expiry lies between t + 59 s and the finish time + 61 s.
		long before = System.currentTimeMillis();
		Locatable live = load("application/vnd.playup.collection+json", server.url("/live/football"));
		long expiry = live.getMetaData().getExpiryDate().getTime();
		assertTrue(expiry >= before + (ContentServer.LIVE_SECONDS - 1) * 1000L);
		assertTrue(expiry <= System.currentTimeMillis() + (ContentServer.LIVE_SECONDS + 1) * 1000L);
	}

	@Test
	public void missingDocumentAndNonJsonContentFail() throws Exception {
		ContentServer server = AppDriver.server();
		// Both paths ask for the stream type, so the null comes from a failed fetch or failed
		// decode, not from a type mismatch.
		for (String path : new String[] {"/no/such/document", "/html/about.html"}) {
			assertNull(path + " should not load", load("application/vnd.playup.stream+json", server.url(path)));
		}
	}
}
