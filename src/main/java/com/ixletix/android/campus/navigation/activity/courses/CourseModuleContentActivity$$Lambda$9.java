/*
 * Runnable that binds a flag and a PubnubEventV2 to one activity, then passes both to
 * _lambda$onEvent$9 when executed.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.ixletix.android.campus.model.event.PubnubEventV2;

final class CourseModuleContentActivity$$Lambda$9 implements Runnable {
    private final CourseModuleContentActivity activity;
    /**
     * Holds the flag as it was at creation, even if run() happens much later.
     */
    private final boolean flag;
    /**
     * Only the reference is stored. Any change made to that event object before run() is visible
     * to the activity method.
     */
    private final PubnubEventV2 event;

    private CourseModuleContentActivity$$Lambda$9(CourseModuleContentActivity courseModuleContentActivity, boolean flag, PubnubEventV2 pubnubEventV2) {
        this.activity = courseModuleContentActivity;
        this.flag = flag;
        this.event = pubnubEventV2;
    }

    private static Runnable get$Lambda(CourseModuleContentActivity courseModuleContentActivity, boolean flag, PubnubEventV2 pubnubEventV2) {
        return new CourseModuleContentActivity$$Lambda$9(courseModuleContentActivity, flag, pubnubEventV2);
    }

    public static Runnable lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity, boolean flag, PubnubEventV2 pubnubEventV2) {
        return new CourseModuleContentActivity$$Lambda$9(courseModuleContentActivity, flag, pubnubEventV2);
    }

    @Override
    public void run() {
        // Arguments are passed in the order flag, then event.
        this.activity._lambda$onEvent$9(this.flag, this.event);
    }
}
