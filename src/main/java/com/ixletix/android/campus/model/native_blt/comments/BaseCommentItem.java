package com.ixletix.android.campus.model.native_blt.comments;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A row of a guided discussion: 0 is a user's answer (UserItem), 1 a comment on it (CommentItem).
 */
public class BaseCommentItem {
    @JsonIgnore
    public int commentType;
}
