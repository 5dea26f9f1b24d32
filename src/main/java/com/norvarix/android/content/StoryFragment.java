/*
 * Shows a Story by embedding a ResourceFragment for the preferred representation of the story's
 * link. The fragment sits in a RelativeLayout that, in portrait, can keep the bottom for a banner
 * ad. Builder passes a new instance holding its story to a FragmentHandler, and onCreateView
 * builds the layout and adds or re-finds the child. BannerAdListener switches the layout into ad
 * mode once the ad is displayed. As a NavigationHandler for its children, it ignores their title
 * changes and forwards pushActivity to the handler found above it.
 */
package com.norvarix.android.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norvarix.android.R;
import com.norvarix.android.ads.AdProvider;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.domain.story.Story;
import com.norvarix.android.utility.PixelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class StoryFragment
extends Fragment
implements NavigationHandler {
    
    /**
     * Tag under which the child ResourceFragment is added, and by which it is found again when the
     * view is rebuilt.
     */
    private static final String FRAGMENT_TAG_RESOURCE_FRAGMENT = "com.norvarix.android.story.resourcefragment";
    
    /**
     * Finishes synchronously: the fragment is created with its story and posted to the handler
     * inside load.
     */
    public static class Builder implements FragmentBuilder.LocatableFragmentBuilder<Story> {
        
        @Override
        public void load(Story locatable, FragmentHandler handler) {
            
            StoryFragment fragment = new StoryFragment();
            fragment.setStory(locatable);
            handler.postFragmentLoaded(fragment);
            
        }
        
    }
    
    /**
     * Holds the fragment through a WeakReference, so a pending ad callback does not keep it
     * reachable. The callbacks that act do nothing once the fragment has been collected; failure,
     * video completion and close are ignored.
     */
    private static class BannerAdListener implements com.norvarix.android.ads.BannerAdListener {
        
        private final WeakReference<StoryFragment> storyFragmentReference;
        
        public BannerAdListener(StoryFragment fragment) {
            this.storyFragmentReference = new WeakReference<StoryFragment>(fragment);
        }
        
        @Override
        public void onAdRequestFailed(View view) { }

        @Override
        public void onAdRequestCompleted(View view) {
            
            StoryFragment fragment = storyFragmentReference.get();
            if (fragment != null) {
                // Display is requested only while the fragment is still reachable.
                AdProvider.displayAd(view);
            }
            
        }

        @Override
        public void onDisplayAd(View view) {
            
            StoryFragment fragment = storyFragmentReference.get();
            if (fragment != null) {
                // Switches the layout into ad mode so the content frame ends above the banner.
                fragment.updateLayout(true);
            }
            
        }

        @Override
        public void onVideoCompleted(View view) { }

        @Override
        public void onAdClosed(View view) { }
        
    }
    
    private NavigationHandler navigationHandler;
    private Story story;
    
    private ResourceFragment resourceFragment;
    private FrameLayout frameLayout;
    
    private View bannerAdView;
    private View bannerAdBackgroundView;
    /**
     * Holds the last mode passed to updateLayout. onCreateView applies it again so a rebuilt view
     * keeps the same ad mode.
     */
    private boolean displayAds;
    
    /**
     * Needs frameLayout, so it can only run after onCreateView. The frame's height is 0 and comes
     * from RelativeLayout rules. With an ad shown, the frame runs from the parent top to just
     * above the banner; otherwise, or with no banner view, it fills the parent. Hiding uses GONE,
     * so the banner and its backdrop take no space.
     */
    private void updateLayout(boolean displayAds) {
        
        this.displayAds = displayAds;
        
        if (bannerAdView != null) {
            // configure if there's an ad view to deal with
            if (displayAds) {
                // adjust AdView and whole-frame layout to display the ad view
                bannerAdBackgroundView.setVisibility(View.VISIBLE);
                bannerAdView.setVisibility(View.VISIBLE);
                // create layout that is dynamically sized based on the layout of the banner ad view
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ABOVE, bannerAdView.getId());
                frameLayout.setLayoutParams(layoutParams);
            }
            else {
                // adjust AdView and whole-frame layout to hide the ad view option
                bannerAdBackgroundView.setVisibility(View.GONE);
                bannerAdView.setVisibility(View.GONE);
                // create layout whose size fills the parent (ignores banner-ad-view, if any)
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                frameLayout.setLayoutParams(layoutParams);
            }
        }
        else {
            // create layout whose size fills the parent (ignores banner-ad-view, if any)
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            frameLayout.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * Sets the {@link Story} to be displayed when this fragment shows
     * @param story
     */
    public void setStory(Story story) {
        
        // Only hands the representation to a child that already exists, and starts no load. When
        // the child exists, story must be non-null.
        this.story = story;
        if (resourceFragment != null) {
            resourceFragment.setResourceRepresentation(story.getLink().getPreferredRepresentation());
        }
        
    }
    
    /**
     * Returns the {@link Story} associated with this fragment
     */
    public Story getStory() {
        return story;
    }
    
    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        navigationHandler = NavigationHelper.findNavigationHandler(this);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // In the fragment lifecycle this runs after onCreateView. The restore path there finds
            // the child by tag and does not read story.
            story = savedInstanceState.getParcelable("story");
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        Context context = inflater.getContext();
        
        RelativeLayout relativeLayout = new RelativeLayout(context);
        
        // Banner ads are only requested in portrait. createStoryAdView may return null, and then
        // no ad views are added.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerAdView = AdProvider.createStoryAdView(getActivity(), new BannerAdListener(this));
            if (bannerAdView != null) {
                // The backdrop spans from the banner's top edge to the parent bottom. It is added
                // before the banner, so it draws behind it.
                bannerAdBackgroundView = new View(inflater.getContext());
                bannerAdBackgroundView.setBackgroundResource(R.color.story_ad_background_color);
                
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, bannerAdView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(bannerAdBackgroundView, layoutParams);
                
                // The banner is 50 dp tall, converted to pixels by PixelUtils, and pinned to the
                // parent bottom.
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        PixelUtils.dpToPixels(context, 50));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(bannerAdView, layoutParams);
            }
        }
        
        frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.story_frame_layout_view);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.stream_background));
        if (bannerAdView != null) {
            // Leaves a 2 dp gap between the content and the banner whenever a banner view exists.
            frameLayout.setPadding(0, 0, 0, PixelUtils.dpToPixels(context, 2));
        }
        
        // check FragmentManager for saved fragment
        if (savedInstanceState != null || getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESOURCE_FRAGMENT) != null) {
            // On restore, or when only the view is made again, the child FragmentManager already
            // holds the ResourceFragment, so it is found by tag rather than added twice.
            resourceFragment = (ResourceFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESOURCE_FRAGMENT);
        }
        else {
            // On first creation the child gets the story's preferred representation. So story must
            // be set before the view is built, which Builder does.
            resourceFragment = new ResourceFragment();
            resourceFragment.setResourceRepresentation(story.getLink().getPreferredRepresentation());
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(), resourceFragment, FRAGMENT_TAG_RESOURCE_FRAGMENT).commit();
        }
        
        // On a first build displayAds is false, so the frame fills the parent until onDisplayAd
        // switches to ad mode.
        updateLayout(displayAds);
        relativeLayout.addView(frameLayout);
        
        AdProvider.loadAd(bannerAdView);
        
        if (navigationHandler != null) {
            navigationHandler.setNavigationTitle(getResources().getString(R.string.story_title));
        }
        
        if (container != null) {
            // match the size of the container
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams != null) {
                relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height));
            }
        }
        
        return relativeLayout;
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        // Saved under the key that onActivityCreated reads back.
        outState.putParcelable("story", story);
        
    }
    
    //----------------------------------------------------------
    // NavigationHandler implementation
    //----------------------------------------------------------

    @Override
    public void setNavigationTitle(String title) {
        // not required, we set our own title at creation
    }

    @Override
    public void setNavigationTitles(ArrayList<String> titles) {
        // not required, we set our container title at creation
    }

    /**
     * Forwarded to the handler found in onAttach, and dropped if none was found.
     */
    @Override
    public void pushActivity(Intent intent, boolean displayInterstitial) {
        
        if (navigationHandler != null) {
            navigationHandler.pushActivity(intent, displayInterstitial);
        }
        
    }
    
}
