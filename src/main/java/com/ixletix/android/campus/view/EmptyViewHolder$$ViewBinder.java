/*
 * Fills an EmptyViewHolder's text view and container view from the source by id and nulls both on
 * unbind. The container needs no cast because its field is a plain View.
 */
package com.ixletix.android.campus.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class EmptyViewHolder$$ViewBinder<T extends EmptyViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.empty_view_text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'containerView'");
    target.containerView = view;
  }

  @Override public void unbind(T target) {
    target.textView = null;
    target.containerView = null;
  }
}
