/*
 * Binds the five intro text views by id into the fragment's fields and clears them in unbind; this
 * fragment has no click handlers.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class NativeBltIntroFragment$$ViewBinder<T extends NativeBltIntroFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws an exception naming the field when its id is missing, so the intro layout
    // must contain both the portrait and the landscape description views.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'mSubTitleTextView'");
    target.mSubTitleTextView = finder.castView(view, R.id.sub_title, "field 'mSubTitleTextView'");
    view = finder.findRequiredView(source, R.id.reference, "field 'mReferenceTextView'");
    target.mReferenceTextView = finder.castView(view, R.id.reference, "field 'mReferenceTextView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = finder.castView(view, R.id.description, "field 'mDescriptionTextView'");
    // The landscape description is bound as a separate view; the fragment switches between the two
    // by orientation.
    view = finder.findRequiredView(source, R.id.description_landscape, "field 'mDescLandscapeTextView'");
    target.mDescLandscapeTextView = finder.castView(view, R.id.description_landscape, "field 'mDescLandscapeTextView'");
  }

  /**
   * Nulling the fields lets the fragment drop references to a destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mSubTitleTextView = null;
    target.mReferenceTextView = null;
    target.mDescriptionTextView = null;
    target.mDescLandscapeTextView = null;
  }
}
