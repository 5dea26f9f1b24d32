/*
 * Shows a web page in a WebView and ties it to the nearest navigation, back-press and
 * pull-to-refresh hosts found up the fragment tree. The page title goes to the navigation handler
 * on each page start and finish, starting with a loading string. Back presses step through the
 * WebView history. A pull-to-refresh reloads the page, and the indicator is cleared when the next
 * page starts or fails. As a cooperative child, link clicks open a new ContentActivity through the
 * navigation handler instead of loading in place.
 */
package com.norvarix.android.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.back.BackPressConsumer;
import com.norvarix.android.content.back.BackPressHelper;
import com.norvarix.android.content.back.BackPressProvider;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.content.pulltorefresh.PullToRefreshProvider;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public final class WebFragment extends Fragment
	implements BackPressConsumer, PullToRefreshAttacher.OnRefreshListener, CooperativeChild
{

	private WebView              webView;
	private BackPressProvider    backPressProvider;
	private PullToRefreshAttacher pullToRefreshAttacher;
	private NavigationHandler    navigationHandler;
	/**
	 * URL loaded in onViewCreated, so it must be set before the view is created.
	 */
	private String               href;
	private String               title;
	private boolean              cooperativeChild;
	/**
	 * True from a pull-to-refresh until the next page start or load error, so only refreshes the
	 * user started complete the indicator.
	 */
	private boolean              manualRefreshing;

	public String getHref() { return href; }
	public void   setHref(String href) { this.href = href; }

	/**
	 * Null titles are ignored, so a page without a title keeps the previous one both here and in
	 * the navigation bar.
	 */
	private void setTitle(String title) {
		if (title != null) {
			this.title = title;

			if (navigationHandler != null) navigationHandler.setNavigationTitle(title);
		}
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Resolved on attach so it is in place before any title update; it is null when neither a
		// parent fragment nor the activity is a NavigationHandler, and titles are then only
		// stored.
		navigationHandler = NavigationHelper.findNavigationHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(inflater.getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setTitle(view.getTitle());
				// The indicator is completed as soon as the reloaded page starts, not when it
				// finishes.
				if (pullToRefreshAttacher != null && manualRefreshing) pullToRefreshAttacher.setRefreshComplete();
				manualRefreshing = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setTitle(view.getTitle());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (pullToRefreshAttacher != null && manualRefreshing) pullToRefreshAttacher.setRefreshComplete();
				manualRefreshing = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final boolean handled;

				// Returning true stops the WebView from loading the URL itself; the link instead
				// opens as text/html in a new ContentActivity pushed without an interstitial.
				// Otherwise the default client returns false and the page loads in place.
				if (cooperativeChild) {
					final Intent intent;

					intent = new Intent(getActivity(), ContentActivity.class);
					intent.putExtra(
						ContentActivity.EXTRA_RESOURCE_REPRESENTATION,
						new ResourceRepresentation("text/html", url)
					);
					navigationHandler.pushActivity(intent, false);
					handled = true;
				}
				else handled = super.shouldOverrideUrlLoading(view, url);

				return handled;
			}
		});
		webView.setClipChildren(true);
		webView.setClipToPadding(true);

		// Copies the container's width and height when it has layout params, so the WebView takes
		// the same size.
		if (container != null) {
			final ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();

			if (containerLayoutParams != null) {
				webView.setLayoutParams(
					new ViewGroup.LayoutParams(
						containerLayoutParams.width,
						containerLayoutParams.height
					)
				);
			}
		}
		return webView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starts with the loading string, which onStart pushes to the navigation bar until the
		// first page reports a title.
		title = getResources().getString(R.string.loading);


		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(href);
	}

	@Override
	public void onStart() {
		super.onStart();

		setTitle(title);
	}

	@Override public void onResume() {
		final Activity activity;

		super.onResume();
		// Added on resume and removed on pause, so back presses reach this fragment only while it
		// is resumed.
		backPressProvider = BackPressHelper.findBackPressProvider(this);
		backPressProvider.addBackPressConsumer(this);

		activity = getActivity();
		// Pull-to-refresh is attached only when the activity provides an attacher and the parent
		// fragment is a ResourceFragment; onPause repeats the same checks to detach.
		if (activity instanceof PullToRefreshProvider) {
			if (getParentFragment() instanceof ResourceFragment) {
				pullToRefreshAttacher = ((PullToRefreshProvider) activity).getPullToRefreshAttacher();
				if (pullToRefreshAttacher != null) pullToRefreshAttacher.addRefreshableView(webView, this);
			}
		}
	}

	@Override public void onPause() {
		final Activity activity;

		super.onPause();
		backPressProvider.removeBackPressConsumer(this);

		activity = getActivity();
		if (activity instanceof PullToRefreshProvider) {
			if (getParentFragment() instanceof ResourceFragment) {
				pullToRefreshAttacher = ((PullToRefreshProvider) activity).getPullToRefreshAttacher();
				if (pullToRefreshAttacher != null) pullToRefreshAttacher.removeRefreshableView(webView);
			}
		}
		// When the activity is finishing, the current page is replaced by a local asset URL.
		if (activity.isFinishing()) {
			webView.loadUrl("file:///android_asset/nonexistent.html");
		}
	}

	@Override
	public boolean onBackPressed() {
		final boolean backPressed;

		// Returns false once the history is empty, so the provider handles the press itself.
		if (webView.canGoBack()) {
			webView.goBack();
			backPressed = true;
		}
		else backPressed = false;

		return backPressed;
	}

	// PullToRefreshAttacher.OnRefreshListener implementation
	@Override
	public void onRefreshStarted(View view) {
		// Set before reloading so that onPageStarted or onReceivedError completes the refresh
		// indicator.
		manualRefreshing = true;
		webView.reload();
	}

	// CooperativeChild implementation
	@Override public boolean isCooperativeChild() { return cooperativeChild; }

	@Override public void setCooperativeChild(boolean cooperativeChild) {
		this.cooperativeChild = cooperativeChild;
	}
}
