/*
 * Runs the activity's _lambda$setupCookie$1 as nanotasks background work. Its return value becomes
 * the work's result, and any failure escapes unwrapped.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import com.nanotasks.BackgroundWork;

final class CourseModuleContentActivity$$Lambda$2 implements BackgroundWork {
    private final CourseModuleContentActivity activity;

    private CourseModuleContentActivity$$Lambda$2(CourseModuleContentActivity courseModuleContentActivity) {
        this.activity = courseModuleContentActivity;
    }

    private static BackgroundWork get$Lambda(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$2(courseModuleContentActivity);
    }

    public static BackgroundWork lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$2(courseModuleContentActivity);
    }

    @Override
    public Object doInBackground() {
        // Catching Throwable and handing it to rethrow$ lets checked exceptions from the activity
        // method leave doInBackground as the same object with the same stack trace.
        try {
            return this.activity._lambda$setupCookie$1();
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is erased, so this cast never fails and the throwable leaves here as is. The
        // RuntimeException return type lets the caller write throw rethrow$(...), and that outer
        // throw is never reached.
        throw (T) thrown;
    }
}
