package com.ixletix.android.campus.data.login;

import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;

/**
 * Checks applied to credentials and to the sessions the server returns.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * Both values must be present and non-empty.
     */
    public static boolean areValidCredentials(String login, String password) {
        return login != null && login.length() > 0
                && password != null && password.length() > 0;
    }

    /**
     * A usable session names a user: its id is positive.
     */
    public static boolean isValidSession(LoginResponse session) {
        return session != null && session.id > 0;
    }

    /**
     * A usable green light session has a non-blank uuid.
     */
    public static boolean isValidGreenLightSession(GreenlightDTO greenLightSession) {
        return greenLightSession != null
                && greenLightSession.uuid != null
                && greenLightSession.uuid.trim().length() > 0;
    }
}
