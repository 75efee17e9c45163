/*
 * Maps one recommendation from JSON, with "id" read into _id, "user_id" into userId and an
 * optional nested user; other keys are skipped.
 */
package com.ixletix.android.campus.model.native_blt.comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationItem {
    @JsonProperty(value = "id")        public String _id;
    @JsonProperty(value = "user_id")    public String userId;
                                        public UserItem user;
}
