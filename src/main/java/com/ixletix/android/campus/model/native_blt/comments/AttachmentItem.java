package com.ixletix.android.campus.model.native_blt.comments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Attachment of a discussion comment. For a video comment data holds the video reference
 * (e.g. kaltura://partner/entry) and contentType is "video".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentItem {
                                            public String data;
    @JsonProperty(value = "content_type")   public String contentType;

    public AttachmentItem() {
    }

    public AttachmentItem(String data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }
}
