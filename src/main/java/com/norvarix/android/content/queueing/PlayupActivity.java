/*
 * Base activity that hosts a headless QueuedAsyncProviderFragment and passes each
 * QueuedAsyncProvider call to it, while also acting as a consumer with an id kept across
 * recreation. Between onStart and onStop it binds the analytics and HTTP cache connections. It
 * also runs an Amazon Mobile Analytics session that resumes and pauses with the activity. The
 * provider calls need the fragment field, which onCreate sets either by adding the fragment or, on
 * restore, through onAttachFragment.
 */
package com.norvarix.android.content.queueing;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.norvarix.android.R;
import com.norvarix.android.analytics.AbstractAnalyticsService;
import com.norvarix.android.analytics.AnalyticsConnection;
import com.norvarix.android.analytics.AnalyticsProvider;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.http.caching.HttpCacheConnection;
import com.norvarix.android.connectivity.http.caching.HttpCacheProvider;
import com.norvarix.android.domain.Locatable;

import java.util.UUID;
import java.util.concurrent.Future;

public abstract class PlayupActivity extends FragmentActivity
	implements QueuedAsyncProvider, QueuedAsyncConsumer {

	/**
	 * Tag used to add the fragment and to recognise it again in onAttachFragment.
	 */
	private final static String FRAGMENT_TAG_HANDLER_QUEUEING = "handlerQueueing";

	private HttpCacheConnection                httpCacheConnection;
	private AnalyticsConnection                analyticsConnection;
	private QueuedAsyncProviderFragment queuedAsyncProviderFragment;
	private String                              asyncConsumerIdentifier;
    private MobileAnalyticsManager analytics;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This activity itself is a queued async consumer

		if (savedInstanceState != null)
			asyncConsumerIdentifier = savedInstanceState.getString("asyncConsumerIdentifier");

		// Reuses the saved id after recreation so work addressed to this consumer still finds it;
		// a fresh UUID is made only on first creation.
		if (asyncConsumerIdentifier == null)
			asyncConsumerIdentifier = UUID.randomUUID().toString();

		// This activity also provides a queued async thing

		if (queuedAsyncProviderFragment == null) {
			// On recreation, super.onCreate restores the tagged fragment and onAttachFragment
			// assigns it, so a new fragment is added only when none was restored.
			queuedAsyncProviderFragment = new QueuedAsyncProviderFragment();
			// commit() runs later, so the fragment attaches afterwards, but the field already
			// refers to it for the delegating methods.
			getSupportFragmentManager().beginTransaction().add(queuedAsyncProviderFragment, FRAGMENT_TAG_HANDLER_QUEUEING).commit();
		}

        // Credentials come from a Cognito identity pool in the US East 1 region, and the analytics
        // manager uses them.
        final CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                this.getApplicationContext(),
                getString(R.string.amazon_identity_pool),
                Regions.US_EAST_1);

        try {
            // Allowing WAN delivery lets events be sent over mobile data as well as Wi-Fi.
            final AnalyticsConfig config = new AnalyticsConfig().withAllowsWANDelivery(true);
            analytics = MobileAnalyticsManager.getOrCreateInstance(this.getApplicationContext(), getString(R.string.amazon_analytics_application_id), Regions.US_EAST_1, cognitoProvider, config);
        } catch (final InitializationException ex) {
            // On failure analytics stays null, and onResume and onPause then skip the session
            // calls.
            Log.i(this.getClass().getCanonicalName(), "Failed to initialize Amazon Mobile Analytics", ex);
        }
	}

    @Override protected void onResume() {
        super.onResume();
        if (analytics != null) {
            // Each resume restarts the session and then submits the events queued so far.
            analytics.getSessionClient().resumeSession();
            // Submit a request to push all analytics events to Amazon Mobile Analytics
            analytics.getEventClient().submitEvents();
        }
    }

    @Override protected void onPause() {
        // The session is paused before super.onPause.
        if (analytics != null) analytics.getSessionClient().pauseSession();

        super.onPause();
    }

    @Override protected void onStart() {
		super.onStart();

        // Registers this activity with AbstractAnalyticsService before binding. Both connections
        // are bound on each start, and onStop unbinds them in reverse order before super.onStop.
        AbstractAnalyticsService.setWorkaroundActivity(this);
		analyticsConnection = AnalyticsProvider.bindConnection(this);
		httpCacheConnection = HttpCacheProvider.bindConnection(this);
	}

	@Override protected void onStop() {
		HttpCacheProvider.unbindConnection(this, httpCacheConnection);
		AnalyticsProvider.unbindConnection(this, analyticsConnection);

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under the key that onCreate reads back.
		outState.putString("asyncConsumerIdentifier", asyncConsumerIdentifier);
	}

	public QueuedAsyncProviderFragment getQueuedAsyncProviderFragment() {
		return queuedAsyncProviderFragment;
	}

	@Override public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		final String fragmentTag;

		fragmentTag = fragment.getTag();
		// Takes up the provider fragment when the fragment manager reattaches it, so a restored
		// instance is reused rather than added twice.
		if (FRAGMENT_TAG_HANDLER_QUEUEING.equals(fragmentTag)) queuedAsyncProviderFragment = (QueuedAsyncProviderFragment) fragment;
	}

	// QueuedAsyncProvider implementation
	@Override public boolean isInstanceStateSaved() {
		// This and every provider call below go straight to the fragment and need the field set by
		// onCreate.
		return queuedAsyncProviderFragment.isInstanceStateSaved();
	}

	@Override public void queueMessage(Message message) {
		queuedAsyncProviderFragment.queueMessage(message);
	}

	@Override public void executeOrQueue(QueuedExecutable queuedExecutable) {
		queuedAsyncProviderFragment.executeOrQueue(queuedExecutable);
	}

	@Override public boolean isLoadingResourceRepresentation(ResourceRepresentation resourceRepresentation) {
		return queuedAsyncProviderFragment.isLoadingResourceRepresentation(resourceRepresentation);
	}

	@Override
	public Future<Locatable> loadResourceRepresentation(int cachePolicy, ResourceRepresentation resourceRepresentation, QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		return queuedAsyncProviderFragment.loadResourceRepresentation(cachePolicy, resourceRepresentation, queuedLocatableHandler);
	}

	@Override
	public void onQueuedLocatableHandlerWillDispatch(QueuedLocatableHandler<? extends Locatable> queuedLocatableHandler) {
		queuedAsyncProviderFragment.onQueuedLocatableHandlerWillDispatch(queuedLocatableHandler);
	}

	@Override
	public <T extends Locatable> void loadFragment(T locatable, QueuedFragmentHandler queuedFragmentHandler) {
		queuedAsyncProviderFragment.loadFragment(locatable, queuedFragmentHandler);
	}

	@Override
	public void onQueuedFragmentHandlerWillDispatch(QueuedFragmentHandler queuedFragmentHandler) {
		queuedAsyncProviderFragment.onQueuedFragmentHandlerWillDispatch(queuedFragmentHandler);
	}

	@Override
	public void registerQueuedAsyncConsumer(QueuedAsyncConsumer queuedAsyncConsumer) {
		queuedAsyncProviderFragment.registerQueuedAsyncConsumer(queuedAsyncConsumer);
	}

	@Override
	public void queuedAsyncConsumerIsReady(QueuedAsyncConsumer queuedAsyncConsumer) {
		queuedAsyncProviderFragment.queuedAsyncConsumerIsReady(queuedAsyncConsumer);
	}

	@Override
	public void deregisterQueuedAsyncConsumer(QueuedAsyncConsumer queuedAsyncConsumer) {
		queuedAsyncProviderFragment.deregisterQueuedAsyncConsumer(queuedAsyncConsumer);
	}

	@Override
	public QueuedAsyncConsumer getQueuedAsyncConsumer(String queuedAsyncConsumerIdentifier) {
		return queuedAsyncProviderFragment.getQueuedAsyncConsumer(queuedAsyncConsumerIdentifier);
	}

	// QueuedAsyncConsumer implementation
	@Override
	public String getQueuedAsyncConsumerIdentifier() {
		return asyncConsumerIdentifier;
	}

	@Override
	public boolean isReadyToConsumeQueuedAsync() {
		// The activity is always ready, unlike a consumer fragment, whose readiness follows its
		// lifecycle.
		return true;
	}
}
