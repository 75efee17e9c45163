/*
 * Binds the fragment's required RecyclerView from the inflated layout into its mRecyclerView field
 * on bind, and clears that field on unbind so the fragment drops its view reference.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class CourseworkFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.course.CourseworkFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description in its message when the layout has
    // no recycler_view.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Only this one field is bound, so nulling it fully reverses bind.
    target.mRecyclerView = null;
  }
}
