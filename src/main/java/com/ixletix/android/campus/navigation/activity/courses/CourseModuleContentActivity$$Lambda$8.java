/*
 * Runnable that calls the activity's _lambda$buildKalturaContent$8. It captures nothing but the
 * activity.
 */
package com.ixletix.android.campus.navigation.activity.courses;

final class CourseModuleContentActivity$$Lambda$8 implements Runnable {
    private final CourseModuleContentActivity activity;

    private CourseModuleContentActivity$$Lambda$8(CourseModuleContentActivity courseModuleContentActivity) {
        this.activity = courseModuleContentActivity;
    }

    private static Runnable get$Lambda(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$8(courseModuleContentActivity);
    }

    public static Runnable lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$8(courseModuleContentActivity);
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this Runnable. The activity method gets no thread
        // switch from here.
        this.activity._lambda$buildKalturaContent$8();
    }
}
