/*
 * Connects the views declared as fields on NativeBltActivity to the views in its layout, and wires
 * the back and next buttons to their click handlers. bind looks up each view by id in the source.
 * It casts the view to its field's type and stores it on the target. The back and next views also
 * get listeners that call onBackClick and onNextClick. unbind sets the same fields back to null.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.SmoothCustomViewPager;

public class NativeBltActivity$$ViewBinder<T extends com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the field; the finder puts it in the exception it throws when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.appbar, "field 'mAppBar'");
    target.mAppBar = (AppBarLayout) finder.castView(view, R.id.appbar, "field 'mAppBar'");
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomLayout'");
    target.mBottomLayout = (RelativeLayout) finder.castView(view, R.id.bottom_bar, "field 'mBottomLayout'");
    // The back view both fills a field and gets a click handler, which is why its description
    // mentions both.
    view = finder.findRequiredView(source, R.id.back, "field 'mBackLayout' and method 'onBackClick'");
    target.mBackLayout = (LinearLayout) finder.castView(view, R.id.back, "field 'mBackLayout'");
    // The debouncing listener drops a second tap that arrives in quick succession, so a double tap
    // does not call onBackClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.next, "field 'mNextLayout' and method 'onNextClick'");
    target.mNextLayout = (LinearLayout) finder.castView(view, R.id.next, "field 'mNextLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (SmoothCustomViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.top_page_num, "field 'mPageNumTextView'");
    target.mPageNumTextView = (CustomTextView) finder.castView(view, R.id.top_page_num, "field 'mPageNumTextView'");
    view = finder.findRequiredView(source, R.id.next_disable, "field 'mNextDisable'");
    target.mNextDisable = (LinearLayout) finder.castView(view, R.id.next_disable, "field 'mNextDisable'");
    view = finder.findRequiredView(source, R.id.back_disable, "field 'mBackDisable'");
    target.mBackDisable = (LinearLayout) finder.castView(view, R.id.back_disable, "field 'mBackDisable'");
    view = finder.findRequiredView(source, R.id.next_text, "field 'mNextText'");
    target.mNextText = (TextView) finder.castView(view, R.id.next_text, "field 'mNextText'");
    view = finder.findRequiredView(source, R.id.back_text, "field 'mBackText'");
    target.mBackText = (TextView) finder.castView(view, R.id.back_text, "field 'mBackText'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  /**
   * Clears each field that bind set, so the activity no longer holds its views; ButterKnife.unbind
   * in onDestroy leads here.
   */
  @Override
  public void unbind(T target) {
    target.mAppBar = null;
    target.mBottomLayout = null;
    target.mBackLayout = null;
    target.mNextLayout = null;
    target.mViewPager = null;
    target.mPageNumTextView = null;
    target.mNextDisable = null;
    target.mBackDisable = null;
    target.mNextText = null;
    target.mBackText = null;
    target.mSwipeRefreshLayout = null;
  }
}
