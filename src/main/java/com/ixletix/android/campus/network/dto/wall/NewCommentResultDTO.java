/*
 * Exposes the new comment's id read-only, while Jackson fills the private field from comment_id.
 */
package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Id of a created comment, body[0] of twotor_social_create_comment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewCommentResultDTO {
    /**
     * Stays 0 when the JSON carries no comment_id.
     */
    @JsonProperty("comment_id")
    private int commentId;

    public NewCommentResultDTO() {
    }

    public int getCommentId() {
        return commentId;
    }
}
