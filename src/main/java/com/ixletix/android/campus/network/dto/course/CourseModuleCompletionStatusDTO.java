package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of twotor_course_post_coursework_completion: the stored state of the module.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseModuleCompletionStatusDTO {
    public int moduleid;
    public int completionstatus;

    public CourseModuleCompletionStatusDTO() {
    }
}
