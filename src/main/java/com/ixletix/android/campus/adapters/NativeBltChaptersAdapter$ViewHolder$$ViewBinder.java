/*
 * Attaches a chapter row's main layout, chapter text and time text to
 * NativeBltChaptersAdapter.ViewHolder. Each view is cast to its declared widget type. Every id is
 * required, so a layout missing one fails at bind time.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltChaptersAdapter$ViewHolder$$ViewBinder<T extends NativeBltChaptersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    target.mLayoutMain = (RelativeLayout) finder.castView(view, R.id.layout_main, "field 'mLayoutMain'");
    view = finder.findRequiredView(source, R.id.chapter, "field 'mTextChapter'");
    target.mTextChapter = (TextView) finder.castView(view, R.id.chapter, "field 'mTextChapter'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTextTime'");
    target.mTextTime = (TextView) finder.castView(view, R.id.time, "field 'mTextTime'");
  }

  /**
   * Clears all three fields so the holder releases the row's views.
   */
  @Override public void unbind(T target) {
    target.mLayoutMain = null;
    target.mTextChapter = null;
    target.mTextTime = null;
  }
}
