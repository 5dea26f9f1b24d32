/*
 * Shows the splash screen while three resources load: first the startup document at root_url,
 * then, once it arrives, both the root resource it points to and the user's profile. Each load
 * goes through the queued async provider fragment. Its handler keeps the activity's consumer
 * identifier rather than the activity, and looks the consumer up when a result arrives. Results
 * are stored on the shared application (startup, profile) or in rootLocatableCached.
 * transitionIfReady opens ContentActivity once the root is cached and a profile exists. Any
 * failure shows one retry dialog, and closing it calls retry, which picks up from whichever step
 * is still missing.
 */
package com.norvarix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.appsee.Appsee;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.queueing.PlayupActivity;
import com.norvarix.android.content.queueing.QueuedAsyncProviderFragment;
import com.norvarix.android.content.queueing.QueuedLocatableHandler;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Link;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.Profile;
import com.norvarix.android.domain.client.Startup;
import com.norvarix.android.navigation.NavigationLink;

import java.util.ArrayList;

public class SplashActivity extends PlayupActivity {

	private static final String FRAGMENT_TAG_CONNECTION_FAILURE = "connectionFailure";

	/**
	 * Base for the three load handlers: each failure is logged with the handler's own message and
	 * then brings up the retry dialog.
	 */
	private abstract static class SplashLocatableResourceHandler<T extends Locatable> extends QueuedLocatableHandler<T> {
		private final String logMessage;
		
		SplashLocatableResourceHandler(SplashActivity consumer, String logMessage) {
			super(consumer.getQueuedAsyncConsumerIdentifier());
			this.logMessage = logMessage;
		}
		
		protected SplashActivity getSplashActivity() {
			return (SplashActivity) getQueuedAsyncConsumer();
		}

		@Override
		protected void onFailure(Exception exception) {
			Log.w(getClass().getCanonicalName(), logMessage, exception);
			SplashActivity consumer = getSplashActivity();
			consumer.showFailureDialog();
		}
	}

	private static class ProfileHandler extends SplashLocatableResourceHandler<Profile> {
		
		public ProfileHandler(SplashActivity consumer) {
			super(consumer, "Failed to load profile");
		}

		@Override
		protected void onSuccess(Profile result) {
			// Storing the profile meets one of transitionIfReady's two conditions; if the root has
			// not loaded yet, StartHandler's success makes the transition instead.
			SplashActivity consumer = getSplashActivity();
			PlayupApplication.getSharedInstance().setUserProfile(result);
			consumer.transitionIfReady();
		}
	}

	private static class StartHandler extends SplashLocatableResourceHandler<Locatable> {
		
		StartHandler(SplashActivity consumer) {
			super(consumer, "Failed to cache start locatable");
		}

		@Override
		protected void onSuccess(Locatable result) {
			SplashActivity consumer = getSplashActivity();
			// Only the flag is kept, not the result; the flag survives recreation through
			// onSaveInstanceState.
			consumer.rootLocatableCached = true;
			consumer.transitionIfReady();
		}
	}

	private static class StartupHandler extends SplashLocatableResourceHandler<Startup> {
		
		StartupHandler(SplashActivity consumer) {
			super(consumer, "Failed to load start-up resource");
		}

		@Override
		protected void onSuccess(Startup result) {
			SplashActivity consumer = getSplashActivity();
			// Stored first because loadRootResource and loadProfile both read the startup document
			// from the shared application.
			PlayupApplication.getSharedInstance().setStartup(result);
			consumer.loadRootResource();
			consumer.loadProfile();
		}
	}

	private ArrayList<NavigationLink> menuLinkList = new ArrayList<>();

	/**
	 * True once the root resource has loaded; it is restored from saved state so a recreated
	 * activity does not fetch the root again.
	 */
	private boolean rootLocatableCached;

	private ResourceRepresentation startupResourceRepresentation;

	/**
	 * Both the root and the profile handlers call this, in whichever order they finish; only the
	 * call that finds both conditions met starts the content screen.
	 */
	private void transitionIfReady() {
		if (rootLocatableCached) {
			if (PlayupApplication.getSharedInstance().getUserProfile() != null) {
				Intent intent = new Intent(this, ContentActivity.class);
				// Parcelable extras are unmarshalled with the app's own class loader
				intent.setExtrasClassLoader(Resource.class.getClassLoader());
				// Each item of the startup document's links collection is cast to Link and wrapped
				// as a NavigationLink for the content screen's menu.
				Collection links = PlayupApplication.getSharedInstance().getStartup().getLinks();
				if (links != null) {
					for (Locatable link : links.getItems()) {
						menuLinkList.add(new NavigationLink(this, (Link) link));
					}
				}
				if (menuLinkList != null) {
					intent.putParcelableArrayListExtra(ContentActivity.EXTRA_NAVIGATION_LINKS, menuLinkList);
				}
				ResourceRepresentation root = PlayupApplication.getSharedInstance().getRootResourceRepresentation();
				intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, root);
				startActivity(intent);
				// Finishing takes the splash screen off the back stack, so pressing Back on the
				// content screen does not return here.
				finish();
			}
		}
	}
	
	private void showFailureDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// Keeps to one dialog: if the root and profile loads both fail, the second call finds the
		// tagged fragment and does nothing.
		if (fm.findFragmentByTag(FRAGMENT_TAG_CONNECTION_FAILURE) == null) {
			DialogFragment failureDialog = new ConnectionFailedDialogFragment();
			// Shown at once, so that a second failure in the same call finds it by its tag.
			failureDialog.showNow(fm, FRAGMENT_TAG_CONNECTION_FAILURE);
		}
	}
	
	private void loadStartupResource() {
		QueuedAsyncProviderFragment providerFragment = getQueuedAsyncProviderFragment();
		// Does nothing if the startup document is already held or the same representation is being
		// loaded, so repeated onStart or retry calls do not queue duplicate requests.
		if (PlayupApplication.getSharedInstance().getStartup() == null) {
			if (!providerFragment.isLoadingResourceRepresentation(startupResourceRepresentation)) {
				providerFragment.loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE, startupResourceRepresentation, new StartupHandler(this));
			}
		}
	}
	
	private void loadRootResource() {
		ResourceRepresentation root = PlayupApplication.getSharedInstance().getRootResourceRepresentation();
		// Null means neither PersistentCriteria nor the startup's start object gave a usable
		// representation; this counts as a failure so the user can retry.
		if (root == null) {
			Log.e(SplashActivity.class.getCanonicalName(), "Startup document referred to a start object with no representations that we know how to handle!");
			showFailureDialog();
		}
		else {
			QueuedAsyncProviderFragment providerFragment = getQueuedAsyncProviderFragment();
			if (!rootLocatableCached) {
				if (!providerFragment.isLoadingResourceRepresentation(root)) {
					providerFragment.loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE, root, new StartHandler(this));
				}
			}
		}
	}
	
	private void loadProfile() {
		ResourceRepresentation profile = PlayupApplication.getSharedInstance().getStartup().getProfile().getPreferredRepresentation();
		QueuedAsyncProviderFragment providerFragment = getQueuedAsyncProviderFragment();
		if (profile == null) {
			Log.e(SplashActivity.class.getCanonicalName(), "Startup document referred to a profile object with no representations that we know how to handle!");
			showFailureDialog();
		}
		else if (PlayupApplication.getSharedInstance().getUserProfile() == null) {
			if (!providerFragment.isLoadingResourceRepresentation(profile)) {
				providerFragment.loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE, profile, new ProfileHandler(this));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (savedInstanceState != null) {
			rootLocatableCached = savedInstanceState.getBoolean("rootLocatableCached");
		}
		// The startup document is addressed by the root_url string resource and requested with the
		// startup media type.
		startupResourceRepresentation = new ResourceRepresentation("application/vnd.playup.client.startup+json", getString(R.string.root_url));
		// Registers with the provider and marks the consumer ready; onResume does this again after
		// onStop has deregistered it.
		registerQueuedAsyncConsumer(this);
		queuedAsyncConsumerIsReady(this);
		Appsee.start("YOUR_APPSEE_API_KEY");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FragmentManager fm = getSupportFragmentManager();
		// While the failure dialog is showing, loading waits, because dismissing the dialog calls
		// retry itself.
		if (fm.findFragmentByTag(FRAGMENT_TAG_CONNECTION_FAILURE) == null) {
			retry();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerQueuedAsyncConsumer(this);
		queuedAsyncConsumerIsReady(this);
	}
	
	@Override
	protected void onStop() {
		// Paired with the registration in onResume.
		deregisterQueuedAsyncConsumer(this);
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("rootLocatableCached", rootLocatableCached);
	}

	/**
	 * Picks up from the first missing step. With no startup document it starts over; otherwise the
	 * root and profile loads each skip themselves if they are already done or still in progress.
	 */
	public void retry() {
		if (PlayupApplication.getSharedInstance().getStartup() == null) {
			loadStartupResource();
		}
		else {
			loadRootResource();
			loadProfile();
		}
	}
	
	public static class ConnectionFailedDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.connection_failed);
			builder.setPositiveButton(R.string.retry, new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			return builder.create();
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			SplashActivity ourActivity = (SplashActivity) getActivity();			
			if (ourActivity != null) {
				ourActivity.retry();
			}
		}
	}
}
