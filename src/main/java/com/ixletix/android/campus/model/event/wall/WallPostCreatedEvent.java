package com.ixletix.android.campus.model.event.wall;

import android.text.TextUtils;

import com.ixletix.android.campus.network.dto.wall.NewPostResultDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

/**
 * The server created a post that is already shown from local data. It carries the new ids and
 * what identifies the local copy: author, text and attachment entry id.
 */
public class WallPostCreatedEvent {
    public final NewPostResultDTO postResult;
    public final int userId;
    public final String postText;
    public final String attachmentEntryId;

    public WallPostCreatedEvent(NewPostResultDTO postResult, int userId, String postText, String attachmentEntryId) {
        this.postResult = postResult;
        this.userId = userId;
        this.postText = postText;
        this.attachmentEntryId = attachmentEntryId;
    }

    /**
     * True for the local copy of this post: not yet known to the server (no feed item id), same
     * author, text and attachment. A missing text or attachment counts as empty.
     */
    public boolean equalsTo(WallPostDTO post) {
        return post != null
                && post.wall_feed_item_id <= 0
                && post.create_user_id == userId
                && TextUtils.equals(emptyIfNull(post.post_text), emptyIfNull(postText))
                && TextUtils.equals(emptyIfNull(post.attachment_entry_id), emptyIfNull(attachmentEntryId));
    }

    private static String emptyIfNull(String value) {
        return value != null ? value : "";
    }
}
