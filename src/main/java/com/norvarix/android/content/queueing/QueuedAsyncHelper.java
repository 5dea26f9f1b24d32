/*
 * Finds a fragment's QueuedAsyncProvider: the nearest ancestor fragment that implements it, else
 * the activity if it does, else null. QueuedAsyncConsumerFragment throws when this returns null.
 */
package com.norvarix.android.content.queueing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class QueuedAsyncHelper {

	public static QueuedAsyncProvider findQueuedAsyncProvider(Fragment fragment) {
		final QueuedAsyncProvider queuedAsyncProvider;

		// Checks ancestors from the direct parent upward, so the closest provider wins.
		for (Fragment parent = fragment.getParentFragment();
			parent != null;
			parent = parent.getParentFragment()) {
			if ((parent instanceof QueuedAsyncProvider)) {
				queuedAsyncProvider = (QueuedAsyncProvider) parent;
				return queuedAsyncProvider;
			}
		}

		final FragmentActivity fragmentActivity = fragment.getActivity();
		queuedAsyncProvider = (fragmentActivity instanceof QueuedAsyncProvider) ? (QueuedAsyncProvider) fragmentActivity : null;

		return queuedAsyncProvider;
	}
}
