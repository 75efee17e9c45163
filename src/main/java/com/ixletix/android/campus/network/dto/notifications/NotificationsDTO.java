package com.ixletix.android.campus.network.dto.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One notification of the user. type selects the text and the target; data[0] carries the
 * details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsDTO {
    public int id;
    /**
     * e.g. "request-contact", "course-posts", "graded", "offline-blt-for-sync".
     */
    public String type;
    public Date create_time;
    public NotificationDataDTO[] data;

    public NotificationsDTO() {
    }
}
