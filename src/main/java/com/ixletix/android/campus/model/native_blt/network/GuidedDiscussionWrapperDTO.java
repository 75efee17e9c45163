package com.ixletix.android.campus.model.native_blt.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A guided discussion (api/guided_discussions/{id}): its cards in order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidedDiscussionWrapperDTO {
    public List<GuidedDiscussionDTO> cards;
}
