package com.norvarix.android.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width at a fixed aspect ratio.
 */
public class FixedAspectRatioRelativeLayout extends RelativeLayout {


    /**
     * Width over height. Until it is set (0), the layout measures like a plain RelativeLayout.
     */
    private float aspectRatio;


    /**
     * Initializes a new instance of the FixedAspectRatioRelativeLayout class.
     *
     * @param context the context
     */
    public FixedAspectRatioRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Sets the ratio of width over height, e.g. 16f / 9f gives a 1600 px wide layout 900 px of
     * height.
     *
     * @param widthOverHeight the width divided by the height
     */
    public void setAspectRatio(float widthOverHeight) {
        aspectRatio = widthOverHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width to go by, the height cannot follow it.
        if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
