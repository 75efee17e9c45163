/*
 * Card-click listener for NativeBltModuleAdapter that fixes one string per listener. It combines
 * that string with the position reported at click time and calls the activity's
 * _lambda$setNativeBltContent$6.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.ixletix.android.campus.adapters.NativeBltModuleAdapter;

final class CourseModuleContentActivity$$Lambda$6 implements NativeBltModuleAdapter.OnNativeBltCardClickListener {
    private final CourseModuleContentActivity activity;
    /**
     * Stays the same across all clicks, while position varies per click.
     */
    private final String value;

    private CourseModuleContentActivity$$Lambda$6(CourseModuleContentActivity courseModuleContentActivity, String value) {
        this.activity = courseModuleContentActivity;
        this.value = value;
    }

    private static NativeBltModuleAdapter.OnNativeBltCardClickListener get$Lambda(CourseModuleContentActivity courseModuleContentActivity, String value) {
        return new CourseModuleContentActivity$$Lambda$6(courseModuleContentActivity, value);
    }

    public static NativeBltModuleAdapter.OnNativeBltCardClickListener lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity, String value) {
        return new CourseModuleContentActivity$$Lambda$6(courseModuleContentActivity, value);
    }

    @Override
    public void onNativeBltCardClick(int position) {
        // For example, a click on the third card arrives here as position 2 and is forwarded next
        // to the same captured value as every other card's click.
        this.activity._lambda$setNativeBltContent$6(this.value, position);
    }
}
