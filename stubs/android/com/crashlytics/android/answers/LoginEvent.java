// Stand-in for the Answers analytics library (not served by any registry): the predefined login
// event.
package com.crashlytics.android.answers;

/**
 * Event recording a sign-in.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {
}
