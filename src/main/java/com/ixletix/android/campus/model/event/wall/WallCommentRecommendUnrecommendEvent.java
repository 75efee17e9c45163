/*
 * Immutable event for a recommendation toggle on a wall comment: the post, feed item and context
 * ids and the wall type identify where the comment sits, wallComment is the comment itself, and
 * recommend tells whether it was recommended or taken back.
 */
package com.ixletix.android.campus.model.event.wall;

import com.ixletix.android.campus.network.dto.wall.WallCommentDTO;

/**
 * The user recommended (recommend true) or took back the recommendation of a comment.
 */
public class WallCommentRecommendUnrecommendEvent {
    public final int wallPostId;
    public final int wallFeedItemId;
    public final int wallContextId;
    public final String wallType;
    public final WallCommentDTO wallComment;
    public final boolean recommend;

    public WallCommentRecommendUnrecommendEvent(int wallPostId, int wallFeedItemId, int wallContextId, String wallType,
                                                WallCommentDTO wallComment, boolean recommend) {
        this.wallPostId = wallPostId;
        this.wallFeedItemId = wallFeedItemId;
        this.wallContextId = wallContextId;
        this.wallType = wallType;
        this.wallComment = wallComment;
        this.recommend = recommend;
    }
}
