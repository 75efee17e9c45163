/*
 * Sends error messages to Fabric's Answers analytics as custom events. Each event is named
 * CampusConstants.AnalyticsEvents.LOG_ERROR and carries the caller's tag as the attribute key and
 * the message as its value. Nothing is sent when the message is null or Fabric has not been
 * initialized.
 */
package com.ixletix.android.campus.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class CampusLogger {
    private static final String TAG = CampusLogger.class.getSimpleName();
    private static final boolean sLog = false;

    public static void log(String tag, String message) {
    }

    /**
     * Log error events in crashlytics
     * @param tag - tag for message
     * @param message - error message
     */
    public static void logE(String tag, String message) {
        // A null message is dropped without notice, so no event is ever created without a value.
        if (message != null) {
            // Answers is reached only after Fabric reports that it is initialized, so an early
            // call is skipped rather than passed on to Answers.
            if (isFabricInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent(CampusConstants.AnalyticsEvents.LOG_ERROR)
                                .putCustomAttribute(tag, message));
            }
        }
    }

    private static String truncateLongMessage(final String message) {
        String truncatedMessage = "";
        if (message != null) {
                if (message.length() > 100) {
                    truncatedMessage = message.substring(0, 100);
                } else {
                    truncatedMessage = message;
                }
        }
        return  truncatedMessage;
    }

    /**
     * Wraps Fabric.isInitialized() so that logE has a single place for its readiness check.
     */
    private static boolean isFabricInitialized() {
        return Fabric.isInitialized();
    }
}
