/*
 * Exposes the created post's two ids read-only, while Jackson fills the private fields from their
 * snake_case JSON names.
 */
package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ids of a created post, body[0] of twotor_social_create_post.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewPostResultDTO {
    /**
     * Both ids stay 0 when the JSON leaves them out, so 0 cannot tell a missing id from a parsed
     * one.
     */
    @JsonProperty("wall_feed_item_id")
    private int wallFeedItemId;
    @JsonProperty("wall_post_id")
    private int wallPostId;

    public NewPostResultDTO() {
    }

    public int getWallFeedItemId() {
        return wallFeedItemId;
    }

    public int getWallPostId() {
        return wallPostId;
    }
}
