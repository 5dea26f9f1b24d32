/*
 * Builds a channel tab whose label is a plain text caption. createTab pairs the shared background
 * from ChannelTab with a styled, fixed-width caption of at most two lines. It passes both to the
 * ChannelTab constructor, together with the tab position, the resource representation and the
 * root-child flag.
 */
package com.norvarix.android.channel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.utility.FontUtils;
import com.norvarix.android.utility.PixelUtils;

class AllFeedsChannelTab extends ChannelTab {


  /**
   * The minimum and maximum width are both tabWidth dp, so the width is fixed. Long text wraps
   * onto a second line, and any text beyond that is cut with an ending ellipsis. The minimum
   * height is ChannelFragment.TAB_HEIGHT in sp, the same unit the tab strip height uses, so the
   * caption fills the strip.
   */
  private static TextView createForegroundView(Context context, String text, int tabWidth) {
    Resources resources = context.getResources();
    int additionalPadding = PixelUtils.spToPixels(context, 2);
    int edgePadding = PixelUtils.dpToPixels(context, 12);

    TextView view = new TextView(context);
    view.setText(text);
    view.setAllCaps(true);
    view.setTypeface(FontUtils.getTypeface(context, R.string.channel_tab_font));
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.channel_tab_font_size));
    view.setLineSpacing(0f, FontUtils.getLineSpacing(context, R.fraction.channel_tab_font_spacing));
    view.setTextColor(resources.getColor(R.color.channel_tab_text_color));
    view.setEllipsize(TextUtils.TruncateAt.END);
    view.setMaxLines(2);
    view.setMinimumWidth(PixelUtils.dpToPixels(context, tabWidth));
    view.setMinimumHeight(PixelUtils.spToPixels(context, ChannelFragment.TAB_HEIGHT));
    view.setMaxWidth(PixelUtils.dpToPixels(context, tabWidth));
    view.setGravity(Gravity.TOP | Gravity.LEFT);
    // Adds 12dp on each side and 2sp at the top, with no bottom padding, so the caption sits
    // against the top-left corner.
    view.setPadding(edgePadding, additionalPadding, edgePadding, 0);
    // The caption cannot take focus itself.
    view.setFocusable(false);
    return view;
  }

  /**
   * This factory is the only way to get an instance, since the constructor is private.
   */
  static AllFeedsChannelTab createTab(Context context, int tabPosition, String text,
                                      ResourceRepresentation resourceRepresentation, int tabWidth, boolean applicationRootChild) {
    View backgroundView = ChannelTab.createBackground(context);

    View foregroundView = createForegroundView(context, text, tabWidth);

    return new AllFeedsChannelTab(tabPosition, backgroundView, foregroundView, resourceRepresentation, applicationRootChild);
  }

  private AllFeedsChannelTab(int tabPosition, View backgroundView, View foregroundView,
                             ResourceRepresentation resourceRepresentation, boolean applicationRootChild) {
    super(tabPosition, backgroundView, foregroundView, resourceRepresentation, applicationRootChild);
  }

}
