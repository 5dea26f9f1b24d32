package com.norvarix.android.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ConnectionSchemeResolver;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.polling.PollingFuture;
import com.norvarix.android.connectivity.polling.ResourcePoller;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Criteria;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.channel.ReferenceView;
import com.norvarix.android.domain.match.Match;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Adapter for holding the childen tabs within the Channel Fragment.
 * 
 * This adapter extends the FragmentPagerAdapter which indicates that the children will be fragments.
 */
public final class ChannelPagerAdapter
extends FragmentPagerAdapter
implements PagerSlidingTabStrip.TabBackgroundProvider,
           PagerSlidingTabStrip.TabCustomViewProvider {

    // CONSTANTS
    private static final String BUNDLED_CACHED_FRAGMENT = "cachedFragment";
    private static final int ALL_FEEDS_WIDTH = 100;
    private static final int REFERENCE_TAB_WIDTH = 178;

    /**
     * Pairs a live reference view's representation with the reference tab whose match tabs it
     * refreshes. It holds at most one running poll at a time.
     */
    private static final class PollingLiveScore {
        
        private final ResourceRepresentation resourceRepresentation;
        private final ReferenceChannelTab referenceChannelTab;
        private PollingFuture pollingFuture;
        
        public PollingLiveScore(ResourceRepresentation resourceRepresentation,
                ReferenceChannelTab referenceChannelTab) {
            this.resourceRepresentation = resourceRepresentation;
            this.referenceChannelTab = referenceChannelTab;
        }
        
        public ResourceRepresentation getResourceRepresentation() {
            return resourceRepresentation;
        }
        
        public ReferenceChannelTab getReferenceChannelTab() {
            return referenceChannelTab;
        }
        
        public void stopPolling() {
            if (pollingFuture != null) {
                // Cancels without interrupting a fetch already in progress. Clearing the future
                // lets a later startPolling begin a new poll.
                pollingFuture.cancel(false);
                pollingFuture = null;
            }
        }
        
        public void startPolling(LiveScoreHandler liveScoreHandler) {
            // A second start while a poll is running is ignored, so restarting never creates
            // duplicate pollers.
            if (pollingFuture == null) {
                try {
                    // On an unsupported scheme the future stays null, so each later startPolling
                    // tries again.
                    pollingFuture = ResourcePoller.poll(resourceRepresentation, liveScoreHandler);
                } catch (ConnectionSchemeResolver.InvalidSchemeException e) {
                    // Polling is not started for an unsupported scheme.
                }
            }
        }
    }
    
    /**
     * Passes each polled collection to the adapter for the tab it was created for.
     */
    private static final class LiveScoreHandler
    extends LocatableResourceHandler<Collection> {
        
        // Weak references so the handler does not keep the adapter or tab alive.
        private final WeakReference<ChannelPagerAdapter> channelPagerAdapterReference;
        private final WeakReference<ReferenceChannelTab> referenceChannelTabReference;
        
        public LiveScoreHandler(ChannelPagerAdapter channelPagerAdapter,
                ReferenceChannelTab referenceChannelTab) {
            this.channelPagerAdapterReference = new WeakReference<ChannelPagerAdapter>(channelPagerAdapter);
            this.referenceChannelTabReference = new WeakReference<ReferenceChannelTab>(referenceChannelTab);
        }

        @Override
        protected void onSuccess(Collection liveScores) {
            // Dereference from the weak references.
            ChannelPagerAdapter channelPagerAdapter = channelPagerAdapterReference.get();
            ReferenceChannelTab referenceChannelTab = referenceChannelTabReference.get();
            
            // A collected adapter or tab means the result is dropped; the handler only holds weak
            // references, so nothing else keeps them alive.
            if (channelPagerAdapter != null && referenceChannelTab != null) {
                channelPagerAdapter.updateCompetitionScores(referenceChannelTab, liveScores);
            }
        }
        
        /**
         * Failures are ignored; the match tabs keep whatever the last successful poll produced.
         */
        @Override
        protected void onFailure(Exception ex) {
        }
    }
    
    // VIEW BOUND FIELDS
    private final ArrayList<ChannelTab> tabs = new ArrayList<ChannelTab>();
    private final ArrayList<PollingLiveScore> pollingLiveScores = new ArrayList<PollingLiveScore>();
    
    // MEMBER FIELDS
    private final FragmentManager fragmentManager;
    private final Context context;
    private final boolean applicationRoot;
    
    /**
     * Ids are handed out once and never reused, including for match tabs created later. getItemId
     * returns them, so a new tab never takes another tab's identity.
     */
    private int id = 0;
    private boolean polling;
    
    /**
     * Return a tab for the match, reusing one of the recycled tabs if it shows the same match,
     * otherwise creating a new one from the match events or statistics.
     * @return the tab, or null if the match has no content to show.
     */
    private static MatchChannelTab obtainMatchTab(Context context, int id, boolean applicationRoot,
            LinkedList<MatchChannelTab> matchChannelTabRecycles, Match match) {
        // A recycled tab is reused only if it shows the same match representation. It is removed
        // from the list, so it can be reused at most once.
        Iterator<MatchChannelTab> iterator = matchChannelTabRecycles.iterator();
        
        while (iterator.hasNext()) {
            MatchChannelTab matchChannelTab = iterator.next();
            
            if (matchChannelTab.getMatchResourceRepresentation()
                    .equals(match.getResource().getPreferredRepresentation())) {
                iterator.remove();
                return matchChannelTab;
            }
        }
        
        // Prefer the match events, fall back to the statistics.
        ResourceRepresentation contentResourceRepresentation = match.getEvents();
        
        // A match with neither events nor statistics gets no tab, and the caller skips it.
        if (contentResourceRepresentation == null) {
            contentResourceRepresentation = match.getStatistics();
        }
        
        if (contentResourceRepresentation != null) {
            return MatchChannelTab.createTab(context, id, contentResourceRepresentation, match, applicationRoot);
        }
        
        return null;
    }
    
    private int nextId() {
        // Post-increment: the first call returns 0, then 1, and so on.
        int currentId = id;
        id++;
        
        return currentId;
    }

    /**
     * Create the adapter for the channel.
     * @param channel the channel associated with the adapter.
     */
    public ChannelPagerAdapter(FragmentManager fragmentManager, Context context, boolean applicationRoot,
            Channel channel, Bundle bundle) {
        super(fragmentManager);
        
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.applicationRoot = applicationRoot;
        Criteria criteria = channel.getCriteria();
        
        // The list of displayed references is all of the references
        // with a valid reference view.
        ArrayList<Reference> displayedReferences = new ArrayList<Reference>();

        for (Reference reference : criteria.getReferences()) {
            ReferenceView referenceView = ReferenceChannelTab.firstValidReferenceView(reference);

            if (referenceView != null) {
                displayedReferences.add(reference);
            }
        }

        // The all-feeds tab is only shown when more than one reference has a valid view.
        if (1 < displayedReferences.size()) {
            if (applicationRoot) {
                // Find the number of references that should be displayed.
                int referenceCount;
                
	            // At the application root the count comes from the persisted criteria and leaves
	            // out explore. For example, 3 persisted references including explore give 2, so
	            // the tab is titled with 2. With 2 including explore the count is 1, and no tab is
	            // added.
	            if (PersistentCriteria.containsReference(context, "pu:explore")) {
	                // This excludes the 'explore' reference.
	                referenceCount = PersistentCriteria.getReferenceCount(context) - 1;
	            } else {
	        		referenceCount = PersistentCriteria.getReferenceCount(context);
	            }
	            
	            if (1 < referenceCount) {
	                final String title = context
	                        .getResources()
	                        .getString(R.string.channel_playgrounds_feeds, referenceCount);
	
	                tabs.add(AllFeedsChannelTab.createTab(context, nextId(), title,
	                        channel.getStream().getPreferredRepresentation(),
	                        ALL_FEEDS_WIDTH,
	                        applicationRoot));
	            }
            } else {
                final String title = context.getResources().getString(R.string.channel_all_feeds);

                tabs.add(AllFeedsChannelTab.createTab(context, nextId(), title,
                        channel.getStream().getPreferredRepresentation(),
                        ALL_FEEDS_WIDTH,
                        applicationRoot));
            }
        }

        // For this adapter, each reference is presented to the user
        // in it's own tab.
        for (Reference reference : displayedReferences) {
            // Reference tabs follow the optional all-feeds tab in criteria order. Match tabs are
            // only inserted later, by updateCompetitionScores.
            ReferenceChannelTab referenceChannelTab = ReferenceChannelTab.createTab(context, nextId(),
                    reference,
                    REFERENCE_TAB_WIDTH,
                    applicationRoot);

            tabs.add(referenceChannelTab);
        }
        
        // If the application is reloaded after being unloaded from memory
        // then restore the cached fragments.
        if (bundle != null) {
            final int size = tabs.size();
            
	        // Restore the fragment instances cached within the bundle.
	        for (int index = 0; index < size; index++) {
	        	// The key holds the tab's id, which saveInstanceState wrote too; tabs built here get
	        	// the ids they had when the state was saved if they are built in the same order
	        	// (match tabs, added later, have higher ids). A key that is absent leaves the tab
	        	// without a fragment, and getItem then creates one.
	        	final String cachedFragmentKey = BUNDLED_CACHED_FRAGMENT + Integer.toString(tabs.get(index).getId());
	            final ResourceFragment savedFragment = (ResourceFragment) fragmentManager
	                    .getFragment(bundle, cachedFragmentKey);
	
	            ChannelTab channelTab = tabs.get(index);
	            channelTab.setResourceFragment(savedFragment);
	        }
	        
	        // The fragments of match tabs were restored too, but their tabs only come back with the
	        // next poll, so they are removed rather than shown in the pager with no tab.
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        for (Fragment fragment : fragmentManager.getFragments()) {
	            if (getItemPosition(fragment) == POSITION_NONE) {
	                fragmentTransaction.remove(fragment);
	            }
	        }
	        fragmentTransaction.commitNow();
        }
        
        // This is used to update the competition scores for the live score tabs.
        // NOTE: this is done without storing a reference to the channel as it is 
        //       in no way required, this can lead to memory leaks if the channel is
        //       referenced by any views in the adapter.
        setupScorePolling(displayedReferences);
    }
    
    private ReferenceChannelTab findReferenceTab(Reference reference) {
        for (ChannelTab channelTab : tabs) {
            if (channelTab instanceof ReferenceChannelTab) {
                ReferenceChannelTab referenceChannelTab = (ReferenceChannelTab) channelTab;
                
                // Tabs are matched by reference URI, not by object identity.
                if (referenceChannelTab.getReference().getUri().equals(reference.getUri())) {
                    return referenceChannelTab;
                }
            }
        }
        
        return null;
    }
    
    private MatchChannelTab findMatchTab(Resource matchResource) {
        for (ChannelTab channelTab : tabs) {
            if (channelTab instanceof MatchChannelTab) {
                MatchChannelTab matchChannelTab = (MatchChannelTab) channelTab;
                
                if (matchChannelTab.getMatchResourceRepresentation()
                        .equals(matchResource.getPreferredRepresentation())) {
                    return matchChannelTab;
                }
            }
        }
        
        return null;
    }
    
    private void setupScorePolling(ArrayList<Reference> displayedReferences) {
        // This is used to update the competition scores for the live score tabs.
        // NOTE: this is done without storing a reference to the channel as it is 
        //       in no way required, this can lead to memory leaks if the channel is
        //       referenced by any views in the adapter.
        for (Reference reference : displayedReferences) {
            // Only references with a "live" view are polled. Polling is not started here; that
            // happens in startPollingScores.
            ReferenceView liveReferenceView = reference.getReferenceView("live");
        
            if (liveReferenceView != null) {
                ReferenceChannelTab referenceChannelTab = findReferenceTab(reference);
                pollingLiveScores.add(new PollingLiveScore(liveReferenceView.getResourceRepresentation(),
                        referenceChannelTab));
            }
        }
    }
    
    /**
     * A reference tab's match tabs are the unbroken run of MatchChannelTabs directly after it. The
     * run is removed, and the matches in the collection are then inserted in its place. Results
     * that arrive while polling is off are ignored.
     */
    void updateCompetitionScores(ReferenceChannelTab referenceChannelTab, Collection scoreCollection) {
        // Update the competition results only if we are meant to be polling for scores.
        boolean updated = false;
        
        if(polling) {
            int insertPosition = tabs.indexOf(referenceChannelTab) + 1;
            LinkedList<MatchChannelTab> matchChannelTabRecycles = new LinkedList<MatchChannelTab>();
    
            // Find the live match channel tabs after the reference channel tab and remove them.
            while (insertPosition < tabs.size()) {
                ChannelTab channelTab = tabs.get(insertPosition);
                
                if (channelTab instanceof MatchChannelTab) {
                    updated = true;
                    matchChannelTabRecycles.add((MatchChannelTab) channelTab);
                    
                    // Removing shifts the next tab into insertPosition, so the index is not
                    // advanced.
                    tabs.remove(insertPosition);
                } else {
                    break;
                }
            }
            
            int scoresSize = scoreCollection.getItemCount();
            
            // Add the tabs in reverse order as each one is inserted at the same position.
            for (int position = scoresSize - 1; 0 <= position; position--) {
                Locatable locatable = scoreCollection.getItem(position);
                
                if (locatable instanceof Match) {
                    Match match = (Match) locatable;
                    // An id is used up even when a recycled tab is returned. Recycled tabs that
                    // match no current match are dropped.
                    MatchChannelTab matchChannelTab = obtainMatchTab(context, nextId(), applicationRoot,
                            matchChannelTabRecycles, match);
                    
                    if (matchChannelTab != null) {
                        updated = true;
                        matchChannelTab.update(match);
                        tabs.add(insertPosition, matchChannelTab);
                    }
                }
            }
        }
        
        // Removing tabs also counts as a change, so an empty collection still refreshes the pager
        // if it cleared old match tabs.
        if (updated) {
            notifyDataSetChanged();
        }
    }
    
	public void setOnReferenceViewChangedListener(
			ReferenceChannelTab.OnViewChangedListener onReferenceViewChangedListener) {
		for (ChannelTab tab : tabs) {
			if (tab instanceof ReferenceChannelTab) {
				ReferenceChannelTab referenceChannelTab = (ReferenceChannelTab) tab;
				referenceChannelTab.setOnViewChangedListener(onReferenceViewChangedListener);
			}
		}
	}
    
    public boolean isItemCached(int position) {
        return tabs.get(position).getResourceFragment() != null;
    }
    
    /**
     * Fragments are keyed by their tab's id. Only fragments that exist and have a parent
     * fragment are saved; the rest are created again on demand.
     */
    public void saveInstanceState(Bundle bundle) {
        final int size = tabs.size();
        
        // Cache the fragments that have been created and attached in a bundle.
        for (int index = 0; index < size; index++) {
            ChannelTab channelTab = tabs.get(index);
            Fragment fragment = channelTab.getResourceFragment();

            if (fragment != null) {
            	String fragmentKey = BUNDLED_CACHED_FRAGMENT + Integer.toString(channelTab.getId());
                if (fragment.getParentFragment() != null) {
                    fragmentManager.putFragment(bundle, fragmentKey, channelTab.getResourceFragment());
                }
            }
        }
    }
    
    public void stopPollingScores() {
        for (PollingLiveScore pollingLiveScore : pollingLiveScores) {
            pollingLiveScore.stopPolling();
        }
        // Once this is false, results already on their way are discarded by
        // updateCompetitionScores.
        polling = false;
    }
    
    public void startPollingScores() {
        // Set before polls start, so even an immediate result is applied. Each start creates a new
        // handler; a tab that is already polling ignores it.
        polling = true;
        for (PollingLiveScore pollingLiveScore : pollingLiveScores) {
            pollingLiveScore.startPolling(new LiveScoreHandler(this, pollingLiveScore.getReferenceChannelTab()));
        }
    }
    
    /**
     * Determine what tab position the specified tab is.  This should be used by
     * any views that need to move a child view.  If the specified tab is not a
     * member of this adapter then POSITION_NONE is returned, to indicate to the adapter that
     * it can be discarded.
     * @param object the tab to be searched for.
     * @return the position of the tab, -2 is returned if it does not exist.
     */
    public int getTabPosition(ChannelTab object) {
        // The match is by identity. -2 is the same value as PagerAdapter.POSITION_NONE.
        final int size = tabs.size();
        
        // This method will typically be used by views to detect if a child view they
        // are bound to needs to be moved.  If the object being searched for is not a
        // member of this adapter then POSITION_NONE is returned, to indicate to the adapter that
        // it can be discarded.
        for (int index = 0; index < size; index++) {
            ChannelTab compareObject = tabs.get(index);
            
            if(object == compareObject) {
                return index;
            }
        }
        
        return POSITION_NONE;
    }
    
    public ChannelTab getTab(int position) {
        return tabs.get(position);
    }
    
    // --------------------------------------------------------------------------------
    // FragmentPagerAdapter methods

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // The fragment is created lazily on first request and reused afterwards, including a
        // fragment restored from the bundle.
        ChannelTab channelTab = tabs.get(position);
        
        // Populate the fragment if required.
        if (channelTab.getResourceFragment() == null) {
            channelTab.loadFragment();
        }

        return channelTab.getResourceFragment();
    }
    
    /**
     * Return the current position of the Fragment, or POSITION_NONE
     * if it no longer exists in the PagerAdapter.
     */
    @Override
    public int getItemPosition(Object object) {
        // A fragment whose tab was removed, such as a replaced match tab, gets POSITION_NONE, so
        // the pager discards it.
        final int size = tabs.size();
        
        // Compare the pointers for the fragments.
        for (int index = 0; index < size; index++) {
            ChannelTab channelTab = tabs.get(index);

            if (channelTab.getResourceFragment() == object) {
                return index;
            }
        }
        
        return POSITION_NONE;
    }

    /**
     * Return the identifier of the tab at the given position.
     */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter identifies fragments by this id. Unique ids keep a newly inserted
        // tab from being given another tab's fragment.
        return tabs.get(position).getId();
    }

    /**
     * Returns the number of views available.
     */
    @Override
    public int getCount() {
        return tabs.size();
    }
    
    // --------------------------------------------------------------------------------
    // PagerAdapter methods
    
    /**
     * This is not needed as all of the views are being overridden.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs are drawn from the custom foreground and background views, so no title is needed.
        return null;
    }
    
    // --------------------------------------------------------------------------------
    // PagerSlidingTabStrip.TabBackgroundProvider interface methods
    
    @Override
    public View getPageTabBackground(int position) {
        return tabs.get(position).getBackgroundView();
    }
    
    // --------------------------------------------------------------------------------
    // PagerSlidingTabStrip.TabCustomViewProvider interface methods
    
    /**
     * Return the view that should be used as the title for a specific
     * tab.
     */
    @Override
    public View getPageTabCustomView(int position) {
        return tabs.get(position).getForegroundView();
    }
}
