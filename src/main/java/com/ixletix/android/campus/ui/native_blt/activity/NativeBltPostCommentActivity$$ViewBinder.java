/*
 * Links NativeBltPostCommentActivity's mEditText field to the view with id editText when bound,
 * and sets the field back to null when unbound.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltPostCommentActivity$$ViewBinder<T extends com.ixletix.android.campus.ui.native_blt.activity.NativeBltPostCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind if the layout lacks this id, rather than leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.editText, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.editText, "field 'mEditText'");
  }

  @Override
  public void unbind(T target) {
    target.mEditText = null;
  }
}
