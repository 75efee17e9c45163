package com.ixletix.android.campus.model.login.exception;

/**
 * The server configuration could not be obtained, so no login is possible.
 */
public class ConfigurationRetrieveException extends LoginException {

    public ConfigurationRetrieveException() {
        super("Server configuration could not be retrieved");
    }

    public ConfigurationRetrieveException(Throwable cause) {
        super(cause);
    }
}
