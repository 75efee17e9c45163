/*
 * Attaches the five views of a meeting-type group row to a MeetingTypeViewHolder by resource id,
 * and detaches them again on unbind. Each lookup is required, so a layout missing any of these ids
 * fails when the row is bound.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class MeetingMembersAdapter$MeetingTypeViewHolder$$ViewBinder<T extends MeetingMembersAdapter.MeetingTypeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fullname, "field 'fullname'");
    target.fullname = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = view;
    view = finder.findRequiredView(source, R.id.invites_count_layout, "field 'invitesCountLayout'");
    target.invitesCountLayout = view;
    view = finder.findRequiredView(source, R.id.invites_count, "field 'invitesCountText'");
    // Only invitesCountText is cast to a widget type. The other four fields stay plain View, and
    // the adapter casts them when it binds data.
    target.invitesCountText = (CustomTextView) finder.castView(view, R.id.invites_count, "field 'invitesCountText'");
  }

  /**
   * Nulls every bound field so the holder no longer holds references to the row's views.
   */
  @Override public void unbind(T target) {
    target.fullname = null;
    target.title = null;
    target.avatar = null;
    target.invitesCountLayout = null;
    target.invitesCountText = null;
  }
}
