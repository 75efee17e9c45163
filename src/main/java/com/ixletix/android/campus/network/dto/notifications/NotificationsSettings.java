/*
 * Keeps the user's notification switches for each type as a JSON "properties" list. The isAll
 * methods fold that list into one switch per channel. The setAll methods write a single value onto
 * every entry, so one control can show and change a whole channel. Every access goes through
 * getProperties, which creates the list on first use, so none of these methods meets a null list.
 */
package com.ixletix.android.campus.network.dto.notifications;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification settings of the user (twotor_user_get_settings): for every notification type
 * whether it is shown in the app, sent by e-mail and pushed. The property list is what
 * twotor_user_post_settings takes back as notify_opts_json.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsSettings {
    @JsonProperty("properties")
    private List<Property> properties;

    public NotificationsSettings() {
    }

    /**
     * Never null.
     */
    public List<Property> getProperties() {
        // The new list is stored, so anything a caller adds to the returned list stays in this
        // object.
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    /**
     * True when every type is shown in the app (and there is at least one type).
     */
    @JsonIgnore
    public boolean isAllOnline() {
        // Without this check an empty list would fall through the loop and give true. For example,
        // no types gives false, three online types give true, and one offline type among them
        // gives false.
        if (getProperties().isEmpty()) {
            return false;
        }
        for (Property property : getProperties()) {
            if (!property.isOnline()) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public boolean isAllEmail() {
        if (getProperties().isEmpty()) {
            return false;
        }
        for (Property property : getProperties()) {
            if (!property.isEmail()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule for the push flag.
     */
    @JsonIgnore
    public boolean isAllPush() {
        if (getProperties().isEmpty()) {
            return false;
        }
        for (Property property : getProperties()) {
            if (!property.isPush()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes nothing on an empty list, so isAllOnline still reports false afterwards.
     */
    public void setAllOnline(boolean online) {
        for (Property property : getProperties()) {
            property.setOnline(online);
        }
    }

    public void setAllEmail(boolean email) {
        for (Property property : getProperties()) {
            property.setEmail(email);
        }
    }

    public void setAllPush(boolean push) {
        for (Property property : getProperties()) {
            property.setPush(push);
        }
    }

    /**
     * Settings of one notification type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Property {
        /**
         * Jackson fills these private fields by their JSON names; type and title have no setters,
         * so app code can only read them.
         */
        @JsonProperty("type")
        private String type;
        @JsonProperty("title")
        private String title;
        @JsonProperty("online")
        private boolean online;
        @JsonProperty("email")
        private boolean email;
        @JsonProperty("push")
        private boolean push;

        public Property() {
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public boolean isEmail() {
            return email;
        }

        public void setEmail(boolean email) {
            this.email = email;
        }

        public boolean isPush() {
            return push;
        }

        public void setPush(boolean push) {
            this.push = push;
        }
    }
}
