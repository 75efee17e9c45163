/*
 * Connects each view of a meeting row to the matching field of a
 * ScheduleDayAdapter.MeetingViewHolder, looking it up by resource id under the given source. The
 * holder's constructor calls bind, which must run before any of these fields is read; unbind later
 * sets the same fourteen fields back to null. ButterKnife's Finder does the lookup and the cast,
 * so this class holds no state of its own.
 */
package com.ixletix.android.campus.adapters.schedule;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.KalturaImage;

public class ScheduleDayAdapter$MeetingViewHolder$$ViewBinder<T extends ScheduleDayAdapter.MeetingViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing from the
    // layout, so a layout without one of these ids breaks holder creation instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootContainer'");
    // Container views are used only for visibility, margins, tags and clicks, so they are stored
    // as plain View with no cast.
    target.mRootContainer = view;
    view = finder.findRequiredView(source, R.id.meeting_details_container, "field 'mMeetingDetailsContainer'");
    target.mMeetingDetailsContainer = view;
    view = finder.findRequiredView(source, R.id.meeting_details_sub_container, "field 'mMeetingDetailsChildContainer'");
    target.mMeetingDetailsChildContainer = view;
    view = finder.findRequiredView(source, R.id.join_session_container, "field 'mMeetingJoinSessionContainer'");
    target.mMeetingJoinSessionContainer = view;
    view = finder.findRequiredView(source, R.id.data, "field 'mMeetingHostContainer'");
    target.mMeetingHostContainer = view;
    view = finder.findRequiredView(source, R.id.details_loading_indicator, "field 'mLoadingIndicator'");
    target.mLoadingIndicator = view;
    view = finder.findRequiredView(source, R.id.join_session_button, "field 'mMeetingJoinSessionButton'");
    target.mMeetingJoinSessionButton = view;
    view = finder.findRequiredView(source, R.id.view_invitees, "field 'mViewInvitees'");
    // castView converts the found view to the field's declared type, here TextView, and its
    // message names the field if the view has another type.
    target.mViewInvitees = finder.castView(view, R.id.view_invitees, "field 'mViewInvitees'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'mStartTimeView'");
    target.mStartTimeView = finder.castView(view, R.id.start_time, "field 'mStartTimeView'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'mEndTimeView'");
    target.mEndTimeView = finder.castView(view, R.id.end_time, "field 'mEndTimeView'");
    view = finder.findRequiredView(source, R.id.name, "field 'mEventNameView'");
    target.mEventNameView = finder.castView(view, R.id.name, "field 'mEventNameView'");
    view = finder.findRequiredView(source, R.id.sub_name, "field 'mEventSubNameView'");
    target.mEventSubNameView = finder.castView(view, R.id.sub_name, "field 'mEventSubNameView'");
    view = finder.findRequiredView(source, R.id.host_name, "field 'mHostNameView'");
    target.mHostNameView = finder.castView(view, R.id.host_name, "field 'mHostNameView'");
    view = finder.findRequiredView(source, R.id.poster_image, "field 'mHostImageView'");
    // mHostImageView needs the KalturaImage type, so a layout must put a KalturaImage under
    // poster_image for this cast to succeed.
    target.mHostImageView = finder.castView(view, R.id.poster_image, "field 'mHostImageView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field lets the holder stop holding its views after unbinding; any later
    // use of these fields then sees null.
    target.mRootContainer = null;
    target.mMeetingDetailsContainer = null;
    target.mMeetingDetailsChildContainer = null;
    target.mMeetingJoinSessionContainer = null;
    target.mMeetingHostContainer = null;
    target.mLoadingIndicator = null;
    target.mMeetingJoinSessionButton = null;
    target.mViewInvitees = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mEventNameView = null;
    target.mEventSubNameView = null;
    target.mHostNameView = null;
    target.mHostImageView = null;
  }
}
