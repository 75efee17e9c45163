package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user in a group roster or a contact list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberDTO {
    public int userid;
    public String firstname;
    public String lastname;
    public String picture;
    public String picture_thumbnail_url;

    public MemberDTO() {
    }
}
