/*
 * Binds the HTML card's content container by id when its view is created and clears that reference
 * on unbind; a missing layout id makes the required lookup throw.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltHtmlFragment$$ViewBinder<T extends NativeBltHtmlFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.layout, "field 'mContentLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mContentLayout = null;
  }
}
