/*
 * Connects GroupFragment's fields to views in an inflated layout using ButterKnife, and clears
 * them again. bind looks up five required ids, stores each view in its field, and casts it when
 * the field type is narrower than View. It also wires the container's click to onBrowseAllClicked.
 * unbind nulls the same five fields so the fragment keeps no views after they are released.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class GroupFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.group.GroupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description, which names the field and the method, if the
    // id is missing from the layout, so every id here must exist in fragment_group.
    view = finder.findRequiredView(source, R.id.browse_all_container, "field 'mBrowseAllContainerView' and method 'onBrowseAllClicked'");
    // No castView is needed because the field is declared as a plain View.
    target.mBrowseAllContainerView = view;
    // A debouncing listener drops rapid repeat taps, so one quick double tap does not push two
    // search screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrowseAllClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.browse_all_text, "field 'mBrowseAllTextView'");
    target.mBrowseAllTextView = finder.castView(view, R.id.browse_all_text, "field 'mBrowseAllTextView'");
    view = finder.findRequiredView(source, R.id.browse_all_icon, "field 'mBrowseAllIconView'");
    target.mBrowseAllIconView = finder.castView(view, R.id.browse_all_icon, "field 'mBrowseAllIconView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields that bind set.
    target.mBrowseAllContainerView = null;
    target.mBrowseAllTextView = null;
    target.mBrowseAllIconView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
