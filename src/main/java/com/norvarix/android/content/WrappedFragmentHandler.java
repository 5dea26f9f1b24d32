/*
 * Forwards each loaded fragment and each loading error to a wrapped FragmentHandler through its
 * post methods; with a null wrapped handler both calls do nothing.
 */
package com.norvarix.android.content;

import android.support.v4.app.Fragment;

public abstract class WrappedFragmentHandler extends FragmentHandler {

	protected final FragmentHandler wrappedFragmentHandler;


	protected WrappedFragmentHandler(FragmentHandler fragmentHandler) {
		wrappedFragmentHandler = fragmentHandler;
	}

	@Override
	protected void onFragmentLoaded(Fragment fragment) {
		if (wrappedFragmentHandler != null)
			wrappedFragmentHandler.postFragmentLoaded(fragment);
	}

	@Override
	protected void onFragmentLoadingError(Exception exception) {
		if (wrappedFragmentHandler != null)
			wrappedFragmentHandler.postFragmentLoadingError(exception);
	}
}
