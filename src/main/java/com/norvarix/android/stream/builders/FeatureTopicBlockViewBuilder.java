/*
 * Builds and fills a row for a FeatureTopicBlock: a round image pinned to the right, with byline,
 * title and subtitle text stacked to its left. All three text views are right-aligned and
 * single-line with middle ellipsis. createView builds the view tree once for the fixed tag, and
 * setupView runs for each block bound to it. setupView chooses which views are visible and
 * rebuilds each shown text view's layout rules, because the set of shown views changes from block
 * to block. The image is decided first, then the byline, title and subtitle, since each one's
 * rules depend on the views placed before it.
 */
package com.norvarix.android.stream.builders;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.FeatureTopicBlock;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;
import com.norvarix.android.utility.image.ImageLoader;
import com.norvarix.android.view.CircleImageView;

public class FeatureTopicBlockViewBuilder implements BlockViewBuilder {

    /**
     * The only tag this builder returns or accepts; createView rejects any other.
     */
    private final static String TAG = "featuretopic";
    private final Context context;

    public FeatureTopicBlockViewBuilder(final Context context){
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
        return false;
    }

    @Override
    public View createView(final String viewTag) {
        // Guards against a tag belonging to another builder being routed here.
        if(!viewTag.equals(TAG)){
            throw new IllegalStateException(FeatureTopicBlockViewBuilder.class.getSimpleName() + " cannot create views with tag " +  "\"" + viewTag + "\"");
        }

        final Resources resources = context.getResources();

        final int paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.stream_block_feature_topic_padding_horizontal);
        final int paddingVertical = resources.getDimensionPixelOffset(R.dimen.stream_block_feature_topic_padding_vertical);

        final RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setTag(viewTag);
        relativeLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        final int imageSize = resources.getDimensionPixelSize(R.dimen.stream_block_feature_topic_image_size);
        final int imageMarginLeft = resources.getDimensionPixelOffset(R.dimen.stream_block_feature_topic_image_margin_left);

        final CircleImageView imageView = new CircleImageView(context);
        imageView.setId(R.id.stream_block_feature_topic_image_view);
        // The image is a fixed square of imageSize pixels, vertically centred against the right
        // edge, with a left margin separating it from the text.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.setMargins(imageMarginLeft, 0, 0, 0);
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(imageLayoutParams);

        // The text views get only default params from addView here; their relative rules are
        // assigned in setupView for each block.
        final TextView bylineTextView = new TextView(context);
        bylineTextView.setGravity(Gravity.RIGHT);
        bylineTextView.setId(R.id.stream_block_feature_topic_byline_view);
        bylineTextView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_feature_topic_byline_font));
        bylineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_feature_topic_byline_font_size));
        bylineTextView.setTextColor(resources.getColor(R.color.stream_block_feature_topic_byline_text));
        bylineTextView.setSingleLine();
        // MIDDLE ellipsis keeps both ends of a long byline visible on its single line.
        bylineTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        final TextView titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.RIGHT);
        titleTextView.setId(R.id.stream_block_feature_topic_title_view);
        titleTextView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_feature_topic_title_font));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_feature_topic_title_font_size));
        titleTextView.setTextColor(resources.getColor(R.color.stream_block_feature_topic_title_text));
        titleTextView.setSingleLine();
        titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Title and subtitle are upper-cased only for display; the text stored in the view keeps
        // its case.
        titleTextView.setAllCaps(true);

        final TextView subtitleTextView = new TextView(context);
        subtitleTextView.setGravity(Gravity.RIGHT);
        subtitleTextView.setId(R.id.stream_block_feature_topic_subtitle_view);
        subtitleTextView.setTypeface(FontUtils.getTypeface(context, R.string.stream_block_feature_topic_subtitle_font));
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.stream_block_feature_topic_subtitle_font_size));
        subtitleTextView.setTextColor(resources.getColor(R.color.stream_block_feature_topic_subtitle_text));
        subtitleTextView.setSingleLine();
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitleTextView.setAllCaps(true);

        relativeLayout.addView(imageView);
        relativeLayout.addView(bylineTextView);
        relativeLayout.addView(titleTextView);
        relativeLayout.addView(subtitleTextView);

        return relativeLayout;
    }

    /**
     * Nothing is released on recycling; setupView overwrites every part that varies between
     * blocks.
     */
    @Override
    public void recycleView(View view) {
    }

    @Override
    public void setupView(Block block, View view, boolean longDisplay) {
        final FeatureTopicBlock featureTopicBlock = (FeatureTopicBlock)block;
        // Views are looked up by the ids assigned in createView, so the view passed in must come
        // from this builder.
        final ImageView imageView = (ImageView)view.findViewById(R.id.stream_block_feature_topic_image_view);
        final TextView bylineTextView = (TextView)view.findViewById(R.id.stream_block_feature_topic_byline_view);
        final TextView subtitleTextView = (TextView)view.findViewById(R.id.stream_block_feature_topic_subtitle_view);
        final TextView titleTextView = (TextView)view.findViewById(R.id.stream_block_feature_topic_title_view);

        // Uses the view's own context, not the builder's field, for resources and image loading.
        final Context context = imageView.getContext();
        final Resources resources = context.getResources();

        // A missing image hides the view with GONE, so the text rules below anchor to the parent's
        // right edge instead.
        if(featureTopicBlock.getImage() != null){
            imageView.setVisibility(View.VISIBLE);
            final String href = featureTopicBlock.getImage().getDensityHref(resources);
            ImageLoader.loadImage(context, href, imageView, false);
        }
        else{
            imageView.setVisibility(View.GONE);
        }

        if(featureTopicBlock.getByline() != null){
            bylineTextView.setVisibility(View.VISIBLE);
            bylineTextView.setText(featureTopicBlock.getByline());

            // Width 0 with both a left and a right anchor stretches the byline between them. Fresh
            // params each time drop rules left over from the previous block.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if(imageView.getVisibility() != View.GONE){
                layoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            }
            else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            bylineTextView.setLayoutParams(layoutParams);
        }
        else{
            bylineTextView.setVisibility(View.GONE);
        }

        // The title view is never hidden, even when getTitle returns null.
        titleTextView.setText(featureTopicBlock.getTitle());

        {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The negative 4 dp top margin pulls the title up toward the byline, or toward the top
            // padding when there is no byline.
            layoutParams.setMargins(0, -PixelUtils.dpToPixels(context, 4), 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Example: a block with an image but no byline gets ALIGN_PARENT_TOP plus LEFT_OF the
            // image.
            if(bylineTextView.getVisibility() != View.GONE){
                layoutParams.addRule(RelativeLayout.BELOW, bylineTextView.getId());
            }
            else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            if(imageView.getVisibility() != View.GONE){
                layoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            }
            else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            titleTextView.setLayoutParams(layoutParams);
        }

        if(featureTopicBlock.getSubtitle() != null){
            subtitleTextView.setText(featureTopicBlock.getSubtitle());
            subtitleTextView.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The subtitle always sits below the title with the same 4 dp overlap and takes the
            // same right anchor.
            layoutParams.setMargins(0, -PixelUtils.dpToPixels(context, 4), 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.BELOW, titleTextView.getId());

            if(imageView.getVisibility() != View.GONE){
                layoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            } else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            subtitleTextView.setLayoutParams(layoutParams);
        }
        else {
            // A hidden subtitle keeps its previous layout params, which are not used while it is
            // GONE.
            subtitleTextView.setVisibility(View.GONE);
        }
    }
}
