/*
 * Connects the list and refresh layout fields of any CourseTabListFragment subclass to its
 * inflated layout and clears them again on unbind; the fragment's onViewCreated calls
 * ButterKnife.bind before it uses either field.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

/**
 * Finds the list and its pull-to-refresh layout of a CourseTabListFragment (grades, files, report,
 * roster, live sessions); unbind clears both references.
 */
public class CourseTabListFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.course.CourseTabListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must be present in the inflated layout, or findRequiredView fails.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // After unbind both fields are null, so code that runs after the view is destroyed must not
    // use them.
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
