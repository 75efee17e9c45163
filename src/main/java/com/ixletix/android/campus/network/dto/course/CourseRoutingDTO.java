package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where a module lives: its course and the index of its coursework section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRoutingDTO {
    public int courseid;
    public int sectionnum;

    public CourseRoutingDTO() {
    }
}
