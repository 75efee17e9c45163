/*
 * Immutable event naming the module whose completion changed, with its section and course ids.
 */
package com.ixletix.android.campus.model.event.coursework;

/**
 * A module was marked completed (1) or not completed (0).
 */
public class ModuleCompletionStateChangeEvent {
    public final int moduleId;
    public final int sectionId;
    public final int courseId;
    /**
     * 1 means completed and 0 means not completed; the constructor stores any int without checking
     * it.
     */
    public final int completionStatus;

    public ModuleCompletionStateChangeEvent(int moduleId, int sectionId, int courseId, int completionStatus) {
        this.moduleId = moduleId;
        this.sectionId = sectionId;
        this.courseId = courseId;
        this.completionStatus = completionStatus;
    }
}
