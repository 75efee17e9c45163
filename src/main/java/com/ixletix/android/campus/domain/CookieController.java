package com.ixletix.android.campus.domain;

import java.net.HttpCookie;

/**
 * Keeps the session cookies the LMS requests and the web views send.
 */
public interface CookieController {

    /**
     * Stores a session cookie obtained outside the app's own requests (e.g. from the SSO web
     * page), so the following LMS requests carry it.
     */
    void addSessionCookie(HttpCookie sessionCookie);

    /**
     * Installs the persistent cookie store as the process-wide cookie handler and copies its
     * cookies to the web views. The callback runs on the main thread when this is done.
     */
    void setCookieAsync(Callback callback);

    /**
     * Removes every stored cookie, both from the persistent store and from the web views. The
     * callback runs on the main thread when this is done.
     */
    void clearCookieAsync(Callback callback);

    /**
     * Completion of an asynchronous cookie operation.
     */
    interface Callback {
        void onFinished();
    }
}
