/*
 * Builds a channel tab that shows a two-sided match as two rows, each with a participant name and
 * a score, plus a clock line along the bottom. createTab builds the foreground layout first and
 * passes it to the private constructor. The constructor finds the five text views again by the ids
 * that createTextView gave them, so the layout builder and the constructor must use the same ids.
 * update then fills those views, and later calls refresh them in place. The match resource's
 * preferred representation is stored apart from the content representation given to the
 * superclass.
 */
package com.norvarix.android.channel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.match.Match;
import com.norvarix.android.domain.match.Score;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

/**
 * Provides textual information about a {@link Match}.
 */
public final class MatchChannelTab extends ChannelTab
{
	/**
	 * These views are looked up by id in the constructor and written only by update.
	 */
	private final TextView topParticipantTextView;
	private final TextView bottomParticipantTextView;
	private final TextView topScoreTextView;
	private final TextView bottomScoreTextView;
	private final TextView clockTextView;
	/**
	 * This is the preferred representation of the match resource itself, separate from the content
	 * representation that ChannelTab holds.
	 */
	private final ResourceRepresentation matchResourceRepresentation;
	
	private static String getParticipantName(final Score score)
	{
		// A score without a team gives an empty name rather than a null, so setText clears the
		// view instead of needing a null check.
		return (score.getTeam() != null) ? score.getTeam().getDisplayName() : "";
	}
	
	// Common method to create all the text views
	private static TextView
	createTextView(final Context context,
	               final int id,
	               final int gravity,
	               final int defaultColorRes,
	               final int highlightColorRes)
	{
		final Resources resources = context.getResources();
		
		final Typeface typeface = FontUtils.getTypeface(context, R.string.channel_tab_font);
		
		final int defaultColor = resources.getColor(defaultColorRes);
		final int highlightColor = resources.getColor(highlightColorRes);
		
		// ColorStateList uses the first state set that matches, in order, so pressed, focused and
		// selected all get the highlight. WILD_CARD matches every state, so it must stay last or
		// it would hide the entries after it.
		final ColorStateList colorStateList =
		        new ColorStateList(new int[][]
		        {
		                new int[]{android.R.attr.state_pressed},
		                new int[]{android.R.attr.state_focused},
		                new int[]{android.R.attr.state_selected},
		                StateSet.WILD_CARD
		        },
		                new int[]
		                {
		                        highlightColor,
		                        highlightColor,
		                        highlightColor,
		                        defaultColor
		                });
		
		final TextView textView = new TextView(context);
		textView.setId(id);
		textView.setGravity(gravity);
		textView.setSingleLine();
		textView.setTypeface(typeface);
		textView.setTextColor(colorStateList);
		// getDimensionPixelSize already returns pixels for the current density, so the size is set
		// in PX units. A scaled unit here would convert the value a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		                     resources.getDimensionPixelSize(R.dimen.channel_tab_match_font_size));
		textView.setAllCaps(true);
		// No extra spacing and a 0.8 multiplier pack lines to 80% of the font's normal line
		// height.
		textView.setLineSpacing(0, 0.8f);
		
		return textView;
	}
	
	// Common method when all we need to specify is just the Context, id & gravity
	private static TextView createTextView(final Context context, final int id, final int gravity)
	{
		// The same colour is passed for both states, so participant and score text never changes
		// colour on press, focus or select. Only the clock, built with the five-argument overload,
		// uses a separate highlight colour.
		return createTextView(context,
		                      id,
		                      gravity,
		                      R.color.channel_tab_text_color,
		                      R.color.channel_tab_text_color);
	}
	
	/**
	 * Generates a custom foreground view to display match information.
	 *
	 * @param context the context information
	 * @return the foreground view
	 */
	static View createForegroundView(final Context context)
	{
		// Set up 4 views, for the two teams and their scores respectively
		final TextView topParticipantTextView = createTextView(context,
		                                                       R.id.channel_tab_match_participant_top,
		                                                       Gravity.LEFT);
		final TextView bottomParticipantTextView = createTextView(context,
		                                                          R.id.channel_tab_match_participant_bottom,
		                                                          Gravity.LEFT);
		final TextView topScoreTextView = createTextView(context,
		                                                 R.id.channel_tab_match_score_top,
		                                                 Gravity.RIGHT);
		final TextView bottomScoreTextView = createTextView(context,
		                                                    R.id.channel_tab_match_score_bottom,
		                                                    Gravity.RIGHT);
		
		// And one more for the clock
		final TextView clockTextView = createTextView(context,
		                                              R.id.channel_tab_match_clock,
		                                              Gravity.LEFT,
		                                              R.color.channel_tab_match_clock_default,
		                                              R.color.channel_tab_match_clock_highlighted);
		
		// The dp values are turned into pixels for this density. For example, 10dp is 20px at a
		// density of 2.0.
		final int paddingLeft = PixelUtils.dpToPixels(context, 10);
		final int paddingTop = PixelUtils.dpToPixels(context, 4);
		final int paddingRight = PixelUtils.dpToPixels(context, 10);
		final int paddingBottom = PixelUtils.dpToPixels(context, 10);
		
		final int margin = PixelUtils.dpToPixels(context, 3);
		
		// Now start constructing everything
		final RelativeLayout relativeLayout = new RelativeLayout(context);
		// The tab is a fixed 158dp wide, and its height wraps the two rows plus the clock.
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(PixelUtils.dpToPixels(context, 158),
		                                                          ViewGroup.LayoutParams.WRAP_CONTENT));
		relativeLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		// Top participant
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		                                                                           LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF refers to the top score by its id even though that view is added afterwards.
		// RelativeLayout resolves rules at layout time, so only the id must already be set. The
		// rule makes a long name end before the score instead of running under it.
		layoutParams.addRule(RelativeLayout.LEFT_OF, topScoreTextView.getId());
		relativeLayout.addView(topParticipantTextView, layoutParams);
		
		// Top score
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The score's left margin and the name's right margin together keep a gap of two margins,
		// 6dp, between them.
		layoutParams.setMargins(margin, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(topScoreTextView, layoutParams);
		
		// Bottom participant
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, margin, 0);
		// Placing the name BELOW the top participant starts the second row directly under the
		// first.
		layoutParams.addRule(RelativeLayout.BELOW, topParticipantTextView.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, bottomScoreTextView.getId());
		relativeLayout.addView(bottomParticipantTextView, layoutParams);
		
		// Bottom score
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, 0, 0);
		// ALIGN_TOP with the bottom participant keeps the bottom score on the same line as its
		// name instead of at the top of the layout.
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, bottomParticipantTextView.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(bottomScoreTextView, layoutParams);
		
		// Clock
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only a vertical rule is set, so the clock stays at the left padding edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(clockTextView, layoutParams);
		
		return relativeLayout;
	}
	
	/**
	 * Generates a {@link MatchChannelTab} for a {@link Match}.
	 *
	 * @param context           the context information
	 * @param id                an integer to uniquely identify the channel tab view
	 * @param resourceRepresentation the resource representation of the tab's content
	 * @param match             the match to display
	 * @param applicationRootChild if {@code false}, this is a nested child
	 * @return the new {@link MatchChannelTab}
	 */
	static MatchChannelTab createTab(final Context context,
	                                 final int id,
	                                 final ResourceRepresentation resourceRepresentation,
	                                 final Match match,
	                                 final boolean applicationRootChild)
	{
		// The foreground is built first because the constructor looks up its child views.
		final View foregroundView = createForegroundView(context);
		
		// The match and its resource must be non-null here, because the preferred representation
		// is read from them right away.
		final MatchChannelTab channelTab = new MatchChannelTab(id,
		                                                       foregroundView,
		                                                       resourceRepresentation,
		                                                       match.getResource()
		                                                            .getPreferredRepresentation(),
		                                                       applicationRootChild);
		
		// Fill the views with data
		channelTab.update(match);
		
		return channelTab;
	}
	
	private MatchChannelTab(final int id,
	                        final View foregroundView,
	                        final ResourceRepresentation contentResourceRepresentation,
	                        final ResourceRepresentation matchResourceRepresentation,
	                        final boolean applicationRootChild)
	{
		// The background is made only from the foreground view's context.
		super(id,
		      createBackground(foregroundView.getContext()),
		      foregroundView,
		      contentResourceRepresentation,
		      applicationRootChild);
		
		// Each cast depends on createForegroundView having given a TextView this id. If a view is
		// missing, the field is null and update fails when it writes text.
		topParticipantTextView = (TextView) foregroundView.findViewById(R.id.channel_tab_match_participant_top);
		bottomParticipantTextView = (TextView) foregroundView.findViewById(R.id.channel_tab_match_participant_bottom);
		topScoreTextView = (TextView) foregroundView.findViewById(R.id.channel_tab_match_score_top);
		bottomScoreTextView = (TextView) foregroundView.findViewById(R.id.channel_tab_match_score_bottom);
		clockTextView = (TextView) foregroundView.findViewById(R.id.channel_tab_match_clock);
		
		this.matchResourceRepresentation = matchResourceRepresentation;
	}
	
	/**
	 * Gets the {@link ResourceRepresentation} for the {@link Match}.
	 *
	 * @return the {@link ResourceRepresentation} for the {@link Match}
	 */
	public ResourceRepresentation getMatchResourceRepresentation()
	{
		return this.matchResourceRepresentation;
	}
	
	/**
	 * Only the first two scores are shown. For example, with three scores, indexes 0 and 1 fill
	 * the top and bottom rows and index 2 is ignored. With fewer than two scores, nothing is
	 * written, so the views keep their earlier text, which is empty on the first call.
	 */
	void update(final Match match)
	{
		if (match.getScoreCount() >= 2)
		{
			final Score topScore = match.getScore(0);
			final Score bottomScore = match.getScore(1);
			
			topParticipantTextView.setText(getParticipantName(topScore));
			bottomParticipantTextView.setText(getParticipantName(bottomScore));
			
			topScoreTextView.setText(topScore.getSummary());
			bottomScoreTextView.setText(bottomScore.getSummary());
			
			// The clock summary is read only when two scores exist, and the match must have a
			// non-null clock at that point.
			clockTextView.setText(match.getClock().getSummary());
		}
	}
}
