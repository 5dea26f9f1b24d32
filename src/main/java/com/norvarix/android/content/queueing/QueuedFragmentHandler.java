/*
 * A fragment-building handler whose delivery is gated by the provider. While the provider is in
 * the saved state, or the target consumer is not ready, it hands messages to the provider's queue.
 * It drops messages whose consumer identifier is not registered. Otherwise it deregisters itself
 * from the provider and delivers. Weak references keep it from holding the provider or activity
 * alive.
 */
package com.norvarix.android.content.queueing;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.norvarix.android.content.FragmentHandler;

import java.lang.ref.WeakReference;

public abstract class QueuedFragmentHandler extends FragmentHandler {
	private volatile WeakReference<QueuedAsyncProvider> queuedAsyncProviderReference;
	private volatile WeakReference<Activity> activityReference;
	private final String asyncConsumerIdentifier;
	
	public QueuedFragmentHandler(String asyncConsumerIdentifier) {
		this.asyncConsumerIdentifier = asyncConsumerIdentifier;
	}
	
	public final String getAsyncConsumerIdentifier() {
		return asyncConsumerIdentifier;
	}
	
	public QueuedAsyncConsumer getQueuedAsyncConsumer() {
		return queuedAsyncProviderReference.get().getQueuedAsyncConsumer(asyncConsumerIdentifier);
	}
	
	public QueuedAsyncProvider getQueuedAsyncProvider() {
		// Returns null once the provider has been garbage-collected.
		return queuedAsyncProviderReference.get();
	}
	
	public void setActivity(Activity activity) {
		if(activity != null) {
			activityReference = new WeakReference<Activity>(activity);
		} else {
			activityReference = null;
		}
	}
	
	public Activity getActivity() {
		return activityReference != null ? activityReference.get() : null;
	}
	
	public final void setQueuedAsyncProvider(QueuedAsyncProvider queuedAsyncProvider) {
		if(queuedAsyncProvider != null) {
			this.queuedAsyncProviderReference = new WeakReference<QueuedAsyncProvider>(queuedAsyncProvider);
		} else {
			this.queuedAsyncProviderReference = null;
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		if(queuedAsyncProviderReference != null) {
			QueuedAsyncProvider queuedProvider = this.queuedAsyncProviderReference.get();

			if(queuedProvider != null) {
				if(queuedProvider.isInstanceStateSaved()) {
					// Queue the message instead of dispatching it while the instance state is saved
					queuedProvider.queueMessage(msg);
					return;
				} else {
					QueuedAsyncConsumer queuedConsumer = queuedProvider.getQueuedAsyncConsumer(asyncConsumerIdentifier);
					
					if(queuedConsumer != null) {
						if(queuedConsumer.isReadyToConsumeQueuedAsync()) {
							// Deregistering first stops onAttach and onDetach from updating this
							// handler once its message is being consumed.
							queuedProvider.onQueuedFragmentHandlerWillDispatch(this);
							super.dispatchMessage(msg);
						} else {
							// The provider stores a copy of the message; dispatchQueues later
							// sends that copy back through this method.
							queuedProvider.queueMessage(msg);
						}
						
						return;
					} else {
						// No consumer with this identifier is registered, so the message is
						// dropped and not queued.
						Log.i(getClass().getCanonicalName(), "Discarded message for old/unknown QueuedAsyncConsumer");
						return;
					}
				}
			}
		}

		// Reached when no provider was set or it has been garbage-collected; the message is
		// neither delivered nor queued.
		Log.w(getClass().getCanonicalName(), "Attempted to dispatch a message to a QueuedFragmentHandler without a QueuedAsyncProvider");
	}
}
