/*
 * Binds four views of a GroupSearchFragment layout to the fragment's fields and routes taps on the
 * search icon to onSearchClicked. Every lookup is required, so a layout without one of these ids
 * fails during bind. unbind sets the same four fields back to null so the fragment no longer holds
 * the old views.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class GroupSearchFragment$$ViewBinder<T extends GroupSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The overlay is kept as a plain View, so unlike the other three fields it is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mDisabledPopOverView'");
    target.mDisabledPopOverView = view;
    view = finder.findRequiredView(source, R.id.search_field, "field 'mSearchFieldView'");
    target.mSearchFieldView = finder.castView(view, R.id.search_field, "field 'mSearchFieldView'");
    view = finder.findRequiredView(source, R.id.search_icon, "field 'mSearchIconView' and method 'onSearchClicked'");
    target.mSearchIconView = finder.castView(view, R.id.search_icon, "field 'mSearchIconView'");
    // The debouncing listener collapses rapid repeated taps into a single onSearchClicked call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSearchClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mDisabledPopOverView = null;
    target.mSearchFieldView = null;
    target.mSearchIconView = null;
    target.mRecyclerView = null;
  }
}
