package com.ixletix.android.campus.model.native_blt.comments.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.model.native_blt.comments.RecommendationItem;

import java.util.List;

/**
 * Comments and recommendations of one answer; parentId is the answer's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentDTO {
    @JsonProperty(value = "parent_id")              public String parentId;
    @JsonProperty(value = "num_recommendations")    public int numRecommendations;
                                                    public List<RecommendationItem> recommendations;
                                                    public List<CommentItem> comments;
}
