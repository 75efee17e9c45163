package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A live session or a recording of a course section. Times are in seconds; timeserver is the
 * server's current time, so the join window does not depend on the device clock.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseLiveSessionsDTO {
    public String name;
    /**
     * "recording" or the kind of live event; never null.
     */
    public String eventtype = "";
    /**
     * Kaltura entry id (or URL) of the host picture.
     */
    public String upicture;
    public String ufirstname;
    /**
     * HTML.
     */
    public String timeperiodformatted;
    public long timestart;
    public long timeduration;
    public long timeserver;
    /**
     * Adobe Connect meeting (or recording) address.
     */
    public String url;

    public CourseLiveSessionsDTO() {
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype != null ? eventtype : "";
    }
}
