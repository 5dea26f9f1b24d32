/*
 * Builds and fills the stream view for a topic block. The view is a vertical, right-aligned
 * LinearLayout with a small subtitle line above a title line. createView accepts only the "topic"
 * tag from getViewTag and gives each child TextView a resource id. setupView later finds the
 * children by those ids and writes the TopicBlock's subtitle and title. Because setupView resets
 * visibility and margins on every call, a reused view shows correctly whichever block it displayed
 * before.
 */
package com.norvarix.android.stream.builders;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.TopicBlock;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

public class TopicBlockViewBuilder implements BlockViewBuilder {
    private static final String TAG = "topic";

    private final Context context;


    public TopicBlockViewBuilder(Context context) {
        this.context = context;
    }


    @Override
    public String getViewTag(Block block, boolean tryDisplayDate) {
        return TAG;
    }


    @Override
    public boolean willDisplayDate(String viewIdentifier) {
        return false;
    }


    @Override
    public boolean isViewIndentable(String viewIdentifier) {
        return false;
    }


    @Override
    public View createView(String viewIdentifier) {
        if (viewIdentifier.equals(TAG)) {
            final Resources resources = context.getResources();

            final int paddingHorizontal = PixelUtils.dpToPixels(context, 20);
            final int paddingTop = PixelUtils.dpToPixels(context, 9);
            final int paddingBottom = PixelUtils.dpToPixels(context, 9);

            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Right gravity plus vertical centring keeps both lines against the right edge, inside
            // the 20 dp side padding.
            linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            linearLayout.setTag(viewIdentifier);
            linearLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

            final TextView topicSubtitleTextView = new TextView(context);
            topicSubtitleTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // setupView finds this child again through this id, so the id here and the lookup
            // there must match.
            topicSubtitleTextView.setId(R.id.stream_block_topic_subtitle_view);
            topicSubtitleTextView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_topic_subtitle_font));
            topicSubtitleTextView.setTextSize(COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_topic_subtitle_font_size));
            topicSubtitleTextView.setTextColor(resources.getColor(R.color.stream_block_topic_subtitle_text));
            // A single line with middle ellipsizing keeps both the start and the end of a long
            // subtitle visible.
            topicSubtitleTextView.setSingleLine();
            topicSubtitleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            final TextView topicTitleTextView = new TextView(context);
            topicTitleTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
            // This is the second id setupView looks up; the title gets the same single-line,
            // middle-ellipsized treatment as the subtitle.
            topicTitleTextView.setId(R.id.stream_block_topic_title_view);
            topicTitleTextView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_topic_title_font));
            topicTitleTextView.setTextSize(COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_topic_title_font_size));
            topicTitleTextView.setTextColor(resources.getColor(R.color.stream_block_topic_title_text));
            topicTitleTextView.setSingleLine();
            topicTitleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // The order of addView sets the stacking, so the subtitle sits above the title.
            linearLayout.addView(topicSubtitleTextView);
            linearLayout.addView(topicTitleTextView);
            return linearLayout;

        } else {
            throw new IllegalStateException(TopicBlockViewBuilder.class.getSimpleName() + " cannot create views with tag \"" + viewIdentifier + "\"");
        }
    }


    @Override
    public void recycleView(View recyclableView) {
        // Intentionally left blank
    }


    @Override
    public void setupView(Block block, View view, boolean full) {
        // The cast assumes a TopicBlock; any other Block type throws ClassCastException.
        final TopicBlock topicBlock = (TopicBlock) block;

        final TextView subtitleTextView = (TextView) view.findViewById(R.id.stream_block_topic_subtitle_view);
        final TextView titleTextView = (TextView) view.findViewById(R.id.stream_block_topic_title_view);

        // Only null hides the subtitle. An empty string still counts as present and keeps the row
        // visible, along with the negative title margin.
        if (topicBlock.getSubtitle() != null) {
            subtitleTextView.setText(topicBlock.getSubtitle());
            subtitleTextView.setVisibility(View.VISIBLE);

            // A negative 4 dp top margin pulls the title up against the subtitle; at density 2
            // that is -8 px. dpToPixels never lets a negative dp value round to 0 px.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.setMargins(0, -PixelUtils.dpToPixels(context, 4), 0, 0);

        } else {
            // GONE, not INVISIBLE, so the hidden subtitle takes no space and the title can centre
            // on its own.
            subtitleTextView.setVisibility(View.GONE);

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            // The margin is cleared because a reused view may still carry the negative margin from
            // a block that had a subtitle.
            layoutParams.setMargins(0, 0, 0, 0);
        }

        titleTextView.setText(topicBlock.getTitle());
    }

}
