/*
 * Shows a Collection as a padded list without dividers through a StreamAdapter and opens tapped
 * stories in ContentActivity. It refreshes the list in two ways: automatically on resume once five
 * minutes have passed since creation or the last successful refresh, or manually through a
 * pull-to-refresh attacher that the activity supplies. The inner RefreshHandler is registered on
 * the adapter and shares refreshFuture, manualRefreshing and nextAutomaticRefreshDate with the
 * fragment. Starting a refresh sets refreshFuture, and the handler clears it on success or error.
 * setCollection must be called before onCreate, which builds the adapter from that collection or
 * restores it from saved state.
 */
package com.norvarix.android.stream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvarix.android.R;
import com.norvarix.android.ads.AdProvider;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.FragmentBuilder;
import com.norvarix.android.content.FragmentHandler;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.content.pulltorefresh.PullToRefreshProvider;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.Stream;
import com.norvarix.android.domain.story.FeatureStory;
import com.norvarix.android.domain.story.Story;
import com.norvarix.android.utility.PixelUtils;

import java.util.Date;
import java.util.concurrent.Future;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public final class StreamFragment extends ListFragment implements PullToRefreshAttacher.OnRefreshListener {

	/**
	 * Sets the stream as the new fragment's collection before handing the fragment over, so
	 * onCreate can build the adapter from it.
	 */
	public final static class Builder implements FragmentBuilder.LocatableFragmentBuilder<Stream> {

		@Override
		public void load(Stream stream, FragmentHandler fragmentHandler) {
			final StreamFragment streamFragment = new StreamFragment();
			streamFragment.setCollection(stream);

			fragmentHandler.postFragmentLoaded(streamFragment);
		}

	}

	private final class RefreshHandler extends Collection.RefreshHandler {

		/**
		 * Runs when the adapter's refresh finishes. The pull-to-refresh indicator is cleared only
		 * for a manual refresh, and the automatic deadline moves to five minutes after this
		 * moment.
		 */
		@Override
		protected void onCollectionRefreshed() {
			if (pullToRefreshAttacher != null && manualRefreshing) {
				pullToRefreshAttacher.setRefreshComplete();
			}

			manualRefreshing = false;
			refreshFuture = null;
			nextAutomaticRefreshDate = new Date(System.currentTimeMillis() + AUTOMATIC_REFRESH_MILLIS);
		}

		/**
		 * On failure the state is cleared the same way, but nextAutomaticRefreshDate keeps its old
		 * value, so the next onResume after that deadline starts another refresh.
		 */
		@Override
		protected void onCollectionRefreshError(Exception exception) {
			if (pullToRefreshAttacher != null && manualRefreshing) {
				pullToRefreshAttacher.setRefreshComplete();
			}
			
			manualRefreshing = false;
			refreshFuture = null;
		}

	}

	/**
	 * Compared with the interstitial counter's return value when interstitial ads are suspended; a
	 * result of 2 or more still requests an ad.
	 */
	private static final int DISPLAY_INTERSTITIAL_AD_COUNT = 2;

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes between automatic refreshes.
	 */
	private final static long AUTOMATIC_REFRESH_MILLIS = 1000 * 60 * 5;

	private final RefreshHandler refreshHandler = new RefreshHandler();

	private StreamAdapter streamAdapter;

	private Collection collection;

	private PullToRefreshAttacher pullToRefreshAttacher;

	private boolean manualRefreshing;

	private boolean listViewCreated; // The listView has a separate lifecycle to the view

	/**
	 * Non-null while a refresh started here is pending; onResume checks it so an automatic refresh
	 * never overlaps one already in flight.
	 */
	private Future<Locatable> refreshFuture;

	private Date nextAutomaticRefreshDate;
	
	private NavigationHandler navigationHandler;

	/**
	 * Detaches the previous adapter's refresh handler first, so that adapter's callbacks no longer
	 * touch this fragment's refresh state.
	 */
	private void setStreamAdapter(StreamAdapter streamAdapter) {
		if (this.streamAdapter != null) {
			this.streamAdapter.setRefreshHandler(null);
		}

		this.streamAdapter = streamAdapter;
		this.streamAdapter.setRefreshHandler(refreshHandler);
		setListAdapter(streamAdapter);
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	/**
	 * Skipped when the list view is not created, since getListView throws outside the
	 * onViewCreated to onDestroyView window.
	 */
	public void invalidateViews() {
		if (listViewCreated) {
			getListView().invalidateViews();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("collection", collection);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before the adapter is built below, so a recreated fragment shows the same
		// collection without going through the Builder.
		if (savedInstanceState != null) {
			collection = savedInstanceState.getParcelable("collection");
		}

		super.onCreate(savedInstanceState);

		setStreamAdapter(new StreamAdapter(getActivity(), collection));

		// Starts the five-minute window at creation, so the first onResume right after creation
		// does not refresh.
		nextAutomaticRefreshDate = new Date(System.currentTimeMillis() + AUTOMATIC_REFRESH_MILLIS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		view.setBackgroundColor(getResources().getColor(R.color.stream_background));				
		
		return (view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final int paddingDp = 8;
		final int paddingPx = PixelUtils.dpToPixels(getActivity(), paddingDp);

		final ListView listView = getListView();
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setRecyclerListener(streamAdapter);
		listView.setDivider(null);
		// The divider drawable is removed but an 8 dp divider height is kept, so rows are
		// separated by 8 dp of empty space.
		listView.setDividerHeight(PixelUtils.dpToPixels(getActivity(), paddingDp));
		listView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		// With clipToPadding off, rows scroll through the 8 dp padding instead of being cut at its
		// edge.
		listView.setClipToPadding(false);
		listView.setVerticalScrollBarEnabled(false);

		listViewCreated = true;
	}

	@Override
	public void onDestroyView() {

		listViewCreated = false;

		super.onDestroyView();
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		navigationHandler = NavigationHelper.findNavigationHandler(this);
	}	

	@Override
	public void onStart() {
		super.onStart();
		
		if (navigationHandler != null) {
			if (collection instanceof Stream) {
				final Stream stream = (Stream) collection;
				navigationHandler.setNavigationTitle(stream.getName());
			}
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();

		final Date now = new Date();
		// Example: created at time t and resumed at t + 6 min with no refresh pending, the
		// deadline t + 5 min has passed, so a refresh starts.
		if (refreshFuture == null && now.after(nextAutomaticRefreshDate)) {
			refreshFuture = streamAdapter.refresh();
		}

		final Activity activity = getActivity();
		// Pull-to-refresh is hooked up only when the activity provides an attacher and this
		// fragment sits inside a ResourceFragment; onPause removes it under the same test.
		if (activity instanceof PullToRefreshProvider && getParentFragment() instanceof ResourceFragment) {
			pullToRefreshAttacher = ((PullToRefreshProvider) activity).getPullToRefreshAttacher();
			if (pullToRefreshAttacher != null) {
				pullToRefreshAttacher.addRefreshableView(getListView(), this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		final Activity activity = getActivity();
		if (activity instanceof PullToRefreshProvider && getParentFragment() instanceof ResourceFragment) {
			pullToRefreshAttacher = ((PullToRefreshProvider) activity).getPullToRefreshAttacher();
			if (pullToRefreshAttacher != null) {
				pullToRefreshAttacher.removeRefreshableView(getListView());
			}
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		boolean pushInterstitialAd;
		// Each row view carries its domain object under this tag id, and the object's type decides
		// what a tap does.
		final Object locatable = view.getTag(R.id.stream_locatable_tag);
		if (locatable instanceof Story) {
			final Story story = (Story) locatable;
			if (story.getLink() != null && story.getLink().getPreferredRepresentation() != null && navigationHandler != null) {
				// No interstitial is requested while advertising is suspended. Otherwise one is
				// requested unless interstitials are suspended, in which case the counter is
				// incremented and its return value must reach DISPLAY_INTERSTITIAL_AD_COUNT.
				// Short-circuit evaluation means the counter changes only in that last case.
				pushInterstitialAd = !AdProvider.isAdvertisingSuspended() && (!AdProvider.isInterstitialAdvertisingSuspended() || AdProvider.incrementInterstitialCounter() >= DISPLAY_INTERSTITIAL_AD_COUNT);
				final ResourceRepresentation storyResourceRepresentation = story.getResource().getPreferredRepresentation();
				final Intent storyIntent = new Intent(getActivity(), ContentActivity.class);

				// Prefer the story's own resource when it has an href, otherwise fall back to its link.
				if (!(storyResourceRepresentation.getHref() == null)) {
					storyIntent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, storyResourceRepresentation);
				} else {
					storyIntent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, story.getLink().getPreferredRepresentation());
				}

				navigationHandler.pushActivity(storyIntent, pushInterstitialAd);
			}
		} else if (locatable instanceof FeatureStory) {
			final FeatureStory story = (FeatureStory) locatable;
			if (story.getLink() != null && story.getLink().getPreferredRepresentation() != null && navigationHandler != null) {

				final ResourceRepresentation storyResourceRepresentation = story.getResource().getPreferredRepresentation();
				final Intent storyIntent = new Intent(getActivity(), ContentActivity.class);

				// Prefer the story's own resource when it has an href, otherwise fall back to its link.
				if (!(storyResourceRepresentation.getHref() == null)) {
					storyIntent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, storyResourceRepresentation);
				} else {
					storyIntent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, story.getLink().getPreferredRepresentation());
				}

				// Feature stories open the same way but never request an interstitial.
				navigationHandler.pushActivity(storyIntent, false);
			}
		} else if (locatable instanceof Collection.Gap) {
			// Gap rows are GapView instances; the adapter is asked to expand the gap instead of
			// navigating.
			final GapView gapView = (GapView) view;
			streamAdapter.expandGap(gapView);
		}

	}

	@Override
	public void onRefreshStarted(View view) {
		// Any pending refresh is cancelled without interrupting it before a new one starts.
		// manualRefreshing makes the handler clear the pull-to-refresh indicator when the new
		// refresh completes.
		if (refreshFuture != null) {
			refreshFuture.cancel(false);
		}
		manualRefreshing = true;
		refreshFuture = streamAdapter.refresh();
	}

}
