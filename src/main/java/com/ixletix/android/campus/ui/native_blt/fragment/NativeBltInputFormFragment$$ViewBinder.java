/*
 * Connects NativeBltInputFormFragment's container, description, submit button and loading screen
 * fields to their layout views, and routes submit clicks to onSubmitClick. findRequiredView fails
 * with the given description text when a view is missing. unbind clears all four fields so the
 * fragment no longer holds the views.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class NativeBltInputFormFragment$$ViewBinder<T extends com.ixletix.android.campus.ui.native_blt.fragment.NativeBltInputFormFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.container, "field 'mContainerLayout'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.description, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    // The debouncing listener ignores a repeat click that arrives before it re-arms, so a fast
    // double tap calls onSubmitClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSubmitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.loading_screen, "field 'mLoadingScreen'");
    target.mLoadingScreen = view;
  }

  @Override
  public void unbind(T target) {
    target.mContainerLayout = null;
    target.mDescriptionText = null;
    target.mSubmitButton = null;
    target.mLoadingScreen = null;
  }
}
