package com.norvarix.android.content;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.norvarix.android.R;
import com.norvarix.android.ads.InterstitialAdActivity;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.back.BackPressConsumer;
import com.norvarix.android.content.back.BackPressProvider;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationTitleView;
import com.norvarix.android.content.pulltorefresh.PullToRefreshProvider;
import com.norvarix.android.content.queueing.PlayupActivity;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Base activity that wires a custom action bar title, up/back navigation and back-press consumers.
 */
public abstract class NavigationActivity extends PlayupActivity implements NavigationHandler,
		BackPressProvider, PullToRefreshProvider {

	/**
	 * Defines the parent activity to treat as the pseudo-parent for back and navigate-up behaviours.
	 * <p>
	 * An {@link Intent} is required. Setting the value of this extra to null will remove any custom intent and rely solely on
	 * {@link NavUtils#getParentActivityIntent(Activity)}.
	 */
	public static final String EXTRA_PARENT_ACTIVITY_INTENT =
			"com.norvarix.android.NavigationActivity.extra.parent";

	/**
	 * Not a proper extra. Defines the class name of the parent activity to check against in order to check whether or not to apply a back
	 * navigation action instead of an up navigation action when applying navigation.
	 * <p>
	 * A {@link String} is required.
	 */
	public static final String EXTRA_BACK_ACTIVITY_CLASS_NAME =
			"com.norvarix.android.NavigationActivity.extra.back.activity";

	/**
	 * Not a proper extra. Defines the key for a {@link Parcelable} value bundled into the current intent. This can be checked against
	 * within a subclasses back activity, and if they match, then the back navigation behaviour is used, and the up navigation behaviour is
	 * not used. This should be used in tandem with {@link #EXTRA_BACK_ACTIVITY_PARCELABLE}.
	 * <p>
	 * A {@link String} is required.
	 */
	public static final String EXTRA_BACK_ACTIVITY_PARCELABLE_KEY =
			"com.norvarix.android.NavigationActivity.extra.back.parcelable.key";

	/**
	 * Not a proper extra. Defines the value of a {@link Parcelable} object bundled into the current intent. This can be checked against
	 * within a subclasses back activity, and if they match, then the back navigation behaviour is used, and the up navigation behaviour is
	 * not used. This should be used in tandem with {@link #EXTRA_BACK_ACTIVITY_PARCELABLE_KEY}.
	 * <p>
	 * A {@link Parcelable} object is required.
	 */
	public static final String EXTRA_BACK_ACTIVITY_PARCELABLE =
			"com.norvarix.android.NavigationActivity.extra.back.parcelable.data";

	private ViewGroup contentViewGroup;

	/**
	 * Once the activity has been recreated from saved state, back-instead-of-up is never chosen.
	 */
	private boolean createdFromSavedState;

	private NavigationTitleView navigationTitleView;

	private PullToRefreshAttacher pullToRefreshAttacher;

	/**
	 * Consumers are asked newest first.
	 */
	private ArrayList<BackPressConsumer> backPressConsumers = new ArrayList<BackPressConsumer>();

	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			// Determine the layout parameters for the action bar title.
			final int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.actionbar_text_horizontal_margin);
			final int width = ActionBar.LayoutParams.MATCH_PARENT;
			final int height = ActionBar.LayoutParams.MATCH_PARENT;
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(width, height);
			layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);

			// Initialise the title view.
			navigationTitleView = new NavigationTitleView(this);

			// Apply display properties to the action bar.
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			// Apply the custom view as the action bar title.
			actionBar.setCustomView(navigationTitleView, layoutParams);

			// Determine the parent activity based on the up flow defined through an intent extra (else default
			// behaviour).
			Intent intent = getIntent();
			// Extras may hold app Parcelables such as ResourceRepresentation, which need the app
			// class loader to be unmarshalled.
			intent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
			// A parent intent stored by pushActivity takes precedence over the manifest parent.
			Intent upIntent = intent.getParcelableExtra(EXTRA_PARENT_ACTIVITY_INTENT);
			if (upIntent == null)
				upIntent = NavUtils.getParentActivityIntent(this);

			// Up navigation is only enabled when a parent activity is available.
			actionBar.setIcon(R.drawable.actionbar_icon);
			// Up is offered only when there is somewhere to go up to.
			actionBar.setHomeButtonEnabled((upIntent != null));
			actionBar.setDisplayHomeAsUpEnabled(upIntent != null);

			// Run any subclass set-ups.
			onSetupActionBar();

			// Setup pull to refresh if required for subclasses.
			pullToRefreshAttacher = PullToRefreshAttacher.get(this);
		}
	}

	/**
	 * Subclasses can use this to further configure the action bar and the navigation title view.
	 */
	protected void onSetupActionBar() {

	}

	protected final ViewGroup getContentViewGroup() {
		return contentViewGroup;
	}

	/**
	 * Can be overriden to override navigational nature of execution.
	 */
	protected boolean canNavigateBackInsteadOfUp(Intent upIntent) {
		// Back is chosen only if the class name stored by pushActivity matches the up intent's
		// component and the up intent has extras. When a parcelable key is given, the two
		// parcelables must both be null or be equal.
		boolean result = false;
		if (!createdFromSavedState) {
			// Determine if the current and up intents share a similar context of who resolves the intent.
			Intent intent = getIntent();
			upIntent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
			intent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
			String className = intent.getStringExtra(EXTRA_BACK_ACTIVITY_CLASS_NAME);
			// pushActivity stores the pusher's class name and its intent as the parent, so a match
			// means the parent intent came from the activity that pushed this one.
			if (className != null && className.equals(upIntent.getComponent().getClassName())) {
				// Go back if both intents resolve their contexts on the same activity class names and the extras are similar.
				result = true;

				// Compare the similarity of the extras.
				Bundle extras = upIntent.getExtras();
				if (extras != null) {
					extras.setClassLoader(ResourceRepresentation.class.getClassLoader());
					String backActivityParcelableKey = intent.getStringExtra(EXTRA_BACK_ACTIVITY_PARCELABLE_KEY);
					if (backActivityParcelableKey != null) {
						Parcelable parcelable = extras.getParcelable(backActivityParcelableKey);
						Parcelable element = intent.getParcelableExtra(EXTRA_BACK_ACTIVITY_PARCELABLE);
						if (element != null) {
							// Navigate up if the given up parcelable does not match the subclass, or are different to one another.
							if (parcelable == null || !element.equals(parcelable)) {
								result = false;
							}
						} else if (parcelable != null) {
							result = false;
						}
					}
				} else {
					// An up intent without extras never counts as going back.
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Navigates to the parent activity, going back, recreating the task stack or navigating up as appropriate.
	 * @return true if a parent activity was available, false otherwise.
	 */
	protected boolean navigateUp() {
		// Determine the parent intent or create a new one based on the hierarchy in the manifest. Intents can always
		// be null, so that scenario has to be handled.
		boolean handled = false;
		Intent intent = getIntent();
		intent.setExtrasClassLoader(ResourceRepresentation.class.getClassLoader());
		Intent upIntent = intent.getParcelableExtra(EXTRA_PARENT_ACTIVITY_INTENT);
		if (upIntent == null)
			upIntent = NavUtils.getParentActivityIntent(this);
		if (upIntent != null) {
			if (canNavigateBackInsteadOfUp(upIntent)) {
				// Finishing returns to the pushing activity already beneath this one, rather than
				// starting a new copy.
				finish();
			} else {
				// Progress up as normal (or restart a new task stack).
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// Create a new task with the parent as the top element.
					TaskStackBuilder upTask = TaskStackBuilder.create(this);
					upTask.addNextIntentWithParentStack(upIntent);
					upTask.startActivities();
				} else {
					// Pop back to the parent intent.
					NavUtils.navigateUpTo(this, upIntent);
				}
			}
			// Reported as handled whenever an up target exists, whichever path was taken.
			handled = true;
		}
		return handled;
	}

	protected final NavigationTitleView getNavigationTitleView() {
		return navigationTitleView;
	}

	/**
	 * Called before pushing an activity via a push operation, can potentially submit contextual data (that will act as an extra onto the new
	 * intent).
	 */
	protected void onPushActivity(Intent intent) {

	}

	/**
	 * Initialises the navigation views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Build the layout for the navigation.
		super.onCreate(savedInstanceState);
		// Recorded before the action bar setup so the navigation checks can use it.
		createdFromSavedState = savedInstanceState != null;
		setContentView(R.layout.activity_main);
		contentViewGroup = (ViewGroup) findViewById(R.id.content_container);
		setupActionBar();
	}

	/**
	 * Handles the home button as up navigation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed only when navigateUp finds a target; otherwise it falls through to
		// super.
		return (item.getItemId() == android.R.id.home && navigateUp() || super.onOptionsItemSelected(item));
	}

	@Override
	public void onBackPressed() {
		// Calls to all back press consumers.
		boolean backPressHandled = false;
		int backPressConsumerCount = backPressConsumers.size();
		// Walks from the most recently added consumer and stops at the first one that returns
		// true.
		for (int i = (backPressConsumerCount - 1); i >= 0; i--) {
			BackPressConsumer backPressConsumer = backPressConsumers.get(i);
			if (backPressConsumer.onBackPressed()) {
				backPressHandled = true;
				break;
			}
		}

		// Otherwise just perform a normal back navigation action.
		if (!backPressHandled)
			super.onBackPressed();
	}

	/**
	 * Default back activity determination is equality of class name and parcelable extra values (optional).
	 */
	@Override
	public void pushActivity(Intent intent, boolean advert) {
		// Modify the intent with any contextual data, by-default the optimistic up navigation flow and the back
		// navigation check by context is included too (checked by the up navigation behaviour in this type prior to
		// any potential pop back to other activity types).
		intent.putExtra(EXTRA_PARENT_ACTIVITY_INTENT, getIntent());
		// The stored class name lets the child recognise this activity as its parent and simply
		// finish instead of navigating up.
		intent.putExtra(EXTRA_BACK_ACTIVITY_CLASS_NAME, getClass().getName());

		// Commit the intent.
		onPushActivity(intent);
		if (advert) {
			Intent advertIntent = new Intent(this, InterstitialAdActivity.class);
			// The real intent travels as an extra under this key, and the advert activity is
			// started in its place.
			advertIntent.putExtra(InterstitialAdActivity.EXTRA_NEXT_ACTIVITY, intent);
			startActivity(advertIntent);
		} else
			startActivity(intent);
	}

	@Override
	public void setNavigationTitle(String title) {
		// The title view exists only when an action bar was present, so otherwise titles are
		// ignored.
		if (navigationTitleView != null) {
			navigationTitleView.setText(title);
		}
	}

	@Override
	public void setNavigationTitles(ArrayList<String> titles) {
		if (navigationTitleView != null) {
			// titles must not be null once the title view exists.
			CharSequence[] textArray = new CharSequence[titles.size()];
			for (int i = 0; i < textArray.length; i++) {
				textArray[i] = titles.get(i);
			}
			navigationTitleView.setTextArray(textArray);
		}
	}

	@Override
	public void addBackPressConsumer(BackPressConsumer backPressConsumer) {
		backPressConsumers.add(backPressConsumer);
	}

	@Override
	public void removeBackPressConsumer(BackPressConsumer backPressConsumer) {
		backPressConsumers.remove(backPressConsumer);
	}

	@Override
	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return pullToRefreshAttacher;
	}

}
