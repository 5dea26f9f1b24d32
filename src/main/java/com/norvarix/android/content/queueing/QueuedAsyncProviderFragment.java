/*
 * A retained fragment holds back the results of asynchronous work while its host is paused or
 * while the consumer the work is meant for is not ready, and replays them later. Handlers and
 * executables are handed weak references to this provider and to the current activity, and it
 * keeps them in lists so that onAttach and onDetach can swap the activity across recreation.
 * Deferred messages and executables sit in two queues that dispatchQueues drains on onResume or
 * when a consumer reports it is ready. Consumers are looked up by identifier string, so pending
 * work finds the consumer that replaced the one it started with. Shared lists are guarded by the
 * lock on this instance.
 */
package com.norvarix.android.content.queueing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.FragmentBuilder;
import com.norvarix.android.domain.Locatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

public class QueuedAsyncProviderFragment extends Fragment implements
		QueuedAsyncProvider {
	/**
	 * Keys are the representations being loaded. An entry exists only while at least one of its
	 * handlers has not yet dispatched, and isLoadingResourceRepresentation relies on that.
	 */
	private final HashMap<ResourceRepresentation, ArrayList<QueuedLocatableHandler<? extends Locatable>>> queuedLocatableHandlers = new HashMap<ResourceRepresentation, ArrayList<QueuedLocatableHandler<? extends Locatable>>>();
	private final ArrayList<QueuedFragmentHandler> queuedFragmentHandlers = new ArrayList<QueuedFragmentHandler>();
	/**
	 * Not final: dispatchQueues swaps in a fresh list before draining, so anything re-queued
	 * during a drain lands in the new list and not in the one being iterated.
	 */
	private ArrayList<Message> messageQueue = new ArrayList<Message>();
	private ArrayList<QueuedExecutable> executableQueue = new ArrayList<QueuedExecutable>();
	private HashMap<String, QueuedAsyncConsumer> queuedAsyncConsumers = new HashMap<String, QueuedAsyncConsumer>();
	/**
	 * Volatile so handlers can read it through isInstanceStateSaved without the lock and still see
	 * the latest pause or resume.
	 */
	private volatile boolean instanceStateSaved;

	/**
	 * Not synchronized itself; its only caller, loadResourceRepresentation, holds the lock. The
	 * list for a key is created on the first handler for that key.
	 */
	private void addQueuedLocatableHandler(final QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		ResourceRepresentation resourceRepresentation = queuedLocatableHandler.getResourceRepresentation();

		ArrayList<QueuedLocatableHandler<? extends Locatable>> queuedLocatableHandler_array = queuedLocatableHandlers.get(resourceRepresentation);

		// add new entry/array of queued locatables
		if (queuedLocatableHandler_array == null) {
			queuedLocatableHandler_array = new ArrayList<QueuedLocatableHandler<? extends Locatable>>();
			queuedLocatableHandlers.put(resourceRepresentation, queuedLocatableHandler_array);
		}

		queuedLocatableHandler_array.add(queuedLocatableHandler);
	}

	/**
	 * Runs under the lock of onQueuedLocatableHandlerWillDispatch. Example: two handlers load the
	 * same representation; after the first dispatches the entry remains, and after the second
	 * dispatches the key is removed.
	 */
	private void removeQueuedLocatableHandler(final QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		ResourceRepresentation resourceRepresentation = queuedLocatableHandler.getResourceRepresentation();

		ArrayList<QueuedLocatableHandler<? extends Locatable>> queuedLocatableHandler_array = queuedLocatableHandlers.get(resourceRepresentation);

		if (queuedLocatableHandler_array != null) {
			queuedLocatableHandler_array.remove(queuedLocatableHandler);

			// if no queued handlers remain, remove the entry
			if (queuedLocatableHandler_array.isEmpty()) {
				queuedLocatableHandlers.remove(resourceRepresentation);
			}
		}
	}

	/**
	 * Messages are drained before executables. Each item goes back through its own gate (the
	 * handler's dispatchMessage or executeOrQueue), so it may be queued again. The lock is
	 * reentrant, so the resulting queueMessage or executableQueue.add calls from this thread do
	 * not block.
	 */
	private synchronized void dispatchQueues() {
		// handle queued messages
		{
			ArrayList<Message> messageQueue_array = messageQueue;
			messageQueue = new ArrayList<Message>();

			for (final Message message : messageQueue_array) {
				Handler target = message.getTarget();
				// On the handler's own thread the message is delivered at once. Otherwise
				// sendToTarget places it on that handler's looper, to be handled later on the
				// right thread.
				if (target.getLooper().getThread() == Thread.currentThread()) {
					target.dispatchMessage(message);
				} else {
					message.sendToTarget();
				}
			}
		}

		// handle queued executables
		{
			ArrayList<QueuedExecutable> executableQueue_array = executableQueue;
			executableQueue = new ArrayList<QueuedExecutable>();

			for (final QueuedExecutable queuedRunnable : executableQueue_array) {
				// run() hands the item back to executeOrQueue, which checks shouldExecute again
				// and either executes it or adds it to the newly swapped queue.
				queuedRunnable.run();
			}
		}
	}

	private synchronized void addQueuedFragmentHandler(
			QueuedFragmentHandler queuedFragmentHandler) {
		queuedFragmentHandlers.add(queuedFragmentHandler);
	}

	private synchronized void removeQueuedFragmentHandler(
			QueuedFragmentHandler queuedFragmentHandler) {
		queuedFragmentHandlers.remove(queuedFragmentHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance and its queues alive when the activity is recreated; onAttach then
		// passes the new activity to everything still pending.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		synchronized (this) {
			// update all of the queued executables with the new activity
			for(final QueuedExecutable queuedExecutable : executableQueue) {
				queuedExecutable.setActivity(activity);
			}
			
			// update all of the queued locatable handlers with the new activity
			for (final ArrayList<QueuedLocatableHandler<? extends Locatable>> queuedLocatableHandler_array : queuedLocatableHandlers
					.values()) {
				for (final QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler : queuedLocatableHandler_array) {
					queuedLocatableHandler.setActivity(activity);
				}
			}

			// update all the queued fragment handlers with the new activity
			for (final QueuedFragmentHandler queuedFragmentHandler : queuedFragmentHandlers) {
				queuedFragmentHandler.setActivity(activity);
			}

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Pending work sees a null activity between detach and the next attach instead of the
		// departing one.
		synchronized (this) {
			// clear the queued executables activity
			for(final QueuedExecutable queuedExecutable : executableQueue) {
				queuedExecutable.setActivity(null);
			}
			
			// clear the queued locatable handlers activity
			for (final ArrayList<QueuedLocatableHandler<? extends Locatable>> queuedLocatableHandler_array : queuedLocatableHandlers
					.values()) {
				for (final QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler : queuedLocatableHandler_array) {
					queuedLocatableHandler.setActivity(null);
				}
			}

			// clear the queued fragment handlers activity
			for (final QueuedFragmentHandler queuedFragmentHandler : queuedFragmentHandlers) {
				queuedFragmentHandler.setActivity(null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// clear the instance state saved flag and attempt to dispatch queues
		this.instanceStateSaved = false;
		// The flag is cleared first because the handlers check isInstanceStateSaved and would
		// otherwise queue every replayed message again.
		this.dispatchQueues();
	}

	@Override
	public void onPause() {
		// set the instance state saved flag - queued messages are stored, not dispatched
		this.instanceStateSaved = true;

		super.onPause();
	}

	@Override
	public boolean isInstanceStateSaved() {
		return this.instanceStateSaved;
	}

	@Override
	public synchronized void queueMessage(Message message) {
		// Message.obtain copies the message into a fresh instance. The looper may recycle the
		// original once dispatchMessage returns.
		Message copiedMessage = Message.obtain(message);
		messageQueue.add(copiedMessage);
	}

	@Override
	public void executeOrQueue(QueuedExecutable queuedRunnable) {
		// The provider must be set before shouldExecute, which reads it; a null provider makes
		// shouldExecute return false.
		queuedRunnable.setQueuedAsyncProvider(this);
		queuedRunnable.setActivity(getActivity());

		if (queuedRunnable.shouldExecute()) {
			// Execution happens only on the main looper's thread. From another thread the item is
			// posted there; its run() comes back here and repeats the check on the main thread.
			if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
				queuedRunnable.execute();
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(queuedRunnable);
			}
		} else {
			synchronized (this) {
				executableQueue.add(queuedRunnable);
			}
		}
	}
	
	@Override
	public synchronized boolean isLoadingResourceRepresentation(final ResourceRepresentation resourceRepresentation) {
		// True while any handler loading this representation has not yet dispatched.
		return queuedLocatableHandlers.get(resourceRepresentation) != null;
	}

	@Override
	public synchronized Future<Locatable> loadResourceRepresentation(
			int cachePolicy,
			final ResourceRepresentation resourceRepresentation,
			final QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		// set the activity and queued async provider for the handler
		queuedLocatableHandler.setActivity(getActivity());
		queuedLocatableHandler.setQueuedAsyncProvider(this);
		// Set before addQueuedLocatableHandler, which files the handler under
		// getResourceRepresentation.
		queuedLocatableHandler.setResourceRepresentation(resourceRepresentation);

		// store a reference to the queued locatable handler in case an
		// onAttach() is called before completion.
		addQueuedLocatableHandler(queuedLocatableHandler);

		// enqueue the locatable finder
		Future<Locatable> locatableFuture = resourceRepresentation.load(cachePolicy,
				queuedLocatableHandler);

		// keep track of the locatable finding future
		queuedLocatableHandler.setLocatableFuture(locatableFuture);

		return locatableFuture;
	}

	@Override
	public synchronized void onQueuedLocatableHandlerWillDispatch(
			QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		removeQueuedLocatableHandler(queuedLocatableHandler);
	}

	@Override
	public <T extends Locatable> void loadFragment(T entity,
			QueuedFragmentHandler queuedFragmentHandler) {

		// set the activity and queued providers
		queuedFragmentHandler.setActivity(getActivity());
		queuedFragmentHandler.setQueuedAsyncProvider(this);

		// store a reference to the queued fragment handler in case an
		// onAttach() is called before completion.
		addQueuedFragmentHandler(queuedFragmentHandler);

		// load the fragment for the locatable
		FragmentBuilder.loadFragment(entity, queuedFragmentHandler);
	}

	@Override
	public void onQueuedFragmentHandlerWillDispatch(
			QueuedFragmentHandler queuedFragmentHandler) {
		removeQueuedFragmentHandler(queuedFragmentHandler);
	}

	@Override
	public synchronized void registerQueuedAsyncConsumer(
			QueuedAsyncConsumer queuedAsyncConsumer) {
		// Keyed by identifier: registering a second consumer with the same identifier replaces the
		// first.
		queuedAsyncConsumers.put(
				queuedAsyncConsumer.getQueuedAsyncConsumerIdentifier(),
				queuedAsyncConsumer);
	}

	@Override
	public void queuedAsyncConsumerIsReady(
			QueuedAsyncConsumer queuedAsyncConsumer) {
		// notify all queued aspects that it may be time to dispatch
		dispatchQueues();
	}

	@Override
	public synchronized void deregisterQueuedAsyncConsumer(
			QueuedAsyncConsumer queuedAsyncConsumer) {
		// Removes whichever consumer is currently registered under that identifier.
		queuedAsyncConsumers.remove(queuedAsyncConsumer
				.getQueuedAsyncConsumerIdentifier());
	}

	@Override
	public synchronized QueuedAsyncConsumer getQueuedAsyncConsumer(
			String asyncConsumerIdentifier) {
		return queuedAsyncConsumers.get(asyncConsumerIdentifier);
	}
}
