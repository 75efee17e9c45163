package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A course of the user, item of twotor_course_get_mycourses, with its sections (groups) when they
 * were asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoursesDTO {
    public int id;
    public String fullname;
    public String shortname;
    /**
     * "1"/"0" or "true"/"false"; passed on as text.
     */
    public String has_syllabus;
    public CourseGroupsDTO[] groups;

    public CoursesDTO() {
    }
}
