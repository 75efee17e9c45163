package com.ixletix.android.campus.model.pubnub;

import com.ixletix.android.campus.domain.pubnub.PendingTask;
import com.ixletix.android.campus.model.MediaFile;

/**
 * A media file to upload and the work to run once the upload service reports it encoded.
 */
public class PubnubTask {
    private final MediaFile mMediaFile;
    private final PendingTask mPendingTask;
    /**
     * True for uploads started from the portfolio, which list the file while it uploads.
     */
    private final boolean mIsPortfolioUpload;

    public PubnubTask(MediaFile mediaFile, PendingTask pendingTask) {
        this(mediaFile, pendingTask, false);
    }

    public PubnubTask(MediaFile mediaFile, PendingTask pendingTask, boolean isPortfolioUpload) {
        mMediaFile = mediaFile;
        mPendingTask = pendingTask;
        mIsPortfolioUpload = isPortfolioUpload;
    }

    public MediaFile getMediaFile() {
        return mMediaFile;
    }

    public PendingTask getPendingTask() {
        return mPendingTask;
    }

    public boolean isPortfolioUpload() {
        return mIsPortfolioUpload;
    }
}
