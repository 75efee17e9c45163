/*
 * Event carrying a gallery item that was tapped or long-pressed; the one-argument constructor
 * reports a plain tap.
 */
package com.ixletix.android.campus.model.event;

import com.ixletix.android.campus.model.MediaFile;

/**
 * A gallery item was tapped, or long-pressed.
 */
public class MediaFileSelectedEvent {
    public final MediaFile mediaFile;
    public final boolean isLongClick;

    public MediaFileSelectedEvent(MediaFile mediaFile) {
        // Delegates with isLongClick false, so a plain tap needs only the file.
        this(false, mediaFile);
    }

    public MediaFileSelectedEvent(boolean isLongClick, MediaFile mediaFile) {
        this.isLongClick = isLongClick;
        this.mediaFile = mediaFile;
    }
}
