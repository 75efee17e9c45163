package com.ixletix.android.campus.model.native_blt.comments.network;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to recommending an answer or comment: the id of the new recommendation, which a later
 * DELETE takes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationResponseDTO {
    @JsonProperty(value = "recommendation_id")
    @JsonAlias("id")
    public String recommendationId;
}
