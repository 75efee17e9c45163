package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A module of a coursework unit, item of a unit's modules and of
 * twotor_course_get_coursework_modules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseModulesDTO {
    public int moduleid;
    public int sectionid;
    public String moduletype;
    /**
     * HTML.
     */
    public String instancename;
    /**
     * 1 completed, 0 not.
     */
    public int completionstatus;
    /**
     * False when restrictions keep the user out; availabilityinfo (HTML) then says why.
     */
    public boolean available = true;
    public String availabilityinfo;

    /**
     * Set by the app when the module is stored for offline use.
     */
    @JsonIgnore
    public boolean isDownloaded;

    public CourseModulesDTO() {
    }

    public boolean isAvailable() {
        return available;
    }

    @JsonIgnore
    public boolean isCompleted() {
        return completionstatus == 1;
    }
}
