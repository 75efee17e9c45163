package com.ixletix.android.campus.network.dto.meeting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Answer of api/meetings: the meetings in the asked time range.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingDTOWrapper {
    public List<MeetingDTO> meetings;

    public MeetingDTOWrapper() {
    }
}
