package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the recent activity of a course (twotor_course_get_activity): a module that was
 * added or changed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseActivityDTO {
    public int moduleid;
    public int sectionnum;
    public String moduletype;
    /**
     * HTML.
     */
    public String instancename;
    /**
     * HTML, e.g. "Updated by ...".
     */
    public String text;
    /**
     * Seconds since the epoch.
     */
    public long timemodified;

    public CourseActivityDTO() {
    }
}
