/*
 * Finds the required R.id.text view in source and stores it in mText as a TextView, throwing if it
 * is missing; unbind sets the field back to null.
 */
package com.ixletix.android.campus.view.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class DaySelectView$$ViewBinder<T extends DaySelectView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.<TextView>castView(view, R.id.text, "field 'mText'");
  }

  @Override public void unbind(T target) {
    target.mText = null;
  }
}
