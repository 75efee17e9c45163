/*
 * Wires the matching fragment's layout to its fields. bind looks up each view by id through
 * ButterKnife's Finder, casts it to the field's type and stores it on the target, and attaches a
 * click listener to the submit button that calls onSubmitClick. unbind clears the same five
 * fields, so the fragment holds no view references once its view is gone.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class NativeBltMatchingFragment$$ViewBinder<T extends NativeBltMatchingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.container, "field 'mContainerLayout'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.description, "field 'mDescriptionText'");
    // findRequiredView fails, using the given description, when the id is absent, so every id here
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    // DebouncingOnClickListener ignores rapid repeat taps, so one double tap does not run
    // onSubmitClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSubmitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.scroll_layout, "field 'mScrollLayout'");
    target.mScrollLayout = finder.castView(view, R.id.scroll_layout, "field 'mScrollLayout'");
    view = finder.findRequiredView(source, R.id.space, "field 'mSpace'");
    target.mSpace = finder.castView(view, R.id.space, "field 'mSpace'");
  }

  @Override public void unbind(T target) {
    target.mContainerLayout = null;
    target.mDescriptionText = null;
    target.mSubmitButton = null;
    target.mScrollLayout = null;
    target.mSpace = null;
  }
}
