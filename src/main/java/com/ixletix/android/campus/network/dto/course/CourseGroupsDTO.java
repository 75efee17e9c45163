/*
 * Holds one course section as Jackson binds it from JSON, skipping properties this class does not
 * declare.
 */
package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A section (group) of a course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGroupsDTO {
    public int id;
    public String name;
    /**
     * Stays null when the JSON has no instructors field.
     */
    public CourseGroupsInstructorsDTO[] instructors;

    public CourseGroupsDTO() {
    }
}
