package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A student of a course section, item of api/courses/{id}/sections/{id}/roster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRosterDTO {
    public int id;
    public String firstname;
    public String lastname;
    public String picture;
    public String picture_thumbnail_url;

    public CourseRosterDTO() {
    }
}
