/*
 * Shows one day's meetings as expandable rows, or a single no-data card when the list is null or
 * empty. Binding a row fills in its times and names, then expandView sets the detail and
 * join-session visibility and the margins from two inputs: the set of expanded meeting ids and
 * whether the meeting is running now. A tap on the row toggles its id in that set, and on
 * expanding it loads the host's profile if it is unknown. Taps on the invitees link and the join
 * button go to the Callback. The adapter reads and clears the caller's list directly.
 */
package com.ixletix.android.campus.adapters.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.network.AdapterHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTO;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.EmptyViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleDayAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private final static int VIEW_OBJECT = 0;
    private final static int VIEW_EMPTY = 1;

    /**
     * Holds meeting ids, not positions, so a row stays expanded when the list order changes; a
     * row's id is only ever in this list zero or one times.
     */
    private List<Integer> mExpandedList;
    private List<MeetingDTO> mMeetingDTOs;
    private Context mContext;
    /**
     * May be null, in which case invitee and join taps are not passed on.
     */
    private Callback mCallback;

    public interface Callback {
        void onViewInviteesClick(MeetingDTO meetingDTO);
        void onJoinSessionClick(MeetingDTO meetingDTO);
    }

    public ScheduleDayAdapter(Context context, List<MeetingDTO> meetingDTOs, Callback callback) {
        mContext = context;
        mMeetingDTOs = meetingDTOs;
        mExpandedList = new ArrayList<>();
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_OBJECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_day_list, parent, false);
            viewHolder = new MeetingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_data_card, parent, false);
            viewHolder = new EmptyViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MeetingViewHolder) {
            // Guards against a position past the end of the list, which then leaves the holder as
            // it was.
            if (mMeetingDTOs.size() > position) {

                final MeetingDTO meetingDTO = mMeetingDTOs.get(position);
                final MeetingViewHolder holder = (MeetingViewHolder) viewHolder;
                holder.mEventNameView.setText(meetingDTO.name);
                holder.mEventSubNameView.setText(meetingDTO.type);
                // The "hh:mm a" pattern gives 12-hour time with a marker, for example 02:05 PM.
                holder.mStartTimeView.setText(DateUtils.getFormattedDateTime(meetingDTO.start_datetime, "hh:mm a"));

                // The end time is the start plus duration in seconds: a 10:00 AM start with
                // duration 5400 gives 11:30 AM, which the format string then wraps.
                Date until = DateUtils.addAndReturn(meetingDTO.start_datetime, Calendar.SECOND, meetingDTO.duration);
                holder.mEndTimeView.setText(String.format(mContext.getString(R.string.schedule_screen_time_until),
                    DateUtils.getFormattedDateTime(until, "hh:mm a")));
                // The tag names the meeting shown in this row; onClick reads it, and the host-load
                // callback compares it to see whether the row still shows the same meeting.
                holder.mRootContainer.setTag(meetingDTO);

                // Expand the view
                expandView(holder, meetingDTO);
                // A recycled holder shows another meeting's host until an expanded row sets its own
                if (isExpanded(meetingDTO.id)) {
                    holder.setData(meetingDTO);
                }

                holder.mViewInvitees.setTag(meetingDTO);
                holder.mMeetingJoinSessionButton.setTag(meetingDTO);

                // Network state is read only at bind time, so the link stays enabled or disabled
                // until the row is bound again; offline it is also greyed out.
                holder.mViewInvitees.setEnabled(Utils.isOnline(mContext));
                holder.mViewInvitees.setTextColor(ContextCompat.getColor(mContext,
                    Utils.isOnline(mContext) ? R.color.link_color : R.color.disabled_button_color));

            }
        } else if (viewHolder instanceof EmptyViewHolder) {

            ((EmptyViewHolder) viewHolder).textView.setText(mContext.getText(R.string.no_data_schedule));
        }

    }

    /**
     * Null or empty gives one no-data row, otherwise one row per meeting.
     */
    @Override
    public int getItemCount() {
        // Need to return at least 1 item for no data card
        return mMeetingDTOs == null || mMeetingDTOs.isEmpty() ? 1 : mMeetingDTOs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMeetingDTOs == null || mMeetingDTOs.isEmpty() ? VIEW_EMPTY : VIEW_OBJECT;
    }

    /**
     * The size is read before clearing, since it is 0 afterwards. This empties the same list
     * object that was passed to the constructor, and the no-data row takes the meetings' place.
     */
    public void clearAll() {
        // For example, with 3 meetings this removes rows 0 to 2 and then inserts row 0, matching
        // the item count going from 3 to 1.
        int size = mMeetingDTOs.size();
        mMeetingDTOs.clear();
        notifyItemRangeRemoved(0, size);
        if (size > 0) {
            notifyItemInserted(0);
        }
    }

    //region EXPAND / COLLAPSE

    private boolean isExpanded(int id) {
        // The int is boxed, and contains compares by value, so any equal id matches.
        return mExpandedList.contains(id);
    }

    private int getIdByPosition(int position) {
        // Returns -1 for a neighbour outside the list, so margin checks at either end see that id
        // as not expanded.
        return position >= 0 && position < mMeetingDTOs.size() ? mMeetingDTOs.get(position).id : -1;
    }

    /**
     * Linear search by id; the first match wins, and -1 means the meeting is not in the list.
     */
    private int getPositionById(int id) {
        int position = 0;
        for (MeetingDTO meetingDTO : mMeetingDTOs) {
            if (meetingDTO.id == id) {
                return position;
            }
            position++;
        }
        return -1;
    }

    private void switchExpandedState(int id) {
        if (isExpanded(id)) {
            // Removes by index because remove(id) with an int would treat the id as a position.
            mExpandedList.remove(mExpandedList.indexOf(id));
        } else {
            mExpandedList.add(id);
        }
    }

    /**
     * The position is looked up again by id instead of being taken from the holder, so the margins
     * follow the meeting's current place in the list.
     */
    private void expandView(final MeetingViewHolder holder, final MeetingDTO meetingDTO) {
        int position = getPositionById(meetingDTO.id);
        boolean expanded = isExpanded(meetingDTO.id);
        boolean available = isMeetingAvailable(meetingDTO);

        if (!expanded) {
            // A collapsed row still shows its details container while the meeting is running, so
            // the join button can appear without expanding.
            holder.mMeetingDetailsContainer.setVisibility(available ? View.VISIBLE : View.GONE);
            holder.mMeetingJoinSessionContainer.setVisibility(View.GONE);
            holder.mMeetingDetailsChildContainer.setVisibility(View.GONE);
        } else {
            holder.mMeetingDetailsContainer.setVisibility(View.VISIBLE);
            holder.mMeetingDetailsChildContainer.setVisibility(View.VISIBLE);
        }

        // This overrides the GONE set above in the collapsed branch, so the join container depends
        // only on availability, expanded or not.
        holder.mMeetingJoinSessionContainer.setVisibility(available ? View.VISIBLE : View.GONE);

        // A running meeting gets the same margins as an expanded one even while collapsed.
        setViewMargins(holder, expanded || available, position);
    }

    private void setViewMargins(MeetingViewHolder holder, boolean isExpanded, int position) {
        // The same dimension serves as the top margin of the first collapsed row and as both
        // margins of an expanded row.
        int topMargin = (int) mContext.getResources().getDimension(R.dimen.schedule_expanded_padding);

        if (isExpanded) {
            int bottomMargin = (int) mContext.getResources().getDimension(R.dimen.schedule_expanded_padding);

            // Remove top margin if above is expanded
            if (position != 0 && isExpanded(getIdByPosition(position - 1))) {
                topMargin = 0;
            }

            // Remove bottom margin on the last item or if below is expanded
            if (position == mMeetingDTOs.size() - 1 || isExpanded(getIdByPosition(position + 1))) {
                bottomMargin = 0;
            }

            ViewUtils.setMargins(holder.mRootContainer, 0, topMargin, 0, bottomMargin);
        } else {
            // Collapsed rows sit flush, and only the first row keeps a top margin.
            ViewUtils.setMargins(holder.mRootContainer, 0, position == 0 ? topMargin : 0, 0, 0);
        }
    }

    private boolean isMeetingAvailable(MeetingDTO meetingDTO) {
        boolean available = false;
        // A meeting with no start time is never available.
        if (meetingDTO.start_datetime != null) {

            // The window opens 15 minutes before the start and closes at start plus duration
            // seconds: a 10:00 start lasting 3600 is available from 9:45 until just before 11:00.
            Date start = DateUtils.addAndReturn(meetingDTO.start_datetime, Calendar.MINUTE, -15);
            Date end = DateUtils.addAndReturn(meetingDTO.start_datetime, Calendar.SECOND, meetingDTO.duration);
            Date current = new Date();

            available = current.getTime() >= start.getTime() && current.getTime() < end.getTime();
        }
        return available;
    }
    //endregion

    class MeetingViewHolder extends AbstractExpandableItemViewHolder implements View.OnClickListener, LoadingInterface {

        /**
         * These ids must exist in item_schedule_day_list; the ViewBinder fills them in when the
         * holder is bound.
         */
        @Bind(R.id.root_view)
        View mRootContainer;
        @Bind(R.id.meeting_details_container)
        View mMeetingDetailsContainer;
        @Bind(R.id.meeting_details_sub_container)
        View mMeetingDetailsChildContainer;
        @Bind(R.id.join_session_container)
        View mMeetingJoinSessionContainer;
        @Bind(R.id.data)
        View mMeetingHostContainer;
        @Bind(R.id.details_loading_indicator)
        View mLoadingIndicator;

        @Bind(R.id.join_session_button)
        View mMeetingJoinSessionButton;

        @Bind(R.id.view_invitees)
        TextView mViewInvitees;
        @Bind(R.id.start_time)
        TextView mStartTimeView;
        @Bind(R.id.end_time)
        TextView mEndTimeView;
        @Bind(R.id.name)
        TextView mEventNameView;
        @Bind(R.id.sub_name)
        TextView mEventSubNameView;
        @Bind(R.id.host_name)
        TextView mHostNameView;
        @Bind(R.id.poster_image)
        KalturaImage mHostImageView;

        MeetingViewHolder(View itemView) {
            super(itemView);

            // Binding must come first, because the listeners below are set on fields that stay
            // null until then.
            ButterKnife.bind(this, itemView);

            mRootContainer.setOnClickListener(this);
            mViewInvitees.setOnClickListener(this);
            mMeetingJoinSessionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tags are set in onBindViewHolder, so a tap on a row that was never bound with a
            // meeting does nothing.
            if (v.getTag() != null && v.getTag() instanceof MeetingDTO) {
                MeetingDTO meetingDTO = (MeetingDTO) v.getTag();
                // Invitees and join taps go to the callback; a tap on any other registered view,
                // meaning the root row, toggles expansion.
                if (v.getId() == R.id.view_invitees && mCallback != null) {
                    mCallback.onViewInviteesClick(meetingDTO);
                } else if (v.getId() == R.id.join_session_button && mCallback != null) {
                    mCallback.onJoinSessionClick(meetingDTO);
                } else {
                    // Only load data on expanding the view if it hasn't been expanded yet
                    if (!isExpanded(meetingDTO.id)) {
                        loadData(meetingDTO);
                    }

                    // Expand or collapse the view
                    switchExpandedState(meetingDTO.id);
                    // Only this holder is updated on a toggle; neighbouring rows update their
                    // margins on their next bind.
                    expandView(this, meetingDTO);
                }
            }
        }

        /**
         * Picks the host source in order: a thumbnail URL without "kaltura", then the picture
         * entry id, then the fetched profile, and else the saved host name with a fixed image id.
         * The loading indicator is hidden in every case, even for a null meeting.
         */
        private void setData(MeetingDTO meetingDTO) {

            if (meetingDTO != null) {

                // Offset for any start text
                if (mStartTimeView.getRight() > 0) {
                    mMeetingHostContainer.setPadding((int) (mStartTimeView.getRight() - mContext.getResources().getDimension(R.dimen.default_user_picture_size)), 0, 0, 0);
                }

                if (meetingDTO.host_picture_thumbnail_url != null && !meetingDTO.host_picture_thumbnail_url.contains("kaltura")) {
                    mHostImageView.getImageThumbByEntryIdWithPosterName(meetingDTO.host_picture_thumbnail_url, 50, 50, meetingDTO.host);
                    mHostNameView.setText(meetingDTO.host);
                } else if (meetingDTO.host_picture_entry_id != null) {
                    mHostImageView.getImageThumbByEntryIdWithPosterName(meetingDTO.host_picture_entry_id, 50, 50, meetingDTO.host);
                    mHostNameView.setText(meetingDTO.host);
                } else if (meetingDTO.hostInformation != null) {
                    if (meetingDTO.hostInformation.picture_thumbnail_url != null) {
                        mHostImageView.getImageThumbByEntryIdWithPosterName(meetingDTO.hostInformation.picture_thumbnail_url, 50, 50, meetingDTO.hostInformation.firstname);
                    } else {
                        mHostImageView.getImageThumbByEntryIdWithPosterName(meetingDTO.hostInformation.picture, 50, 50, meetingDTO.hostInformation.firstname);
                    }

                    // The profile branch shows first and last name joined by a space, while the
                    // other branches show the host string as given.
                    mHostNameView.setText(getFullName(meetingDTO.hostInformation.firstname, meetingDTO.hostInformation.lastname));
                } else {
                    // Load failed, so show recently saved data, and then load the value every time after
                    if (meetingDTO.host != null) {
                        mHostNameView.setText(meetingDTO.host);
                    }

                    mHostImageView.getImageThumbByEntryId("0", 50, 50);
                }

                // Shows the host container again after loadData hid it during a fetch.
                mMeetingHostContainer.setVisibility(View.VISIBLE);
            }

            setLoading(false);
        }

        private String getFullName(String firstName, String lastName) {
            return firstName + " " + lastName;
        }

        private void loadData(final MeetingDTO data) {

            // A profile fetch is made only when neither a stored profile nor an entry id is known;
            // otherwise the host is shown at once.
            if (data.hostInformation == null && data.host_picture_entry_id == null) {

                setLoading(true);
                mMeetingHostContainer.setVisibility(View.GONE);
                CampusConfig.getInstance(mContext).getUserProfile(data.host_id, new AdapterHandledDataRequestCallback<BaseResponse<BasicInformationDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<BasicInformationDTO> response) {
                        // Stores the first profile on the meeting, so later expansions go straight
                        // to setData without fetching again.
                        data.hostInformation = response.body[0];
                        // A row bound to another meeting since then leaves the host to its next bind
                        if (mRootContainer.getTag() == data) {
                            setData(data);
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // Clearing the profile sends setData to its fallback branch and lets the
                        // next expansion try the fetch again.
                        data.hostInformation = null;
                        if (mRootContainer.getTag() == data) {
                            setData(data);
                        }
                    }
                });

            } else {
                setData(data);
            }
        }

        @Override
        public void setLoading(boolean isLoading) {
            // Shown while a profile fetch is running and hidden by every setData call.
            mLoadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setEmptyView(String mNoDataString) {
            //empty logic for interface
        }

    }

}
