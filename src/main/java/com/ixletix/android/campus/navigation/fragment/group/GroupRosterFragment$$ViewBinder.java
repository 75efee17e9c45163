/*
 * Connects GroupRosterFragment's pager and tab strip to required views by id, casting each to its
 * field type, and nulls both fields on unbind.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class GroupRosterFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.group.GroupRosterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerTitle'");
    target.mPagerTitle = finder.castView(view, R.id.pager_title, "field 'mPagerTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mPagerTitle = null;
  }
}
