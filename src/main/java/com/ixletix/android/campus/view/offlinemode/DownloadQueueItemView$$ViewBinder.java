/*
 * Attaches the row views of DownloadQueueItemView from its inflated layout. bind looks up each id
 * in source and assigns it to the matching field, casting the status, module, course and indicator
 * views to their widget types, while unbind clears all six fields. ButterKnife.bind on the row
 * reaches this class, so bind can only succeed once the layout has been inflated.
 */
package com.ixletix.android.campus.view.offlinemode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class DownloadQueueItemView$$ViewBinder<T extends DownloadQueueItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent and names the field in the message; the header
    // and delete button stay plain Views, so they need no cast.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeaderView'");
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mDeleteButtonView'");
    target.mDeleteButtonView = view;
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusTextView'");
    target.mStatusTextView = finder.<TextView>castView(view, R.id.status_text, "field 'mStatusTextView'");
    view = finder.findRequiredView(source, R.id.module_name, "field 'mModuleNameView'");
    target.mModuleNameView = finder.<TextView>castView(view, R.id.module_name, "field 'mModuleNameView'");
    view = finder.findRequiredView(source, R.id.course_name, "field 'mCourseNameView'");
    target.mCourseNameView = finder.<TextView>castView(view, R.id.course_name, "field 'mCourseNameView'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'mLoadingIndicatorView'");
    target.mLoadingIndicatorView = finder.<ImageView>castView(view, R.id.loading_indicator, "field 'mLoadingIndicatorView'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the row's references to its child views.
    target.mHeaderView = null;
    target.mDeleteButtonView = null;
    target.mStatusTextView = null;
    target.mModuleNameView = null;
    target.mCourseNameView = null;
    target.mLoadingIndicatorView = null;
  }
}
