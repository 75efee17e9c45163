package com.ixletix.android.campus.network.dto.course;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One graded item of the user in a course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseGradesDTO {
    public String instancename;
    /**
     * "-" when not graded yet; never null.
     */
    public String grade = "-";
    public String grade_percentage;

    public CourseGradesDTO() {
    }

    public void setGrade(String grade) {
        this.grade = grade != null ? grade : "-";
    }
}
