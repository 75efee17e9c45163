/*
 * Carries one section instructor bound by Jackson from JSON, with unknown properties ignored.
 */
package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An instructor of a course section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGroupsInstructorsDTO {
    public int id;
    public String firstname;
    public String lastname;
    public String picture;
    /**
     * Either picture field may be null when the JSON leaves it out.
     */
    public String picture_thumbnail_url;

    public CourseGroupsInstructorsDTO() {
    }
}
