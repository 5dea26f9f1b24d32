/*
 * A base class for deferred work that runs only when its provider is not in the saved state and
 * the consumer named by its identifier is registered and ready. It keeps weak references to the
 * provider and the activity, which the provider sets. Its Runnable entry point goes back through
 * the provider's executeOrQueue, so posted or dequeued work is always checked again. Subclasses
 * put their work in execute.
 */
package com.norvarix.android.content.queueing;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class QueuedExecutable implements Runnable {
	private volatile WeakReference<QueuedAsyncProvider> queuedAsyncProviderReference;
	private volatile WeakReference<Activity> activityReference;
	private final String asyncConsumerIdentifier;

	public QueuedExecutable(String asyncConsumerIdentifier) {
		this.asyncConsumerIdentifier = asyncConsumerIdentifier;
	}

	public final String getAsyncConsumerIdentifier() {
		return asyncConsumerIdentifier;
	}

	public QueuedAsyncConsumer getQueuedAsyncConsumer() {
		// Returns null once the provider has been garbage-collected.
		QueuedAsyncProvider queuedProvider = queuedAsyncProviderReference.get();
		return queuedProvider != null ? queuedProvider
				.getQueuedAsyncConsumer(asyncConsumerIdentifier) : null;
	}

	public final void setQueuedAsyncProvider(
			QueuedAsyncProvider queuedAsyncProvider) {
		if(queuedAsyncProvider != null) {
			queuedAsyncProviderReference = new WeakReference<QueuedAsyncProvider>(
					queuedAsyncProvider);
		} else {
			queuedAsyncProviderReference = null;
		}
	}

	public void setActivity(Activity activity) {
		if(activity != null) {
			activityReference = new WeakReference<Activity>(activity);
		} else {
			activityReference = null;
		}
	}

	public final Activity getActivity() {
		return activityReference != null ? activityReference.get() : null;
	}

	public boolean shouldExecute() {
		// Stays false unless all of these hold: a provider is set and still reachable, it is not
		// in the saved state, and a consumer with this identifier is registered and reports ready.
		// For example, while the host is paused the result is false and the work is queued.
		boolean shouldExecute = false;

		if (queuedAsyncProviderReference != null) {
			// get the queued async provider
			QueuedAsyncProvider queuedProvider = queuedAsyncProviderReference
					.get();

			if (queuedProvider != null
					&& !queuedProvider.isInstanceStateSaved()) {
				// get the queued async consumer
				QueuedAsyncConsumer queuedConsumer = queuedProvider
						.getQueuedAsyncConsumer(asyncConsumerIdentifier);

				// determine if the consumer is ready
				shouldExecute = queuedConsumer != null
						&& queuedConsumer.isReadyToConsumeQueuedAsync();
			}
		}

		return shouldExecute;
	}

	@Override
	public final void run() {
		if (queuedAsyncProviderReference != null) {
			QueuedAsyncProvider queuedProvider = queuedAsyncProviderReference
					.get();

			if (queuedProvider != null) {
				// Re-enters the gate and does not call execute directly, so a posted or dequeued
				// item is checked again against the current state.
				queuedProvider.executeOrQueue(this);
				return;
			}
		}

		Log.w(getClass().getCanonicalName(),
				"Attempted to run a QueuedRunnable without a QueuedAsyncProvider");
	}

	/**
	 * executeOrQueue calls this only on the main looper's thread, once shouldExecute has returned
	 * true.
	 */
	public abstract void execute();

}
