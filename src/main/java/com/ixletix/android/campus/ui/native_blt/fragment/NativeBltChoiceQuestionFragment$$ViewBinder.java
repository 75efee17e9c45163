/*
 * Generated binding that assigns the R.id.container view from the source to mContainerLayout on
 * bind and nulls the field on unbind; the fragment adds its question view to that container.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltChoiceQuestionFragment$$ViewBinder<T extends NativeBltChoiceQuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerLayout'");
    target.mContainerLayout = finder.castView(view, R.id.container, "field 'mContainerLayout'");
  }

  @Override public void unbind(T target) {
    target.mContainerLayout = null;
  }
}
