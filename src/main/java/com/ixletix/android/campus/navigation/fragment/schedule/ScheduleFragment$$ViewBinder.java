/*
 * Connects ScheduleFragment to its layout: the two month labels and the week pager are looked up
 * by id and cast onto the target's fields, and the left and right arrows get click listeners that
 * call the target's back and forward handlers. bind must run after the view is inflated; unbind
 * clears the three fields but leaves the arrow listeners in place.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.MoveActionInterceptViewPager;

public class ScheduleFragment$$ViewBinder<T extends ScheduleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the quoted field or method when the id is
   * absent, so a layout without any of these five ids cannot be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.start_month, "field 'mStartMonthView'");
    target.mStartMonthView = (TextView) finder.castView(view, R.id.start_month, "field 'mStartMonthView'");
    view = (View) finder.findRequiredView(source, R.id.end_month, "field 'mEndMonthView'");
    target.mEndMonthView = (TextView) finder.castView(view, R.id.end_month, "field 'mEndMonthView'");
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (MoveActionInterceptViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
    // The arrows are not stored in fields; they are looked up only to attach listeners, and the
    // debouncing listener drops a second click that arrives before the first has been handled.
    view = (View) finder.findRequiredView(source, R.id.left_arrow, "method 'onNavigateBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNavigateBackClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.right_arrow, "method 'onNavigateForwardClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNavigateForwardClicked();
      }
    });
  }

  /**
   * Only the fields are reset, so the target must not touch the labels or pager after this.
   */
  @Override public void unbind(T target) {
    target.mStartMonthView = null;
    target.mEndMonthView = null;
    target.mViewPager = null;
  }
}
