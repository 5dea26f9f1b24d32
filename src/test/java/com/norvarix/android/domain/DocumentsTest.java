/*
 * Loads served documents with ResourceRepresentation.synchronousLoad and checks that their fields
 * survive a trip through a Parcel, the way a screen's saved state keeps them. `load` fetches and
 * decodes a document from the test content server, and `parcelled` writes a Locatable to a Parcel,
 * rewinds it and reads it back through Locatable.CREATOR. A second test decodes an inline
 * reference with JsonDecoder and TypeResolver and looks up one of its views by rel.
 */
package com.norvarix.android.domain;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.norvarix.android.AppDriver;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.coding.JsonDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** Served documents as the app decodes them, and as a screen's saved state keeps them: parcelled and read back. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	@Test
	public void servedDocumentsKeepTheirFieldsThroughAParcel() throws Exception {
		ContentServer server = AppDriver.server();
		// The cast holds only if reading back through the general Locatable creator restores the
		// concrete Profile type.
		Profile profile = (Profile) parcelled(load("application/vnd.playup.profile+json", server.url("/profile")));
		assertEquals(server.url("/profile/regions"), profile.getRegions().getPreferredRepresentation().getHref());
		Locatable story = parcelled(load("application/vnd.playup.block-story+json", server.url("/stories/1")));
		assertEquals(server.url("/html/story-1.html"), story.getShare().getUrl());
	}

	@Test
	public void aReferenceViewWithoutARelIsSkippedWhenLookingUpByRel() throws Exception {
		// The first view has no rel, so a lookup for "channel" must pass over it and return the
		// second.
		JsonDecoder decoder = new JsonDecoder(new JSONObject("{ \":type\": \"application/vnd.playup.reference+json\", \"title\": \"Golf\","
				+ " \"views\": [ { \"type\": \"text/html\", \"href\": \"http://localhost/golf.html\" },"
				+ " { \"rel\": \"channel\", \"type\": \"application/vnd.playup.channel+json\", \"href\": \"http://localhost/channel\" } ] }"), "localhost", null);
		Reference reference = (Reference) TypeResolver.resolve(decoder.readTypeIdentifier(), decoder);
		assertEquals("http://localhost/channel", reference.getReferenceView("channel").getResourceRepresentation().getHref());
	}

	private static Locatable load(String type, String url) throws Exception {
		return new ResourceRepresentation(type, url).synchronousLoad(0);
	}

	/** The locatable written to a parcel and read back, as a saved instance state is. */
	private static Locatable parcelled(Locatable locatable) {
		Parcel parcel = Parcel.obtain();
		locatable.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data; without rewinding, reading would
		// start past everything written.
		parcel.setDataPosition(0);
		return Locatable.CREATOR.createFromParcel(parcel);
	}
}
