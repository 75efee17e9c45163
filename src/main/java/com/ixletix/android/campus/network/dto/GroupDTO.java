package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A social group, item of twotor_social_get_groups / get_mygroups. Serializable: it travels in
 * fragment arguments and in the routing extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int groupid;
    /**
     * "academic" or "community".
     */
    public String grouptype;
    public String name;
    /**
     * Kaltura entry id of the group icon.
     */
    public String picture;
    /**
     * 1 when the current user is a member.
     */
    public int is_member;
    public int members_count;
    public String description;
    public String who_should_join;
    public int owner_id;
    public String owner_name;
    public String owner_picture;

    public GroupDTO() {
    }

    @JsonIgnore
    public boolean isMember() {
        return is_member == 1;
    }
}
