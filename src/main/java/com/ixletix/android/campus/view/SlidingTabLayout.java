/*
 * Keeps a scrollable row of tab views in step with a ViewPager. setViewPager registers one
 * page-change listener and fills the strip with a TextView per adapter page, and tapping a tab
 * sets the pager's current item. While the pager scrolls, the listener hands the page position and
 * fraction to the strip, which stores them and redraws the indicator between the current and next
 * tab, and it scrolls the row so that tab stays in view. Each tab's selected state, updated on
 * page selection, switches its text between full and faded colour.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletix.android.campus.util.FontHelper;

/**
 * Row of tabs for the pages of a {@link ViewPager}, with an indicator under the selected tab that
 * follows the pager while it scrolls. Tapping a tab opens its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Space in dp kept to the left of the tab scrolled to, so part of the previous tab stays
     * visible; converted to pixels once in the constructor.
     */
    private static final int TITLE_OFFSET_DP = 24;
    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;

    /**
     * The only child of this scroll view; its children are the tab views in page order, so a child
     * index is also a page index.
     */
    private final SlidingTabStrip mTabStrip;
    private final int mTitleOffset;
    /**
     * One listener instance, so that setViewPager can remove it from the previous pager.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalPageChangeListener();

    private ViewPager mViewPager;
    /**
     * Read only while tabs are built, so setDistributeEvenly takes effect only if called before
     * setViewPager.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when the tabs are narrower than the view.
        setFillViewport(true);
        mTitleOffset = dpToPx(TITLE_OFFSET_DP);
        // The indicator takes the theme's colorAccent, or white when the theme does not resolve
        // it.
        mTabStrip = new SlidingTabStrip(context, resolveColor(android.support.v7.appcompat.R.attr.colorAccent, Color.WHITE));
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * @param distributeEvenly true to give every tab the same share of the width instead of
     *                         letting the row scroll.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with its page title. The pager must
     * have its adapter already.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager so its page changes stop moving this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // Cleared even when null is passed, which leaves an empty row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int currentItem = mViewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title still gets a tab, with empty text, so tab indices stay aligned with
            // page indices.
            tabView.setText(title != null ? title : "");
            if (mDistributeEvenly) {
                // Zero width with weight 1 gives equal shares: three tabs on a 360px strip get
                // 120px each.
                mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                mTabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            // Initial selection; later changes come from onPageSelected.
            tabView.setSelected(i == currentItem);
        }
        // Offset 0 puts the indicator exactly under the current tab before any scrolling happens.
        mTabStrip.onViewPagerPageChanged(currentItem, 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setAllCaps(true);
        textView.setSingleLine(true);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        FontHelper.applyAppFont(textView);

        // The unselected colour keeps the text's RGB at 60% of its alpha: alpha 255 gives 255 * 6
        // / 10 = 153 with integer division.
        int textColor = textView.getCurrentTextColor();
        int unselectedColor = Color.argb(Color.alpha(textColor) * 6 / 10,
                Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        // The first matching state set wins, so selected must come before the empty set that
        // matches every state.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{textColor, unselectedColor}));

        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background only when the attribute resolves to a resource.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.selectableItemBackground, outValue, true)
                && outValue.resourceId != 0) {
            textView.setBackgroundResource(outValue.resourceId);
        }
        int padding = dpToPx(TAB_PADDING_DP);
        // across only: the strip is 48dp high, and an icon title (roster list/grid) needs the height
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Brings the current tab into view once the row is attached, for a pager set before
     * attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * positionOffset is in pixels here, not a fraction. Example: tab 2 with left 300px, offset 0
     * and a 24dp title offset at density 2 (48px) scrolls to 252; only tab 0 with no offset skips
     * the title offset and scrolls to its left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = mTabStrip.getChildCount();
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Leaves part of the previous tab in view.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Handles both a colour value stored directly in the theme and a reference to a colour
     * resource; anything else falls back.
     */
    private int resolveColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(getContext(), value.resourceId);
            }
        }
        return fallback;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Tracks the pager's scroll state so onPageSelected can tell a selection that comes with
     * scroll callbacks from one that does not.
     */
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = mTabStrip.getChildCount();
            // Ignores positions without a tab, such as when the adapter's count no longer matches
            // the tabs built.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTab = mTabStrip.getChildAt(position);
            // Turns the fraction into pixels of the current tab's width: 0.5 on a 200px tab gives
            // 100px.
            int extraOffset = selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Set from code without scrolling, so no onPageScrolled moves the indicator.
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Updates every tab's selected flag, which drives its text colour through the state
            // list.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    }

    /**
     * The tabs' container; it draws a thin line along its bottom and the selection indicator.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DP = 3;
        private static final int BOTTOM_BORDER_THICKNESS_DP = 1;
        private static final int BOTTOM_BORDER_COLOR = 0x26000000;

        private final Paint mIndicatorPaint = new Paint();
        private final Paint mBorderPaint = new Paint();
        private final int mIndicatorThickness;
        private final int mBorderThickness;

        /**
         * Page under the indicator and the fraction (0 to 1) of the way towards the next page.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context, int indicatorColor) {
            super(context);
            // A LinearLayout skips onDraw by default; without this the border and indicator are
            // never drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            // Truncated to whole pixels: 3dp at density 1.5 is 4.5, giving 4px.
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
            mBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DP * density);
            mIndicatorPaint.setColor(indicatorColor);
            mBorderPaint.setColor(BOTTOM_BORDER_COLOR);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // The border is drawn first so the indicator paints over it.
            canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mBorderPaint);

            // Guards against a stored position left over after the tabs were rebuilt with fewer
            // children.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTab = getChildAt(mSelectedPosition);
                float left = selectedTab.getLeft();
                float right = selectedTab.getRight();
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    // Slides towards the next tab as the pager scrolls.
                    View nextTab = getChildAt(mSelectedPosition + 1);
                    // Linear interpolation between the two tabs' edges: offset 0.25 from a left of
                    // 0 towards a next left of 200 gives 50.
                    left = mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right;
                }
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
        }
    }
}
