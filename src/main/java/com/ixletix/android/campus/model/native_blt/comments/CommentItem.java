/*
 * Holds one comment as read from JSON by Jackson, with its author, attachments and recommendations
 * as nested item types; keys not mapped here are skipped because of ignoreUnknown.
 */
package com.ixletix.android.campus.model.native_blt.comments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentItem extends BaseCommentItem {
    @JsonProperty(value = "id")            public String _id;
                                            public String body;
                                            public String permissions;
                                            public long timestamp;
    @JsonProperty(value = "num_recommendations")
                                            public int numRecommendations;
    @JsonProperty(value = "user_id")        public String userId;
                                            public boolean deleted;
                                            public UserItem user;
                                            public List<AttachmentItem> attachments;
                                            public List<RecommendationItem> recommendations;
    /**
     * Jackson never fills this field, so it stays null unless code assigns it after parsing.
     */
    @JsonIgnore                             public String parentId;

    public CommentItem() {
        // Sets the inherited commentType to 1 for every instance, including those Jackson builds
        // through this no-argument constructor.
        commentType = 1;
    }
}
