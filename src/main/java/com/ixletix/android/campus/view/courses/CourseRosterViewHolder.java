/*
 * Holds one roster row and opens a user profile when the row is tapped. The row's tag decides the
 * target: onClick checks it against three DTO types, reads the profile id from whichever one
 * matches, and passes that id with the view's context to RoutingManager.openProfile.
 */
package com.ixletix.android.campus.view.courses;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;
import com.ixletix.android.campus.network.dto.course.CourseRosterDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingMembersDTO;

public class CourseRosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public View container;
    @Bind(R.id.fullname)public View fullname;
    @Bind(R.id.title)public View title;
    @Bind(R.id.avatar)public View avatar;

    public CourseRosterViewHolder(View convertView) {
        super(convertView);
        // Binding comes before the listener is set. Because the whole row view is the click
        // target, a tap anywhere in the row reaches onClick.
        ButterKnife.bind(this, convertView);
        container = convertView;
        container.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A missing tag, or a tag of any other type, makes the tap do nothing.
        if (v.getTag() != null){
            if(v.getTag() instanceof CourseRosterDTO){
                RoutingManager.openProfile(v.getContext(),((CourseRosterDTO) v.getTag()).id);
            }
            else if(v.getTag() instanceof CourseGroupsInstructorsDTO){
                RoutingManager.openProfile(v.getContext(),((CourseGroupsInstructorsDTO) v.getTag()).id);
            }
            else if(v.getTag() instanceof MeetingMembersDTO){
                // Meeting members carry the profile id in invitee_id rather than id.
                RoutingManager.openProfile(v.getContext(),((MeetingMembersDTO) v.getTag()).invitee_id);
            }
        }
    }
}
