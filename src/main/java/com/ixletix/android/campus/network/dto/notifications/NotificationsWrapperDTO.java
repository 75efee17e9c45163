package com.ixletix.android.campus.network.dto.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Answer of api/notifications: one page of notifications (GET with page) and the number of
 * unseen ones (GET without page, and POST which resets it).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsWrapperDTO {
    public List<NotificationsDTO> notifications;
    /**
     * Unseen notifications.
     */
    public int count;

    public NotificationsWrapperDTO() {
    }
}
