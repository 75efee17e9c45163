package com.ixletix.android.campus.domain.native_blt;

import com.ixletix.android.campus.model.MediaFile;

/**
 * Upload callbacks: onHasNewVideo when the upload starts, and onVideoUploaded once the entry ID
 * exists.
 */
public interface NativeBltUploadVideoListener {

    /**
     * Called when a video starts to upload
     *
     * @param mediaFile video for uploading
     */
    public void onHasNewVideo(MediaFile mediaFile);

    /**
     * Called when the upload finished and the ID of the uploaded video is ready
     *
     * @param entryId ID of the uploaded video
     */
    public void onVideoUploaded(String entryId);
}
