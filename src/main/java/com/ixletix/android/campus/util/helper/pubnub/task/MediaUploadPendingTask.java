/*
 * Runs one queued upload step for a media file: it posts the file's title, type string and entry
 * id to the portfolio and reports back through the task callback. execute first requires a
 * session, then hands off to an asynchronous request whose success or error handler maps to
 * onCompleted or onFailed.
 */
package com.ixletix.android.campus.util.helper.pubnub.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.domain.pubnub.PendingTask;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.util.CampusLogger;

public class MediaUploadPendingTask extends BasePendingTask {

    private static final String TAG = MediaUploadPendingTask.class.getSimpleName();

    public MediaUploadPendingTask(Context context, MediaFile mediaFile) {
        super(context, mediaFile);
    }

    @Override
    public void execute(final PendingTask.Callback callback) {
        // With no session the request is never sent; the caller is told at once that the task
        // failed, and the early return keeps the post from running.
        if (mCampusConfig.getSession() == null) {
            CampusLogger.log(TAG, "Empty session");
            callback.onFailed();
            return;
        }
        // The post runs asynchronously, so execute returns before the outcome is known and the
        // task callback is invoked later from one of the two handlers below.
        mCampusConfig.postMedia(mMediaFile.getTitle(),
                mMediaFile.getStringType(),
                mMediaFile.getEntryId(),
                new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
                    @Override
                    public void onSuccess(BaseResponse<StatusDTO> response) {
                        CampusLogger.log(TAG, "Successfully posted a new media file to portfolio");
                        // Success carries a StatusDTO response, but it is not inspected; reaching
                        // this handler is treated as completion.
                        callback.onCompleted();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CampusLogger.logE(TAG, "Error posting a new media file to portfolio");
                        callback.onFailed();
                    }
                }
        );
    }
}
