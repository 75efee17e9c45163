/*
 * Lists a course's live sessions and recordings, one row per CourseLiveSessionsDTO, with the
 * session name, the presenter's avatar thumbnail and the formatted time period. A join button is
 * shown only inside a session's joining window and reports clicks to the AdapterButtonClick
 * callback given to the constructor. The list reference is kept, so clearAll empties the caller's
 * list.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.AdapterButtonClick;
import com.ixletix.android.campus.network.dto.course.CourseLiveSessionsDTO;
import com.ixletix.android.campus.util.KalturaImage;

import java.util.List;

public class CourseLiveSessionsAdapter extends BaseRecyclerAdapter<CourseLiveSessionsAdapter.CourseLiveSessionsViewHolder> {
    private List<CourseLiveSessionsDTO> mLiveSessions;
    private AdapterButtonClick<CourseLiveSessionsDTO> mCallback;

    public CourseLiveSessionsAdapter(List<CourseLiveSessionsDTO> sessions, Context context, AdapterButtonClick<CourseLiveSessionsDTO> callback) {
        mLiveSessions = sessions;
        mCallback = callback;
        notifyDataSetChanged();
    }

    public void addAll(List<CourseLiveSessionsDTO> sessions) {
        mLiveSessions = sessions;
        notifyDataSetChanged();
    }

    @Override
    public CourseLiveSessionsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.course_livesession_list_item, viewGroup, false);
        return new CourseLiveSessionsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseLiveSessionsViewHolder holder, int position) {
        CourseLiveSessionsDTO item = mLiveSessions.get(position);
        goneIfNull(holder.sessionName, item.name);
        // The avatar view in course_livesession_list_item must be a KalturaImage, or this cast
        // throws ClassCastException.
        KalturaImage image = (KalturaImage) holder.userIcon;
        String avatarRef = item.upicture;
        // Requests a 50 by 50 thumbnail for the presenter's picture reference, passing the first
        // name as the poster name.
        image.getImageThumbByEntryIdWithPosterName(avatarRef, 50, 50, item.ufirstname);
        goneIfNull(holder.date, Html.fromHtml(item.timeperiodformatted));

        // timestart, timeduration and timeserver must share one unit; the 15 * 60 offset below
        // treats them as seconds.
        long sessionEnd = item.timestart + item.timeduration;
        // recordings never show the join button; for live sessions the join button is shown
        // from 15 minutes before the start time until the session ends
        if(!item.eventtype.equals("recording")) {
            // Example: timestart 1000 and timeduration 3600 give sessionEnd 4600; at timeserver 99
            // the check 999 < 1000 hides the button, from timeserver 100 to 4599 it is shown, and
            // from 4600 on it is hidden again.
            if((item.timeserver + 15 * 60) < item.timestart) {
                holder.joinButton.setVisibility(View.GONE);
            } else if(item.timeserver < sessionEnd) { // session active
                // The item goes in the view's tag so the listener, which is set again on each
                // bind, reads the row currently bound rather than a captured one.
                holder.joinButton.setTag(item);
                holder.joinButton.setVisibility(View.VISIBLE);
                holder.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mCallback must not be null, or a click throws here.
                        mCallback.onAdapterButtonClickListener((CourseLiveSessionsDTO)v.getTag(), v);
                    }
                });
            } else {
                // Each branch sets visibility because a recycled holder may still show a button
                // from an earlier row.
                holder.joinButton.setVisibility(View.GONE);
            }
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mLiveSessions.size();
    }

    public void clearAll() {
        int size = mLiveSessions.size();
        mLiveSessions.clear();
        // Only the removed range is notified so RecyclerView can animate the rows away; size is
        // read first because it is 0 after clear.
        notifyItemRangeRemoved(0, size);
    }

    public static class CourseLiveSessionsViewHolder extends RecyclerView.ViewHolder {
        public View sessionName;
        public View userIcon;
        public View date;
        public String url;
        public View joinButton;

        public CourseLiveSessionsViewHolder(View convertView) {
            super(convertView);
            sessionName = convertView.findViewById(R.id.session_name);
            date = convertView.findViewById(R.id.date);
            userIcon = convertView.findViewById(R.id.avatar);
            joinButton = convertView.findViewById(R.id.join_button);
        }
    }

}
