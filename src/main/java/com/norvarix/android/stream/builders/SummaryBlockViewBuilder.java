/*
 * Builds and fills a row for a SummaryBlock: one TextView with the summary font, size and colour,
 * padded 12 dp horizontally and 2 dp vertically. Its text is cut at 8 lines with an end ellipsis
 * unless longDisplay is set.
 */
package com.norvarix.android.stream.builders;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.SummaryBlock;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

public class SummaryBlockViewBuilder implements BlockViewBuilder {

    private final static String TAG = "SUMMARY";
    private final Context context;

    public SummaryBlockViewBuilder(final Context context){
        this.context = context;
    }

    @Override
    public String getViewTag(final Block block, final boolean tryDisplayDate) {
        return TAG;
    }

    @Override
    public boolean willDisplayDate(final String viewIdentifier) {
        return false;
    }

    @Override
    public boolean isViewIndentable(final String viewIdentifier){
        // Unlike the image and feature-topic builders, summary rows report themselves as
        // indentable.
        return true;
    }

    @Override
    public View createView(final String viewTag) {
        // Only TAG, the value getViewTag always returns, is accepted.
        if(!viewTag.equals(TAG)){
            throw new IllegalStateException(SummaryBlockViewBuilder.class.getSimpleName() + " cannot create views with tag " +  "\"" + viewTag + "\"");
        }

        final Resources resources = context.getResources();

        final int paddingHorizontal = PixelUtils.dpToPixels(context, 12);
        final int paddingVertical = PixelUtils.dpToPixels(context, 2);

        final TextView textView = new TextView(context);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setTag(viewTag);
        textView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_summary_font));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_summary_font_size));
        textView.setTextColor(resources.getColor(R.color.stream_block_summary_text));
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }

    @Override
    public void recycleView(View view) {
    }

    @Override
    public void setupView(final Block block, final View view, final boolean longDisplay) {
        final SummaryBlock summaryBlock = (SummaryBlock) block;
        final TextView textView = (TextView) view;

        textView.setText(summaryBlock.getText());
        // Example: a 10-line summary shows 8 lines ending in an ellipsis, or all 10 when
        // longDisplay is true. The limit is set every time because the view may be reused.
        textView.setMaxLines(longDisplay ? Integer.MAX_VALUE : 8);
    }
}
