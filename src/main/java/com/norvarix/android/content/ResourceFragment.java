/*
 * Hosts one piece of content for a ResourceRepresentation and swaps a matching child fragment into
 * its own FrameLayout. loadResourceRepresentation chooses the path. HTML and video hrefs become a
 * WebFragment or VideoFragment directly, and any other type is loaded as a Locatable that the
 * QueuedAsyncProvider then turns into a fragment. While loading, or after a failure, an
 * InterstitialFragment shows a spinner or an error with retry. The int state field links these
 * steps, and UI work runs through queued executables tied to the consumer identifier. When the
 * loaded Locatable has a share URL, a share item is added to the action menu.
 */
package com.norvarix.android.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;

import com.norvarix.android.R;
import com.norvarix.android.VideoFragment;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.content.queueing.QueuedAsyncConsumerFragment;
import com.norvarix.android.content.queueing.QueuedAsyncHelper;
import com.norvarix.android.content.queueing.QueuedAsyncProvider;
import com.norvarix.android.content.queueing.QueuedExecutable;
import com.norvarix.android.content.queueing.QueuedFragmentHandler;
import com.norvarix.android.content.sharing.OptionsMenuHelper;
import com.norvarix.android.content.sharing.OptionsMenuManager;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.interstitial.InterstitialFragment;
import com.norvarix.android.utility.DomainUtils;

import java.util.concurrent.Future;

public class ResourceFragment
extends QueuedAsyncConsumerFragment
implements
ApplicationRootable,
InterstitialFragment.RetryProvider,
ActionMenuContributor,
CooperativeChild {
    
    // state constants
    private static final int LOADING_RESOURCE = 0;
    /**
     * These are the values of the state field. A load starts at LOADING_RESOURCE, moves to
     * LOADING_FRAGMENT once a Locatable arrives and ends at LOADING_SUCCEEDED. Either failure
     * value makes the interstitial show its error view.
     */
    private static final int LOADING_RESOURCE_FAILED = 1;
    private static final int LOADING_FRAGMENT = 2;
    private static final int LOADING_FRAGMENT_FAILED = 3;
    private static final int LOADING_SUCCEEDED = 4;
    
    /**
     * Listens for when the content fragment changes
     */
    public interface OnContentFragmentChangedListener {
        /**
         * Called from showFragment after each child swap, including when the interstitial is
         * swapped in, so newChildFragment may be an InterstitialFragment.
         */
        public void onContentFragmentChanged(ResourceFragment resourceFragment, Fragment newChildFragment);
    }

    // bundle keys
    private static final String BUNDLED_RESOURCE_REPRESENTATION = "resourceRepresentation";
    /**
     * These are the keys written by onSaveInstanceState and read back in onCreate and
     * onCreateView; state saved under a key can only be read with that same key.
     */
    private static final String BUNDLED_LOCATABLE = "lcoatable";
    private static final String BUNDLED_CHILD_FRAGMENT = "childFragment";
    private static final String BUNDLED_APPLICATION_ROOT = "applicationRoot";
    private static final String BUNDLED_APPLICATION_ROOT_CHILD = "applicationRootChild";
    
    /**
     * Returns true as soon as any representation has a type that isDisplayableType accepts. A null
     * resource, or one with no displayable representation, gives false.
     */
    public static boolean isDisplayableResource(Resource resource) {
        
        if (resource != null) {
            // make sure the resource contains a representation we can display
            for (ResourceRepresentation representation : resource.getRepresentations()) {
                if (isDisplayableType(representation.getType())) {
                    return true;
                }
            }
        }
        
        return false;
        
    }
    
    public static boolean isDisplayableType(String resourceType) {
        
        if (resourceType != null) {
            // check for supported types
            String type = DomainUtils.genericTypeIdentifier(resourceType);
            if (type.startsWith("text/html") || type.startsWith("video/") || FragmentBuilder.canBuildType(type)) {
                return true;
            }
        }
        
        return false;
        
    }
    
    // internal variables
    private NavigationHandler navigationHandler;
    /**
     * This is the loaded Locatable, which may also come back from the saved bundle. When it is
     * set, onCreateView skips loading and goes straight to the fragment step.
     */
    private Locatable locatable;
    /**
     * Non-null only while a Locatable load is running, since both load callbacks clear it.
     * onCreateView checks it so it does not start a second load.
     */
    private Future<Locatable> locatableFuture;
    private InterstitialFragment interstitialFragment;
    private ViewGroup contentViewGroup;
    private Fragment childFragment;
    /**
     * True while the interstitial is the current child. Queued updates then only switch its
     * spinner or error view instead of swapping it in again.
     */
    private boolean interstitialShown;
    private int state;
    
    private boolean applicationRoot;
    private boolean applicationRootChild;
    private boolean cooperativeChild;
    
    private ActionMenuManager actionMenuManager;
    private QueuedAsyncProvider queuedAsyncProvider;
    private OnContentFragmentChangedListener onContentFragmentChangedListener;
    private ResourceRepresentation resourceRepresentation;
    
    
    // utility methods
    
    private void setNavigationTitle(String title) {
        
        if (navigationHandler != null) {
            navigationHandler.setNavigationTitle(title);
        }
        
    }
    
    /**
     * Prefers an OptionsMenuManager found by OptionsMenuHelper. Without one, the fragment adds to
     * the activity menu itself and asks the activity to rebuild it, which needs the fragment to be
     * attached.
     */
    private void registerOptionsMenu() {
        
        OptionsMenuManager optionsMenuManager = OptionsMenuHelper.findOptionsMenuManager(this);
        if (optionsMenuManager != null) {
            optionsMenuManager.registerOptionsMenuFragment(this);
        }
        else {
            setHasOptionsMenu(true);
            getActivity().supportInvalidateOptionsMenu();
        }
        
    }
    
    /**
     * Mirrors registerOptionsMenu: it removes the registration from the manager, or turns off this
     * fragment's own options menu when no manager exists.
     */
    private void deregisterOptionsMenu() {
    
        OptionsMenuManager optionsMenuManager = OptionsMenuHelper.findOptionsMenuManager(this);
        if (optionsMenuManager != null) {
            optionsMenuManager.deregisterOptionsMenuFragment(this);
        }
        else {
            setHasOptionsMenu(false);
        }
        
    }
    
    /**
     * Sharing needs a loaded Locatable whose Share has a URL. Until the load completes this is
     * false, so onStart, onStop and contributeToActionMenu leave out the share handling.
     */
    private boolean canShare() {
        return locatable != null && locatable.getShare() != null && locatable.getShare().getUrl() != null;
        
    }
    
    /**
     * Returns null when canShare is false. Otherwise it builds a plain-text ACTION_SEND carrying
     * the share URL as its text, and adds a subject only when the Locatable supplies one.
     */
    private Intent createSharingIntent() {
        
        Intent intent = null;
        if (canShare()) {
            Locatable.Share share = locatable.getShare();
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, share.getUrl());
            String subject = locatable.getSharingSubject(getResources());
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
        }
        
        return intent;
        
    }
    
    /**
     * Requires locatable to be set. The result comes back through ResourceFragmentHandler, which
     * either shows the built fragment or records LOADING_FRAGMENT_FAILED.
     */
    private void loadLocatableFragment() {
        
        state = LOADING_FRAGMENT;
        queuedAsyncProvider.loadFragment(locatable, new ResourceFragmentHandler(this));
        
    }
    
    /**
     * Registers this fragment as the retry provider, so the retry action on the error view calls
     * retryInterstitial.
     */
    private void createInterstitialFragment() {
        
        interstitialFragment = new InterstitialFragment();
        interstitialFragment.setRetryProvider(this);
        
    }
    
    /**
     * Does nothing once loading has succeeded. Otherwise it queues work that checks state again
     * when it runs, because the load may have finished by then. The two failure states show the
     * error view and the two loading states show the spinner. The interstitial is created once and
     * reused, and is only swapped in when it is not already the child.
     */
    private void loadInterstitialFragmentIfNeeded() {
        
        if (state != LOADING_SUCCEEDED) {
            queuedAsyncProvider.executeOrQueue(new QueuedExecutable(this.getQueuedAsyncConsumerIdentifier()) {
                
                @Override
                public void execute() {
                    ResourceFragment resourceFragment = (ResourceFragment)getQueuedAsyncConsumer();
                    if (resourceFragment.state != LOADING_SUCCEEDED) {
                        if (resourceFragment.interstitialFragment == null) {
                            resourceFragment.createInterstitialFragment();
                        }
                        
                        if (resourceFragment.state == LOADING_RESOURCE_FAILED || resourceFragment.state == LOADING_FRAGMENT_FAILED) {
                            resourceFragment.interstitialFragment.showError();
                        }
                        else {
                            resourceFragment.interstitialFragment.showSpinner();
                        }
                        
                        if (!resourceFragment.interstitialShown) {
                            resourceFragment.showFragment(resourceFragment.interstitialFragment);
                        }
                    }
                }
                
            });
        }
        
    }
    
    /**
     * True for either failure state. onCreateView uses it to restart a failed load when the view
     * is built again.
     */
    private boolean isErrorState() {
        
        return state == LOADING_RESOURCE_FAILED || state == LOADING_FRAGMENT_FAILED;
        
    }
    
    // CooperativeChild implementation
    
    @Override
    public boolean isCooperativeChild() {
        return cooperativeChild;
    }

    @Override
    public void setCooperativeChild(boolean cooperativeChild) {
        this.cooperativeChild = cooperativeChild;
    }
    
    // methods to handle actionBar
    
    protected void onFragmentShown(Fragment fragment) {

        if (actionMenuManager != null) {
            // notify the manager that our contribution to the ActionMenu has changed
            actionMenuManager.notifyActionMenuChanged(this);
        }
        
    }
    
    protected ActionMenuManager getActionMenuManager() {
        
        return actionMenuManager;
        
    }
    
    /**
     * Must run after onCreateView has created contentViewGroup, because the child replaces
     * whatever that container holds. The application-root and cooperative flags are copied to the
     * new child before the transaction. childFragment is updated so that saving state, menu
     * contribution and onStart can reach the child. Afterwards the action menu is refreshed, the
     * options menu is registered and the listener is told.
     */
    void showFragment(Fragment fragment) {
        
        interstitialShown = fragment instanceof InterstitialFragment;
        
        if (fragment instanceof ApplicationRootable) {
            ApplicationRootable applicationRootable = (ApplicationRootable)fragment;
            applicationRootable.setApplicationRoot(applicationRoot);
            applicationRootable.setApplicationRootChild(applicationRootChild);
        }
        
        if (fragment instanceof CooperativeChild) {
            ((CooperativeChild)fragment).setCooperativeChild(cooperativeChild);
        }
        
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(contentViewGroup.getId(), fragment);
        // A FragmentTransaction commit is scheduled rather than run at once, so the child may not
        // be attached yet when the steps below run.
        fragmentTransaction.commit();
        childFragment = fragment;

        onFragmentShown(fragment);
        
        registerOptionsMenu();
        if (onContentFragmentChangedListener != null) {
            onContentFragmentChangedListener.onContentFragmentChanged(this, fragment);
        }
        
    }
    
    // public methods
    
    public void setResourceRepresentation(ResourceRepresentation resourceRepresentation) {
        
        this.resourceRepresentation = resourceRepresentation;
        
    }
    
    public ResourceRepresentation getResourceRepresentation() {
        
        return resourceRepresentation;
        
    }
    
    public void setOnContentFragmentChangedListener(OnContentFragmentChangedListener onContentFragmentChangedListener) {
        this.onContentFragmentChangedListener = onContentFragmentChangedListener;
    }
    
    public OnContentFragmentChangedListener getOnContentFragmentChangedListener() {
        return onContentFragmentChangedListener;
    }
    
    /**
     * Resets the Locatable and starts a load. HTML and video types need only an href; they are
     * shown through a queued executable and state is set to LOADING_SUCCEEDED at once. A missing
     * href, or a null representation, gives LOADING_RESOURCE_FAILED. Other types are loaded as a
     * Locatable with the given cache policy.
     */
    public void loadResourceRepresentation(int cachePolicy) {
        
        // reset locatable - in case cached instance has it set
        locatable = null;
        state = LOADING_RESOURCE;
        
        if (resourceRepresentation != null) {
            // The raw type is compared by prefix here, so for example "text/html; charset=utf-8"
            // also takes this branch.
            if (resourceRepresentation.getType().startsWith("text/html")) {
                final String href = resourceRepresentation.getHref();
                if (href != null) {
                    queuedAsyncProvider.executeOrQueue(new ShowWebFragmentExecutable(href, getQueuedAsyncConsumerIdentifier()));
                    state = LOADING_SUCCEEDED;
                }
                else {
                    state = LOADING_RESOURCE_FAILED;
                }
            }
            else if (resourceRepresentation.getType().startsWith("video/")) {
                final String href = resourceRepresentation.getHref();
                if (href != null) {
                    queuedAsyncProvider.executeOrQueue(new ShowVideoFragmentExecutable(href, getQueuedAsyncConsumerIdentifier()));
                    state = LOADING_SUCCEEDED;
                }
                else {
                    state = LOADING_RESOURCE_FAILED;
                }
            }
            else {
                // The future is kept so onCreateView can tell that a load is still running. Each
                // callback clears it before moving on to the next step.
                locatableFuture = resourceRepresentation.load(cachePolicy, new LocatableResourceHandler<Locatable>() {

                    @Override
                    protected void onSuccess(Locatable locatable) {
                        ResourceFragment.this.locatable = locatable;
                        locatableFuture = null;
                        loadLocatableFragment();
                    }

                    @Override
                    protected void onFailure(Exception e) {
                        locatableFuture = null;
                        state = LOADING_RESOURCE_FAILED;
                        loadInterstitialFragmentIfNeeded();
                        Log.w(ContentActivity.class.getCanonicalName(), "Failed to load content", e);
                    }

                });
            }
        }
        else {
            Log.e(ResourceFragment.class.getCanonicalName(), "Tried to display a ResourceFragment whose resource is null");
            state = LOADING_RESOURCE_FAILED;
        }
        
        // For the asynchronous branch, state is usually still LOADING_RESOURCE here, so this puts
        // up the spinner. In the failure cases it shows the error view instead.
        loadInterstitialFragmentIfNeeded();
        
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
        // The representation is always saved, but the Locatable only once it has loaded. A
        // restored fragment without one goes back through loadResourceRepresentation.
        bundle.putParcelable(BUNDLED_RESOURCE_REPRESENTATION, resourceRepresentation);
        if (locatable != null) {
            bundle.putParcelable(BUNDLED_LOCATABLE, locatable);
        }
        bundle.putBoolean(BUNDLED_APPLICATION_ROOT, applicationRoot);
        bundle.putBoolean(BUNDLED_APPLICATION_ROOT_CHILD, applicationRootChild);
        
        FragmentManager fragmentManager = getChildFragmentManager();
        // putFragment needs the fragment to be held by the child FragmentManager. So a child that
        // has been replaced, or whose transaction has not taken effect yet, is not saved.
        if (childFragment != null && fragmentManager.findFragmentById(childFragment.getId()) != null) {
            fragmentManager.putFragment(bundle, BUNDLED_CHILD_FRAGMENT, childFragment);
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restoring these here, before onCreateView, lets that method skip loading when a
        // Locatable was saved.
        if (savedInstanceState != null) {
            resourceRepresentation = savedInstanceState.getParcelable(BUNDLED_RESOURCE_REPRESENTATION);
            locatable = savedInstanceState.getParcelable(BUNDLED_LOCATABLE);
            applicationRoot = savedInstanceState.getBoolean(BUNDLED_APPLICATION_ROOT);
            applicationRootChild = savedInstanceState.getBoolean(BUNDLED_APPLICATION_ROOT_CHILD);
        }
        
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialise to default navigation title
        setNavigationTitle(getResources().getString(R.string.loading));
        
        // restore a previously-saved child fragment
        if (savedInstanceState != null) {
            // Recovers the child saved by onSaveInstanceState. The value is null if none was
            // saved, which sends the code below to build a new fragment.
            childFragment = getChildFragmentManager().getFragment(savedInstanceState, BUNDLED_CHILD_FRAGMENT);
        }
        
        contentViewGroup = new FrameLayout(inflater.getContext());
        contentViewGroup.setBackgroundColor(Color.WHITE);
        contentViewGroup.setId(R.id.resource_fragment_content_view); // needed for restoring non retained fragments
        
        // There are three cases here. With no data and no load running, or after a failed load, a
        // fresh load starts. With a loaded Locatable, the restored child is reused or a new one is
        // built. Otherwise a load is still running and its callback will show the result.
        if ((locatable == null && locatableFuture == null) || isErrorState()) {
            loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE);
        }
        else if (locatable != null) {
            // if we have a reference to a child fragment (eg: nonretained fragment) we can skip reloading it
            if (childFragment == null) {
                loadLocatableFragment();
            }
            else {
                showFragment(childFragment);
            }
        }
        
        contentViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentViewGroup;
        
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        
        navigationHandler = NavigationHelper.findNavigationHandler(this);
        queuedAsyncProvider = QueuedAsyncHelper.findQueuedAsyncProvider(this);
        if (queuedAsyncProvider == null) {
            // Every queued step and every load depends on the provider, so attaching without one
            // fails at once.
            throw new IllegalStateException("ResourceFragment requires a QueuedAsyncProvider be running in the same activity");
        }
        
        // Tells the manager, when one exists, that this fragment can now contribute to the action
        // menu.
        actionMenuManager = ActionMenuHelper.findActionMenuManager(this);
        if (actionMenuManager != null) {
            actionMenuManager.notifyActionMenuChanged(this);
        }
        
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        
        if (canShare()) {
            if (actionMenuManager != null) {
                actionMenuManager.notifyActionMenuChanged(this);
            }
            // Registers the menu again that onStop deregistered.
            if (childFragment != null) {
                registerOptionsMenu();
            }
        }
        
    }
    
    @Override
    public void onStop() {
        
        // Deregisters only under the same canShare condition that onStart checks before
        // registering again.
        if (canShare()) {
            deregisterOptionsMenu();
        }
        
        super.onStop();
        
    }

    // InterstitialFragment.RetryProvider implementation
    
    @Override
    public void retryInterstitial(InterstitialFragment interstitialFragment) {

        // Switches the current interstitial to its spinner straight away, then restarts the load
        // with the same cache policy that onCreateView uses.
        interstitialFragment.showSpinner();
        loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE);
        
    }
    
    // interface methods to handle menu construction
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        // This path is used when no OptionsMenuManager was found, so registerOptionsMenu turned on
        // this fragment's own options menu.
        contributeToActionMenu(menu);
        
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
    
    // ActionMenuContributor implementation
    
    @Override
    public void contributeToActionMenu(Menu menu) {
        
        // The share item is added only when createSharingIntent returns an intent, and it goes to
        // the overflow with a ShareActionProvider. Any contribution from the child is added after
        // it.
        Intent sharingIntent = createSharingIntent();
        if (sharingIntent != null) {
            ShareActionProvider shareActionProvider = new ShareActionProvider(getActivity()) {
                @Override
                public void onPrepareSubMenu(SubMenu subMenu) {
                    // All share items share one list of apps and the intent set last, so the
                    // item being opened sets its own intent again first.
                    setShareIntent(sharingIntent);
                    super.onPrepareSubMenu(subMenu);
                }
            };
            shareActionProvider.setShareIntent(sharingIntent);
            
            MenuItem shareItem = menu.add(0, R.id.menu_item_share, 0, R.id.menu_item_share);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            shareItem.setIcon(R.drawable.share);
            shareItem.setTitle(R.string.share);
            shareItem.setActionProvider(shareActionProvider);
        }
        
        if (childFragment instanceof ActionMenuContributor) {
            ((ActionMenuContributor)childFragment).contributeToActionMenu(menu);
        }
        
    }
    
    // static inner classes to handle async loading completion status
    
    private static class ResourceFragmentHandler extends QueuedFragmentHandler {
        
        /**
         * Holds no reference to the fragment, only the identifier passed to the superclass. Each
         * callback looks the fragment up through getQueuedAsyncConsumer.
         */
        private ResourceFragment getResourceFragment() {
            return (ResourceFragment)getQueuedAsyncConsumer();
        }
        
        public ResourceFragmentHandler(ResourceFragment resourceFragment) {
            super(resourceFragment.getQueuedAsyncConsumerIdentifier());
        }
        
        @Override
        public void onFragmentLoaded(Fragment fragment) {
            
            ResourceFragment resourceFragment = getResourceFragment();
            resourceFragment.showFragment(fragment);
            // Marking success makes later calls to loadInterstitialFragmentIfNeeded, and any
            // update already queued, leave the shown fragment in place.
            resourceFragment.state = LOADING_SUCCEEDED;

        }

        @Override
        public void onFragmentLoadingError(Exception e) {
            
            ResourceFragment resourceFragment = getResourceFragment();
            // The error state must be set before the interstitial call, because the queued step
            // reads it to choose the error view.
            resourceFragment.state = LOADING_FRAGMENT_FAILED;
            resourceFragment.loadInterstitialFragmentIfNeeded();
            Log.e(ContentActivity.class.getCanonicalName(), "Failed to load fragment for locatable", e);
            
        }
        
    }
    
    /**
     * This class keeps only the href and the identifier. When run, it builds a WebFragment for the
     * href and shows it, and does nothing if getQueuedAsyncConsumer returns null.
     */
    private static class ShowWebFragmentExecutable extends QueuedExecutable {
        
        private final String href;
        
        public ShowWebFragmentExecutable(String href, String identifier) {
            super(identifier);
            this.href = href;
        }
        
        @Override
        public void execute() {
            
            ResourceFragment resourceFragment = (ResourceFragment)getQueuedAsyncConsumer();
            if (resourceFragment != null) {
                WebFragment webFragment  = new WebFragment();
                webFragment.setHref(href);
                resourceFragment.showFragment(webFragment);
            }
            
        }
        
    }
    
    /**
     * Same pattern as ShowWebFragmentExecutable, but it shows a VideoFragment for the href.
     */
    private static class ShowVideoFragmentExecutable extends QueuedExecutable {
        
        private final String href;
        
        public ShowVideoFragmentExecutable(String href, String identifier) {
            super(identifier);
            this.href = href;
        }
        
        @Override
        public void execute() {
            
            ResourceFragment resourceFragment = (ResourceFragment)getQueuedAsyncConsumer();
            if (resourceFragment != null) {
                VideoFragment videoFragment  = new VideoFragment();
                videoFragment.setHref(href);
                resourceFragment.showFragment(videoFragment);
            }
            
        }
        
    }
    
}
