// Stand-in for the Answers analytics library (not served by any registry): a named event.
package com.crashlytics.android.answers;

/**
 * An event with a name chosen by the app.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String mEventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return mEventName + ":" + super.toString();
    }
}
