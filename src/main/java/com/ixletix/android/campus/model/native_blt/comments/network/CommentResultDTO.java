package com.ixletix.android.campus.model.native_blt.comments.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixletix.android.campus.model.native_blt.comments.UserItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;

import java.util.List;

/**
 * One user's answers to a guided discussion, one entry per card, with the ids the comment calls
 * need in their path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentResultDTO {
    @JsonProperty(value = "user_id")                public String userId;
                                                    public UserItem user;
                                                    public boolean submitted;
                                                    public List<GuidedDiscussionAnswerDTO> cards;
    @JsonProperty(value = "guided_discussion_id")   public String guidedDiscussionId;
    @JsonProperty(value = "course_id")              public String courseId;
    @JsonProperty(value = "section_id")             public String sectionId;
    @JsonProperty(value = "module_id")              public String moduleId;
}
