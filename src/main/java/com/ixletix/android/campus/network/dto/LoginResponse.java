package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user session returned by twotor_user_login (body[0]). Besides the user it carries the
 * addresses and keys of every service the app talks to: LMS content, web API, media upload,
 * Kaltura, Adobe Connect and analytics. Flags may come as "1"/"0" or true/false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse implements Cloneable {

    // User
    public int id;
    public String username;
    public String firstname;
    public String lastname;
    public String picture;
    public String picture_thumbnail_url;
    public String timezone_name;
    public String uuid;
    public String site;
    /**
     * 1 student, 2 teacher, 6 admin.
     */
    public int highest_role;

    // Profile editing rules
    public String can_edit_lastname;
    public String show_city_state;
    public String show_country;
    /**
     * Titles of the profile information categories by id, e.g. 3 personal, 5 educational.
     */
    public Map<Integer, String> user_info_categories;

    // LMS and web API
    public String lms_content_base_url;
    public String www_user_program_root;
    public String www_alias;
    public String api_url;
    public String api_key;

    // Media upload service and the PubNub keys of its progress messages
    public String media_upload_url;
    public String media_upload_key;
    public String pubnub_subscribe_key;
    public String pubnub_publish_key;

    // Kaltura
    public String kaltura_cdn_base_url;
    public String kaltura_partner_id;
    public String kaltura_subpartner_id;
    public String kaltura_secret;

    // Adobe Connect
    public String acp_server_url;
    public String acp_username;
    public String acp_password;
    public String acp_account_id;

    // Analytics, on when "1"
    public String analytics;
    public String analytics_secret_key;

    public LoginResponse() {
    }

    public boolean canEditLastName() {
        return isSet(can_edit_lastname);
    }

    public boolean showCityState() {
        return isSet(show_city_state);
    }

    public boolean showCountry() {
        return isSet(show_country);
    }

    public boolean hasUserInfoCategories() {
        return user_info_categories != null && !user_info_categories.isEmpty();
    }

    /**
     * Never null.
     */
    @JsonIgnore
    public Map<Integer, String> getUserInfoCategories() {
        return user_info_categories != null ? user_info_categories : new LinkedHashMap<Integer, String>();
    }

    /**
     * The category map is copied, so a clone can be changed without touching the stored session.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        LoginResponse copy = (LoginResponse) super.clone();
        if (user_info_categories != null) {
            copy.user_info_categories = new LinkedHashMap<>(user_info_categories);
        }
        return copy;
    }

    private static boolean isSet(String flag) {
        return flag != null && (flag.equals("1") || flag.equalsIgnoreCase("true"));
    }
}
