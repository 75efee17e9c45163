package com.ixletix.android.campus.offlinemode.exception;

/**
 * The module has no content that could be stored for offline use.
 */
public class EmptyContentException extends Exception {

    public EmptyContentException(String message) {
        super(message);
    }
}
