package com.norvarix.android.content.queueing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * A Fragment implementation that absorbs {@link QueuedAsyncProvider} best practices.
 *
 * This class pre-implements {@link QueuedAsyncConsumer}, sets the boolean as defined by {@link
 * QueuedAsyncConsumer#isReadyToConsumeQueuedAsync()} dynamically when the fragment observes the Fragment contract
 * states, registers and deregisters itself as a {@link QueuedAsyncConsumer} with its
 * {@link QueuedAsyncProvider} and provides access to that provider.
 *
 */

public abstract class QueuedAsyncConsumerFragment extends Fragment
	implements QueuedAsyncConsumer {

	private String             identifier;
	private QueuedAsyncProvider queuedAsyncProvider;
	/**
	 * volatile so a read from any thread sees the latest lifecycle value.
	 */
	private volatile boolean readyToConsumeQueuedAsync = false;

	public QueuedAsyncProvider getQueuedAsyncProvider() { return queuedAsyncProvider; }

	// QueuedAsyncConsumer implementation
	@Override
	public String getQueuedAsyncConsumerIdentifier() { return identifier; }

	@Override
	public boolean isReadyToConsumeQueuedAsync() {
		return readyToConsumeQueuedAsync;
	}

	// Fragment implementation
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			identifier = savedInstanceState.getString("asyncConsumerIdentifier");

		if (identifier == null)
			identifier = UUID.randomUUID().toString();

		queuedAsyncProvider = QueuedAsyncHelper.findQueuedAsyncProvider(this);
		// Throws when neither an ancestor fragment nor the activity is a provider.
		if (queuedAsyncProvider == null)
			throw new IllegalStateException("Attached a QueuedAsyncConsumerFragment to an activity without a QueuedAsyncProvider");

		queuedAsyncProvider.registerQueuedAsyncConsumer(this);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fragment without a view never receives onViewStateRestored, so it reports ready here
		// instead.
		if (getView() == null) {
			readyToConsumeQueuedAsync = true;
			queuedAsyncProvider.queuedAsyncConsumerIsReady(this);
		}
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Ready once view state is restored, even before resume.
		readyToConsumeQueuedAsync = true;
		queuedAsyncProvider.queuedAsyncConsumerIsReady(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		readyToConsumeQueuedAsync = true;
		queuedAsyncProvider.queuedAsyncConsumerIsReady(this);
	}

	@Override
	public void onPause() {
		// Not ready from pause until the next resume.
		readyToConsumeQueuedAsync = false;

		super.onPause();
	}

	@Override
	public void onDetach() {
		// Pairs with registering in onCreate.
		queuedAsyncProvider.deregisterQueuedAsyncConsumer(this);

		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("asyncConsumerIdentifier", identifier);
	}
}
