package com.ixletix.android.campus.network.dto.meeting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;

import java.util.Date;

/**
 * A scheduled live meeting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingDTO {
    public int id;
    public String name;
    public String type;
    public Date start_datetime;
    /**
     * Seconds.
     */
    public int duration;
    /**
     * Adobe Connect address of the meeting.
     */
    public String url;
    public int host_id;
    /**
     * Host name.
     */
    public String host;
    public String host_picture_entry_id;
    public String host_picture_thumbnail_url;

    /**
     * Host profile, loaded by the app when the meeting carries no host picture.
     */
    @JsonIgnore
    public BasicInformationDTO hostInformation;

    public MeetingDTO() {
    }
}
