/*
 * Groups a preferred and an additional Availability with a timezone string, and serializes them as
 * one JSON object under the keys preferred, additional and timezone. getContactAvailability builds
 * a fresh ObjectMapper on each call, and each nested Availability is written through its own
 * annotations.
 */
package com.ixletix.android.campus.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactAvailability {
    @JsonProperty("preferred")
    private Availability preferredAvailability;
    @JsonProperty("additional")
    private Availability additionalAvailability;
    private String timezone;

    public Availability getPreferredAvailability() {
        return preferredAvailability;
    }

    public void setPreferredAvailability(Availability preferredAvailability) {
        this.preferredAvailability = preferredAvailability;
    }

    public Availability getAdditionalAvailability() {
        return additionalAvailability;
    }

    public void setAdditionalAvailability(Availability additionalAvailability) {
        this.additionalAvailability = additionalAvailability;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Ignored by Jackson so that this getter is not read as a contactAvailability property and
     * called recursively during serialization; on any error it returns Object.toString instead.
     */
    @JsonIgnore
    public String getContactAvailability() {
        String response = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The inclusion setting covers the whole mapper, so null fields inside the nested
            // Availability objects are dropped as well.
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            response = objectMapper.writeValueAsString(this);
        } catch (Throwable e) {
            e.printStackTrace();
            response = super.toString();
        }

        return response;
    }
}
