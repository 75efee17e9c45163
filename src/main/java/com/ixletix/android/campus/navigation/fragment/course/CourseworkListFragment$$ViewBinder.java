/*
 * Binds the three views that CourseworkListFragment marks with @Bind by looking each one up by id
 * in the inflated layout and casting it to the field's type. unbind sets the same fields back to
 * null.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomViewPager;
import com.ixletix.android.campus.view.DownloadQueueToolbar;
import com.ixletix.android.campus.view.SlidingTabLayout;

public class CourseworkListFragment$$ViewBinder<T extends CourseworkListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is not in the layout,
    // so binding stops at once if the pager, tab strip or queue bar is missing.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerTitle'");
    target.mPagerTitle = finder.castView(view, R.id.pager_title, "field 'mPagerTitle'");
    view = finder.findRequiredView(source, R.id.download_queue_bar, "field 'mDownloadQueueToolbar'");
    target.mDownloadQueueToolbar = finder.castView(view, R.id.download_queue_bar, "field 'mDownloadQueueToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mPagerTitle = null;
    target.mDownloadQueueToolbar = null;
  }
}
