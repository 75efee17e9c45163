package com.ixletix.android.campus.network.dto.meeting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An invitee of a meeting: a user, or a group/section with its members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingInviteesDTO {
    public int invitee_id;
    /**
     * e.g. "user", "group", "section"; never null.
     */
    public String invitee_type = "";
    public String name;
    public MeetingMembersDTO[] members;

    public MeetingInviteesDTO() {
    }

    public void setInvitee_type(String invitee_type) {
        this.invitee_type = invitee_type != null ? invitee_type : "";
    }
}
