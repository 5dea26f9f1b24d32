package com.norvarix.android.channel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.content.ActionMenuManager;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.channel.ReferenceView;
import com.norvarix.android.utility.DomainUtils;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

import java.util.ArrayList;

/**
 * Displays a {@link Reference} using a {@link ReferenceFragment}.
 */
final class ReferenceChannelTab extends ChannelTab implements ActionMenuManager
{
	/**
	 * Listens for when the displayed child view (as selected by the user) within this container
	 * changes.
	 */
	public static interface OnViewChangedListener
	{
		/**
		 * Called when the displayed child view changes.
		 *
		 * @param channelTab the channel tab that the view changed on
		 * @param referenceView the new displayed child view
		 */
		public void onViewChanged(ReferenceChannelTab channelTab, ReferenceView referenceView);
	}
	
	// Returns a list containing only valid reference view's
	private static final ArrayList<ReferenceView> validReferenceViews(final Reference reference)
	{
		// Uses the same filter as firstValidReferenceView; the two must stay in step. Popup menu
		// item ids are indexes into the list returned here.
		final ArrayList<ReferenceView> referenceViews = new ArrayList<ReferenceView>();
		
		for (final ReferenceView referenceView : reference.getReferenceViews())
		{
			// Only include valid mimetypes
			final String genericTypeIdentifier = DomainUtils.genericTypeIdentifier(referenceView.getResourceRepresentation()
			                                                                                    .getType());
			
			if (referenceView.getIconDefault() != null &&
			    !genericTypeIdentifier.equals("application/vnd.playup.channel") &&
			    ResourceFragment.isDisplayableType(genericTypeIdentifier))
			{
				referenceViews.add(referenceView);
			}
		}
		
		return referenceViews;
	}
	
	// Generates a foreground view to display the reference's information
	private static RelativeLayout createForegroundView(final Context context,
	                                                   final Reference reference,
	                                                   final int width)
	{
		final Resources resources = context.getResources();
		
		// Top padding is given in sp, so it scales with the font along with the 66sp tab height.
		final int textTopPadding = PixelUtils.spToPixels(context, 2);
		final int horizontalPadding = PixelUtils.dpToPixels(context, 12);
		
		// Set up the title view
		final TextView titleView = new TextView(context);
		titleView.setText(reference.getTitle());
		titleView.setAllCaps(true);
		titleView.setId(R.id.reference_channel_tab_text);
		titleView.setTypeface(FontUtils.getTypeface(context, R.string.channel_tab_font));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		                      resources.getDimensionPixelSize(R.dimen.channel_tab_font_size));
		titleView.setLineSpacing(0,
		                         FontUtils.getLineSpacing(context, R.fraction.channel_tab_font_spacing));
		titleView.setTextColor(resources.getColor(R.color.channel_tab_text_color));
		
		// Truncate the title
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxLines(2);
		titleView.setGravity(Gravity.TOP | Gravity.LEFT);
		
		titleView.setPadding(horizontalPadding, textTopPadding, horizontalPadding, 0);
		titleView.setFocusable(false);
		
		// Set up the button's background
		final int buttonHighlightColor = resources.getColor(R.color.channel_tab_background_highlighted);
		final StateListDrawable backgroundDrawable = new StateListDrawable();
		
		// A StateListDrawable uses the first matching state, so the transparent WILD_CARD entry
		// has to be added last.
		backgroundDrawable.addState(new int[]{android.R.attr.state_checked},
		                            new ColorDrawable(buttonHighlightColor));
		backgroundDrawable.addState(new int[]{android.R.attr.state_focused},
		                            new ColorDrawable(buttonHighlightColor));
		backgroundDrawable.addState(new int[]{android.R.attr.state_pressed},
		                            new ColorDrawable(buttonHighlightColor));
		backgroundDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
		
		// Set up the options button
		final int buttonPadding = PixelUtils.spToPixels(context, 4);
		
		final ImageButton imageButton = new ImageButton(context);
		imageButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		
		// ImageView background depends on what version of Android we're running on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			//noinspection deprecation
			imageButton.setBackgroundDrawable(backgroundDrawable);
		}
		else
		{
			imageButton.setBackground(backgroundDrawable);
		}
		
		imageButton.setImageResource(R.drawable.menu_white);
		imageButton.setId(R.id.reference_channel_tab_menu);
		
		// Now set up the layout
		final LayoutParams titleViewLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleViewLayoutParams.addRule(RelativeLayout.LEFT_OF, imageButton.getId());
		
		final LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
		                                                         LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// Attach the components to the relative layout
		final RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.addView(titleView, titleViewLayoutParams);
		relativeLayout.addView(imageButton, buttonLayoutParams);
		
		// width is given in dp and converted here; the height is in sp so it grows with the font
		// scale.
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(PixelUtils.dpToPixels(context, width),
		                                                          PixelUtils.spToPixels(context, ChannelFragment.TAB_HEIGHT)));
		
		return relativeLayout;
	}
	
	/**
	 * Generates a {@link ReferenceChannelTab} for a {@link Reference}.
	 *
	 * @param context           the context information
	 * @param id                an integer to uniquely identify the {@link ReferenceChannelTab}
	 * @param reference         the reference to display
	 * @param width             the width, in dp, of the channel tab
	 * @param applicationRootChild if {@code false}, this is a nested child
	 * @return the tab view
	 */
	static ReferenceChannelTab createTab(final Context context,
	                                     final int id,
	                                     final Reference reference,
	                                     final int width,
	                                     final boolean applicationRootChild)
	{
		final View backgroundView = ChannelTab.createBackground(context, reference.getBackgroundImage());
		final View foregroundView = createForegroundView(context, reference, width);
		// The constructor reads this view's resource representation, so the reference must have at
		// least one view that passes the filter.
		final ReferenceView referenceView = firstValidReferenceView(reference);
		
		return new ReferenceChannelTab(id,
		                               backgroundView,
		                               foregroundView,
		                               reference,
		                               referenceView,
		                               applicationRootChild);
	}
	
	/**
	 * Returns the first view that has a default icon, is not a channel type, and is displayable;
	 * returns null when none qualifies.
	 */
	static ReferenceView firstValidReferenceView(final Reference reference)
	{
		// Iterate over the reference views and find a valid one for initialisation
		for (final ReferenceView referenceView : reference.getReferenceViews())
		{
			// Only include valid mimetypes
			final String genericTypeIdentifier = DomainUtils.genericTypeIdentifier(referenceView.getResourceRepresentation()
			                                                                                    .getType());
			
			if (referenceView.getIconDefault() != null &&
			    !genericTypeIdentifier.equals("application/vnd.playup.channel") &&
			    ResourceFragment.isDisplayableType(genericTypeIdentifier))
			{
				return referenceView;
			}
		}
		
		return null;
	}
	
	private final Reference reference;
	private final ArrayList<ReferenceView> referenceViews;
	private final PopupMenu popupMenu;
	private final View foregroundView;
	
	private ReferenceView currentReferenceView;
	private OnViewChangedListener onViewChangedListener;
	
	private ReferenceChannelTab(final int id,
	                            final View backgroundView,
	                            final View foregroundView,
	                            final Reference reference,
	                            final ReferenceView defaultReferenceView,
	                            final boolean applicationRootChild)
	{
		super(id,
		      backgroundView,
		      foregroundView,
		      defaultReferenceView.getResourceRepresentation(),
		      applicationRootChild);
		
		this.reference = reference;
		this.foregroundView = foregroundView;
		
		referenceViews = validReferenceViews(reference);
		// The current view starts out as the first valid one. That is also the item left out of
		// the popup's view list.
		currentReferenceView = defaultReferenceView;
		
		// Set up the button click
		final ImageButton imageButton = (ImageButton) foregroundView.findViewById(R.id.reference_channel_tab_menu);
		imageButton.setOnClickListener(new OnMenuClickListener());
		
		// Initialise the popup menu
		popupMenu = new PopupMenu(imageButton.getContext(), imageButton);
		updatePopupMenu();
	}
	
	private void updateLayout()
	{
		final TextView titleTextView = (TextView) foregroundView.findViewById(R.id.reference_channel_tab_text);
		final ImageButton menuButton = (ImageButton) foregroundView.findViewById(R.id.reference_channel_tab_menu);
		
		// New layout params are built each time, so a LEFT_OF or ALIGN_PARENT_RIGHT rule from an
		// earlier call does not remain.
		final LayoutParams textViewLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		// Check if the menu has any items
		final Menu menu = popupMenu.getMenu();
		// With an empty menu the button is hidden, and the title stretches to the right edge.
		if (menu.size() > 0)
		{
			menuButton.setVisibility(View.VISIBLE);
			textViewLayoutParams.addRule(RelativeLayout.LEFT_OF, menuButton.getId());
		}
		else
		{
			menuButton.setVisibility(View.GONE);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		titleTextView.setLayoutParams(textViewLayoutParams);
	}
	
	private void updatePopupMenu()
	{
		final Menu menu = popupMenu.getMenu();
		// The whole menu is rebuilt on each call; item titles reflect state at the time of the
		// rebuild.
		menu.clear();
		
		final Context context = foregroundView.getContext();
		final Resources resources = context.getResources();
		
		// The follow option is only shown when the app has a playground and the reference isn't "pu:explore"
		final boolean hasFollow = resources.getBoolean(R.bool.app_has_playground) &&
		                          !reference.getUri().equalsIgnoreCase("pu:explore");
		
		if (hasFollow)
		{
			// Add options to persistently follow the reference
			final int titleResid = PersistentCriteria.containsReference(context, reference)
			                       ? R.string.unfollow
			                       : R.string.follow;
			
			final MenuItem followMenuItem = menu.add(Menu.NONE, R.id.menu_item_follow, Menu.NONE, titleResid);
			followMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			followMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(final MenuItem menuItem)
				{
					final int titleResid;
					
					// The followed state is checked again on click, because it may have changed
					// since the menu was built.
					if (PersistentCriteria.containsReference(context, reference))
					{
						// Remove from favourites
						PersistentCriteria.removeReference(context, reference);
						titleResid = R.string.follow;
					}
					else
					{
						// Add to favourites
						PersistentCriteria.addReference(context, reference);
						titleResid = R.string.unfollow;
					}
					
					// addReference and removeReference only change memory; this commit is what
					// makes the follow persist.
					PersistentCriteria.commit(context);
					followMenuItem.setTitle(titleResid);
					
					return true;
				}
			});
		}
		
		// Add menu items for the current fragment
		if (resourceFragment != null)
		{
			resourceFragment.contributeToActionMenu(menu);
		}
		
		// Add menu items for every view contained within the reference
		
		final int referenceViewSize = referenceViews.size();
		
		// With only one valid view, that view is the current one, so there is nothing to switch
		// to.
		if (referenceViewSize > 1)
		{
			for (int i = 0; i < referenceViewSize; i++)
			{
				final ReferenceView referenceView = referenceViews.get(i);
				
				// Don't include the current reference view
				if (!referenceView.getRel().equals(currentReferenceView.getRel()))
				{
					final String referenceViewRel = referenceView.getRel();
					// Dashes in the rel become spaces, for example "live-score" becomes "live
					// score".
					final String title = resources.getString(R.string.reference_channel_tab_display_view,
					                                         referenceViewRel.replace('-', ' '));
					
					// The item id is the index into referenceViews, not the item's position in the
					// menu. Skipped views leave gaps, and the click handler uses this id to index
					// back into the list.
					menu.add(R.id.reference_channel_popup_group_views,
					         i,
					         Menu.NONE,
					         title);
				}
			}
		}
		
		updateLayout();
	}
	
	@Override
	protected ResourceFragment createFragment()
	{
		final ReferenceFragment referenceFragment = new ReferenceFragment();
		referenceFragment.setReference(reference);
		
		return referenceFragment;
	}
	
	void setCurrentReferenceView(final ReferenceView currentReferenceView)
	{
		// Compares by identity; passing the same instance does nothing. The tab's representation
		// is updated before the fragment reloads, and listeners are notified last.
		if (this.currentReferenceView != currentReferenceView)
		{
			this.currentReferenceView = currentReferenceView;
			
			// Update this channel tab's resource representation, and the popup's view list
			setResourceRepresentation(this.currentReferenceView.getResourceRepresentation());
			updatePopupMenu();
			
			if (resourceFragment != null)
			{
				// If there is a fragment, update it to match
				resourceFragment.setResourceRepresentation(this.currentReferenceView.getResourceRepresentation());
				
				// Reload the fragment
				resourceFragment.loadResourceRepresentation(LocatableCache.POLICY_USE_CACHE);
			}
			
			// Notify anyone listening to this event
			if (onViewChangedListener != null)
			{
				onViewChangedListener.onViewChanged(this, this.currentReferenceView);
			}
		}
	}
	
	public OnViewChangedListener getOnViewChangedListener()
	{
		return onViewChangedListener;
	}
	
	public void setOnViewChangedListener(final OnViewChangedListener onViewChangedListener)
	{
		this.onViewChangedListener = onViewChangedListener;
	}
	
	/**
	 * Gets the {@link ReferenceView} currently displayed by this container.
	 *
	 * @return the current {@link ReferenceView}
	 */
	public ReferenceView getCurrentReferenceView()
	{
		return currentReferenceView;
	}
	
	/**
	 * Gets the {@link Reference} represented by this container.
	 *
	 * @return the {@link Reference}
	 */
	public Reference getReference()
	{
		return reference;
	}
	
	/**
	 * Notifies this {@link ActionMenuManager} that a fragment's action menu has changed.
	 *
	 * @param source the source fragment
	 */
	@Override
	public void notifyActionMenuChanged(Fragment source)
	{
		// Fragment items are part of the popup, so any change to them rebuilds the whole menu.
		updatePopupMenu();
	}
	
	private final class OnMenuClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			// The listener is set again on each click before showing the popup.
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(final MenuItem menuItem)
				{
					boolean clickHandled = false;
					
					// Are we clicking in the display views section?
					if (menuItem.getGroupId() == R.id.reference_channel_popup_group_views)
					{
						// Change the view currently being displayed by this container
						final ReferenceView referenceView = referenceViews.get(menuItem.getItemId());
						setCurrentReferenceView(referenceView);
						
						clickHandled = true;
					}
					
					return clickHandled;
				}
			});
			
			popupMenu.show();
		}
	}
}
