package com.ixletix.android.campus.model.offlinemode;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A module change made offline that still has to reach the server: "view" for
 * twotor_course_post_coursework_viewed, "completion" (with value 0/1) for
 * twotor_course_post_coursework_completion.
 */
@Table(name = "sync_request")
public class SyncRequest extends SugarRecord {
    public static final String TYPE_VIEW = "view";
    public static final String TYPE_COMPLETION = "completion";

    private String type;
    private int courseId;
    private int moduleId;
    private int userId;
    private int value;

    public SyncRequest() {
    }

    public SyncRequest(String type, int courseId, int moduleId) {
        this.type = type;
        this.courseId = courseId;
        this.moduleId = moduleId;
    }

    public SyncRequest(String type, int courseId, int moduleId, int userId, int value) {
        this(type, courseId, moduleId);
        this.userId = userId;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getUserId() {
        return userId;
    }

    public int getValue() {
        return value;
    }
}
