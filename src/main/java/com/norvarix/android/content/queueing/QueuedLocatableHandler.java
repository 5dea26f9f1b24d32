/*
 * A resource-loading handler whose result delivery is gated by the provider, in the same way as
 * the fragment handler. It also carries the representation it loads, which the provider uses as
 * its registry key, and the Future of the load. It queues messages while the provider is in the
 * saved state or the consumer is not ready, drops them for unknown consumers, and otherwise leaves
 * the provider's loading registry and then delivers.
 */
package com.norvarix.android.content.queueing;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Locatable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public abstract class QueuedLocatableHandler<L extends Locatable> extends
		LocatableResourceHandler<L> {
	private volatile WeakReference<QueuedAsyncProvider> queuedAsyncProviderReference;
	private volatile WeakReference<Activity> activityReference;
	/**
	 * Set by the provider right after load starts, so it can be null before then.
	 */
	private volatile Future<Locatable> locatableFuture;
	/**
	 * The provider files and removes this handler under this value. Changing it while the handler
	 * is registered makes the removal look under the wrong key.
	 */
	private volatile ResourceRepresentation resourceRepresentation;
	private final String asyncConsumerIdentifier;

	public QueuedLocatableHandler(String asyncConsumerIdentifier) {
		this.asyncConsumerIdentifier = asyncConsumerIdentifier;
	}

	/**
	 * Resolves the consumer through the provider on each call, so after the activity is recreated
	 * it returns the consumer now registered under the identifier.
	 */
	public QueuedAsyncConsumer getQueuedAsyncConsumer() {
		return queuedAsyncProviderReference.get().getQueuedAsyncConsumer(
				asyncConsumerIdentifier);
	}

	public final String getAsyncConsumerIdentifier() {
		return asyncConsumerIdentifier;
	}

	public void setActivity(Activity activity) {
		if (activity != null) {
			this.activityReference = new WeakReference<Activity>(activity);
		} else {
			this.activityReference = null;
		}
	}

	public final Activity getActivity() {
		return activityReference != null ? activityReference.get() : null;
	}

	public final void setQueuedAsyncProvider(
			QueuedAsyncProvider queuedAsyncProvider) {
		if (queuedAsyncProvider != null) {
			this.queuedAsyncProviderReference = new WeakReference<QueuedAsyncProvider>(
					queuedAsyncProvider);
		} else {
			this.queuedAsyncProviderReference = null;
		}
	}

	public final Future<Locatable> getLocatableFuture() {
		return locatableFuture;
	}

	public final void setLocatableFuture(Future<Locatable> locatableFuture) {
		this.locatableFuture = locatableFuture;
	}

	public ResourceRepresentation getResourceRepresentation() {
		return resourceRepresentation;
	}

	public void setResourceRepresentation(
			ResourceRepresentation resourceRepresentation) {
		this.resourceRepresentation = resourceRepresentation;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (queuedAsyncProviderReference != null) {
			QueuedAsyncProvider queuedProvider = this.queuedAsyncProviderReference
					.get();

			if (queuedProvider != null) {
				if (queuedProvider.isInstanceStateSaved()) {
					// Queue the message instead of dispatching it while the
					// instance state is saved
					queuedProvider.queueMessage(msg);
					return;
				} else {
					QueuedAsyncConsumer queuedConsumer = queuedProvider
							.getQueuedAsyncConsumer(asyncConsumerIdentifier);

					if (queuedConsumer != null) {
						if (queuedConsumer.isReadyToConsumeQueuedAsync()) {
							// Leaves the provider's registry before delivering. Once the last
							// handler for this representation does so,
							// isLoadingResourceRepresentation returns false.
							queuedProvider
									.onQueuedLocatableHandlerWillDispatch(this);
							super.dispatchMessage(msg);
						} else {
							// The provider stores a copy; dispatchQueues later redelivers it
							// through this same method.
							queuedProvider.queueMessage(msg);
						}

						return;
					} else {
						// The consumer identifier is not registered, so the result is dropped and
						// not queued.
						Log.i(getClass().getCanonicalName(),
								"Discarded message for old/unknown QueuedAsyncConsumer");
						return;
					}
				}
			}
		}

		// Reached when no provider was set or it has been garbage-collected; the result is neither
		// delivered nor queued.
		Log.w(getClass().getCanonicalName(),
				"Attempted to dispatch a message to a QueuedLocatableHandler without a QueuedAsyncProvider");
	}
}
