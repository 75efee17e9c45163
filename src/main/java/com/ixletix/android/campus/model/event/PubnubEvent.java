package com.ixletix.android.campus.model.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A message of the upload service about one uploaded file, received on the user's PubNub channel
 * and posted sticky.
 */
public class PubnubEvent {
    public final PubnubMessage pubnubMessage;

    public PubnubEvent(PubnubMessage pubnubMessage) {
        this.pubnubMessage = pubnubMessage;
    }

    /**
     * {"id": upload id, "status": "uploaded" | "encoded" | "failed", "entry_id": Kaltura entry id}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PubnubMessage {
        public static final String STATUS_UPLOADED = "uploaded";
        public static final String STATUS_ENCODED = "encoded";
        public static final String STATUS_FAILED = "failed";

        @JsonProperty("id")
        private String id;
        @JsonProperty("status")
        private String status;
        @JsonProperty("entry_id")
        private String entryId;

        public PubnubMessage() {
        }

        public PubnubMessage(String id, String status, String entryId) {
            this.id = id;
            this.status = status;
            this.entryId = entryId;
        }

        /**
         * Id the upload service returned for the file.
         */
        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getEntryId() {
            return entryId;
        }

        @JsonIgnore
        public boolean isUploaded() {
            return STATUS_UPLOADED.equalsIgnoreCase(status);
        }

        @JsonIgnore
        public boolean isEncoded() {
            return STATUS_ENCODED.equalsIgnoreCase(status);
        }

        @JsonIgnore
        public boolean isFailed() {
            return STATUS_FAILED.equalsIgnoreCase(status);
        }
    }
}
