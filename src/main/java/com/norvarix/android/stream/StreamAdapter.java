/*
 * Builds the list rows for a stream of stories, feature stories and a trailing gap, and tracks
 * in-flight loads of that gap. Each story row is a RelativeLayout that is cleared and rebuilt on
 * every getView, using views from block builders picked by each block's type identifier. Subviews
 * with a String tag are moved into a shared per-tag pool when the list reports their row as
 * scrapped, and later builds pop them from that pool. The tail row starts a gap expansion, or
 * rejoins one already under way, so repeated binds share one Future while the newest GapView shows
 * the spinner or the error.
 */
package com.norvarix.android.stream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.CollectionAdapter;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.FeatureStory;
import com.norvarix.android.domain.story.Story;
import com.norvarix.android.stream.builders.BlockViewBuilder;
import com.norvarix.android.stream.builders.FeatureTopicBlockViewBuilder;
import com.norvarix.android.stream.builders.ImageBlockViewBuilder;
import com.norvarix.android.stream.builders.SummaryBlockViewBuilder;
import com.norvarix.android.stream.builders.TitleBlockViewBuilder;
import com.norvarix.android.stream.builders.TopicBlockViewBuilder;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;
import com.norvarix.android.utility.ViewUtils;
import com.norvarix.android.view.FollowButton;
import com.norvarix.android.view.text.style.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Future;

public class StreamAdapter extends CollectionAdapter implements AbsListView.RecyclerListener {

    /**
     * View type values run consecutively from 0 and getViewTypeCount returns VIEW_TYPE_COUNT (3),
     * since the list needs each getItemViewType result to lie in [0, count). A new type must be
     * added before VIEW_TYPE_COUNT so the count still follows it.
     */
    private static final int VIEW_TYPE_STORY = 0;
    private static final int VIEW_TYPE_FEATURE_STORY = VIEW_TYPE_STORY + 1;
    private static final int VIEW_TYPE_TAIL = VIEW_TYPE_FEATURE_STORY + 1;
    private static final int VIEW_TYPE_COUNT = VIEW_TYPE_TAIL + 1;

    /**
     * These tags mark the adapter's own reusable subviews. cacheView pools only views whose tag is
     * a String, keyed by that string, so block builders' tags from getViewTag share the same pool.
     */
    private static final String VIEW_TAG_DATE = "date";
    private static final String VIEW_TAG_SOURCE = "source";
    private static final String VIEW_TAG_FOLLOW = "follow";

    /**
     * Keys are block type identifiers. Blocks whose identifier has no entry are skipped with a
     * warning by both add methods and ignored by isDateInlined.
     */
    private static HashMap<String, BlockViewBuilder> createBlockViewBuilders(Context context) {
        final HashMap<String, BlockViewBuilder> result = new HashMap<>();
        result.put("application/vnd.playup.story.block.title", new TitleBlockViewBuilder(context));
        result.put("application/vnd.playup.story.block.image", new ImageBlockViewBuilder(context));
        result.put("application/vnd.playup.story.block.summary", new SummaryBlockViewBuilder(context));
        result.put("application/vnd.playup.story.block.topic", new TopicBlockViewBuilder(context));
        result.put("application/vnd.playup.story.block.topic.feature", new FeatureTopicBlockViewBuilder(context));
        return result;
    }

    private final HashMap<String, BlockViewBuilder> blockViewBuilders;
    /**
     * Pools of detached subviews, keyed by view tag and shared by all rows, so a view freed by one
     * story can be reused by any later one.
     */
    private final HashMap<String, Stack<View>> viewCache;
    /**
     * A single Calendar reused by updateDateText to avoid allocating one per bind, so calls to it
     * must not overlap.
     */
    private final Calendar calendar;
    /**
     * In-flight gap loads, matched by getActiveGapExpansion on resource representation rather than
     * by object identity.
     */
    private final ArrayList<ActiveGapExpansion> activeGapExpansions = new ArrayList<>();

    public StreamAdapter(Context context, Collection collection) {
        super(context, collection);

        blockViewBuilders = createBlockViewBuilders(context);
        viewCache = new HashMap<>();
        calendar = Calendar.getInstance();
    }

    /**
     * Returns true only when the view was pooled. The caller then removes it from its row, because
     * an Android view that still has a parent cannot be added to another one. Views without a
     * String tag stay in place and are dropped with the row.
     */
    private boolean cacheView(View view) {
        boolean result = false;
        if (view.getTag() instanceof String) {
            final String type = (String) view.getTag();
            Stack<View> childViewStack = viewCache.get(type);

            if (childViewStack == null) {
                childViewStack = new Stack<>();
                viewCache.put(type, childViewStack);
            }

            childViewStack.push(view);
            result = true;
        }

        return result;
    }

    /**
     * Pops the most recently pooled view of that tag, or returns null when the tag has no pool or
     * the pool is empty, and the caller then builds a fresh view.
     */
    private View getCachedView(String type) {
        final Stack<View> childViewStack = viewCache.get(type);
        return (childViewStack != null && !childViewStack.empty())
                ? childViewStack.pop()
                : null;
    }

    private RelativeLayout createStoryRelativeLayout() {
        RelativeLayout result = new RelativeLayout(getContext());

        // AbsListView.LayoutParams are used because this layout is a direct child of the list.
        result.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        ));

        result.setBackgroundColor(getContext().getResources().getColor(R.color.stream_story_background));

        return result;
    }

    /**
     * Builds the left-hand column for the story's age. The String tag lets it be pooled and reused
     * across rows.
     */
    private TextView createDateView() {
        Context context = getContext();
        Resources resources = context.getResources();
        int horizontalPadding = PixelUtils.dpToPixels(context, 16);
        int verticalPadding = PixelUtils.dpToPixels(context, 18);

        TextView view = new TextView(context);
        view.setTag(VIEW_TAG_DATE);
        view.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
        );
        view.setGravity(Gravity.LEFT);

        Typeface typeface = FontUtils.getTypeface(context, R.string.stream_time_unit_name_font);
        view.setTypeface(typeface);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.stream_time_unit_name_font_size));
        view.setLineSpacing(0, FontUtils.getLineSpacing(context, R.fraction.stream_time_unit_name_font_spacing));
        view.setTextColor(resources.getColor(R.color.stream_time_text));

        return view;
    }

    /**
     * Builds the single-line source name shown under a story's blocks. Like the date view, it is
     * tagged for pooling.
     */
    private TextView createSourceView() {
        Context context = getContext();
        Resources resources = context.getResources();
        int horizontalPadding = PixelUtils.dpToPixels(context, 12);
        int topPadding = PixelUtils.dpToPixels(context, 2);
        int bottomPadding = PixelUtils.dpToPixels(context, 16);

        TextView view = new TextView(context);
        view.setTag(VIEW_TAG_SOURCE);
        view.setPadding(
                horizontalPadding,
                topPadding,
                horizontalPadding,
                bottomPadding
        );

        Typeface typeface = FontUtils.getTypeface(context, R.string.stream_source_font);
        view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_source_font_size));
        view.setTextColor(resources.getColor(R.color.stream_source_text));
        view.setSingleLine();

        return view;
    }

    /**
     * Picks the largest unit that fits and writes a two-line label, amount above unit. For
     * example, 125 minutes gives 125 / 60 = 2 hours and the amount "2" with the plural hour
     * string. Any difference under a full minute gives the "now" string with an empty unit line.
     */
    private void updateDateText(TextView dateView, Story story) {
        final Date now = new Date();
        final Date timestamp = story.getTimestamp();
        final Resources resources = getContext().getResources();
        final String amountString;
        final String nameString;
        final long differenceTime = (now.getTime() - timestamp.getTime());
        // Integer division by 60000 ms truncates, so 119 seconds counts as 1 minute.
        final long differenceMinutes = differenceTime / 60000;

        if (differenceMinutes == 0) {
            amountString = resources.getString(R.string.now);
            nameString = "";
        } else if (differenceMinutes == 1) {
            amountString = "1";
            nameString = resources.getString(R.string.minute_SHORT);
        } else if (differenceMinutes < 60) {
            amountString = Long.toString(differenceMinutes);
            nameString = resources.getString(R.string.minutes_SHORT);
        } else {
            final long differenceHours = differenceMinutes / 60;
            if (differenceHours == 1) {
                amountString = "1";
                nameString = resources.getString(R.string.hour_SHORT);
            } else if (differenceHours < 24) {
                amountString = Long.toString(differenceHours);
                nameString = resources.getString(R.string.hours_SHORT);
            } else {
                final long differenceDays = differenceHours / 24;
                if (differenceDays == 1) {
                    amountString = "1";
                    nameString = resources.getString(R.string.day_SHORT);
                } else if (differenceDays < 31) {
                    amountString = Long.toString(differenceDays);
                    nameString = resources.getString(R.string.days_SHORT);
                } else {
                    // Months and years are counted by calendar fields rather than elapsed time
                    calendar.setTime(timestamp);
                    final int timestampMonth = calendar.get(Calendar.MONTH);
                    final int timestampYear = calendar.get(Calendar.YEAR);

                    calendar.setTime(now);
                    final int nowMonth = calendar.get(Calendar.MONTH);
                    final int nowYear = calendar.get(Calendar.YEAR);

                    // Months span year boundaries by adding 12 per year of difference. For a
                    // timestamp in November and now in February of the next year: years = 1,
                    // months = (1 - 10) + 12 = 3, giving "3" months. Calendar.MONTH is zero-based,
                    // but that cancels out in the subtraction.
                    final int differenceYears = (nowYear - timestampYear);
                    final int differenceMonths = (nowMonth - timestampMonth) + (differenceYears * 12);

                    // The <= test also covers 0, the case of 31 or more days within one calendar
                    // month count.
                    if (differenceMonths <= 1) {
                        amountString = "1";
                        nameString = resources.getString(R.string.month_SHORT);
                    } else if (differenceMonths < 12) {
                        amountString = Long.toString(differenceMonths);
                        nameString = resources.getString(R.string.months_SHORT);
                    } else if (differenceYears <= 1) {
                        amountString = "1";
                        nameString = resources.getString(R.string.year_SHORT);
                    } else {
                        amountString = Long.toString(differenceYears);
                        nameString = resources.getString(R.string.years_SHORT);
                    }
                }
            }
        }

        // The amount line is drawn larger and in its own typeface above the unit name
        final String text = new StringBuilder().append(amountString).append("\n").append(nameString).toString();
        final SpannableString spannable = new SpannableString(text);
        // Both spans cover [0, amountString.length()), so only the amount line gets the larger
        // size and typeface. The unit line after the newline keeps the view's own styling.
        spannable.setSpan(
                new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.stream_time_units_font_size)),
                0,
                amountString.length(),
                0
        );
        spannable.setSpan(
                new CustomTypefaceSpan(FontUtils.getTypeface(getContext(), R.string.stream_time_units_font)),
                0,
                amountString.length(),
                0
        );
        dateView.setText(spannable);
    }

    private GapView createTailView() {
        final GapView view = new GapView(getContext());
        // The tail fills the row in both directions, since it only shows the gap's spinner or
        // error state.
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        return view;
    }

    /**
     * Stacks the story's block views top to bottom, each BELOW the one before. When
     * shouldDisplayDate is false, no block shows the date, so a date column is placed on the left.
     * Indentable blocks sit RIGHT_OF that column, while other blocks span the full width. The
     * column is then anchored to start beside the first indentable block. An optional source line
     * goes under the last block.
     */
    private void addStorySubviews(RelativeLayout parent, Story story, boolean shouldDisplayDate) {
        TextView dateView = null;
        int minimumDateViewBottomId = -1;
        int dateViewTopId = -1;

        // A date column is built only when isDateInlined found no block that shows the date
        // itself.
        if (!shouldDisplayDate) {
            final View cachedView = getCachedView(VIEW_TAG_DATE);
            if (cachedView != null) {
                dateView = (TextView) cachedView;
            } else {
                dateView = createDateView();
                // A new date view needs an id because the RIGHT_OF rules of blocks and of the
                // source line refer to it. A pooled one keeps the id it got when first built.
                dateView.setId(ViewUtils.generateViewId());
            }
        }

        View previousView = null;

        for (final Block block : story.getBlocks()) {
            final BlockViewBuilder builder = blockViewBuilders.get(block.getTypeIdentifier());

            if (builder != null) {
                final String blockViewTag = builder.getViewTag(block, shouldDisplayDate);
                final boolean viewIndentable = builder.isViewIndentable(blockViewTag);
                // The tag above is requested with the flag's current value, and the flag is
                // cleared once a block's view shows the date. So at most the first such block is
                // asked to show it.
                shouldDisplayDate = (shouldDisplayDate && !builder.willDisplayDate(blockViewTag));
                View blockView = getCachedView(blockViewTag);
                
                if (blockView == null) {
                    blockView = builder.createView(blockViewTag);
                } else {
                    // A pooled view is reset by its builder before setupView fills it with this
                    // block's data.
                    builder.recycleView(blockView);
                }

                builder.setupView(block, blockView, false);
                // A fresh id is given on every bind because pooled views move between rows, and
                // the BELOW rule of the next block and of the source line must point at this view.
                blockView.setId(ViewUtils.generateViewId());

                // A width of 0 combined with left and right anchors makes the view stretch between
                // them: the parent's edges, or the date column and the right edge.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        0,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                if (previousView != null) {
                    params.addRule(RelativeLayout.BELOW, previousView.getId());
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                if (dateView != null) {
                    if (viewIndentable) {
                        params.addRule(RelativeLayout.RIGHT_OF, dateView.getId());

                        // The date view starts beside the first indentable block
                        if (minimumDateViewBottomId == -1) {
                            // Records the view above the first indentable block, or 0 when that
                            // block is the first. The check further down treats a value above 0 as
                            // a view id to sit BELOW, and 0 as a start at the parent's top.
                            minimumDateViewBottomId = (previousView != null)
                                    ? previousView.getId()
                                    : 0;
                        }
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        if (minimumDateViewBottomId != -1 && dateViewTopId == -1) {
                            dateViewTopId = blockView.getId();
                        }
                    }
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                parent.addView(blockView, params);

                previousView = blockView;
            } else {
                Log.w(StreamAdapter.class.getCanonicalName(), "Skipped over displaying story block with undisplayable type \"" + block.getTypeIdentifier() + "\"");
            }
        }

        // The date view is added after the blocks even though their rules name it. RelativeLayout
        // resolves rules by id among all children at layout time, so the order of addView calls
        // does not matter.
        if (dateView != null) {
            // The text is refreshed on every bind because the elapsed time changes between binds
            // of the same story.
            updateDateText(dateView, story);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (minimumDateViewBottomId > 0) {
                params.addRule(RelativeLayout.BELOW, minimumDateViewBottomId);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            parent.addView(dateView, params);
        }

        if (story.getSource() != null) {
            final View cachedView = getCachedView(VIEW_TAG_SOURCE);
            final TextView sourceView = (cachedView != null) ? (TextView) cachedView : createSourceView();
            // A fresh id is given because a pooled source view may carry an id from another row.
            sourceView.setId(ViewUtils.generateViewId());
            sourceView.setText(story.getSource().getName());

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    0,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            // The source line lines up with the indented blocks when a date column exists, and
            // otherwise spans from the left edge.
            if (dateView != null) {
                params.addRule(RelativeLayout.RIGHT_OF, dateView.getId());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            if (previousView != null) {
                params.addRule(RelativeLayout.BELOW, previousView.getId());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            parent.addView(sourceView, params);
        }
    }

    /**
     * Wraps the follow button in a padded FrameLayout. The frame carries the pooling tag, so the
     * whole frame is pooled, and the button is found again through its fixed id.
     */
    private FrameLayout createFollowButton() {
        final FollowButton button = new FollowButton(getContext());
        button.setId(R.id.stream_follow_button);

        final int horizontalPadding = PixelUtils.dpToPixels(getContext(), 13);
        final int verticalPadding = PixelUtils.dpToPixels(getContext(), 13);
        final FrameLayout frameLayout = new FrameLayout(getContext());

        frameLayout.setTag(VIEW_TAG_FOLLOW);
        frameLayout.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
        );

        frameLayout.addView(button);

        return frameLayout;
    }

    /**
     * Feature stories have no date column and no source line. Every block spans the full width and
     * is set up with true instead of false, and tags are requested with false. A follow button is
     * placed at the right, under the last block, when the story has criteria.
     */
    private void addFeatureStorySubviews(RelativeLayout parent, FeatureStory story) {
        View previousView = null;

        for (final Block block : story.getBlocks()) {
            final BlockViewBuilder builder = blockViewBuilders.get(block.getTypeIdentifier());

            if (builder != null) {
                final String blockViewTag = builder.getViewTag(block, false);
                View blockView = getCachedView(blockViewTag);

                if (blockView == null) {
                    blockView = builder.createView(blockViewTag);
                } else {
                    builder.recycleView(blockView);
                }

                builder.setupView(block, blockView, true);
                blockView.setId(ViewUtils.generateViewId());

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        0,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                if (previousView != null) {
                    params.addRule(RelativeLayout.BELOW, previousView.getId());
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                parent.addView(blockView, params);

                previousView = blockView;
            } else {
                Log.w(StreamAdapter.class.getCanonicalName(), "Skipped over displaying feature story block with undisplayable type \"" + block.getTypeIdentifier() + "\"");
            }
        }

        final Reference criteria = story.getCriteria();

        if (criteria != null) {
            final View cachedView = getCachedView(VIEW_TAG_FOLLOW);
            final FrameLayout followButtonOuterFrameLayout = (cachedView != null) ? (FrameLayout) cachedView : createFollowButton();
            // Found through the fixed id set in createFollowButton, so a new frame and a pooled
            // frame are handled the same way.
            final FollowButton followButton = (FollowButton) followButtonOuterFrameLayout.findViewById(R.id.stream_follow_button);
            followButton.setReference(criteria);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            if (previousView != null) {
                params.addRule(RelativeLayout.BELOW, previousView.getId());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            parent.addView(followButtonOuterFrameLayout, params);
        }
    }

    /**
     * Returns true as soon as any displayable block's view, asked with the date requested, would
     * show it. Blocks without a builder are ignored, and a story with no such blocks returns
     * false.
     */
    private boolean isDateInlined(Story story) {
        boolean result = false;

        for (final Block block : story.getBlocks()) {
            final BlockViewBuilder builder = blockViewBuilders.get(block.getTypeIdentifier());

            if (builder != null) {
                final String blockViewTag = builder.getViewTag(block, true);
                result = builder.willDisplayDate(blockViewTag);

                if (result) {
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected boolean isVisibleItem(Locatable locatable) {
        boolean result = false;

        if (locatable instanceof Story) {
            final Story story = (Story) locatable;
            final Resource link = story.getLink();
            result = (link == null || ResourceFragment.isDisplayableResource(link));
        } else if (locatable instanceof FeatureStory) {
            final FeatureStory featureStory = (FeatureStory) locatable;
            final Resource link = featureStory.getLink();
            result = (link == null || ResourceFragment.isDisplayableResource(link));
        } else if (locatable instanceof Collection.Tail) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onGapExpansionFailed(Collection.Gap gap, Exception exception) {
        final ActiveGapExpansion activeGapExpansion = getActiveGapExpansion(gap);

        if (activeGapExpansion != null) {
            activeGapExpansions.remove(activeGapExpansion);

            final GapView gapView = activeGapExpansion.getGapView();

            if (gapView != null) {
                gapView.showError();
            }
        }

        super.onGapExpansionFailed(gap, exception);
    }

    @Override
    protected void onGapExpanded(Collection.Gap gap, int position, List<Locatable> items) {
        // The entry is removed before the base class handles the new items, so a later expansion
        // of a matching gap is not treated as still running.
        final ActiveGapExpansion activeGapExpansion = getActiveGapExpansion(gap);

        if (activeGapExpansion != null) {
            activeGapExpansions.remove(activeGapExpansion);
        }

        super.onGapExpanded(gap, position, items);
    }

    /**
     * Matches on equality of the resources' preferred representations, so a different Gap object
     * for the same resource still finds the load already under way. Returns null when nothing
     * matches, and stops at the first match.
     */
    ActiveGapExpansion getActiveGapExpansion(Collection.Gap gap) {
        final ResourceRepresentation gapRepresentation = gap.getResource().getPreferredRepresentation();
        ActiveGapExpansion result = null;

        for (final ActiveGapExpansion activeGapExpansion : activeGapExpansions) {
            final Collection.Gap activeGap = activeGapExpansion.gap;
            final ResourceRepresentation activeRepresentation = activeGap.getResource().getPreferredRepresentation();

            if (gapRepresentation.equals(activeRepresentation)) {
                result = activeGapExpansion;
                break;
            }
        }

        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Locatable locatable = getItem(position);
        View result;

        if (locatable instanceof Story) {
            final Story story = (Story) locatable;
            // Computed before any views are taken from the pool, so addStorySubviews knows whether
            // to build a date column.
            final boolean shouldDisplayDate = isDateInlined(story);

            final RelativeLayout rootView;
            if (view != null) {
                rootView = (RelativeLayout) view;
            } else {
                rootView = createStoryRelativeLayout();
            }

            rootView.removeAllViews();
            addStorySubviews(rootView, story, shouldDisplayDate);
            result = rootView;
        } else if (locatable instanceof FeatureStory) {
            final FeatureStory featureStory = (FeatureStory) locatable;
            final RelativeLayout rootView;

            if (view != null) {
                rootView = (RelativeLayout) view;
            } else {
                rootView = createStoryRelativeLayout();
            }

            rootView.removeAllViews();
            addFeatureStorySubviews(rootView, featureStory);
            result = rootView;
        } else if (locatable instanceof Collection.Tail) {
            final Collection.Tail tail = (Collection.Tail) locatable;
            final GapView gapView;

            if (view != null) {
                gapView = (GapView) view;
            } else {
                gapView = createTailView();
            }

            // The tail goes into the plain tag because expandGap reads it back from there as a
            // Collection.Gap.
            gapView.setTag(tail);
            // Each bind starts the expansion or rejoins it and moves the spinner onto this view.
            // The returned Future is not needed here.
            expandGap(gapView);
            result = gapView;
        } else {
            throw new IllegalStateException("StreamAdapter contained locatable for which no view can be built");
        }

        // The keyed tag records the bound item for onMovedToScrapHeap, separately from the plain
        // tag used by tail views and pooled subviews.
        result.setTag(R.id.stream_locatable_tag, locatable);
        return result;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        final Object tag = view.getTag(R.id.stream_locatable_tag);

        if (tag instanceof Story || tag instanceof FeatureStory) {
            // Keep tagged subviews so later stories can reuse them
            final RelativeLayout rootView = (RelativeLayout) view;
            final int numSubviews = rootView.getChildCount();

            // Children are walked from the end because removing one shifts the indices of those
            // after it.
            for (int i = numSubviews - 1; i >= 0; i--) {
                final View subview = rootView.getChildAt(i);

                if (cacheView(subview)) {
                    rootView.removeView(subview);
                }
            }
        } else if (tag instanceof Collection.Gap) {
            final Collection.Gap gap = (Collection.Gap) view.getTag();
            final ActiveGapExpansion activeGapExpansion = getActiveGapExpansion(gap);

            if (activeGapExpansion != null) {
                activeGapExpansion.setGapView(null);
            }
        }

        // Cleared so a view waiting in the scrap heap no longer refers to its old item.
        view.setTag(R.id.stream_locatable_tag, null);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final Locatable locatable = getItem(position);
        int result;

        if (locatable instanceof Story) {
            result = VIEW_TYPE_STORY;
        } else if (locatable instanceof FeatureStory) {
            result = VIEW_TYPE_FEATURE_STORY;
        } else if (locatable instanceof Collection.Tail) {
            result = VIEW_TYPE_TAIL;
        } else {
            throw new IllegalStateException("Stream contained a visible item that is of unhandled type: " + locatable.getClass().getCanonicalName());
        }

        return result;
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Forgets every in-flight expansion, so the next bind of a tail starts a fresh one instead
        // of rejoining an old Future.
        activeGapExpansions.clear();
        super.notifyDataSetInvalidated();
    }

    /**
     * Shows the spinner at once, then starts the expansion through the base class only if none is
     * tracked for a matching gap. Otherwise it attaches this view to the tracked one and returns
     * its existing Future. The view's plain tag must hold the Gap.
     */
    public Future<Locatable> expandGap(GapView view) {
        final Collection.Gap gap = (Collection.Gap) view.getTag();
        final ActiveGapExpansion activeGapExpansion = getActiveGapExpansion(gap);
        Future<Locatable> locatableFuture;

        view.showSpinner();

        if (activeGapExpansion == null) {
            locatableFuture = super.expandGap(gap);
            activeGapExpansions.add(new ActiveGapExpansion(view, gap, locatableFuture));
        } else {
            activeGapExpansion.setGapView(view);
            locatableFuture = activeGapExpansion.locatableFuture;
        }

        return locatableFuture;
    }

    /**
     * Pairs a gap with its pending Future and the GapView now showing it. The view is the only
     * mutable field because the list recycles views, and it is null while no view shows the gap.
     */
    private static class ActiveGapExpansion {
        public final Future<Locatable> locatableFuture;
        public final Collection.Gap gap;
        private GapView gapView;

        public ActiveGapExpansion(GapView gapView, Collection.Gap gap, Future<Locatable> locatableFuture) {
            this.gapView = gapView;
            this.gap = gap;
            this.locatableFuture = locatableFuture;
        }

        public void setGapView(GapView gapView) {
            this.gapView = gapView;
        }

        public GapView getGapView() {
            return gapView;
        }
    }

}
