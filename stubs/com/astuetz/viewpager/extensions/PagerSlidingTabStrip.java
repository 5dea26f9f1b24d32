/*
 * A small working replacement for the sliding tab strip, written from its callers
 * (channel/ChannelFragment, channel/ChannelPagerAdapter, channel/ChannelTab).
 *
 * Rules:
 * - One tab per adapter page, in a horizontal LinearLayout inside this HorizontalScrollView.
 *   A tab is a FrameLayout holding the adapter's getPageTabBackground view (stretched to fill
 *   the tab) under its getPageTabCustomView view (kept at its own layout size). An adapter that
 *   does not provide a custom view gets a TextView with getPageTitle ("" when null). Tabs have
 *   tabPaddingLeftRight px of padding on each side.
 * - A tap on a tab calls pager.setCurrentItem(position).
 * - The selected tab is marked with setSelected(true) (which reaches its children); the others
 *   with setSelected(false).
 * - An indicator of indicatorHeight px in the indicator colour is drawn along the bottom of the
 *   strip, over the tabs, under the selected tab, sliding between tabs while the pager scrolls.
 * - backgroundDividerDrawn (off by default): when on, the strip draws 1 px dividers in the divider
 *   colour on its background, under the tabs, at each boundary between two tabs, inset by
 *   dividerPadding px at top and bottom. They show where the tab padding leaves a gap.
 * - The strip adds its own OnPageChangeListener to the pager. It moves the indicator, scrolls
 *   the selected tab towards the middle of the strip, updates the selected tab, and forwards
 *   every callback to the listener given to setOnPageChangeListener.
 * - notifyDataSetChanged rebuilds the tabs from the pager's adapter; setViewPager calls it.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface TabBackgroundProvider {
        View getPageTabBackground(int position);
    }

    public interface TabCustomViewProvider {
        View getPageTabCustomView(int position);
    }

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;
    private boolean scrollPending;
    private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    private int tabPaddingLeftRight;
    private int indicatorHeight;
    private int dividerPadding;
    private boolean backgroundDividerDrawn;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        float density = context.getResources().getDisplayMetrics().density;
        tabPaddingLeftRight = Math.round(12 * density);
        indicatorHeight = Math.round(3 * density);
        dividerPadding = Math.round(12 * density);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(Color.DKGRAY);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(0x1A000000);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pagerScrollState = ViewPager.SCROLL_STATE_IDLE;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Free the adapter's views from the old tabs first: the adapter may hand out the same views.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof ViewGroup) {
                ((ViewGroup) tab).removeAllViews();
            }
        }
        tabsContainer.removeAllViews();

        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(adapter, i), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        currentPosition = pager != null ? pager.getCurrentItem() : 0;
        currentPositionOffset = 0f;
        selectedPosition = currentPosition;
        updateSelection();
        scrollPending = true;
        requestLayout();
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        tabPaddingLeftRight = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(paddingPx, 0, paddingPx, 0);
        }
    }

    @SuppressWarnings("deprecation")
    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    @SuppressWarnings("deprecation")
    public void setDividerColorResource(int resId) {
        dividerPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setBackgroundDividerDrawn(boolean drawn) {
        backgroundDividerDrawn = drawn;
        invalidate();
    }

    /** A tab sized by its content view; the background view fills whatever size that gives. */
    private static final class Tab extends FrameLayout {
        View background;

        Tab(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            if (background == null || getChildCount() < 2) {
                super.onMeasure(widthSpec, heightSpec);
                return;
            }
            View content = getChildAt(1);
            measureChildWithMargins(content, widthSpec, 0, heightSpec, 0);
            int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthSpec);
            int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightSpec);
            setMeasuredDimension(width, height);
            background.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    private View createTab(PagerAdapter adapter, final int position) {
        Context context = getContext();
        Tab tab = new Tab(context);
        tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);

        if (adapter instanceof TabBackgroundProvider) {
            View background = ((TabBackgroundProvider) adapter).getPageTabBackground(position);
            if (background != null) {
                detach(background);
                tab.background = background;
                tab.addView(background, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        View custom = null;
        if (adapter instanceof TabCustomViewProvider) {
            custom = ((TabCustomViewProvider) adapter).getPageTabCustomView(position);
        }
        if (custom != null) {
            detach(custom);
            ViewGroup.LayoutParams own = custom.getLayoutParams();
            FrameLayout.LayoutParams params;
            if (own instanceof ViewGroup.MarginLayoutParams) {
                params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) own);
            } else if (own != null) {
                params = new FrameLayout.LayoutParams(own);
            } else {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tab.addView(custom, params);
        } else {
            CharSequence title = adapter.getPageTitle(position);
            TextView text = new TextView(context);
            text.setText(title != null ? title : "");
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setDuplicateParentStateEnabled(true);
            tab.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == selectedPosition);
        }
    }

    /** Scrolls so the tab at position, moved on by offsetPx, sits in the middle of the strip. */
    private void scrollToChild(int position, int offsetPx) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int tabCentre = tabsContainer.getLeft() + tab.getLeft() + tab.getWidth() / 2 + offsetPx;
        scrollTo(Math.max(0, tabCentre - getWidth() / 2), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollToChild(currentPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (!backgroundDividerDrawn || count < 2) {
            return;
        }
        int left = tabsContainer.getLeft();
        int height = getHeight();
        for (int i = 0; i < count - 1; i++) {
            float x = left + tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || indicatorHeight <= 0 || currentPosition < 0 || currentPosition >= count) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = tab.getLeft();
        float lineRight = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft += currentPositionOffset * (next.getLeft() - lineLeft);
            lineRight += currentPositionOffset * (next.getRight() - lineRight);
        }
        int left = tabsContainer.getLeft();
        int height = getHeight();
        canvas.drawRect(left + lineLeft, height - indicatorHeight, left + lineRight, height, indicatorPaint);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position >= 0 && position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateSelection();
            // Without a scroll (e.g. setCurrentItem before layout) no onPageScrolled follows.
            if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
                scrollToChild(position, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagerScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
