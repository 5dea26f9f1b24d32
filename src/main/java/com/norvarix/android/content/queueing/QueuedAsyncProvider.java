/*
 * Declares what a queue host offers its consumers: posting messages and executables, loading
 * resource representations and fragments, with their handlers reported before dispatch, and
 * tracking consumers by id.
 */
package com.norvarix.android.content.queueing;

import android.os.Message;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Locatable;

import java.util.concurrent.Future;

public interface QueuedAsyncProvider {

	/**
	 * Reports whether the host's state has been saved.
	 */
	boolean         isInstanceStateSaved();
	void            queueMessage(Message message);
	void            executeOrQueue(QueuedExecutable queuedExecutable);

	boolean isLoadingResourceRepresentation(ResourceRepresentation resourceRepresentation);

	Future<Locatable> loadResourceRepresentation(
		int cachePolicy,
		ResourceRepresentation resourceRepresentation,
		QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler
	);

	void onQueuedLocatableHandlerWillDispatch(QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler);
	<T extends Locatable> void loadFragment(T locatable, QueuedFragmentHandler queuedFragmentHandler);
	void onQueuedFragmentHandlerWillDispatch(QueuedFragmentHandler queuedFragmentHandler);

	/**
	 * Consumers register when created, report ready each time they can take results, and
	 * deregister when detached, as QueuedAsyncConsumerFragment does.
	 */
	void registerQueuedAsyncConsumer(QueuedAsyncConsumer queuedAsyncConsumer);
	void queuedAsyncConsumerIsReady(QueuedAsyncConsumer queuedAsyncConsumer);
	void deregisterQueuedAsyncConsumer(QueuedAsyncConsumer queuedAsyncConsumer);
	/**
	 * Looks up a registered consumer by the id it keeps across recreation.
	 */
	QueuedAsyncConsumer getQueuedAsyncConsumer(String queuedAsyncConsumerIdentifier);
}
