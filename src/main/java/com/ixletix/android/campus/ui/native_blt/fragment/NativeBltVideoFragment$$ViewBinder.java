/*
 * After the parent binder has bound its views, this one finds the required R.id.main view, casts
 * it to a FrameLayout and stores it in mMainLayout. unbind clears that field after the parent's
 * own cleanup.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
@SuppressWarnings("unchecked")
public class NativeBltVideoFragment$$ViewBinder<T extends NativeBltVideoFragment> extends NativeBltBaseVideoFragment$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Butter Knife throws here, naming the field in its message, if the inflated layout has no
    // R.id.main.
    view = (View) finder.findRequiredView(source, R.id.main, "field 'mMainLayout'");
    target.mMainLayout = (FrameLayout) finder.castView(view, R.id.main, "field 'mMainLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mMainLayout = null;
  }
}
