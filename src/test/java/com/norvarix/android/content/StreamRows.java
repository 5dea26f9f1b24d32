package com.norvarix.android.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.AppDriver;

import java.io.IOException;

/** Opens the server's documents as the app does and taps rows of a stream as a user does. */
public final class StreamRows {

	private StreamRows() {
	}

	/** Opens a ContentActivity for the server's document at the path and waits for the text. */
	public static ContentActivity open(String type, String path, String text) throws IOException {
		return AppDriver.open(AppDriver.intent(type, AppDriver.server().url(path)), text);
	}

	/**
	 * Scrolls the screen's list down to the row that shows the text (later pages load as they come
	 * into view), taps it and returns the screen the tap starts.
	 */
	public static Intent tap(Activity activity, String text) {
		ListView list = AppDriver.find(activity.getWindow().getDecorView(), ListView.class);
		list.setSelection(0);
		View[] row = new View[1];
		AppDriver.waitFor("a row showing \"" + text + "\"", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			list.setSelection(Math.min(list.getFirstVisiblePosition() + 1, list.getCount() - 1));
			return false;
		});
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
