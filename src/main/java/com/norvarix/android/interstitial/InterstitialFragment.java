/*
 * Shows a full-view loading screen that is either an indeterminate spinner or an error image,
 * never both. The error flag is the only state; showSpinner and showError set it, and
 * updateVisibility applies it to the views whenever they exist, including right after inflation.
 * While in error, a touch anywhere on the view asks the registered RetryProvider to retry. The
 * fragment is passed along so the provider can call showSpinner again.
 */
package com.norvarix.android.interstitial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvarix.android.R;

public class InterstitialFragment extends Fragment {

    /**
     * Receives retry requests from touches on the error screen, called from the view's touch
     * listener on the UI thread.
     */
    public interface RetryProvider {

        public void retryInterstitial(final InterstitialFragment interstitialFragment);

    }

    private ImageView imageView;
    private ProgressBar progressBar;
    private RetryProvider retryProvider;

    private boolean error;

    public InterstitialFragment() {
        super();
    }

    public boolean isError() {
        return error;
    }

    public void updateVisibility() {
        // The views are null until onCreateView runs, so state changes made earlier only set the
        // flag and are applied once the view is inflated.
        if (imageView != null && progressBar != null) {
            if (error) {
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_interstitial, container, false);
        imageView = (ImageView) view.findViewById(R.id.interstitialErrorImageView);
        progressBar = (ProgressBar) view.findViewById(R.id.interstitialProgressBar);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result;
                // Returning true consumes the touch; with no error or no provider it returns false
                // so the touch is not handled here.
                if (error && retryProvider != null) {
                    retryProvider.retryInterstitial(InterstitialFragment.this);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        });
        updateVisibility();
        return view;

    }

    public void showSpinner() {
        error = false;
        updateVisibility();
    }

    public void showError() {
        error = true;
        updateVisibility();
    }

    public void setRetryProvider(RetryProvider retryProvider) {
        this.retryProvider = retryProvider;
    }

    public RetryProvider getRetryProvider() {
        return retryProvider;
    }
}
