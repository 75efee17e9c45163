package com.ixletix.android.campus.model.native_blt.comments.network;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to posting a discussion comment: the id of the new comment ("comment_id", or "id").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentResponseDTO {
    @JsonProperty(value = "comment_id")
    @JsonAlias("id")
    public String commentId;
}
