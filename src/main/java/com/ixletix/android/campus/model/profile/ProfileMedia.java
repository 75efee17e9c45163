/*
 * Describes one media item on a profile, read from JSON with snake_case keys for type, submission
 * time and entry id, plus two local flags for upload progress and mock entries. Equality and
 * hashing use only mediaType, entryId and title. Items that differ only in duration, time or the
 * flags therefore count as the same.
 */
package com.ixletix.android.campus.model.profile;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileMedia {
    private String duration;
    @JsonProperty("media_type")
    private String mediaType;
    @JsonProperty("submitted_time")
    private String submittedTime;
    @JsonProperty("entry_id")
    private String entryId;
    private String title;
    /**
     * These flags have no JSON names; Jackson links them through isUploading/setUploading and
     * isMockMedia/setMockMedia as the properties uploading and mockMedia.
     */
    private boolean isUploading;
    private boolean isMockMedia;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public boolean isMockMedia() {
        return isMockMedia;
    }

    public void setMockMedia(boolean mockMedia) {
        isMockMedia = mockMedia;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileMedia that = (ProfileMedia) o;

        // mediaType and entryId are compared with no null check, so both must be set on this
        // object and on o; only title may be null, and two null titles count as equal.
        if (!mediaType.equals(that.mediaType)) {
            return false;
        }
        if (!entryId.equals(that.entryId)) {
            return false;
        }
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with the usual 31 multiplier, so equal
        // items hash alike; a null title contributes 0.
        int result = mediaType.hashCode();
        result = 31 * result + entryId.hashCode();
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @JsonIgnore
    public boolean hasMediaType() {
        // TextUtils.isEmpty treats null and "" alike, so either gives false.
        return !TextUtils.isEmpty(getMediaType());
    }
}
