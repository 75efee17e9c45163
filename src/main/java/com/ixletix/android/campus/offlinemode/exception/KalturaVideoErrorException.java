package com.ixletix.android.campus.offlinemode.exception;

/**
 * The Kaltura video of a module could not be resolved for offline use.
 */
public class KalturaVideoErrorException extends Exception {

    public KalturaVideoErrorException() {
        super("Kaltura video could not be resolved");
    }
}
