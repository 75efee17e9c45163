package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file of a course section (twotor_course_get_files).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseFilesDTO {
    public String filename;
    public String fileurl;
    public String mimetype;
    /**
     * Bytes.
     */
    public long filesize;
    /**
     * Seconds since the epoch.
     */
    public long timemodified;

    public CourseFilesDTO() {
    }
}
