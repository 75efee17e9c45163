/*
 * Binds the input-question fragment's views by resource id into its fields and wires the submit
 * button to onSubmitClick. unbind clears those same fields, so the fragment keeps no references to
 * a view that is gone.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class NativeBltInputQuestionFragment$$ViewBinder<T extends NativeBltInputQuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception carrying the quoted description when the layout lacks
    // the id, so every bound view must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.container, "field 'mContainerLayout'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = finder.castView(view, R.id.description, "field 'mDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mInputLayout'");
    target.mInputLayout = finder.castView(view, R.id.edit_text, "field 'mInputLayout'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    // The debouncing listener filters rapid repeated taps, so one tap on submit triggers one
    // answer update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onSubmitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.scroll_layout, "field 'mScrollLayout'");
    target.mScrollLayout = finder.castView(view, R.id.scroll_layout, "field 'mScrollLayout'");
  }

  @Override public void unbind(T target) {
    // Only fields are cleared here; the click listener stays attached to the button view.
    target.mContainerLayout = null;
    target.mDescriptionTextView = null;
    target.mInputLayout = null;
    target.mSubmitButton = null;
    target.mScrollLayout = null;
  }
}
