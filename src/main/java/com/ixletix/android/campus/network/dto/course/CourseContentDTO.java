package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Content of one module, body[0] of twotor_course_get_coursework_module_data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseContentDTO {
    public String name;
    /**
     * HTML of the page.
     */
    public String content;
    /**
     * HTML shown above the content.
     */
    public String intro;
    /**
     * Sub type of the module, e.g. "kaltura" for a video page.
     */
    public String modulesubtype;
    /**
     * False when restrictions keep the user out; availabilityinfo (HTML), availablefrom and
     * availableuntil (readable dates) then say why.
     */
    public boolean available = true;
    public String availabilityinfo;
    public String availablefrom;
    public String availableuntil;

    public CourseContentDTO() {
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean assertModuleSubType(String subType) {
        return modulesubtype != null && modulesubtype.equalsIgnoreCase(subType);
    }
}
