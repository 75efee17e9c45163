package com.ixletix.android.campus.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixletix.android.campus.R;

/**
 * Week pager of the schedule. It records whether the current swipe started in the bottom area of
 * its pages, i.e. below the day tabs, where the day content is, so a page change can tell a swipe
 * there from one on the day tabs or a change made from code.
 */
public class MoveActionInterceptViewPager extends ViewPager {

    private final Rect mTabsRect = new Rect();
    private boolean mBottomAreaSwipe;

    public MoveActionInterceptViewPager(Context context) {
        super(context);
    }

    public MoveActionInterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true while the swipe being handled started below the day tabs. False outside a
     * touch gesture, e.g. for page changes made from code.
     */
    public boolean isBottomAreaSwipe() {
        return mBottomAreaSwipe;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mBottomAreaSwipe = isInBottomArea(ev.getY());
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A page selected by this gesture is reported while the up event is dispatched above, so
        // the flag is cleared only afterwards.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mBottomAreaSwipe = false;
        }
        return handled;
    }

    private boolean isInBottomArea(float y) {
        View tabs = findViewById(R.id.material_tabs);
        if (tabs == null || tabs.getHeight() == 0) {
            return false;
        }
        tabs.getDrawingRect(mTabsRect);
        offsetDescendantRectToMyCoords(tabs, mTabsRect);
        return y > mTabsRect.bottom;
    }
}
