package com.ixletix.android.campus.network.dto.wall;

import com.ixletix.android.campus.model.MediaFile;

/**
 * A post written while its attachment is still being encoded. It is kept under the attachment's
 * entry id and created once the encoding is done.
 */
public class WallPendingPostDTO {
    private MediaFile mAttachment;
    /**
     * Id the upload service gave the file.
     */
    private String mAttachmentId;
    /**
     * Kaltura entry id of the uploaded file.
     */
    private String mAttachmentEntryId;
    private String mPostText;
    private int mWallId;
    private String mWallType;
    private int mUserId;

    public MediaFile getAttachment() {
        return mAttachment;
    }

    public void setAttachment(MediaFile attachment) {
        mAttachment = attachment;
    }

    public String getAttachmentId() {
        return mAttachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        mAttachmentId = attachmentId;
    }

    public String getAttachmentEntryId() {
        return mAttachmentEntryId;
    }

    public void setAttachmentEntryId(String attachmentEntryId) {
        mAttachmentEntryId = attachmentEntryId;
    }

    public String getPostText() {
        return mPostText;
    }

    public void setPostText(String postText) {
        mPostText = postText;
    }

    public int getWallId() {
        return mWallId;
    }

    public void setWallId(int wallId) {
        mWallId = wallId;
    }

    public String getWallType() {
        return mWallType;
    }

    public void setWallType(String wallType) {
        mWallType = wallType;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
