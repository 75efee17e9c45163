package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A coursework unit (section) of a course with its modules, item of
 * twotor_course_get_coursework_sections.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseworkDTO {
    public int sectionid;
    public String name;
    /**
     * HTML.
     */
    public String summary;
    /**
     * e.g. "40"; empty when the unit has no completion tracking.
     */
    public String percentage_complete;
    public CourseModulesDTO[] modules;

    /**
     * Set by the app when the unit is shown from downloaded content only.
     */
    @JsonIgnore
    public boolean offlineOnly;

    public CourseworkDTO() {
    }
}
