package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.parceler.Parcel;

/**
 * A post on a wall. Parcelable through Parceler (WallPostDTO$$Parcelable), so a field added here
 * must be added there too.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Parcel
public class WallPostDTO {
    public int wall_feed_item_id;
    public int wall_post_id;
    /**
     * Id of the wall the post is on (user, course section or group) and its type and name.
     */
    public int wall_context_id;
    public String wall_type;
    public String wall_context_name;

    public int create_user_id;
    public int posterData_id;
    /**
     * HTML.
     */
    public String posterData_fullname;
    public String posterData_picture;
    public String posterData_picture_thumbnail_url;
    /**
     * 1 when the poster is an instructor.
     */
    public int posterData_instructor_role;
    public boolean isAnnouncement;

    /**
     * HTML.
     */
    public String post_text;
    /**
     * "wall-attachment-photo", "-file", "-video" or "-url"; empty without attachment.
     */
    public String post_content_type;
    public String attachment_entry_id;
    public String attachment_title;
    /**
     * "0" when the attached file is missing on the server.
     */
    public String file_found;
    public String file_name;
    /**
     * URL of the attached file.
     */
    public String file_data;

    public String date_updated;
    public String date_updated_formatted;
    /**
     * Shown date of a post just written on this device, before the server has it.
     */
    public String dateNewPost;

    /**
     * 1 when the current user recommends the post.
     */
    public int iLike;
    public int num_of_likes;
    public int num_of_comments;

    public WallPostDTO() {
    }
}
