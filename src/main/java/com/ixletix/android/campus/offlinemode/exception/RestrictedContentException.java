package com.ixletix.android.campus.offlinemode.exception;

/**
 * The module content is not available to the user (restricted), so it cannot be stored offline.
 */
public class RestrictedContentException extends Exception {

    public RestrictedContentException(String message) {
        super(message);
    }
}
