/*
 * Looks up the recycler_view id in the inflated layout and assigns it to
 * ScheduleInviteesListFragment's list field, failing if the view is missing; unbind sets that
 * field back to null.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class ScheduleInviteesListFragment$$ViewBinder<T extends ScheduleInviteesListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
