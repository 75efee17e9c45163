/*
 * Looks up the title, subtitle and controls-container views by resource id inside a source and
 * stores them in the matching fields of a CustomToolbar, then clears those fields on unbind.
 */
package com.ixletix.android.campus.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class CustomToolbar$$ViewBinder<T extends CustomToolbar> implements ButterKnife.ViewBinder<T> {

  /**
   * Each field takes two steps: a required lookup, whose text names the field for the error
   * message if the view is absent, then a cast to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleView'");
    target.mSubtitleView = finder.castView(view, R.id.subtitle, "field 'mSubtitleView'");
    view = finder.findRequiredView(source, R.id.controls_container, "field 'mControlsContainer'");
    target.mControlsContainer = finder.castView(view, R.id.controls_container, "field 'mControlsContainer'");
  }

  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mControlsContainer = null;
  }
}
