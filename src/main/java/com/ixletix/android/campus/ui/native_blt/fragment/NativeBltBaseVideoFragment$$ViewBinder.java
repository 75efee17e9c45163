/*
 * Generated binding that looks up R.id.video_view in the given source and casts it into mVideoView
 * on bind, then clears that field again on unbind.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltBaseVideoFragment$$ViewBinder<T extends NativeBltBaseVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
  }
}
