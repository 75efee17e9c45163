package com.ixletix.android.campus.network.dto.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the web API users/{id}/events/{eventId}: the notification a push message points at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushEventWrapperDTO {
    public NotificationsDTO event;

    public PushEventWrapperDTO() {
    }
}
