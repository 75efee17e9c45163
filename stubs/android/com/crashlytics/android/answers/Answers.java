// Stand-in for the Answers analytics library (not served by any registry): the log calls are
// no-ops, nothing is sent anywhere.
package com.crashlytics.android.answers;

/**
 * Analytics entry point. getInstance() always returns the same instance.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
    }

    public void logLogin(LoginEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
    }
}
