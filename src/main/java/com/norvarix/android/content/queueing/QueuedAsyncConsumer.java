/*
 * Gives a consumer's id and whether it can take queued work now.
 */
package com.norvarix.android.content.queueing;

public interface QueuedAsyncConsumer {
	String getQueuedAsyncConsumerIdentifier();
	boolean isReadyToConsumeQueuedAsync();
}
