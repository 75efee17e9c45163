/*
 * Binds the queue screen's list: bind finds the required list view in the source and stores it in
 * the target's mListView field, and unbind sets that field back to null.
 */
package com.ixletix.android.campus.navigation.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class OfflineModeQueueActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.OfflineModeQueueActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
  }
}
