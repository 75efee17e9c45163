package com.ixletix.android.campus.model.event;

import com.ixletix.android.campus.model.MediaFile;

/**
 * Progress of a queued media upload (PubnubTask), posted sticky. Once done, mediaFile carries the
 * Kaltura entry id.
 */
public class PubnubEventV2 {
    /**
     * Task queued.
     */
    public static final int STATE_ADDED = 1;
    /**
     * File uploaded, being encoded.
     */
    public static final int STATE_ENCODING = 3;
    /**
     * Encoded and the task's pending work done; mediaFile has its entry id.
     */
    public static final int STATE_DONE = 5;
    public static final int STATE_FAILED = 6;

    public final MediaFile mediaFile;
    public final int state;

    public PubnubEventV2(MediaFile mediaFile, int state) {
        this.mediaFile = mediaFile;
        this.state = state;
    }
}
