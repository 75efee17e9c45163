/*
 * Holds a course syllabus bound by Jackson; properties not declared here are ignored instead of
 * failing the parse.
 */
package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Syllabus of a course (twotor_course_get_syllabus).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseSyllabusDTO {
    public String name;
    /**
     * HTML.
     */
    public String content;

    public CourseSyllabusDTO() {
    }
}
