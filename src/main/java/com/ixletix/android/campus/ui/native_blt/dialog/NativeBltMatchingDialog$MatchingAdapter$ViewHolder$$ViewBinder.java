/*
 * Fills a list row's holder with its clickable container and its two text views, one for the
 * selected look and one for the deselected look, each found by id and cast. unbind clears all
 * three fields again.
 */
package com.ixletix.android.campus.ui.native_blt.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltMatchingDialog$MatchingAdapter$ViewHolder$$ViewBinder<T extends NativeBltMatchingDialog.MatchingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container gets the row's click listener and padding. The two text views take turns being
    // visible, depending on the selection.
    view = finder.findRequiredView(source, R.id.layout_click, "field 'mLayoutClick'");
    target.mLayoutClick = finder.castView(view, R.id.layout_click, "field 'mLayoutClick'");
    view = finder.findRequiredView(source, R.id.deselect, "field 'mDeselectText'");
    target.mDeselectText = finder.castView(view, R.id.deselect, "field 'mDeselectText'");
    view = finder.findRequiredView(source, R.id.select, "field 'mSelectText'");
    target.mSelectText = finder.castView(view, R.id.select, "field 'mSelectText'");
  }

  @Override
  public void unbind(T target) {
    target.mLayoutClick = null;
    target.mDeselectText = null;
    target.mSelectText = null;
  }
}
