/*
 * Finds a fragment's NavigationHandler: the nearest ancestor fragment that implements it, else the
 * activity if it does, else null.
 */
package com.norvarix.android.content.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class NavigationHelper {

	public static NavigationHandler findNavigationHandler(Fragment fragment) {
		final NavigationHandler navigationHandler;

		// Walks upward from the direct parent, so the closest handler wins.
		for (Fragment parent = fragment.getParentFragment();
			parent != null;
			parent = parent.getParentFragment()) {
			if ((parent instanceof NavigationHandler)) {
				navigationHandler = (NavigationHandler) parent;
				return navigationHandler;
			}
		}

		final FragmentActivity fragmentActivity = fragment.getActivity();
		navigationHandler = (fragmentActivity instanceof NavigationHandler) ? (NavigationHandler) fragmentActivity : null;

		return navigationHandler;
	}
}
