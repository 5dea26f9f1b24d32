/*
 * A text button that shows whether a reference is followed and flips that status on each click,
 * storing the change through PersistentCriteria. The view's selected state mirrors the following
 * flag, so one flag drives both the text color list and the background drawable list. setReference
 * and invalidate read the stored status into the flag; the click listener writes the new status,
 * commits it and then updates the flag.
 */
package com.norvarix.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.channel.PersistentCriteria;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.utility.FontUtils;

/**
 * A button that toggles following/unfollowing a given reference
 */
public final class FollowButton extends TextView {

    /**
     * @return true if the reference is currently being followed
     */
    boolean isFollowing() {
        return following;
    }

    /**
     * Toggles the button to reflect whether or not the reference is being followed
     *
     * @param following true if the reference is currently followed
     */
    void setFollowing(boolean following) {
        // Returns early when the value is unchanged; the field starts false and the constructor
        // already shows the follow text, so a fresh button is consistent without calling this.
        if (this.following != following) {
            this.following = following;
            // Selected is the state both state lists key on, so this one call swaps the text color
            // and the outline or filled background.
            setSelected(following);
            setText(following ? R.string.following : R.string.follow);
        }
    }

    /**
     * Whether or not the reference is being followed
     */
    private boolean following;

    /**
     * The reference this button represents
     */
    private Reference reference;


    /**
     * Initializes a new instance of the FollowButton class.
     *
     * @param context the context
     */
    @SuppressWarnings("deprecation")
    public FollowButton(Context context) {
        super(context);

        Resources resources = context.getResources();

        int sidePadding = resources.getDimensionPixelSize(R.dimen.search_reference_follow_horizontal_padding);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.search_reference_follow_vertical_padding);

        int followTextColor = resources.getColor(R.color.search_reference_follow_text_color);
        int followHighlightTextColor = resources.getColor(R.color.search_reference_follow_highlighted_text_color);
        int followingTextColor = resources.getColor(R.color.search_reference_following_text_color);
        int followingHighlightTextColor = resources.getColor(R.color.search_reference_following_highlighted_text_color);

        // A ColorStateList uses the first row whose states all match, so the combined rows must
        // come before the single-state rows. For example, pressed and selected matches row one and
        // gives followingHighlightTextColor, while pressed alone falls to row three and gives
        // followHighlightTextColor; the empty row is the fallback.
        ColorStateList textColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_selected},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        followingHighlightTextColor, followingHighlightTextColor,
                        followHighlightTextColor, followHighlightTextColor,
                        followingTextColor,
                        followTextColor
                }
        );

        setSingleLine();
        setTypeface(FontUtils.getTypeface(context, R.string.search_reference_follow_font));
        // The value is already in pixels, so passing COMPLEX_UNIT_PX keeps it from being scaled
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.search_reference_follow_text_size));
        setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        setTextColor(textColorStateList);
        setGravity(Gravity.CENTER);
        setText(R.string.follow);
        setMinWidth(resources.getDimensionPixelSize(R.dimen.search_reference_follow_width));
        setMinHeight(resources.getDimensionPixelSize(R.dimen.search_reference_follow_height));

        Drawable followDrawable = resources.getDrawable(R.drawable.grey_button_outline);
        Drawable followingDrawable = resources.getDrawable(R.drawable.blue_button_outline);
        Drawable followHighlightDrawable = resources.getDrawable(R.drawable.grey_button);
        Drawable followingHighlightDrawable = resources.getDrawable(R.drawable.blue_button);

        // Uses the same state order and first-match rule as the color list, so text and background
        // always agree on which of the four looks is shown.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, followingHighlightDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected}, followingHighlightDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, followHighlightDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, followHighlightDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, followingDrawable);
        stateListDrawable.addState(new int[]{}, followDrawable);
        stateListDrawable.setExitFadeDuration(resources.getInteger(android.R.integer.config_shortAnimTime));

        // setBackground exists only from Jelly Bean on; older versions use the deprecated setter,
        // which is why the constructor suppresses deprecation warnings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(stateListDrawable);
        } else {
            setBackground(stateListDrawable);
        }

        // This is the nested FollowButton.OnClickListener below, not the View interface of the
        // same name.
        setOnClickListener(new OnClickListener());
    }


    /**
     * Gets the reference this button represents
     */
    public Reference getReference() {
        return reference;
    }

    /**
     * Sets the reference this button represents
     *
     * @param reference the reference
     */
    public void setReference(Reference reference) {
        this.reference = reference;
        if (reference != null) {
            // With a null reference the flag and text keep their previous values.
            setFollowing(PersistentCriteria.containsReference(getContext(), reference));
        }
    }


    @Override
    public void invalidate() {
        // Every redraw request re-reads the stored status, so a change saved elsewhere for the
        // same reference shows up here the next time the view is invalidated.
        if (reference != null) {
            setFollowing(PersistentCriteria.containsReference(getContext(), reference));
        }
        super.invalidate();
    }

    /**
     * Provides the functionality of follow/unfollowing when the button is clicked
     */
    public static class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast needs this listener to be attached only to FollowButton views.
            FollowButton button = (FollowButton) view;
            Context context = button.getContext();
            boolean currentlyFollowing = button.isFollowing();
            if (currentlyFollowing) {
                PersistentCriteria.removeReference(context, button.getReference());
            } else {
                PersistentCriteria.addReference(context, button.getReference());
            }
            // Commits the add or remove before the flag flips, so the UI changes only after the
            // change has been committed.
            PersistentCriteria.commit(context);
            button.setFollowing(!currentlyFollowing);
        }
    }
}
