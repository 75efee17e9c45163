package com.ixletix.android.campus.model.native_blt.comments.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A guided discussion with comments (api/guided_discussions/.../modules/{id}?includeComments=y):
 * every user's answers and the comments on those answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentWrapperDTO {
    public List<CommentResultDTO> results;
    public List<CommentDTO> comments;
}
