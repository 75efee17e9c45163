/*
 * Click listener that binds a string and an int to one activity when it is built. On each click it
 * passes that fixed pair, plus the clicked view, to _lambda$setNativeBltContent$4.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import android.view.View;

final class CourseModuleContentActivity$$Lambda$5 implements View.OnClickListener {
    private final CourseModuleContentActivity activity;
    /**
     * Captured once and final, so later changes to the caller's variables do not reach this
     * listener.
     */
    private final String value;
    private final int index;

    private CourseModuleContentActivity$$Lambda$5(CourseModuleContentActivity courseModuleContentActivity, String value, int index) {
        this.activity = courseModuleContentActivity;
        this.value = value;
        this.index = index;
    }

    private static View.OnClickListener get$Lambda(CourseModuleContentActivity courseModuleContentActivity, String value, int index) {
        return new CourseModuleContentActivity$$Lambda$5(courseModuleContentActivity, value, index);
    }

    /**
     * Building one listener per item gives each its own value and index, for example index 2
     * always reports 2, whichever view is clicked.
     */
    public static View.OnClickListener lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity, String value, int index) {
        return new CourseModuleContentActivity$$Lambda$5(courseModuleContentActivity, value, index);
    }

    @Override
    public void onClick(View view) {
        // Argument order is value, index, then the view supplied by Android at click time.
        this.activity._lambda$setNativeBltContent$4(this.value, this.index, view);
    }
}
