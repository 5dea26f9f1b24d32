package com.norvarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarix.android.analytics.AbstractAnalyticsService;
import com.norvarix.android.analytics.AnalyticsService;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.http.caching.HttpCacheService;
import com.norvarix.android.content.ContentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Runs the app as a user does: the content server on the port R.string.root_url names, the
 * launcher, and the screens it opens. Background loads post to the paused main looper, so waiting
 * means idling it until a condition holds.
 */
public final class AppDriver {

	private static ContentServer server;

	private AppDriver() {
	}

	/** Starts the content server once for the whole JVM, and clears the app's static caches. */
	public static ContentServer server() throws IOException {
		if (server == null) {
			server = ContentServer.start(ContentServer.DEFAULT_PORT);
		}
		LocatableCache.clear();
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screens opened in this test, the top one last, as the system's back stack holds them. */
	private static final Deque<ActivityController<?>> screens = new ArrayDeque<>();

	/**
	 * Builds and shows an activity as the system does when a screen opens another: the one below is
	 * paused, and once the new one is resumed it is stopped and its state saved, or destroyed if it
	 * has finished. The system creates a bound service on the first bind; Robolectric needs the
	 * binders up front, so the app's two services are created here, after the activity has named
	 * itself to the analytics service as its onStart does.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		Application application = RuntimeEnvironment.getApplication();
		ActivityController<?> below = screens.peekLast();
		if (below != null && below.get().getApplication() != application) {
			screens.clear();
			below = null;
		}
		if (below != null) {
			below.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!boundApplications.contains(application)) {
			boundApplications.add(application);
			AbstractAnalyticsService.setWorkaroundActivity(controller.get());
			bind(application, Robolectric.buildService(AnalyticsService.class).create().get());
			bind(application, Robolectric.buildService(HttpCacheService.class).create().get());
		}
		controller.start().postCreate(null).resume().visible();
		screens.addLast(controller);
		if (below != null && below.get().isFinishing()) {
			screens.remove(below);
			below.stop().destroy();
		} else if (below != null) {
			below.stop().saveInstanceState(new Bundle());
		}
		return controller.get();
	}

	/**
	 * Presses Back on the top screen. If that finishes it, it is paused, the screen below is
	 * restarted and resumed, and the finished one is stopped and destroyed.
	 */
	public static void back(Activity top) {
		top.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		if (top.isFinishing()) {
			ActivityController<?> controller = screens.removeLast();
			controller.pause();
			if (!screens.isEmpty()) {
				screens.peekLast().restart().resume();
			}
			controller.stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The top screen's controller, to take it through its lifecycle as the system does. */
	public static ActivityController<?> top() {
		return screens.peekLast();
	}

	/**
	 * Turns the device to the qualifiers (such as "+land"): the top screen is made again from its
	 * saved state, as the system does on a configuration change.
	 */
	public static Activity turn(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		top().configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
		return top().get();
	}

	private static final List<Application> boundApplications = new ArrayList<>();

	private static void bind(Application application, Service service) {
		Intent intent = new Intent(application, service.getClass());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
	}

	/** Starts the launcher and waits for the intent it opens the home screen with. */
	public static Intent launch() throws IOException {
		server();
		final SplashActivity splash = start(SplashActivity.class, null);
		final Intent[] next = new Intent[1];
		waitFor("the splash screen to open the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens a ContentActivity for the intent and waits until its screen shows more than the spinner. */
	public static ContentActivity open(Intent intent, String text) {
		final ContentActivity activity = start(ContentActivity.class, intent);
		waitFor("\"" + text + "\" on screen", () -> texts(activity).contains(text));
		return activity;
	}

	/** An intent for a ContentActivity on the document, as the app pushes one. */
	public static Intent intent(String type, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, new ResourceRepresentation(type, url));
		return intent;
	}

	/** The first visible view of the type in the tree, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible TextViews in the window, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews in the tree, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
