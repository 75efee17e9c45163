/*
 * Wraps one activity as a NativeBltHelper synchronization listener. When synchronization finishes,
 * the activity's _lambda$checkNativeBltContent$3 runs.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.ixletix.android.campus.util.NativeBltHelper;

final class CourseModuleContentActivity$$Lambda$4 implements NativeBltHelper.OnSynchronizationListener {
    /**
     * Fixed at construction; the listener keeps this activity reachable for as long as the helper
     * holds the listener.
     */
    private final CourseModuleContentActivity activity;

    private CourseModuleContentActivity$$Lambda$4(CourseModuleContentActivity courseModuleContentActivity) {
        this.activity = courseModuleContentActivity;
    }

    private static NativeBltHelper.OnSynchronizationListener get$Lambda(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$4(courseModuleContentActivity);
    }

    public static NativeBltHelper.OnSynchronizationListener lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$4(courseModuleContentActivity);
    }

    @Override
    public void onFinished() {
        // onFinished carries no data, so the activity method must read whatever state it needs
        // from the activity itself.
        this.activity._lambda$checkNativeBltContent$3();
    }
}
