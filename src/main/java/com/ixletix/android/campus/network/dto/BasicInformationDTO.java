package com.ixletix.android.campus.network.dto;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.model.profile.ContactAvailability;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user profile, body[0] of twotor_user_get_profile. Serializable: edit screens pass it back in
 * the "extra_profile" result extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicInformationDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int userid;
    public String firstname;
    public String lastname;
    public String city;
    public String state;
    /**
     * Country code, or a country name for old profiles.
     */
    public String country;
    public String gender;
    /**
     * Kaltura entry id of the profile picture, or a URL.
     */
    public String picture;
    public String picture_thumbnail_url;
    /**
     * Contact state towards the current user: "contact", "approve" (the user asked us), "sent"
     * (we asked the user) or "not contact".
     */
    public String profile_request_state;

    public String contact_url;
    public String contact_phone;
    public String contact_email;
    public String contact_linkedin;
    public String contact_twitter;
    public String contact_skype;
    public String contact_gtalk;
    public String contact_yahoo;
    public String contact_msn;
    public String contact_aim;
    /**
     * ContactAvailability as JSON text, the form twotor_user_post_profile_data takes.
     */
    public String contact_availability;

    /**
     * HTML lists.
     */
    public String courses;
    public String social_groups;

    public Information[] personal_info;
    public Information[] educational_info;

    public BasicInformationDTO() {
    }

    /**
     * Accepts the availability as JSON text or as a JSON object.
     */
    @JsonSetter("contact_availability")
    public void setContactAvailabilityJson(JsonNode node) {
        if (node == null || node.isNull()) {
            contact_availability = null;
        } else if (node.isTextual()) {
            contact_availability = node.asText();
        } else {
            contact_availability = node.toString();
        }
    }

    /**
     * "first last", leaving out missing parts.
     */
    @JsonIgnore
    public String getReadableName() {
        return join(" ", firstname, lastname);
    }

    /**
     * "City, State", leaving out missing parts.
     */
    @JsonIgnore
    public String getFormattedCityState() {
        return join(", ", city, state);
    }

    @JsonIgnore
    public boolean isContact() {
        return "contact".equalsIgnoreCase(profile_request_state);
    }

    /**
     * The gender field, or else a personal information field named "gender".
     */
    public String getGender() {
        if (!TextUtils.isEmpty(gender)) {
            return gender;
        }
        if (personal_info != null) {
            for (Information information : personal_info) {
                if (information != null && information.fields != null) {
                    for (Information.Field field : information.fields) {
                        if (field != null && "gender".equalsIgnoreCase(field.name)) {
                            return field.value;
                        }
                    }
                }
            }
        }
        return gender;
    }

    public boolean hasPersonalInformation() {
        return personal_info != null && personal_info.length > 0 && personal_info[0] != null;
    }

    public boolean hasEducationalInformation() {
        return educational_info != null && educational_info.length > 0 && educational_info[0] != null;
    }

    /**
     * Field name to value of every personal information field, the parameters the profile update
     * sends.
     */
    @JsonIgnore
    public Map<String, String> getPersonalInformationAsMap() {
        return asMap(personal_info);
    }

    @JsonIgnore
    public Map<String, String> getEducationalInformationAsMap() {
        return asMap(educational_info);
    }

    /**
     * True when contact_availability holds a readable availability.
     */
    public boolean hasAvailability() {
        return getConvertedContactAvailability() != null;
    }

    /**
     * Parsed contact_availability, or null when it is empty or not readable.
     */
    @JsonIgnore
    public ContactAvailability getConvertedContactAvailability() {
        if (TextUtils.isEmpty(contact_availability)) {
            return null;
        }
        return JsonMapper.object(contact_availability, new TypeReference<ContactAvailability>() {});
    }

    public void setAvailabilityFrom(ContactAvailability availability) {
        contact_availability = availability != null ? availability.getContactAvailability() : null;
    }

    private static Map<String, String> asMap(Information[] informations) {
        Map<String, String> result = new LinkedHashMap<>();
        if (informations != null) {
            for (Information information : informations) {
                if (information != null && information.fields != null) {
                    for (Information.Field field : information.fields) {
                        if (field != null && !TextUtils.isEmpty(field.name)) {
                            result.put(field.name, field.value != null ? field.value : "");
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String join(String separator, String first, String second) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            builder.append(first.trim());
        }
        if (!TextUtils.isEmpty(second)) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(second.trim());
        }
        return builder.toString();
    }

    /**
     * One block of profile information (personal or educational): a titled list of fields, shown
     * and edited by MultiSectionInformationView.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Information implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Category id, the key of LoginResponse.getUserInfoCategories().
         */
        public int category;
        public String title;
        public Field[] fields;

        public Information() {
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Field implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Parameter name the value is sent under.
             */
            public String name;
            /**
             * Label shown to the user.
             */
            public String title;
            public String value;

            public Field() {
            }
        }
    }
}
