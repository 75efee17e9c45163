/*
 * Binds the ten views of the support screen to the target's fields and releases them. bind looks
 * up each view by id with findRequiredView, passing a description of the field for the error
 * reported when the view is missing. It then casts the view with castView to the field's type.
 * unbind sets each of those fields back to null, so the target no longer holds the views.
 */
package com.ixletix.android.campus.navigation.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class SupportPageActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.SupportPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local variable holds each found view only until it has been cast and stored in its
    // field.
    View view;
    view = finder.findRequiredView(source, R.id.support_phone, "field 'mSupportPhone'");
    target.mSupportPhone = finder.castView(view, R.id.support_phone, "field 'mSupportPhone'");
    view = finder.findRequiredView(source, R.id.support_email, "field 'mSupportEmail'");
    target.mSupportEmail = finder.castView(view, R.id.support_email, "field 'mSupportEmail'");
    view = finder.findRequiredView(source, R.id.support_timings, "field 'mSupportTimings'");
    target.mSupportTimings = finder.castView(view, R.id.support_timings, "field 'mSupportTimings'");
    view = finder.findRequiredView(source, R.id.support_timings_container, "field 'mSupportTimingsContainer'");
    // The container field is declared as a plain View, so the found view is assigned directly
    // without castView.
    target.mSupportTimingsContainer = view;
    view = finder.findRequiredView(source, R.id.support_timings_label, "field 'mSupportTimingsLabel'");
    target.mSupportTimingsLabel = finder.castView(view, R.id.support_timings_label, "field 'mSupportTimingsLabel'");
    view = finder.findRequiredView(source, R.id.support_terms, "field 'mSupportTerms'");
    target.mSupportTerms = finder.castView(view, R.id.support_terms, "field 'mSupportTerms'");
    view = finder.findRequiredView(source, R.id.support_privacy, "field 'mSupportPrivacy'");
    target.mSupportPrivacy = finder.castView(view, R.id.support_privacy, "field 'mSupportPrivacy'");
    view = finder.findRequiredView(source, R.id.version_number, "field 'mVersionNumber'");
    target.mVersionNumber = finder.castView(view, R.id.version_number, "field 'mVersionNumber'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.loading, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind field for field; any field added to bind needs a matching null here.
    target.mSupportPhone = null;
    target.mSupportEmail = null;
    target.mSupportTimings = null;
    target.mSupportTimingsContainer = null;
    target.mSupportTimingsLabel = null;
    target.mSupportTerms = null;
    target.mSupportPrivacy = null;
    target.mVersionNumber = null;
    target.mProgressBar = null;
    target.mSwipeRefreshLayout = null;
  }
}
