package com.ixletix.android.campus.offlinemode.exception;

/**
 * Offline content cannot be prepared because there is no logged in user.
 */
public class LoginRequiredException extends Exception {

    public LoginRequiredException() {
        super("Login required");
    }
}
