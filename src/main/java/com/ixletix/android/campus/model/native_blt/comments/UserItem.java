/*
 * Holds a user as read from JSON, with only id, name and thumbnail URL coming from the payload;
 * the remaining fields are @JsonIgnore, so Jackson neither reads nor writes them and they hold
 * only what code sets.
 */
package com.ixletix.android.campus.model.native_blt.comments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserItem extends BaseCommentItem {

    @JsonProperty(value = "id")
    public String _id;
    public String name;
    @JsonProperty(value = "thumbnail_url")            public String thumbnailUrl;
    @JsonIgnore                                       public long timestamp;
    /**
     * Starts at 0 because JSON never fills it.
     */
    @JsonIgnore                                       public int numRecommendations = 0;
    @JsonIgnore                                       public List<RecommendationItem> recommendations;
    @JsonIgnore                                       public GuidedDiscussionAnswerDTO answer;
}
