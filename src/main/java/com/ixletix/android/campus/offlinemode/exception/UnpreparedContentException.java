package com.ixletix.android.campus.offlinemode.exception;

/**
 * A download was started for content that has not been prepared first.
 */
public class UnpreparedContentException extends IllegalStateException {

    public UnpreparedContentException(String message) {
        super(message);
    }
}
