/*
 * Callback for KalturaFlavorObtainer that binds one string to one activity. When the obtainer
 * reports back, it passes the string, the obtained result and any exception to
 * _lambda$buildKalturaContent$7.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;

final class CourseModuleContentActivity$$Lambda$7 implements KalturaFlavorObtainer.Callback {
    private final CourseModuleContentActivity activity;
    /**
     * Captured at construction and prepended to every forwarded call, so the activity can tell
     * which request the result belongs to.
     */
    private final String value;

    private CourseModuleContentActivity$$Lambda$7(CourseModuleContentActivity courseModuleContentActivity, String value) {
        this.activity = courseModuleContentActivity;
        this.value = value;
    }

    private static KalturaFlavorObtainer.Callback get$Lambda(CourseModuleContentActivity courseModuleContentActivity, String value) {
        return new CourseModuleContentActivity$$Lambda$7(courseModuleContentActivity, value);
    }

    public static KalturaFlavorObtainer.Callback lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity, String value) {
        return new CourseModuleContentActivity$$Lambda$7(courseModuleContentActivity, value);
    }

    @Override
    public void onObtained(String result, Exception exception) {
        // result and exception are forwarded exactly as received. Checking which one indicates
        // success is left to the activity method.
        this.activity._lambda$buildKalturaContent$7(this.value, result, exception);
    }
}
