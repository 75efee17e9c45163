/*
 * Binds the short-question fragment's five view fields from an inflated layout and wires the
 * submit button to the fragment's submit handler. bind must run once the views exist, and unbind
 * clears the same fields when they go away.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class NativeBltShortQuestionFragment$$ViewBinder<T extends NativeBltShortQuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.container, "field 'mContainerLayout'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.description, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    // Butter Knife's debouncing listener drops a repeat click that arrives before it re-arms, so a
    // quick double tap reaches onSubmitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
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

  /**
   * Nulls every field set in bind, so the fragment keeps no references to a torn-down view
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.mContainerLayout = null;
    target.mDescriptionText = null;
    target.mSubmitButton = null;
    target.mScrollLayout = null;
    target.mSpace = null;
  }
}
