/*
 * Binds the pager and its tab strip from a GroupsFragment layout to the fragment's fields, and
 * bind fails if either required id is missing. unbind sets both fields back to null so the
 * fragment drops the views.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomViewPager;
import com.ixletix.android.campus.view.SlidingTabLayout;

public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ButterKnife.ViewBinder<T> {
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
