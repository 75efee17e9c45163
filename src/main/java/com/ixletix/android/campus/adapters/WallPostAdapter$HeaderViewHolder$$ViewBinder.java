/*
 * Connects a WallPostAdapter header holder to its layout: bind looks up the empty-state view, its
 * text, the new-post text and the offline popover in the inflated source and stores them on the
 * holder's fields, and unbind sets the same four fields back to null.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class WallPostAdapter$HeaderViewHolder$$ViewBinder<T extends WallPostAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when an id is missing from the layout, so
    // the header layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.empty_view_text, "field 'mEmptyViewText'");
    target.mEmptyViewText = finder.castView(view, R.id.empty_view_text, "field 'mEmptyViewText'");
    view = finder.findRequiredView(source, R.id.post_header_text, "field 'newPostText'");
    target.newPostText = view;
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mDisabledPopOverView'");
    target.mDisabledPopOverView = view;
  }

  @Override public void unbind(T target) {
    target.mEmptyView = null;
    target.mEmptyViewText = null;
    target.newPostText = null;
    target.mDisabledPopOverView = null;
  }
}
