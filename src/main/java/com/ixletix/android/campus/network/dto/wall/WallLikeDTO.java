package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.parceler.Parcel;

/**
 * A user who recommends a post. Parcelable through Parceler (WallLikeDTO$$Parcelable).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Parcel
public class WallLikeDTO {
    public int userid;
    public String fullname;
    /**
     * Kaltura entry id or URL.
     */
    public String picture;

    public WallLikeDTO() {
    }

    public WallLikeDTO(int userId, String name, String picture) {
        this.userid = userId;
        this.fullname = name;
        this.picture = picture;
    }
}
