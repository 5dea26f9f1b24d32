/*
 * Turns the Reference items of a Collection into list rows for search results. Each row is built
 * in code by createReferenceView: a RelativeLayout holding a placeholder image, a result image
 * drawn over it, a title, an optional subtitle and a follow button. getView reuses recycled rows
 * and rebinds them through updateReferenceView. The bound Reference is stored on the row under the
 * search_reference_tag key, which the results list reads back when a row is clicked.
 */
package com.norvarix.android.explore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.content.CollectionAdapter;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.image.ImageLoader;
import com.norvarix.android.view.FollowButton;

public class SearchAdapter extends CollectionAdapter implements AbsListView.RecyclerListener {
	/**
	 * Builds one unbound row; children get ids so updateReferenceView can find them and so the
	 * RelativeLayout rules can position them against each other.
	 */
	private static RelativeLayout createReferenceView(Context context) {
		Resources res = context.getResources();
		ImageView defaultImageView;
		ImageView resultImageView;
		TextView titleTextView;
		TextView subtitleTextView;
		FollowButton followButton;

		// The placeholder sits under the result image and shows through wherever the result image
		// has no drawable.
		defaultImageView = new ImageView(context);
		defaultImageView.setId(R.id.search_reference_default_image);
		defaultImageView.setImageResource(R.drawable.list_no_avatar);
		defaultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		resultImageView = new ImageView(context);
		resultImageView.setId(R.id.search_reference_image);
		resultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		int titleHorizontalPadding = res.getDimensionPixelSize(R.dimen.search_reference_title_horizontal_padding);
		int titleVerticalPadding = res.getDimensionPixelSize(R.dimen.search_reference_title_vertical_padding);
		titleTextView = new TextView(context);
		titleTextView.setSingleLine();
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setId(R.id.search_reference_title);
		titleTextView.setTypeface(FontUtils.getTypeface(context, R.string.search_reference_title_font));
		titleTextView.setTextColor(res.getColor(R.color.search_reference_title_text_color));
		// The size is already in pixels, so it is not scaled a second time.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.search_reference_title_size));
		titleTextView.setPadding(titleHorizontalPadding, titleVerticalPadding, titleHorizontalPadding, 0);

		int subtitleHorizontalPadding = res.getDimensionPixelSize(R.dimen.search_reference_subtitle_horizontal_padding);
		int subtitleVerticalPadding = res.getDimensionPixelSize(R.dimen.search_reference_subtitle_vertical_padding);
		subtitleTextView = new TextView(context);
		subtitleTextView.setSingleLine();
		subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		subtitleTextView.setId(R.id.search_reference_subtitle);
		subtitleTextView.setTypeface(FontUtils.getTypeface(context, R.string.search_reference_subtitle_font));
		subtitleTextView.setTextColor(res.getColor(R.color.search_reference_subtitle_text_color));
		subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.search_reference_subtitle_size));
		subtitleTextView.setPadding(subtitleHorizontalPadding, 0, subtitleHorizontalPadding, subtitleVerticalPadding);

		followButton = new FollowButton(context);
		followButton.setId(R.id.search_reference_follow);
		// Not focusable, because a focusable child in a ListView row takes focus and stops the
		// row's own item clicks, which SearchResultsFragment uses.
		followButton.setFocusable(false);

		int imageSize = res.getDimensionPixelSize(R.dimen.search_reference_image_size);
		RelativeLayout.LayoutParams defaultImageViewLayoutParams;
		RelativeLayout.LayoutParams resultImageViewLayoutParams;
		RelativeLayout.LayoutParams titleLayoutParams;
		RelativeLayout.LayoutParams subtitleLayoutParams;
		RelativeLayout.LayoutParams followLayoutParams;

		defaultImageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		defaultImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		defaultImageViewLayoutParams.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.search_reference_image_margin_right), 0);

		// The 0x0 size is overridden by the four ALIGN rules, which stretch the result image to
		// exactly the placeholder's bounds so the two overlap.
		resultImageViewLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		resultImageViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, defaultImageView.getId());
		resultImageViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, defaultImageView.getId());
		resultImageViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, defaultImageView.getId());
		resultImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, defaultImageView.getId());

		// Width 0 with RIGHT_OF the image and LEFT_OF the follow button makes the text span the
		// gap between them; the subtitle below is also pinned to the row's bottom.
		titleLayoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, resultImageView.getId());
		titleLayoutParams.addRule(RelativeLayout.LEFT_OF, followButton.getId());

		subtitleLayoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
		subtitleLayoutParams.addRule(RelativeLayout.RIGHT_OF, resultImageView.getId());
		subtitleLayoutParams.addRule(RelativeLayout.LEFT_OF, followButton.getId());
		subtitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		followLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		followLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		followLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		int defaultBackgroundColor = res.getColor(R.color.search_reference_background);
		int highlightBackgroundColor = res.getColor(R.color.search_reference_background_highlighted);
		// A StateListDrawable uses the first entry whose states match, so checked, focused or
		// pressed rows get the highlight, and WILD_CARD, added last, is the fallback for every
		// other state.
		StateListDrawable backgroundDrawable = new StateListDrawable();
		backgroundDrawable.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(highlightBackgroundColor));
		backgroundDrawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(highlightBackgroundColor));
		backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(highlightBackgroundColor));
		backgroundDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(defaultBackgroundColor));
		int paddingHorizontal = res.getDimensionPixelSize(R.dimen.search_reference_horizontal_padding);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundResource(R.color.search_reference_background);
		relativeLayout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
		// setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			relativeLayout.setBackgroundDrawable(backgroundDrawable);
		else
			relativeLayout.setBackground(backgroundDrawable);
		relativeLayout.addView(defaultImageView, defaultImageViewLayoutParams);
		relativeLayout.addView(resultImageView, resultImageViewLayoutParams);
		relativeLayout.addView(titleTextView, titleLayoutParams);
		relativeLayout.addView(subtitleTextView, subtitleLayoutParams);
		relativeLayout.addView(followButton, followLayoutParams);
		return relativeLayout;
	}

	/**
	 * Binds a row to a reference; every field is written on each call because the row may be a
	 * recycled one still showing an earlier reference.
	 */
	private static void updateReferenceView(Context context, RelativeLayout relativeLayout, Reference reference) {
		TextView titleTextView;
		TextView subtitleTextView;
		ImageView resultImageView;
		FollowButton followButton;

		titleTextView = (TextView) relativeLayout.findViewById(R.id.search_reference_title);
		titleTextView.setText(reference.getTitle());

		// The href is chosen for the screen density; without a background image the result view
		// gets the placeholder drawable, so a recycled row does not keep an earlier image.
		String referenceImageHref = null;
		final Image referenceImage = reference.getBackgroundImage();
		if (referenceImage != null)
			referenceImageHref = reference.getBackgroundImage().getDensityHref(context.getResources());
		resultImageView = (ImageView) relativeLayout.findViewById(R.id.search_reference_image);
		if (referenceImageHref != null)
			ImageLoader.loadImage(context, referenceImageHref, resultImageView, false);
		else
			resultImageView.setImageResource(R.drawable.list_no_avatar);

		String subtitle = reference.getSubtitle();
		subtitleTextView = (TextView) relativeLayout.findViewById(R.id.search_reference_subtitle);
		// A missing subtitle is hidden with GONE rather than left blank, and VISIBLE is set
		// explicitly to undo that on reuse.
		if (subtitle != null) {
			subtitleTextView.setText(subtitle);
			subtitleTextView.setVisibility(View.VISIBLE);
		} else
			subtitleTextView.setVisibility(View.GONE);

		followButton = (FollowButton) relativeLayout.findViewById(R.id.search_reference_follow);
		followButton.setReference(reference);
		// Keyed tag read by SearchResultsFragment's click listener to learn which reference was
		// tapped.
		relativeLayout.setTag(R.id.search_reference_tag, reference);
	}

	public SearchAdapter(Context context, Collection collection) {
		super(context, collection);
	}

	/**
	 * Called when the list moves a row to its scrap heap, once SearchResultsFragment registers
	 * this adapter as recycler listener. It clears only the unkeyed tag; the keyed reference tag
	 * stays until the row is bound again.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		view.setTag(null);
	}

	/**
	 * Only Reference items are accepted, which is what lets getView cast every item to Reference
	 * as long as the base adapter serves only accepted items.
	 */
	@Override
	protected boolean isVisibleItem(Locatable item) {
		return item instanceof Reference;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RelativeLayout relativeLayout;
		// Any recycled view is taken to be a row from createReferenceView, since this adapter
		// builds no other kind.
		if (view != null)
			relativeLayout = (RelativeLayout) view;
		else
			relativeLayout = SearchAdapter.createReferenceView(getContext());
		SearchAdapter.updateReferenceView(getContext(), relativeLayout, (Reference) getItem(position));
		return relativeLayout;
	}
}
