package com.norvarix.android.content.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.utility.FontUtils;

/**
 * An extended version of a text view that will attempt to fit an array of titles into the space provided. Based on
 * varying title length, the number of titles visible may vary. The element separator used is ", " and elements that did
 * not fit are indicated by " + N".
 *
 * For instance, in case of ["john", "jane", "jack"], a possible outcome is "john, jane + 1"
 *
 */
public class NavigationTitleView extends TextView {

	/**
	 * Single line with middle ellipsis, so a first title wider than the view is shortened in the
	 * middle.
	 */
	private void init(Context context) {
		final Resources resources;

		resources = context.getResources();
		setTypeface(FontUtils.getTypeface(context, R.string.actionbar_font));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.actionbar_font_size));
		setTextColor(resources.getColor(R.color.actionbar_text_color));
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MIDDLE);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public NavigationTitleView(Context context) {
		super(context);
		init(context);
	}

	public NavigationTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private CharSequence[] textArray;

	private void updateVisibleText() {
		if (textArray != null) {
			final TextPaint paint;
			final float     maximumWidth;
			final int count;
			String visibleText;
			String overflowIndicator;

			paint        = getPaint();
			// Before layout the width is 0, so only the first title is shown. onSizeChanged runs
			// this again once the width is known.
			maximumWidth = this.getWidth();
			visibleText  = "";
			overflowIndicator = null;

			count = textArray.length;

			if (count > 0) {
				// The first title is always shown, even when too wide.
				visibleText = textArray[0].toString();
				if (count > 1) overflowIndicator = " + " + (count - 1);

				for (int i = 1; i < count; i++) {
					String textCandidate;
					String overflowIndicatorCandidate;

					textCandidate = visibleText + ", " + textArray[i].toString();

					final int overflowCount = count - i - 1;
					if (overflowCount > 0) overflowIndicatorCandidate = " + " + overflowCount;
					else overflowIndicatorCandidate = null;

					// Each step must fit the joined titles plus the count of those still left. For
					// ["john", "jane", "jack"], if "john, jane" plus " + 1" is too wide, this
					// stops at "john + 2".
					if ((paint.measureText(textCandidate)
						+ (overflowIndicatorCandidate != null ? paint.measureText(overflowIndicatorCandidate) : 0)) > maximumWidth)
						break;
					else {
						visibleText       = textCandidate;
						overflowIndicator = overflowIndicatorCandidate;
					}
				}
			}
			if (overflowIndicator != null) visibleText = visibleText + overflowIndicator;

			// The overridden setText clears textArray. Restoring it keeps the titles for the next
			// size change.
			final CharSequence[] savedTextArray = textArray;
			this.setText(visibleText);
			textArray = savedTextArray;
		}
	}

	public void setTextArray(CharSequence[] textArray) {
		this.textArray = textArray;
		updateVisibleText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {

		// Setting text directly should override textArray, manual override
		textArray = null;
		super.setText(text, type);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fits the titles again for the new width.
		updateVisibleText();
	}
}
