/*
 * Builds stream documents from JSON item strings, decodes them with JsonDecoder and TypeResolver
 * into a Collection, wraps that in a StreamAdapter, and inspects the rows its getView returns.
 * `story` and `imageStory` write block-story items, `adapter` joins the items into one stream
 * document, and `row`, `firstText`, `ageView` and `imageView` pull views out of a row built with
 * no view to reuse. The tests cover which decoded items become rows, how each row's age label is
 * split and styled, and which drawable an image block ends up with when its image loads, fails or
 * is the app's own.
 */
package com.norvarix.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.JsonDecoder;
import com.norvarix.android.utility.Date8601Utils;
import com.norvarix.android.utility.image.AsyncResourceDrawable;
import com.norvarix.android.utility.image.BrokenLinkDrawable;
import com.norvarix.android.utility.image.ImageLoader;
import com.norvarix.android.view.text.style.CustomTypefaceSpan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The rules a stream's rows rest on, over streams decoded as the app decodes a served one. */
@RunWith(RobolectricTestRunner.class)
public class StreamAdapterTest {

	/**
	 * Rows are built against the test application's context, so sizes come from its display.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void onlyStoriesWithADisplayableLinkOrNoneAndTailsAreShown() throws Exception {
		// Eight items; the adapter keeps four, in order: the HTML story, the story with no link,
		// the feature story linking a stream and the tail.
		StreamAdapter adapter = adapter(
				story("html", "{ \":type\": \"text/html\", \":self\": \"http://localhost/a.html\" }", 0),
				story("no link", null, 0),
				story("pdf", "{ \":type\": \"application/pdf\", \":self\": \"http://localhost/a.pdf\" }", 0),
				"{ \":type\": \"application/vnd.playup.feature-story+json\", \"blocks\": [],"
						+ " \"link\": { \":type\": \"application/vnd.playup.stream+json\", \":self\": \"http://localhost/s\" } }",
				"{ \":type\": \"application/vnd.playup.feature-story+json\", \"blocks\": [],"
						+ " \"link\": { \":type\": \"image/png\", \":self\": \"http://localhost/a.png\" } }",
				"{ \":type\": \"application/vnd.playup.reference+json\", \"uri\": \"pu:sport:golf\", \"title\": \"Golf\" }",
				"{ \":type\": \"application/vnd.playup.story.block.title+json\", \"title\": \"a block\" }",
				"{ \":type\": \"application/vnd.playup.collection.tail+json\", \":self\": \"http://localhost/s/2\","
						+ " \"contents\": { \":type\": \"application/vnd.playup.stream+json\", \":self\": \"http://localhost/s/2\" } }");

		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(adapter.getItem(i).getClass().getSimpleName());
		}
		// Dropped are the PDF story, the feature story linking a PNG, the reference and the bare
		// title block.
		assertEquals(Arrays.asList("Story", "Story", "FeatureStory", "Tail"), shown);
		assertEquals("html", firstText(adapter, 0));
		assertEquals("no link", firstText(adapter, 1));
	}

	@Test
	public void ageNamesItsUnitUnderTheAmountSetInItsOwnTypeface() throws Exception {
		// Months and years are taken back on the calendar, since their length in milliseconds
		// varies.
		Calendar threeMonths = Calendar.getInstance(), aYear = Calendar.getInstance(), threeYears = Calendar.getInstance();
		threeMonths.add(Calendar.MONTH, -3);
		aYear.add(Calendar.MONTH, -12);
		threeYears.add(Calendar.YEAR, -3);
		long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute, day = 24 * hour;
		// Each age sits on one unit's boundary: 30 s shows as "now", one minute as "1\nmin", 23
		// hours as "23\nhrs", and 30 days still as "30\ndays".
		long[] ages = { 30000, minute, 5 * minute, hour, 23 * hour, day, 30 * day,
				now - threeMonths.getTimeInMillis(), now - aYear.getTimeInMillis(), now - threeYears.getTimeInMillis() };
		String[] items = new String[ages.length];
		for (int i = 0; i < ages.length; i++) {
			items[i] = story("story " + i, null, ages[i]);
		}
		StreamAdapter adapter = adapter(items);

		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ages.length; i++) {
			Spanned age = (Spanned) ageView(adapter, i).getText();
			texts.add(age.toString());
			// The amount is the text before the newline: "5" for "5\nmins", or "now" for "now\n",
			// whose unit part is empty.
			String amount = age.toString().substring(0, age.toString().indexOf('\n'));
			for (Class<?> type : new Class<?>[] { CustomTypefaceSpan.class, AbsoluteSizeSpan.class }) {
				Object[] spans = age.getSpans(0, age.length(), type);
				// Exactly one span of each kind, covering only the amount; for "5\nmins" that is 0
				// to 1.
				assertEquals(type.getSimpleName() + " on " + age, 1, spans.length);
				assertEquals(0, age.getSpanStart(spans[0]));
				assertEquals(amount.length(), age.getSpanEnd(spans[0]));
			}
		}
		assertEquals(Arrays.asList("now\n", "1\nmin", "5\nmins", "1\nhr", "23\nhrs", "1\nday", "30\ndays",
				"3\nmths", "1\nyr", "3\nyrs"), texts);
	}

	@Test
	public void imageBlockShowsTheBrokenLinkWhenItsImageFailsAndTheAppsOwnDrawableForPuImage() throws Exception {
		// The image URL gives no image, so the block should end on the broken-link drawable, while
		// the overlay's pu-image URI is drawn from the app's own resources.
		String missing = AppDriver.server().url("/images/missing.png");
		StreamAdapter adapter = adapter("{ \":type\": \"application/vnd.playup.block-story+json\", \"timestamp\": \"" + Date8601Utils.format(new Date()) + "\","
				+ " \"blocks\": [ { \":type\": \"application/vnd.playup.story.block.image+json\", \"image\": \"" + missing + "\","
				+ " \"overlay\": \"pu-image://play\" } ] }");
		View row = row(adapter, 0);
		ImageView image = row.findViewById(R.id.stream_block_image_image_view), overlay = row.findViewById(R.id.stream_block_image_overlay_view);
		// Right after getView, before any load finishes, the image holds the placeholder.
		assertTrue("a placeholder while loading", image.getDrawable() instanceof AsyncResourceDrawable);

		AppDriver.waitFor("both images", () -> image.getDrawable() instanceof TransitionDrawable && overlay.getDrawable() instanceof TransitionDrawable);
		// Layer 1 of the transition is the drawable faded in once loading ends.
		assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof BrokenLinkDrawable);
		Bitmap play = ((BitmapDrawable) ((TransitionDrawable) overlay.getDrawable()).getDrawable(1)).getBitmap();
		// The app's play image, as decoded here, is 48 pixels wide.
		assertEquals(48, play.getWidth());
	}

	@Test
	public void imageBlockShowsTheBrokenLinkWhenItsBodyIsNoImage() throws Exception {
		// As on a device, bytes that are not an image decode to no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// An HTML page served where an image is expected.
		ImageView image = imageView(adapter(imageStory(AppDriver.server().url("/html/about.html"))));
		AppDriver.waitFor("the image", () -> image.getDrawable() instanceof TransitionDrawable);
		assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof BrokenLinkDrawable);
	}

	@Test
	public void imageInARowNotYetLaidOutIsSampledToTheScreen() throws Exception {
		// Clears earlier tests' images so this one is decoded now, with the sampling under test.
		ImageLoader.clearCache();
		ImageView image = imageView(adapter(imageStory(AppDriver.server().url("/images/story-2.png"))));
		AppDriver.waitFor("the image", () -> image.getDrawable() instanceof TransitionDrawable);
		Bitmap bitmap = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
		// With no layout yet, the row's image has no width of its own, so it is decoded to the
		// display's width.
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, bitmap.getWidth());
	}

	// ---------------------------------------------------------------------------------------------

	/** A block story with one image block showing the href. */
	private static String imageStory(String href) {
		return "{ \":type\": \"application/vnd.playup.block-story+json\", \"timestamp\": \"" + Date8601Utils.format(new Date()) + "\","
				+ " \"blocks\": [ { \":type\": \"application/vnd.playup.story.block.image+json\", \"image\": \"" + href + "\" } ] }";
	}

	private ImageView imageView(StreamAdapter adapter) {
		return row(adapter, 0).findViewById(R.id.stream_block_image_image_view);
	}

	/** A block story with a title block, the link (JSON, or null for none) and a timestamp age milliseconds ago. */
	private static String story(String title, String link, long age) {
		// The timestamp is formatted now minus the age, so the label reads the age from the moment
		// the row is built.
		return "{ \":type\": \"application/vnd.playup.block-story+json\", \"timestamp\": \""
				+ Date8601Utils.format(new Date(System.currentTimeMillis() - age)) + "\","
				+ " \"blocks\": [ { \":type\": \"application/vnd.playup.story.block.title+json\", \"title\": \"" + title + "\" } ]"
				+ (link == null ? "" : ", \"link\": " + link) + " }";
	}

	/** An adapter over a stream with the items, decoded as HttpFetchLocatableTask decodes a served document. */
	private StreamAdapter adapter(String... items) throws Exception {
		JsonDecoder decoder = new JsonDecoder(new JSONObject("{ \":type\": \"application/vnd.playup.stream+json\","
				+ " \":self\": \"http://localhost/s\", \"name\": \"S\", \"items\": [" + String.join(",", items) + "] }"), "localhost", null);
		// The decoded root is cast to Collection, the type the adapter takes.
		return new StreamAdapter(context, (Collection) TypeResolver.resolve(decoder.readTypeIdentifier(), decoder));
	}

	private View row(StreamAdapter adapter, int position) {
		// No view to reuse and a fresh list as parent, so each call inflates a new row.
		return adapter.getView(position, null, new ListView(context));
	}

	private String firstText(StreamAdapter adapter, int position) {
		// A row's first child is taken as its first block's text, here the story's title.
		return ((TextView) ((ViewGroup) row(adapter, position)).getChildAt(0)).getText().toString();
	}

	/** The row's age column: the TextView left of the blocks, added after them. */
	private TextView ageView(StreamAdapter adapter, int position) {
		ViewGroup row = (ViewGroup) row(adapter, position);
		// The age column is added after the blocks, so it is the last child, though drawn to their
		// left.
		return (TextView) row.getChildAt(row.getChildCount() - 1);
	}
}
