/*
 * Binds HomeFragment's two view fields. bind finds the pager and the tab strip by id in the given
 * source and casts each into the target's field. unbind sets both fields back to null, so it must
 * follow bind.
 */
package com.ixletix.android.campus.navigation.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.ixletix.android.campus.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerTitle'");
    target.mPagerTitle = finder.castView(view, R.id.pager_title, "field 'mPagerTitle'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPagerTitle = null;
  }
}
