/*
 * Holds what a pager tab needs: a numeric id, a background and a foreground view for the tab
 * strip, the resource representation to show, and a lazily built ResourceFragment. The static
 * createBackground builders make the tab-strip background as a wrapper with a one-dp splitter
 * around a view, optionally with an image, whose colour follows the tab's pressed, focused or
 * selected state. Subclasses pick the fragment type by overriding createFragment, which
 * loadFragment calls only while no fragment is held.
 */
package com.norvarix.android.channel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.domain.Image;
import com.norvarix.android.utility.PixelUtils;
import com.norvarix.android.utility.image.ImageLoader;

/**
 * Used to encapsulate the elements that are required to display a tab,
 * when the tab is selected the fragment is returned.
 */
class ChannelTab {
	
    public static final int TAB_BACKGROUND_IMAGE_HEIGHT = 24;
    
    /**
     * With an image, the image view is centre-cropped and pushed down by a 42sp top margin so the
     * tab text stays clear; without one, a plain View carries only the state colours.
     */
    protected static View createBackground(Context context, Image image) {
        Resources resources = context.getResources();

        // Construct an outer wrapper to include the splitter.
        FrameLayout outlineWrapperView = new FrameLayout(context);
        // The one-dp right padding leaves a strip of the wrapper uncovered by the inner view,
        // which forms the splitter between neighbouring tabs.
        outlineWrapperView.setPadding(0, 0, PixelUtils.dpToPixels(context, 1), 0);
        // The wrapper and inner view copy their parent's drawable state, so pressing or selecting
        // the tab reaches the inner view's state list background.
        outlineWrapperView.setDuplicateParentStateEnabled(true);

        // Construct a nested layout to include the background image.
        View view;
        if (image != null) {
        	FrameLayout frameLayout = new FrameLayout(context);

            // Construct an image view for the background of the fragment and set it's properities.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    
            // Load the actual background image.
            String href = image.getDensityHref(resources);
            ImageLoader.loadImage(context, href, imageView, false);
    
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            
            // Leave room for the text at the top of the view.
            layoutParams.setMargins(0, PixelUtils.spToPixels(context, 42), 0, 0);
            layoutParams.gravity = Gravity.BOTTOM;
            frameLayout.addView(imageView, layoutParams);
            view = frameLayout;
        } else {
            view = new View(context);
        }
        
        view.setDuplicateParentStateEnabled(true);

        // Construct a the background selector for the fragment.
        final int backgroundHighlightedColor = resources
                .getColor(R.color.channel_tab_background_highlighted);
        final int backgroundSelectedColor = resources
                .getColor(R.color.channel_tab_background_selected);
        final int backgroundColor = resources
                .getColor(R.color.channel_tab_background);
        
        // A StateListDrawable uses the first entry that matches, so order matters: a tab both
        // pressed and selected gets the highlighted colour, and the wild-card entry must stay last
        // or it would match every state and hide the others.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(backgroundHighlightedColor));
        background.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(backgroundHighlightedColor));
        background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(backgroundSelectedColor));
        background.addState(StateSet.WILD_CARD, new ColorDrawable(backgroundColor));
        // Leaving a state fades the old colour out over the platform's short animation time.
        background.setExitFadeDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
        
        // Add the background to the actual view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	// deprecated since 16
            view.setBackgroundDrawable(background);
        } else {
        	// requires >= 16
            view.setBackground(background);
        }
        
        outlineWrapperView.addView(view);
        return outlineWrapperView;
    }
    
    /**
     * Gives the plain coloured background with the splitter and no image.
     */
    protected static View createBackground(Context context) {
        return createBackground(context, null);
    }
    
    private ResourceRepresentation resourceRepresentation;
    private final int id;
    private final View backgroundView;
    private final View foregroundView;
    private final boolean applicationRootChild;
    
    protected ResourceFragment resourceFragment;
    
    /**
     * The background view may be null when the shorter constructor is used.
     */
    protected ChannelTab(int id, View backgroundView, View foregroundView,
            ResourceRepresentation resourceRepresentation, boolean applicationRootChild) {
        this.resourceRepresentation = resourceRepresentation;
        this.id = id;
        this.backgroundView = backgroundView;
        this.foregroundView = foregroundView;
        this.applicationRootChild = applicationRootChild;
    }
    
    protected ChannelTab(int id, View foregroundView, ResourceRepresentation resourceRepresentation,
            boolean applicationRootChild) {
        this(id, null, foregroundView, resourceRepresentation, applicationRootChild);
    }
    
    /**
     * Subclasses override this to supply their own fragment type; loadFragment is its caller.
     */
    protected ResourceFragment createFragment() {
        return new ResourceFragment();
    }
    
    /**
     * The representation is read only when the fragment is first built, so a change here affects
     * only a fragment created afterwards.
     */
    protected void setResourceRepresentation(ResourceRepresentation resourceRepresentation) {
    	this.resourceRepresentation = resourceRepresentation;
    }

    final ResourceRepresentation getResourceRepresentation() {
    	return resourceRepresentation;
    }

    final int getId() {
        return id;
    }
    
    final View getBackgroundView() {
        return backgroundView;
    }

    final View getForegroundView() {
        return foregroundView;
    }
    
    /**
     * ChannelPagerAdapter calls this to put back fragments restored from saved state; passing null
     * makes the next loadFragment build a fresh fragment.
     */
    final void setResourceFragment(ResourceFragment resourceFragment) {
    	this.resourceFragment = resourceFragment;
    }
    
    final ResourceFragment getResourceFragment() {
        return resourceFragment;
    }
    
    final boolean isApplicationRootChild() {
        return applicationRootChild;
    }
    
    /**
     * ChannelPagerAdapter.getItem calls this when no fragment is held; a second call keeps the
     * existing fragment, so the pager sees the same instance at a position until it is cleared.
     */
    final void loadFragment() {
        // Populate the fragment if required.
        if (resourceFragment == null) {
        	resourceFragment = createFragment();
            resourceFragment.setResourceRepresentation(resourceRepresentation);
            resourceFragment.setApplicationRootChild(applicationRootChild);
        }
    }
}
