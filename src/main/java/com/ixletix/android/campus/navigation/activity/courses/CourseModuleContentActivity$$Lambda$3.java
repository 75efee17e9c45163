/*
 * Wraps one activity as a MaterialDialog single-button callback. Every button press is forwarded,
 * with the dialog and the pressed DialogAction, to _lambda$showContentLoadingError$2.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CourseModuleContentActivity$$Lambda$3 implements MaterialDialog.SingleButtonCallback {
    /**
     * The only target of presses, fixed when the factory builds the callback.
     */
    private final CourseModuleContentActivity activity;

    private CourseModuleContentActivity$$Lambda$3(CourseModuleContentActivity courseModuleContentActivity) {
        this.activity = courseModuleContentActivity;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$3(courseModuleContentActivity);
    }

    public static MaterialDialog.SingleButtonCallback lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$3(courseModuleContentActivity);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Both arguments are passed through untouched, so the activity method alone decides what
        // each DialogAction does.
        this.activity._lambda$showContentLoadingError$2(materialDialog, dialogAction);
    }
}
