package com.ixletix.android.campus.model.login.exception;

/**
 * The user has to log in (again): the session is missing or was rejected by the server, and it
 * could not be restored silently.
 */
public class LoginRequiredException extends LoginException {

    private final boolean mConfigurationMissing;

    public LoginRequiredException() {
        this(false);
    }

    /**
     * @param configurationMissing true when no request could be sent at all because the server
     *                             configuration is not loaded yet (nothing was rejected by the
     *                             server)
     */
    public LoginRequiredException(boolean configurationMissing) {
        super(configurationMissing ? "Login required: no server configuration" : "Login required");
        mConfigurationMissing = configurationMissing;
    }

    public boolean isConfigurationMissing() {
        return mConfigurationMissing;
    }
}
