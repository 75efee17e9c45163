/*
 * Binds the submit screen's scroll view, content frame, submit button and subtitle from the
 * inflated layout, routes button clicks to onSubmitClick, and clears those four fields on unbind.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class NativeBltSubmitFragment$$ViewBinder<T extends NativeBltSubmitFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_submit, "field 'mScrollSubmit'");
    target.mScrollSubmit = finder.castView(view, R.id.scroll_submit, "field 'mScrollSubmit'");
    view = finder.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
    target.mLayoutContent = finder.castView(view, R.id.layout_content, "field 'mLayoutContent'");
    // The lookup message names both the field and the click method, because this one view serves
    // both.
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    // The debouncing listener drops a repeat click that arrives before it re-arms, so a double tap
    // submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSubmitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleTextView'");
    target.mSubtitleTextView = finder.castView(view, R.id.subtitle, "field 'mSubtitleTextView'");
  }

  /**
   * Clears the fields so the fragment holds no references to views from a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mScrollSubmit = null;
    target.mLayoutContent = null;
    target.mSubmitButton = null;
    target.mSubtitleTextView = null;
  }
}
