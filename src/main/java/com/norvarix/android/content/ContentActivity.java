/*
 * Shows one ResourceRepresentation in a ResourceFragment. The representation comes from the
 * intent, from the app's root when the intent has none, or from the saved state when the activity
 * is recreated. Any intent carrying navigation links makes this a root screen. A root screen moves
 * its content into a SlidingLayout over a navigation menu, which the Home button opens and closes.
 * Choosing a link there pushes a new ContentActivity for the link's target. Title updates can be
 * suppressed so that the app name stays in the action bar.
 */
package com.norvarix.android.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvarix.android.PlayupApplication;
import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.navigation.NavigationFragment;
import com.norvarix.android.navigation.NavigationGroup;
import com.norvarix.android.navigation.NavigationLink;
import com.norvarix.android.view.SlidingLayout;

import java.util.ArrayList;

/**
 * An activity which supports {@link ResourceFragment}.
 */
public class ContentActivity extends NavigationActivity implements NavigationFragment.OnItemSelectedCallback {

    /**
     * A parcelable ResourceRepresentation to show; when it is absent, the application's root
     * representation is loaded.
     */
    public static final String EXTRA_RESOURCE_REPRESENTATION = "com.norvarix.android.ContentActivity.extra.resourcerepresentation";
    /**
     * The mere presence of this extra makes the screen a root. Its value is the list of
     * NavigationLink shown in the menu.
     */
    public static final String EXTRA_NAVIGATION_LINKS = "com.norvarix.android.ContentActivity.extra.navigation";
    /**
     * Read only when the app name is not forced at the root; true stops title updates.
     */
    public static final String EXTRA_DISABLE_ACTION_BAR_LABEL = "com.norvarix.android.ContentActivity.extra.disableactionbarlabel";

    /**
     * On recreation this is fetched back through the fragment manager instead of being built
     * again.
     */
    private ResourceFragment resourceFragment;
    private ResourceRepresentation resourceRepresentation;
    private boolean rootActivity;
    private boolean actionBarLabelDisabled;
    private SlidingLayout slidingLayout;

    private void loadResourceRepresentation(ResourceRepresentation resourceRepresentation) {
        this.resourceRepresentation = resourceRepresentation;
        resourceFragment = new ResourceFragment();
        resourceFragment.setResourceRepresentation(resourceRepresentation);
        // rootActivity must already be set when this runs; onCreate sets it first.
        resourceFragment.setApplicationRoot(rootActivity);

        // replace removes any fragment already in the content container.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, resourceFragment).commit();
    }

    @Override
    protected void onSetupActionBar() {
        super.onSetupActionBar();

        // The app name is shown only when the resource flag is on and this is the root.
        boolean showAppNameInActionBar = getResources().getBoolean(R.bool.show_app_name_at_root_activity) && rootActivity;

        if (showAppNameInActionBar) {
            // Makes the title setters at the end of the class ignore later titles, so the app name
            // stays.
            actionBarLabelDisabled = true;
            getNavigationTitleView().setText(getString(getApplicationInfo().labelRes));
        } else {
            actionBarLabelDisabled = getIntent().getBooleanExtra(EXTRA_DISABLE_ACTION_BAR_LABEL, false);
        }
        // At the root the Home button opens the navigation menu.
        if (rootActivity) {
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onPushActivity(Intent intent) {
        // Only non-root screens add their representation, and the name of the extra it belongs
        // under, to the pushed intent.
        if (!rootActivity) {
            intent.putExtra(EXTRA_BACK_ACTIVITY_PARCELABLE_KEY, EXTRA_RESOURCE_REPRESENTATION);
            intent.putExtra(EXTRA_BACK_ACTIVITY_PARCELABLE, resourceRepresentation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a reference to the fragment under a key that onCreate reads back on restart.
        getSupportFragmentManager().putFragment(outState, "resourceFragment", resourceFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so overrides that read it, such as onSetupActionBar, see the
        // right value if the base class calls them during setup.
        rootActivity = getIntent().hasExtra(EXTRA_NAVIGATION_LINKS);
        super.onCreate(savedInstanceState);

        // find the retained fragment on activity restarts
        if (savedInstanceState != null) {
            resourceFragment = (ResourceFragment) getSupportFragmentManager().getFragment(savedInstanceState, "resourceFragment");
            resourceRepresentation = resourceFragment.getResourceRepresentation();
        }

        // create the fragment and data the first time we are called
        if (resourceFragment == null) {
            ResourceRepresentation resourceRepresentation = getIntent().getParcelableExtra(EXTRA_RESOURCE_REPRESENTATION);
            if (resourceRepresentation != null) {
                loadResourceRepresentation(resourceRepresentation);
            } else {
                loadResourceRepresentation(PlayupApplication.getSharedInstance().getRootResourceRepresentation());
            }
        }

        // At the root the navigation menu lies beneath the content, which slides aside to show it.
        if (rootActivity) {
            // The content view is moved out of its parent into a SlidingLayout. The new navigation
            // container is added first and the sliding layer last, so the content is drawn over
            // the menu.
            ViewGroup contentViewGroup = getContentViewGroup();
            ViewGroup parent = (ViewGroup) contentViewGroup.getParent();
            parent.removeView(contentViewGroup);
            FrameLayout navigationContainer = new FrameLayout(this);
            navigationContainer.setId(R.id.navigation_container);
            parent.addView(navigationContainer);
            slidingLayout = new SlidingLayout(this);
            // With sliding disabled, only the Home button moves the layout.
            slidingLayout.setSlidingEnabled(false);
            slidingLayout.addView(contentViewGroup);
            parent.addView(slidingLayout);

            NavigationFragment navigationFragment = new NavigationFragment();
            // commitNow runs the transaction at once, before the groups and callback below are set
            // on the fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_container, navigationFragment).commitNow();
            ArrayList<NavigationLink> navigationLinks = getIntent().getParcelableArrayListExtra(EXTRA_NAVIGATION_LINKS);
            ArrayList<NavigationGroup> navigationGroups = new ArrayList<>();
            // All links go into a single group titled with the app name.
            navigationGroups.add(new NavigationGroup(getString(R.string.app_name), navigationLinks));
            navigationFragment.setNavigationGroups(navigationGroups);
            navigationFragment.setOnItemSelectedCallback(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // On non-root screens Home falls through to the base class handling.
        if (menuItem.getItemId() == android.R.id.home && rootActivity) {
            // Toggles the layout: at scroll offset 0 it moves to POSITION_RIGHT, and at any other
            // offset back to POSITION_LEFT.
            slidingLayout.setPosition(slidingLayout.getScrollX() == 0 ? SlidingLayout.POSITION_RIGHT : SlidingLayout.POSITION_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemSelected(NavigationFragment.NavigationItem item) {
        // A tapped link opens its target as a new screen, and the menu closes behind it.
        if (item instanceof NavigationFragment.LinkItem) {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra(EXTRA_RESOURCE_REPRESENTATION, ((NavigationFragment.LinkItem) item).getLink().getTarget().getPreferredRepresentation());
            pushActivity(intent, false);
            // slidingLayout is non-null here because this callback is registered only in the root
            // branch that creates it.
            slidingLayout.setPosition(SlidingLayout.POSITION_LEFT);
        }
    }

    @Override
    public void setNavigationTitle(String title) {
        // Once disabled, titles from fragments are dropped, leaving the app name or the earlier
        // title in place.
        if (!actionBarLabelDisabled) {
            super.setNavigationTitle(title);
        }
    }

    @Override
    public void setNavigationTitles(ArrayList<String> titles) {
        if (!actionBarLabelDisabled) {
            super.setNavigationTitles(titles);
        }
    }
}
