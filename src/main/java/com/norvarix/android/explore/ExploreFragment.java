/*
 * Hosts the explore screen: a stream of the explore collection that gives way to live search
 * results while the user types in a search field on the action bar. Typing posts a throttled
 * AsyncQueryRunnable on a main-thread Handler. That runnable calls performQuery, which shows an
 * interstitial, starts an asynchronous load of the suggestions resource and hands the outcome to
 * SearchHandler, which calls showResults or falls back to the stream. Every child screen goes
 * through showFragment into the FrameLayout built in onCreateView, while submitting the query
 * instead opens a ContentActivity for the create resource. explore must be set, by Builder or from
 * saved state, before the view is created.
 */
package com.norvarix.android.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.SearchView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.FragmentBuilder;
import com.norvarix.android.content.FragmentHandler;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.content.queueing.QueuedAsyncConsumerFragment;
import com.norvarix.android.content.queueing.QueuedLocatableHandler;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.explore.Explore;
import com.norvarix.android.interstitial.InterstitialFragment;
import com.norvarix.android.stream.StreamFragment;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Future;

public final class ExploreFragment extends QueuedAsyncConsumerFragment {
	/**
	 * Creates the fragment for an Explore locatable and hands it to the fragment handler;
	 * setExplore runs before the fragment is attached, so onCreateView can read explore.
	 */
	public static class Builder implements FragmentBuilder.LocatableFragmentBuilder<Explore> {
		@Override
		public void load(Explore explore, FragmentHandler fragmentHandler) {
			ExploreFragment exploreFragment = new ExploreFragment();
			exploreFragment.setExplore(explore);
			fragmentHandler.postFragmentLoaded(exploreFragment);
		}
	}

	/**
	 * Deferred query posted on queryHandler. It holds the fragment weakly so a pending post cannot
	 * keep a discarded fragment alive, and if the fragment is gone by the time it runs, nothing
	 * happens.
	 */
	private static class AsyncQueryRunnable implements Runnable {
		private final WeakReference<ExploreFragment> exploreFragmentReference;
		private final String query;

		public AsyncQueryRunnable(ExploreFragment exploreFragment, String query) {
			exploreFragmentReference = new WeakReference<>(exploreFragment);
			this.query = query;
		}

		@Override
		public void run() {
			ExploreFragment exploreFragment = exploreFragmentReference.get();
			if (exploreFragment != null)
				exploreFragment.performQuery(query);
		}
	}

	/**
	 * Receives the search load's outcome. The date is when the query started, which showResults
	 * uses to drop replies that arrive out of order; a failure shows the stream again rather than
	 * leaving the interstitial up.
	 */
	private static final class SearchHandler extends QueuedLocatableHandler<Collection> {
		private final WeakReference<ExploreFragment> exploreFragmentReference;
		private final Date date;

		public SearchHandler(ExploreFragment exploreFragment, Date date) {
			// Registers under this fragment's queued consumer identifier, taken from the base
			// class.
			super(exploreFragment.getQueuedAsyncConsumerIdentifier());
			exploreFragmentReference = new WeakReference<>(exploreFragment);
			this.date = date;
		}

		@Override
		protected void onSuccess(Collection collection) {
			ExploreFragment exploreFragment = exploreFragmentReference.get();
			if (exploreFragment != null)
				exploreFragment.showResults(date, collection);
		}

		@Override
		protected void onFailure(Exception e) {
			ExploreFragment exploreFragment = exploreFragmentReference.get();
			if (exploreFragment != null)
				exploreFragment.showFragment(exploreFragment.streamFragment);
		}
	}
	private static final String BUNDLED_EXPLORE = "explore";

	private Fragment currentFragment;
	private Explore explore;
	private NavigationHandler navigationHandler;
	private MenuItem searchMenuItem;

	private SearchView searchView;
	private StreamFragment streamFragment;
	/**
	 * Uptime (SystemClock.uptimeMillis) at which the pending query is due; it starts at 0, so the
	 * first keystroke always opens a new window.
	 */
	private long nextQueryTime;

	private Handler queryHandler;
	/**
	 * Handle of the load started by the latest performQuery, so cancelQuery can cancel it.
	 */
	private Future<Locatable> queryFuture;

	/**
	 * Start time of the query whose results are on screen; it starts at construction time, so only
	 * queries started later can show results.
	 */
	private Date resultsDate;

	public ExploreFragment() {
		super();
		this.resultsDate = new Date();
	}

	/**
	 * Cancels the in-flight load without interrupting it (cancel(false)) and drops every pending
	 * callback on queryHandler, which in this class are only posted AsyncQueryRunnables.
	 */
	private void cancelQuery() {
		if (queryFuture != null) {
			queryFuture.cancel(false);
			queryFuture = null;
		}
		queryHandler.removeCallbacksAndMessages(null);
	}

	private void showFragment(Fragment fragment) {
		// Once the state is saved (the screen is stopped), no child transaction may be committed.
		if (isStateSaved())
			return;
		// Recorded so onResume can tell whether a results list is showing.
		currentFragment = fragment;
		// Fragments must be added to child fragment manager so that they
		// are destroyed when this Fragment's view is destroyed.
		getChildFragmentManager().beginTransaction().replace(R.id.explore_content_view, fragment).commit();
	}

	private void performQuery(String searchQuery) {
		// The interstitial stays up until SearchHandler reports back; for an empty query or a
		// missing search representation it is replaced at once by the stream.
		showFragment(new InterstitialFragment());
		ResourceRepresentation searchResourceRepresentation = explore.getSuggestions().getPreferredRepresentation();
		if (searchResourceRepresentation != null && searchQuery != null && searchQuery.length() > 0) {
			// Search
			String encodedSearchQuery;
			try {
				// The term is URL-encoded before substitution, e.g. "rock & roll" becomes
				// "rock+%26+roll". UTF-8 is a charset every Java platform must support, so the
				// catch keeps the raw text only as a formality.
				encodedSearchQuery = URLEncoder.encode(searchQuery, "utf-8");
			} catch (UnsupportedEncodingException e) {
				encodedSearchQuery = searchQuery;
			}
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(":term", encodedSearchQuery);
			ResourceRepresentation resourceRepresentation = searchResourceRepresentation.substituteParameters(parameters);
			// Each query gets a fresh Date, so its reply can be ordered against replies to other
			// queries.
			queryFuture = getQueuedAsyncProvider().loadResourceRepresentation(LocatableCache.POLICY_USE_STALE, resourceRepresentation, new SearchHandler(this, new Date()));
		} else
			// Stream
			showFragment(streamFragment);
	}

	private void showResults(Date date, Collection results) {
		// Only replies from queries started after the one on screen are shown. Example: "ab"
		// starts at t1 and "abc" at t2; if "abc" returns first, resultsDate becomes t2, and the
		// later "ab" reply is dropped because t1 is not after t2. Equal timestamps are dropped
		// too.
		if (date.after(resultsDate)) {
			resultsDate = date;
			SearchAdapter searchAdapter = new SearchAdapter(getActivity(), results);
			SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
			searchResultsFragment.setCreateResource(explore.getCreate());
			// An empty result set still replaces the interstitial, but with a no-results list
			// instead of the search adapter.
			if (searchAdapter.getCount() > 0)
				searchResultsFragment.setListAdapter(searchAdapter);
			else
				searchResultsFragment.setListAdapter(new NoResultsAdapter(getActivity()));
			showFragment(searchResultsFragment);
		}
	}

	/**
	 * Create the search action.
	 */
	private void addSearchMenuItem(Menu menu) {
		// Order CATEGORY_SYSTEM + 1 places the item after system-category items, and
		// SHOW_AS_ACTION_ALWAYS keeps it on the action bar.
		searchMenuItem = menu.add(Menu.NONE, R.id.menu_item_search, Menu.CATEGORY_SYSTEM + 1, getString(R.string.search));
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchMenuItem.setIcon(R.drawable.search);

		searchView = new SearchView(getActivity());
		// Not iconified, so the text field is shown expanded rather than as a lone icon.
		searchView.setIconifiedByDefault(false);

		// Set the suggestion threshold low
		AutoCompleteTextView foundSearchTextView;
		try {
			// The SearchView's inner text field is looked up by the platform's resource name. If
			// the lookup or the cast fails, the error is caught, and suggestion thresholds are
			// simply never adjusted. A threshold of 0 lets suggestions show before anything is
			// typed.
			foundSearchTextView = (AutoCompleteTextView) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
		} catch (Exception e) {
			foundSearchTextView = null;
		}
		final AutoCompleteTextView searchTextView = foundSearchTextView;
		if (searchTextView != null)
			searchTextView.setThreshold(0);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting collapses the search field and opens the create resource with
				// "t=<encoded query>" as parameters; nothing opens when there is no preferred
				// representation or no navigation handler.
				searchMenuItem.collapseActionView();
				ResourceRepresentation createResourceRepresentation = explore.getCreate().getPreferredRepresentation();
				if (createResourceRepresentation != null && navigationHandler != null) {
					String encodedQuery;
					try {
						encodedQuery = URLEncoder.encode(query, "utf-8");
					} catch (UnsupportedEncodingException e) {
						encodedQuery = query;
					}
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put(":parameters", "t=" + encodedQuery);
					createResourceRepresentation = createResourceRepresentation.substituteParameters(parameters);
					Intent intent = new Intent(getActivity(), ContentActivity.class);
					intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, createResourceRepresentation);
					navigationHandler.pushActivity(intent, false);
				}
				// Returning true marks the submit as handled, so the SearchView does not run its
				// own default submit action.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) {
					// Set to suggest after two characters
					if (searchTextView != null)
						searchTextView.setThreshold(2);
					// Throttle: the first change in a window schedules the query 500 ms ahead, and
					// later changes inside the window replace the pending post but keep its time.
					// Example: "a" at 1000 posts for 1500; "ab" at 1200 removes it and posts "ab"
					// for 1500; "abc" at 1600 opens a new window due at 2100. So at most one query
					// runs per window, always with the latest text. postAtTime uses the same
					// uptime clock.
					long now = SystemClock.uptimeMillis();
					if (nextQueryTime < now)
						nextQueryTime = now + 500;
					else
						queryHandler.removeCallbacksAndMessages(null);
					queryHandler.postAtTime(new AsyncQueryRunnable(ExploreFragment.this, newText), nextQueryTime);
				} else {
					// Clearing the field stops any pending or running query, restores the zero
					// threshold and returns to the stream.
					cancelQuery();
					if (searchTextView != null)
						searchTextView.setThreshold(0);
					showFragment(streamFragment);
				}
				// Returning false leaves the SearchView to do its default handling of the change.
				return false;
			}
		});
		searchMenuItem.setActionView(searchView);
	}

	/**
	 * Called by Builder on a new instance; a recreated instance gets explore back from saved state
	 * in onCreate instead.
	 */
	void setExplore(Explore explore) {
		this.explore = explore;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Looked up at attach time; the submit handler checks it for null before use.
		this.navigationHandler = NavigationHelper.findNavigationHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bound to the main looper, so queued queries run on the UI thread, where performQuery
		// touches fragments.
		queryHandler = new Handler(Looper.getMainLooper());
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// Just in case
			savedInstanceState.setClassLoader(Explore.class.getClassLoader());
			// A recreated fragment needs this value because Builder did not run for it; the class
			// loader set above lets the Parcelable be unmarshalled.
			explore = savedInstanceState.getParcelable(BUNDLED_EXPLORE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// This id marks the container that showFragment replaces into, so the layout must carry it
		// before any child is shown.
		frameLayout.setId(R.id.explore_content_view);
		// A new stream fragment is made with each view; it is what empty queries and failed
		// searches fall back to.
		streamFragment = new StreamFragment();
		streamFragment.setCollection(explore);
		showFragment(streamFragment);
		return frameLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// searchView stays null until the options menu is built.
		if (searchView != null)
			searchView.clearFocus();
		// Rows of the stream and of any visible results list are redrawn on return; streamFragment
		// is set because onCreateView runs before onResume.
		streamFragment.invalidateViews();
		if (currentFragment instanceof SearchResultsFragment) {
			SearchResultsFragment searchResultsFragment = (SearchResultsFragment) currentFragment;
			searchResultsFragment.invalidateViews();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		addSearchMenuItem(menu);
	}

	@Override
	public void onDestroy() {
		// A query still waiting out its debounce, or in flight, has no screen left to show in.
		cancelQuery();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putParcelable(BUNDLED_EXPLORE, explore);
	}
}
