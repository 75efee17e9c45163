package com.ixletix.android.campus.model.login.exception;

/**
 * The server refused the login, e.g. because of wrong credentials.
 */
public class FailedLoginException extends LoginException {

    public FailedLoginException() {
        super("Login failed");
    }

    public FailedLoginException(Throwable cause) {
        super(cause);
    }
}
