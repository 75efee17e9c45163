package com.ixletix.android.campus.network.dto.meeting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A member of an invited group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingMembersDTO {
    public int invitee_id;
    /**
     * "user" for students, another value for instructors; never null.
     */
    public String invitee_type = "";
    public String name;
    public String picture_entry_id;
    public String picture_thumbnail_url;

    public MeetingMembersDTO() {
    }

    public void setInvitee_type(String invitee_type) {
        this.invitee_type = invitee_type != null ? invitee_type : "";
    }
}
