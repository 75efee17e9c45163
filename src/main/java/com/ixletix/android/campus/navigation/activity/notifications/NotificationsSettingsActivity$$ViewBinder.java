/*
 * Looks up the notifications settings list and its three "all" checkboxes by resource id and
 * stores them in the activity's fields; unbind sets those fields to null again.
 */
package com.ixletix.android.campus.navigation.activity.notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NotificationsSettingsActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.notifications.NotificationsSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the layout lacks the id; castView then
    // casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    // The three "all" checkboxes are stored with no click handlers here; the activity attaches its
    // own change listeners.
    view = finder.findRequiredView(source, R.id.in_app_all, "field 'mInAppGlobalCheckBox'");
    target.mInAppGlobalCheckBox = finder.castView(view, R.id.in_app_all, "field 'mInAppGlobalCheckBox'");
    view = finder.findRequiredView(source, R.id.push_all, "field 'mPushGlobalCheckBox'");
    target.mPushGlobalCheckBox = finder.castView(view, R.id.push_all, "field 'mPushGlobalCheckBox'");
    view = finder.findRequiredView(source, R.id.email_all, "field 'mEmailGlobalCheckBox'");
    target.mEmailGlobalCheckBox = finder.castView(view, R.id.email_all, "field 'mEmailGlobalCheckBox'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
    target.mInAppGlobalCheckBox = null;
    target.mPushGlobalCheckBox = null;
    target.mEmailGlobalCheckBox = null;
  }
}
