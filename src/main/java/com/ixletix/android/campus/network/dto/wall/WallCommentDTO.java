package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A comment on a wall post.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WallCommentDTO {
    public int commentId;
    public int posterDataId;
    public String posterDataFullName;
    public String posterDataPicture;
    public String posterDataPictureThumbnailUrl;
    /**
     * HTML.
     */
    public String commentText;
    public String dateUpdated;
    /**
     * 1 when the current user recommends the comment.
     */
    public int iLike;
    public int numOfLikes;

    /**
     * Time of a comment just written on this device.
     */
    @JsonIgnore
    public Date dateNewComment;

    public WallCommentDTO() {
    }
}
