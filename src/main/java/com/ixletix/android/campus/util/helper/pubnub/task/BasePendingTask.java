package com.ixletix.android.campus.util.helper.pubnub.task;

import android.content.Context;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.domain.pubnub.PendingTask;
import com.ixletix.android.campus.model.MediaFile;

/**
 * Work on an uploaded media file, run by PubnubControllerV2 once the upload service reports the
 * file encoded. The file is the one of the PubnubTask, so it carries the Kaltura entry id by then.
 */
public abstract class BasePendingTask implements PendingTask {

    protected final CampusConfig mCampusConfig;
    protected final MediaFile mMediaFile;

    /**
     * Only the application context is kept, so a task that outlives its screen does not hold it.
     */
    public BasePendingTask(Context context, MediaFile mediaFile) {
        mCampusConfig = CampusConfig.getInstance(context.getApplicationContext());
        mMediaFile = mediaFile;
    }
}
