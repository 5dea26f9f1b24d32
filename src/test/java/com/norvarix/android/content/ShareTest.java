package com.norvarix.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarix.android.AppDriver;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** J13: share the current document. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** An app on the device that takes shared text, as a user's mail or chat app does. */
	private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");

	@Before
	public void installMailApp() throws Exception {
		ActivityInfo compose = new ActivityInfo();
		compose.packageName = MAIL.getPackageName();
		compose.name = MAIL.getClassName();
		compose.exported = true;
		compose.applicationInfo = new ApplicationInfo();
		compose.applicationInfo.packageName = MAIL.getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(compose);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(MAIL, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
	}

	/** A stream's screen offers Share in its menu; choosing an app sends it the share URL as text, with the stream's name as subject. */
	@Test
	public void streamScreenSharesItsUrlWithItsName() throws Exception {
		ContentActivity stream = AppDriver.open(screen("application/vnd.playup.stream+json", "/streams/football"), "Northbridge win the derby");
		Intent sent = share(stream, shadowOf(stream).getOptionsMenu());
		assertEquals(MAIL, sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals(AppDriver.server().url("/html/football-news.html"), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Football", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * In a channel, the selected reference tab's "⋮" menu shares that tab's stream, though the
	 * overflow's share items were built after it.
	 */
	@Test
	public void selectedChannelTabSharesFromItsMenu() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		View footballTab = tab(home.getWindow().getDecorView(), "Football");
		View footballMenu = footballTab.findViewById(R.id.reference_channel_tab_menu);
		AppDriver.waitFor("the Football tab's share item", () -> {
			footballMenu.performClick();
			return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_item_share) != null;
		});
		((View) footballTab.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		footballMenu.performClick();
		Intent sent = share(home, ShadowPopupMenu.getLatestPopupMenu().getMenu());
		assertEquals(AppDriver.server().url("/html/football-news.html"), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Football", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Home offers Share again when a screen opened from it closes, and it still sends the channel's url. */
	@Test
	public void homeOffersShareAgainAfterAnotherScreenCloses() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		assertEquals(AppDriver.server().url("/html/about.html"), share(home, shadowOf(home).getOptionsMenu()).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(home).clickMenuItem(R.id.menu_item_search);
		AppDriver.back(AppDriver.open(shadowOf(home).getNextStartedActivity(), "Cricket"));
		Intent sent = share(home, shadowOf(home).getOptionsMenu());
		assertEquals(AppDriver.server().url("/html/about.html"), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A document without a share URL (the explore page) offers no Share item. */
	@Test
	public void noShareUrlNoShareItem() throws Exception {
		ContentActivity explore = AppDriver.open(screen("application/vnd.playup.explore+json", "/explore"), "Cricket");
		assertNull(shadowOf(explore).getOptionsMenu().findItem(R.id.menu_item_share));
	}

	private static Intent screen(String type, String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, new ResourceRepresentation(type, AppDriver.server().url(path)));
		return intent;
	}

	/** Chooses Share in the menu, then the mail app in the list it opens, and returns what the mail app is started with. */
	private static Intent share(Activity activity, Menu menu) {
		MenuItem share = menu.findItem(R.id.menu_item_share);
		assertEquals("Share", share.getTitle().toString());
		menu.performIdentifierAction(R.id.menu_item_share, 0);
		Menu apps = share.getSubMenu();
		assertEquals("apps to share with", 1, apps.size());
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The tab in the channel's tab strip that shows the title. */
	private static View tab(View view, String title) {
		if (view instanceof TextView && title.equals(((TextView) view).getText().toString())
				&& ((View) view.getParent()).findViewById(R.id.reference_channel_tab_menu) != null) {
			return (View) view.getParent();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tab(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
