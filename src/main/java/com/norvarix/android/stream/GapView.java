/*
 * Builds in code a transparent frame that shows either a centered error image or an indeterminate
 * spinner, switching between them with showSpinner and showError. It starts in the spinner state,
 * because the image is created invisible while the progress bar keeps its default visibility.
 */
package com.norvarix.android.stream;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvarix.android.R;

public class GapView extends FrameLayout {

    private final ImageView errorImageView;
    private final ProgressBar progressBar;

    public GapView(Context context) {
        super(context);

        errorImageView = new ImageView(context);
        errorImageView.setVisibility(View.INVISIBLE);
        errorImageView.setImageResource(R.drawable.load_error);
        FrameLayout.LayoutParams errorImageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorImageViewLayoutParams.gravity = Gravity.CENTER;

        // The spinner fills the frame while the error image keeps its own size, and both are
        // centered.
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;

        setBackgroundColor(Color.TRANSPARENT);
        // The progress bar is added last and so draws above the image, though only one of the two
        // is visible at a time.
        addView(errorImageView, errorImageViewLayoutParams);
        addView(progressBar, progressBarLayoutParams);

    }

    public void showSpinner() {
        errorImageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showError() {
        errorImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

}
