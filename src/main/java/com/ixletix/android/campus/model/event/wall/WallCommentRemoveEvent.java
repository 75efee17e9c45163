/*
 * Immutable event for a comment the user removed, carrying the comment along with the feed item id
 * and wall type it belongs to.
 */
package com.ixletix.android.campus.model.event.wall;

import com.ixletix.android.campus.network.dto.wall.WallCommentDTO;

/**
 * The user removed one of his comments.
 */
public class WallCommentRemoveEvent {
    public final int wallFeedItemId;
    public final String wallType;
    public final WallCommentDTO wallComment;

    public WallCommentRemoveEvent(int wallFeedItemId, String wallType, WallCommentDTO wallComment) {
        this.wallFeedItemId = wallFeedItemId;
        this.wallType = wallType;
        this.wallComment = wallComment;
    }
}
