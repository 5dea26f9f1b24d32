/*
 * Builds and fills a row for an ImageBlock: a frame with a fixed aspect ratio, whose image is
 * centre-cropped to fill it, with an optional 48 dp overlay icon centred on top. createView makes
 * the view tree once for the fixed tag. setupView then loads the image and overlay for each block,
 * picking their URLs by screen density.
 */
package com.norvarix.android.stream.builders;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvarix.android.R;
import com.norvarix.android.domain.story.Block;
import com.norvarix.android.domain.story.ImageBlock;
import com.norvarix.android.utility.PixelUtils;
import com.norvarix.android.utility.image.ImageLoader;
import com.norvarix.android.view.FixedAspectRatioRelativeLayout;

public class ImageBlockViewBuilder implements BlockViewBuilder {

    private final static String TAG = "IMAGE";
    private final Context context;

    public ImageBlockViewBuilder(final Context context){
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
        // getViewTag always returns TAG, so only a tag from another builder reaches this throw.
        if(!viewTag.equals(TAG)){
            throw new IllegalStateException(ImageBlockViewBuilder.class.getSimpleName() + " cannot create views with tag " +  "\"" + viewTag + "\"");
        }

        final FixedAspectRatioRelativeLayout fixedAspectRatioRelativeLayout = new FixedAspectRatioRelativeLayout(context);
        // FixedAspectRatioRelativeLayout holds the frame at a ratio of 7/3 (2.3333333) whatever
        // the image size, while the frame spans the full parent width.
        fixedAspectRatioRelativeLayout.setAspectRatio(2.3333333F);
        fixedAspectRatioRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fixedAspectRatioRelativeLayout.setTag(viewTag);

        // Anchoring to all four parent edges makes the image fill the frame; CENTER_CROP then
        // trims whatever overflows.
        final RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        final ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.stream_block_image_background));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.stream_block_image_image_view);

        // The overlay box is 48 dp square, and the CENTER scale type draws the icon at its own
        // size without scaling it.
        final int overlayVideoIconSizePx = PixelUtils.dpToPixels(context, 48);
        final RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(overlayVideoIconSizePx, overlayVideoIconSizePx);
        overlayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        final ImageView overlayView = new ImageView(context);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        overlayView.setScaleType(ImageView.ScaleType.CENTER);
        overlayView.setId(R.id.stream_block_image_overlay_view);

        fixedAspectRatioRelativeLayout.addView(imageView, imageLayoutParams);
        fixedAspectRatioRelativeLayout.addView(overlayView, overlayLayoutParams);

        return fixedAspectRatioRelativeLayout;
    }

    @Override
    public void recycleView(View view) {
    }

    @Override
    public void setupView(Block block, View view, boolean longDisplay) {
        final ImageBlock imageBlock = (ImageBlock) block;
        final FixedAspectRatioRelativeLayout fixedAspectRatioRelativeLayout = (FixedAspectRatioRelativeLayout) view;
        final ImageView imageView = (ImageView) fixedAspectRatioRelativeLayout.findViewById(R.id.stream_block_image_image_view);
        final ImageView overlayView = (ImageView) fixedAspectRatioRelativeLayout.findViewById(R.id.stream_block_image_overlay_view);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // setupView expects every ImageBlock to carry an image, while the overlay may be null.
        final String imageHref = imageBlock.getImage().getDensityHref(displayMetrics.densityDpi);
        final String overlayHref = imageBlock.getOverlay() != null ? imageBlock.getOverlay().getDensityHref(displayMetrics.densityDpi) : null;

        ImageLoader.loadImage(context, imageHref, imageView, true);

        if(overlayHref != null){
            overlayView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, overlayHref, overlayView, false);
        }
        else{
            // INVISIBLE keeps the overlay in the layout but hidden. Setting it here also hides an
            // overlay left visible by a block the reused view showed before.
            overlayView.setVisibility(View.INVISIBLE);
        }
    }
}
