/*
 * Carries a context and video id into a flavor lookup and, when the lookup reports back, forwards
 * them with the result and error to WallUtils.onVideoFlavorObtained.
 */
package com.ixletix.android.campus.util.wall;

import android.content.Context;

import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;

final class WallUtilsObtainedCallback implements KalturaFlavorObtainer.Callback {
    private final Context mContext;
    private final String mVideoId;

    /**
     * The constructor is private, so instances come only from the static factories here.
     */
    private WallUtilsObtainedCallback(Context context, String videoId) {
        this.mContext = context;
        this.mVideoId = videoId;
    }

    /**
     * Builds the same kind of instance as newCallback.
     */
    private static KalturaFlavorObtainer.Callback create(Context context, String videoId) {
        return new WallUtilsObtainedCallback(context, videoId);
    }

    /**
     * Each call returns a new callback bound to the given context and video id.
     */
    public static KalturaFlavorObtainer.Callback newCallback(Context context, String videoId) {
        return new WallUtilsObtainedCallback(context, videoId);
    }

    @Override
    public void onObtained(String result, Exception error) {
        // The result and error are passed on unchanged, so handling a null result or a non-null
        // error is left to WallUtils.
        WallUtils.onVideoFlavorObtained(this.mContext, this.mVideoId, result, error);
    }
}
