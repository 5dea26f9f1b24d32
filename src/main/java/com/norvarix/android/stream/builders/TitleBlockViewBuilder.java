/*
 * Builds and fills the stream view for a title block. getViewTag answers the single tag "TITLE"
 * whatever the block, createView turns that tag into one styled TextView, and setupView writes a
 * TitleBlock's title into it. Callers get the tag, create a view for it, then pass the view and
 * block to setupView. The view holds nothing per block beyond its text and line limit, so
 * recycleView has no work to do.
 */
package com.norvarix.android.stream.builders;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.TitleBlock;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

public class TitleBlockViewBuilder implements BlockViewBuilder {
    private static final String TAG = "TITLE";

    private final Context context;


    public TitleBlockViewBuilder(Context context) {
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
        return true;
    }


    @Override
    public View createView(String viewIdentifier) {
        // This check ties createView to getViewTag; an identifier from another builder raises
        // IllegalStateException instead of producing a mismatched view.
        if (viewIdentifier.equals(TAG)) {
            final Resources resources = context.getResources();

            // Padding is given in dp and converted for the screen; for example 12 dp at density
            // 1.5 becomes 18 px.
            final int paddingHorizontal = PixelUtils.dpToPixels(context, 12);
            final int paddingTop = PixelUtils.dpToPixels(context, 14);
            final int paddingBottom = PixelUtils.dpToPixels(context, 6);

            final TextView textView = new TextView(context);
            textView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
            textView.setTag(viewIdentifier);
            textView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_title_font));
            // The dimension is already resolved to pixels, so COMPLEX_UNIT_PX stops TextView from
            // scaling it a second time.
            textView.setTextSize(COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_title_font_size));
            // Zero extra spacing plus a multiplier from a fraction resource means the resource
            // alone sets the line-height ratio.
            textView.setLineSpacing(0, FontUtils.getLineSpacing(resources, R.fraction.stream_block_title_font_spacing));
            textView.setTextColor(resources.getColor(R.color.stream_block_title_text));
            // The end ellipsis only shows when setupView caps the line count.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;

        } else {
            throw new IllegalStateException(TitleBlockViewBuilder.class.getSimpleName() + " cannot create views with tag \"" + viewIdentifier + "\"");
        }
    }


    @Override
    public void recycleView(View recyclableView) {
        // Intentionally left blank
    }


    @Override
    public void setupView(Block block, View view, boolean full) {
        // The cast assumes a TitleBlock; any other Block type throws ClassCastException.
        final TitleBlock titleBlock = (TitleBlock) block;

        final TextView textView = (TextView) view;
        // Compact mode shows at most two lines; full mode removes the cap. The limit is set on
        // every call because a reused view may still hold the other mode's limit.
        textView.setMaxLines(full ? Integer.MAX_VALUE : 2);
        textView.setText(titleBlock.getTitle());
    }

}
