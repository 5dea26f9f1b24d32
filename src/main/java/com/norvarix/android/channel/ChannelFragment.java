/*
 * Shows a channel as a swipeable pager of tabs under a sliding tab strip, with an optional banner
 * ad at the bottom. ChannelPagerAdapter supplies the tab fragments, and its data-change observer
 * is registered only between onResume and onPause, along with score polling. When the fragment is
 * the application root, it listens for persisted-criteria changes and asks its parent
 * ResourceFragment to reload if the channel no longer matches them. Only the fragment on the
 * current page gets an options menu.
 */
package com.norvarix.android.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.norvarix.android.R;
import com.norvarix.android.ads.AdProvider;
import com.norvarix.android.ads.BannerAdListener;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ActionMenuManager;
import com.norvarix.android.content.ApplicationRootable;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.FragmentBuilder;
import com.norvarix.android.content.FragmentHandler;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.content.sharing.OptionsMenuManager;
import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.channel.ReferenceView;
import com.norvarix.android.utility.ChannelUtils;
import com.norvarix.android.utility.PixelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class ChannelFragment extends Fragment implements NavigationHandler, OptionsMenuManager, ViewPager.OnPageChangeListener, ApplicationRootable, ActionMenuManager {

  /**
   * Both heights are in sp and are converted through PixelUtils.spToPixels. AllFeedsChannelTab
   * also uses TAB_HEIGHT for its caption height.
   */
  public static final int TAB_HEIGHT = 66;
  public static final int TAB_INDICATOR_HEIGHT = 3;

  /**
   * These keys pair the values written in onSaveInstanceState with the reads in onCreate and
   * onCreateView.
   */
  private static final String BUNDLED_CHANNEL = "channel";
  private static final String BUNDLED_ADAPTER_BUNDLE = "adapterBundle";
  private static final String BUNDLED_APPLICATION_ROOT = "applicationRoot";
  private static final String BUNDLED_APPLICATION_ROOT_CHILD = "applicationRootChild";

  private View bannerAdBackgroundView;
  private View bannerAdView;
  private PagerSlidingTabStrip pagerTabStrip;
  private ViewPager viewPager;

  private Channel channel;
  private ChannelPagerAdapter channelPagerAdapter;
  private DataSetObserver dataSetObserver;
  private NavigationHandler navigationHandler;
  /**
   * Kept on the instance, so a recreated view reuses the last ad visibility when onCreateView
   * calls updateLayout. It is not saved to the bundle.
   */
  private boolean displayAds;
  private boolean applicationRoot;
  private boolean applicationRootChild;
  private BroadcastReceiver channelChangedBroadcastReceiver;

  /**
   * Runs only when the parent is a ResourceFragment and a channel is set. The channel is outdated
   * if its reference count differs from the persisted count, or if any of its references is not
   * persisted. For example, 3 references against 4 stored is outdated without any loop, while 3
   * against 3 with one missing is found in the loop.
   */
  private void replaceSelfWithUpdatedChannelIfNecessary() {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof ResourceFragment && channel != null) {
      ResourceFragment parentResourceFragment = (ResourceFragment) parentFragment;
      ResourceRepresentation latestResourceRepresentation = PersistentCriteria.getCriteriaResourceRepresentation(getActivity());
      // Reload with the persisted criteria when the channel's references no longer match them
      boolean resourceOutdated = false;
      if (channel.getCriteria().getReferenceCount() == PersistentCriteria.getReferenceCount(getActivity())) {
        for (Reference reference : channel.getCriteria().getReferences()) {
          if (!PersistentCriteria.containsReference(getActivity(), reference)) {
            resourceOutdated = true;
            break;
          }
        }
      } else {
        resourceOutdated = true;
      }
      if (resourceOutdated) {
        parentResourceFragment.setResourceRepresentation(latestResourceRepresentation);
        // The parent reloads from the persisted criteria using the cache policy; this fragment
        // does not change itself.
        parentResourceFragment.loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE);
      }
    }
  }

  /**
   * Walks up the parent chain to this fragment's direct child. The argument must be a descendant
   * of this fragment.
   */
  private Fragment findChildFragmentFromDescendent(Fragment fragment) {
    while (fragment.getParentFragment() != this) {
      fragment = fragment.getParentFragment();
    }
    return fragment;
  }

  /**
   * Only cached pages are compared. A fragment that matches no cached page throws
   * IllegalStateException.
   */
  private int getChildFragmentIndex(Fragment fragment) {
    int count = channelPagerAdapter.getCount();
    for (int i = 0; i < count; i++) {
      if (channelPagerAdapter.isItemCached(i) && channelPagerAdapter.getItem(i) == fragment) {
        return i;
      }
    }
    throw new IllegalStateException("Attempted to obtain channel fragment index for a fragment that is not a child");
  }

  /**
   * Turns the menu on only for the selected page and off for every other cached page. Pages that
   * are not cached are skipped here; they get their menu later through
   * registerOptionsMenuFragment.
   */
  private void updateOptionsMenus(int selectedPosition) {
    for (int i = 0; i < channelPagerAdapter.getCount(); i++) {
      if (channelPagerAdapter.isItemCached(i)) {
        channelPagerAdapter.getItem(i).setHasOptionsMenu(i == selectedPosition);
      }
    }
  }

  private void addSearchMenuItem(Menu menu) {
    // The search item appears only when the explore resource exists and has a preferred
    // representation. navigateToSearch relies on that, because it reads getExplore() without a
    // null check.
    Resource suggestions = channel.getCriteria().getExplore();
    if (suggestions != null) {
      if (suggestions.getPreferredRepresentation() != null) {
        MenuItem item = menu.add(Menu.NONE, R.id.menu_item_search, Menu.CATEGORY_CONTAINER + 1, getString(R.string.search));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.search);
      }
    }
  }

  private void navigateToSearch() {
    ResourceRepresentation resourceRepresentation = channel.getCriteria().getExplore().getPreferredRepresentation();
    if (resourceRepresentation != null) {
      Intent intent = new Intent(getActivity(), ContentActivity.class);
      intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, resourceRepresentation);
      // Passing false opens the search screen through the navigation handler without an
      // interstitial.
      pushActivity(intent, false);
    } else {
      Log.e(ChannelFragment.class.getCanonicalName(), "Attempted search but the suggestions resource had no preferred representation");
    }
  }
  /**
   * The pager has height 0 but is anchored below the tab strip and either above the ad or at the
   * parent bottom. RelativeLayout therefore stretches it between the two anchors. This requires
   * onCreateView to have set the ids and created pagerTabStrip and viewPager.
   */
  void updateLayout(boolean displayAds) {
    this.displayAds = displayAds;
    if (bannerAdView != null) {
      if (displayAds) {
        bannerAdBackgroundView.setVisibility(View.VISIBLE);
        bannerAdView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
        params.addRule(RelativeLayout.BELOW, pagerTabStrip.getId());
        params.addRule(RelativeLayout.ABOVE, bannerAdView.getId());
        viewPager.setLayoutParams(params);
      } else {
        bannerAdBackgroundView.setVisibility(View.GONE);
        bannerAdView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
        params.addRule(RelativeLayout.BELOW, pagerTabStrip.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewPager.setLayoutParams(params);
      }
    } else {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
      params.addRule(RelativeLayout.BELOW, pagerTabStrip.getId());
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      viewPager.setLayoutParams(params);
    }
  }

  @SuppressWarnings("unused")
  public static class Builder implements FragmentBuilder.LocatableFragmentBuilder<Channel> {

    @Override
    public void load(Channel body, FragmentHandler fragmentHandler) {
      // Sets the channel directly on a fragment that is not yet attached, so that onCreate and
      // onCreateView can read it.
      ChannelFragment channelFragment = new ChannelFragment();
      channelFragment.channel = body;
      fragmentHandler.postFragmentLoaded(channelFragment);
    }

  }

  private static class ChannelBannerAdListener implements BannerAdListener {

    /**
     * A weak reference, so the listener held by the ad view does not keep a destroyed fragment
     * alive. Each callback does nothing once the fragment is gone.
     */
    private final WeakReference<ChannelFragment> channelFragmentReference;

    public ChannelBannerAdListener(ChannelFragment channelFragment) {
      channelFragmentReference = new WeakReference<ChannelFragment>(channelFragment);
    }

    @Override
    public void onAdRequestFailed(View view) {
      // Leave the banner ad view hidden
    }

    @Override
    public void onAdRequestCompleted(View view) {
      ChannelFragment channelFragment = channelFragmentReference.get();
      if (channelFragment != null) {
        // Display ad immediately
        AdProvider.displayAd(view);
      }
    }

    @Override
    public void onDisplayAd(View view) {
      ChannelFragment channelFragment = channelFragmentReference.get();
      if (channelFragment != null) {
        // The ad area and the shortened pager are shown only once an ad is actually displayed.
        channelFragment.updateLayout(true);
      }
    }

    @Override
    public void onVideoCompleted(View view) {

    }

    @Override
    public void onAdClosed(View view) {

    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context context = inflater.getContext();
    RelativeLayout relativeLayout = new RelativeLayout(context);
    // The adapter bundle is null on first creation; otherwise it restores the adapter's saved
    // state.
    Bundle channelPagerAdapterBundle = null;
    if (savedInstanceState != null) {
      channelPagerAdapterBundle = savedInstanceState.getBundle(BUNDLED_ADAPTER_BUNDLE);
    }
    channelPagerAdapter = new ChannelPagerAdapter(
            getChildFragmentManager(),
            getActivity(),
            applicationRoot,
            channel,
            channelPagerAdapterBundle);
    pagerTabStrip = new PagerSlidingTabStrip(inflater.getContext());
    pagerTabStrip.setId(R.id.channel_pager_sliding_tab_strip);
    // Tab padding never falls below 1px
    pagerTabStrip.setTabPaddingLeftRight(Math.max(PixelUtils.dpToPixels(inflater.getContext(), 1), 1));
    pagerTabStrip.setIndicatorColorResource(R.color.channel_tab_indicator);
    pagerTabStrip.setIndicatorHeight(PixelUtils.spToPixels(context, TAB_INDICATOR_HEIGHT));
    pagerTabStrip.setDividerColorResource(R.color.channel_tab_divider);
    pagerTabStrip.setDividerPadding(0);
    pagerTabStrip.setBackgroundDividerDrawn(true);
    pagerTabStrip.setOnPageChangeListener(this);
    pagerTabStrip.setBackgroundResource(R.color.channel_pager_sliding_tab_strip_background);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, PixelUtils.spToPixels(context, TAB_HEIGHT));
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    relativeLayout.addView(pagerTabStrip, params);

    // The ad view may be null. Then no background is added, and updateLayout uses the full-height
    // branch.
    bannerAdView = AdProvider.createChannelAdView(getActivity(), new ChannelBannerAdListener(this));
    if (bannerAdView != null) {
      bannerAdBackgroundView = new View(inflater.getContext());
      bannerAdBackgroundView.setBackgroundResource(R.color.channel_ad_background_color);
      // Height 0, aligned to the ad view's top and the parent bottom, so the background spans the
      // ad strip. It is added before the ad view, so it is drawn beneath it.
      RelativeLayout.LayoutParams bannerAdBackgroundViewLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 0);
      bannerAdBackgroundViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, bannerAdView.getId());
      bannerAdBackgroundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      relativeLayout.addView(bannerAdBackgroundView, bannerAdBackgroundViewLayoutParams);
      RelativeLayout.LayoutParams bannerAdViewLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, PixelUtils.dpToPixels(context, 50));
      bannerAdViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      bannerAdViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      relativeLayout.addView(bannerAdView, bannerAdViewLayoutParams);
    }

    viewPager = new ViewPager(context);
    viewPager.setId(R.id.channel_view_pager);
    viewPager.setAdapter(channelPagerAdapter);
    viewPager.setBackgroundResource(R.color.stream_background);
    viewPager.setPadding(0, 0, 0, PixelUtils.dpToPixels(context, 2));
    // Must run after the tab strip and ad view have their ids, because the layout rules refer to
    // them.
    updateLayout(displayAds);
    relativeLayout.addView(viewPager);

    // Attached after the adapter is set on the pager, so the strip can read the pages.
    pagerTabStrip.setViewPager(viewPager);

    // Created here but registered only in onResume, so the strip follows adapter changes only
    // while the fragment is resumed.
    dataSetObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        pagerTabStrip.notifyDataSetChanged();
      }
    };

    // When a reference tab changes its view, the pager jumps to that tab's position in the
    // adapter.
    channelPagerAdapter.setOnReferenceViewChangedListener(new ReferenceChannelTab.OnViewChangedListener() {
      @Override
      public void onViewChanged(ReferenceChannelTab referenceChannelTab, ReferenceView referenceView) {
        viewPager.setCurrentItem(channelPagerAdapter.getTabPosition(referenceChannelTab));
      }
    });

    AdProvider.loadAd(bannerAdView);

    return relativeLayout;
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putParcelable(BUNDLED_CHANNEL, channel);
    Bundle channelPagerAdapterBundle = new Bundle();
    // The adapter writes into its own nested bundle, which onCreateView reads back.
    channelPagerAdapter.saveInstanceState(channelPagerAdapterBundle);
    bundle.putBundle(BUNDLED_ADAPTER_BUNDLE, channelPagerAdapterBundle);
    bundle.putBoolean(BUNDLED_APPLICATION_ROOT, applicationRoot);
    bundle.putBoolean(BUNDLED_APPLICATION_ROOT_CHILD, applicationRootChild);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The fields are restored before super.onCreate, so child fragments recreated there see the
    // right flags and channel.
    if (savedInstanceState != null) {
      // Restore the state saved before the fragment was recreated
      applicationRoot = savedInstanceState.getBoolean(BUNDLED_APPLICATION_ROOT);
      applicationRootChild = savedInstanceState.getBoolean(BUNDLED_APPLICATION_ROOT_CHILD);
      channel = savedInstanceState.getParcelable(BUNDLED_CHANNEL);
    } else {
      // Seed the persisted criteria with this channel's criteria when none are stored yet
      if ((applicationRoot || applicationRootChild) && PersistentCriteria.getReferenceCount(getActivity()) == 0) {
        PersistentCriteria.setCriteria(channel.getCriteria());
        PersistentCriteria.commit(getActivity());
      }
    }
    super.onCreate(savedInstanceState);
    // Displays the search menu item in the application bar
    setHasOptionsMenu(applicationRoot);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (navigationHandler != null) {
      if (applicationRoot) {
        navigationHandler.setNavigationTitle(getResources().getString(R.string.playground));
      } else {
        // Non-root channels show the title path built from the channel.
        navigationHandler.setNavigationTitles(ChannelUtils.buildTitleArray(channel));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregistering in onPause, so the observer and polling run only while the
    // fragment is resumed.
    channelPagerAdapter.registerDataSetObserver(dataSetObserver);
    channelPagerAdapter.startPollingScores();
    if (applicationRoot) {
      // A new receiver is registered on each resume and unregistered in onPause.
      channelChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (applicationRoot) {
            replaceSelfWithUpdatedChannelIfNecessary();
          }
        }
      };
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(PersistentCriteria.ACTION_REFERENCES_CHANGED);
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
      localBroadcastManager.registerReceiver(channelChangedBroadcastReceiver, intentFilter);
      // Checks once right away, because criteria changes broadcast while the fragment was paused
      // were not received.
      replaceSelfWithUpdatedChannelIfNecessary();
    }
  }

  @Override
  public void onPause() {
    channelPagerAdapter.stopPollingScores();
    channelPagerAdapter.unregisterDataSetObserver(dataSetObserver);
    if (channelChangedBroadcastReceiver != null) {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
      localBroadcastManager.unregisterReceiver(channelChangedBroadcastReceiver);
    }
    super.onPause();
  }

  @Override
  public void setNavigationTitle(String title) {
    // Ignored: this fragment sets its own titles in onStart()
  }

  @Override
  public void setNavigationTitles(ArrayList<String> titles) {
    // Ignored: this fragment sets its own titles in onStart()
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Obtain a navigation handler from the root handler in the current activity (if one exists)
    navigationHandler = NavigationHelper.findNavigationHandler(this);
  }

  @Override
  public void pushActivity(Intent intent, boolean insertInterstitial) {
    // Needs the handler found in onAttach; this method only delegates to it.
    navigationHandler.pushActivity(intent, insertInterstitial);
  }

  @Override
  public void registerOptionsMenuFragment(Fragment fragment) {
    // A nested fragment is mapped to the page holding it. The menu is enabled only if that page is
    // the current item. For example, a child on page 2 while page 1 is showing stays menu-less
    // until onPageSelected(2) runs.
    fragment = findChildFragmentFromDescendent(fragment);
    int fragmentIndex = getChildFragmentIndex(fragment);
    if (viewPager.getCurrentItem() == fragmentIndex) {
      fragment.setHasOptionsMenu(true);
      // Rebuilds the action bar so the newly enabled menu appears.
      getActivity().supportInvalidateOptionsMenu();
    }
  }

  @Override
  public void deregisterOptionsMenuFragment(Fragment fragment) {
    fragment = findChildFragmentFromDescendent(fragment);
    // Throws if the fragment is not one of this fragment's children
    getChildFragmentIndex(fragment);
    fragment.setHasOptionsMenu(false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Search is added only for the root, and only when the app resource flag enables the
    // playground.
    if (applicationRoot && getResources().getBoolean(R.bool.app_has_playground)) {
      addSearchMenuItem(menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean result;
    switch (item.getItemId()) {
      case R.id.menu_item_search:
        navigateToSearch();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Do nothing: we don't care when the user swipes into another page
  }

  @Override
  public void onPageSelected(int position) {
    // Show the options menus for the active inner resource fragment and suppress menus on hidden fragments
    updateOptionsMenus(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public boolean isApplicationRoot() {
    return applicationRoot;
  }

  @Override
  public boolean isApplicationRootChild() {
    return applicationRootChild;
  }

  @Override
  public void setApplicationRoot(boolean applicationRoot) {
    this.applicationRoot = applicationRoot;
  }

  @Override
  public void setApplicationRootChild(boolean applicationRootChild) {
    this.applicationRootChild = applicationRootChild;
  }

  @Override
  public void notifyActionMenuChanged(Fragment fragment) {
    // Reroute this call to the tab holding the fragment, if that tab manages an action menu
    if (channelPagerAdapter != null) {
      int tabCount = channelPagerAdapter.getCount();
      for (int i = 0; i < tabCount; i++) {
        ChannelTab channelTab = channelPagerAdapter.getTab(i);
        if (channelTab.getResourceFragment() == fragment) {
          if (channelTab instanceof ActionMenuManager) {
            ((ActionMenuManager) channelTab).notifyActionMenuChanged(fragment);
          }
          // Stops at the first tab holding the fragment, even when that tab does not manage a
          // menu. Before onCreateView creates the adapter, the call does nothing.
          break;
        }
      }
    }
  }

}
