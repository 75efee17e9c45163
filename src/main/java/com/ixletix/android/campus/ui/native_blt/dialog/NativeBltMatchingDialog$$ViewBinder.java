/*
 * Looks up the dialog's title, subtitle and list views by id in the inflated layout, casts them
 * and stores them in the target's fields. It also hooks the negative and positive buttons to the
 * target's click methods through debouncing listeners. unbind clears the three view fields but
 * leaves the button listeners on their views.
 */
package com.ixletix.android.campus.ui.native_blt.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class NativeBltMatchingDialog$$ViewBinder<T extends NativeBltMatchingDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with an error that names the quoted field or method if the layout
    // lacks that id, so the binding runs whole or not at all.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'mSubTitleText'");
    target.mSubTitleText = finder.castView(view, R.id.sub_title, "field 'mSubTitleText'");
    view = finder.findRequiredView(source, R.id.matching_recycler, "field 'mMatchingRecycler'");
    target.mMatchingRecycler = finder.castView(view, R.id.matching_recycler, "field 'mMatchingRecycler'");
    view = finder.findRequiredView(source, R.id.negative_button, "method 'onNegativeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onNegativeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.positive_button, "method 'onPositiveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onPositiveClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored fields are cleared. The click listeners set in bind stay on the button
    // views.
    target.mTitleText = null;
    target.mSubTitleText = null;
    target.mMatchingRecycler = null;
  }
}
