/*
 * Checks the app's start against the content server that AppDriver runs. The first test follows
 * the launcher to the home intent, checks that a user profile is loaded and that the opened home
 * lists the feeds. The second test starts the splash screen with the server down, expects the
 * connection-failed dialog and no started activity, then brings the server back, presses retry and
 * waits for the next activity. The finally block restarts the server so that a failed assertion
 * cannot leave it down for later tests.
 */
package com.norvarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.norvarix.android.content.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launcherLoadsStartupRootAndProfileThenOpensHome() throws Exception {
		Intent home = AppDriver.launch();
		assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());
		// The navigation-links extra is how the intent marks the root screen.
		assertTrue("the root screen is marked by the navigation extra", home.hasExtra(ContentActivity.EXTRA_NAVIGATION_LINKS));
		assertNotNull(PlayupApplication.getSharedInstance().getUserProfile());

		ContentActivity activity = AppDriver.open(home, "Tennis");
		List<String> texts = AppDriver.texts(activity);
		assertTrue(texts.toString(), texts.contains("Playground"));
		assertTrue(texts.toString(), texts.contains("Football"));
	}

	@Test
	public void failedStartShowsConnectionDialogAndRetryLoadsOnceServerIsUp() throws Exception {
		// Starting the server and then stopping it leaves nothing answering, so the splash
		// screen's requests fail.
		AppDriver.server();
		AppDriver.stopServer();
		try {
			final SplashActivity splash = AppDriver.start(SplashActivity.class, null);
			AppDriver.waitFor("the connection failed dialog", () -> ShadowDialog.getLatestDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(splash.getString(R.string.connection_failed), shadowOf(dialog).getMessage().toString());
			// While the dialog is up, the splash screen must not have started anything.
			assertEquals(null, shadowOf(splash).getNextStartedActivity());

			// The server has to be answering before the retry click, or the retry would fail in
			// the same way.
			AppDriver.server();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.waitFor("home after retry", () -> shadowOf(splash).peekNextStartedActivity() != null);
			// The dialog is held in a fragment tagged "connectionFailure", and a successful retry
			// removes it.
			Fragment dialogFragment = splash.getSupportFragmentManager().findFragmentByTag("connectionFailure");
			assertEquals(null, dialogFragment);
		} finally {
			AppDriver.server();
		}
	}
}
