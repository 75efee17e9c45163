/*
 * One flag, read on every touch and key event, decides whether ViewPager's own handling runs at
 * all; a change takes effect from the next event.
 */
package com.ixletix.android.campus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. Pages can still be changed from code.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts like a plain ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean mSwipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch stream to the page's children, so their
        // own taps and scrolls keep working.
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so a disabled pager neither starts a drag nor reports the
        // touch as handled.
        return mSwipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Keyboard arrows would otherwise still change the page.
        return mSwipeEnabled && super.executeKeyEvent(event);
    }
}
