package com.ixletix.android.campus.network.dto.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Details of a notification. Which fields are set depends on the notification type; the message
 * texts are shown HTML-escaped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDataDTO {
    /**
     * Kind of message within a type, e.g. "wallnotif-postcommentmywall-post"; for
     * "offline-blt-for-sync" the lesson name.
     */
    public String message_name;
    /**
     * For "offline-blt-for-sync" the lesson (BLT) id.
     */
    public String message_type;

    public String poster_fullname;
    public String parent_name;
    public String course_name;
    public String coursename;
    public String group_name;
    public String profilename;
    public String event_name;
    public String itemname;
    public String survey_title;
    public String submission_user_fullname;
    public String assignment_name;

    public String wall_type;
    public int wall_feed_item_id;
    public int wall_context_id;

    public int courseid;
    public int course_id;
    public int sectionnum;
    public int cmid;
    public int coursework_unit_id;
    public int assignment_cmid;

    public FilterData[] filterdata;

    public NotificationDataDTO() {
    }

    /**
     * The profile, group or wall the notification is about.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilterData {
        public int profileid;
        public String profileName;
        public int groupid;
        public String groupName;
        /**
         * "academic" or "community".
         */
        public String grouptype;
        public int contextid;

        public FilterData() {
        }
    }
}
