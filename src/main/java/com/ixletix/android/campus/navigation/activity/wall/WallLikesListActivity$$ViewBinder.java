/*
 * Connects WallLikesListActivity to its layout by setting mToolbar to the toolbar view, which must
 * be present and must be a CustomToolbar. unbind clears that reference again.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomToolbar;

public class WallLikesListActivity$$ViewBinder<T extends WallLikesListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<CustomToolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
