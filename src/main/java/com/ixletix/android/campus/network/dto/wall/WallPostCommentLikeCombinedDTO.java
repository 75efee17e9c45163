/*
 * Holds a post's likes and comments as Jackson binds them and lets the app change the likes in
 * place. addLike never adds a second like for a user id that is already listed. addLike creates
 * the list when it is null, and removeLike returns early on a null list.
 */
package com.ixletix.android.campus.network.dto.wall;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recommendations and comments of one post, body[0] of twotor_social_get_wall_aux.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WallPostCommentLikeCombinedDTO {
    public List<WallLikeDTO> likes;
    public List<WallCommentDTO> comments;

    public WallPostCommentLikeCombinedDTO() {
    }

    public boolean hasLikes() {
        return likes != null && !likes.isEmpty();
    }

    public boolean hasComments() {
        return comments != null && !comments.isEmpty();
    }

    /**
     * Adds the like unless that user is already listed.
     */
    public void addLike(WallLikeDTO like) {
        // A null like is dropped, so the loop below can read like.userid.
        if (like == null) {
            return;
        }
        // Jackson leaves the list null when the JSON has no likes, so it is created here.
        if (likes == null) {
            likes = new ArrayList<>();
        }
        // Null entries are skipped. For example, likes by users 4 and 7 plus a new like by 7 leave
        // the list unchanged.
        for (WallLikeDTO existing : likes) {
            if (existing != null && existing.userid == like.userid) {
                return;
            }
        }
        likes.add(like);
    }

    /**
     * Removes every like of the user.
     */
    public void removeLike(int userId) {
        if (likes == null) {
            return;
        }
        // Removal goes through the iterator because removing through the list inside a for-each
        // loop would throw ConcurrentModificationException.
        Iterator<WallLikeDTO> iterator = likes.iterator();
        while (iterator.hasNext()) {
            WallLikeDTO like = iterator.next();
            if (like != null && like.userid == userId) {
                iterator.remove();
            }
        }
    }
}
