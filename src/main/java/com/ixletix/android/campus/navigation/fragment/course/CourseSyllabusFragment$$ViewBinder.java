/*
 * Connects CourseSyllabusFragment's two @Bind fields to views in its inflated layout and clears
 * them again on unbind.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

/**
 * Finds the web view and its pull-to-refresh layout of CourseSyllabusFragment; unbind clears both references.
 */
public class CourseSyllabusFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.course.CourseSyllabusFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields keeps the fragment from holding views of a destroyed layout.
    target.mWebView = null;
    target.mSwipeRefreshLayout = null;
  }
}
