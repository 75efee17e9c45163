package com.ixletix.android.campus.offlinemode.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.KalturaFlavorAsset;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.util.CampusLogger;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the flavors (renditions) of one Kaltura entry and reports the id of the one best
 * suited for playing and storing on a phone. The result arrives on the main thread; a failure
 * reports an empty flavor id with the exception. Objects are compared by identity.
 */
public class KalturaFlavorObtainer {
    private static final String TAG = KalturaFlavorObtainer.class.getSimpleName();
    /**
     * Kaltura flavor asset status "ready".
     */
    private static final int STATUS_READY = 2;
    /**
     * Highest picture height preferred for phones; higher flavors are only used when nothing
     * smaller is ready.
     */
    private static final int PREFERRED_MAX_HEIGHT = 720;

    private final String mEntryId;
    private final Context mContext;
    private Callback mCallback;

    public KalturaFlavorObtainer(String entryId, @NonNull Context context) {
        mEntryId = entryId;
        mContext = context.getApplicationContext();
    }

    public KalturaFlavorObtainer(String entryId, @NonNull Context context, @Nullable Callback callback) {
        this(entryId, context);
        mCallback = callback;
    }

    /**
     * Starts the lookup and reports to the callback given to the constructor.
     */
    public void obtain() {
        obtain(mCallback);
    }

    /**
     * Starts the lookup and reports to the given callback.
     */
    public void obtain(@Nullable final Callback callback) {
        mCallback = callback;
        if (TextUtils.isEmpty(mEntryId)) {
            report(callback, "", new IllegalArgumentException("Kaltura entry id is empty"));
            return;
        }
        try {
            CampusConfig.getInstance(mContext).getKalturaFlavorAssets(mEntryId, new HandledDataRequestCallback<List<KalturaFlavorAsset>>() {
                @Override
                public void onSuccess(List<KalturaFlavorAsset> result) {
                    String flavorId = chooseFlavor(result);
                    CampusLogger.log(TAG, "Entry " + mEntryId + ": flavor " + flavorId);
                    report(callback, flavorId, TextUtils.isEmpty(flavorId)
                            ? new IllegalStateException("No playable flavor for entry " + mEntryId) : null);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    report(callback, "", error);
                }
            });
        } catch (RuntimeException e) {
            report(callback, "", e);
        }
    }

    private void report(@Nullable Callback callback, String flavorId, @Nullable Exception exception) {
        if (callback != null) {
            callback.onObtained(flavorId, exception);
        }
    }

    /**
     * Prefers ready mp4 flavors that are not the uploaded original, the highest one up to 720
     * lines (the lowest one above that if none fits). Without such a flavor any ready one is
     * taken, then any flavor at all.
     *
     * @return the flavor id, or "" when the entry has none
     */
    @NonNull
    static String chooseFlavor(@Nullable List<KalturaFlavorAsset> flavors) {
        if (flavors == null || flavors.isEmpty()) {
            return "";
        }
        KalturaFlavorAsset best = null;
        for (KalturaFlavorAsset flavor : flavors) {
            if (flavor == null || TextUtils.isEmpty(flavor.id) || flavor.status != STATUS_READY
                    || flavor.isOriginal || !isMp4(flavor)) {
                continue;
            }
            if (best == null || isBetter(flavor, best)) {
                best = flavor;
            }
        }
        if (best == null) {
            for (KalturaFlavorAsset flavor : flavors) {
                if (flavor != null && !TextUtils.isEmpty(flavor.id) && flavor.status == STATUS_READY) {
                    best = flavor;
                    break;
                }
            }
        }
        if (best == null) {
            for (KalturaFlavorAsset flavor : flavors) {
                if (flavor != null && !TextUtils.isEmpty(flavor.id)) {
                    best = flavor;
                    break;
                }
            }
        }
        return best != null ? best.id : "";
    }

    private static boolean isMp4(KalturaFlavorAsset flavor) {
        String ext = flavor.fileExt != null ? flavor.fileExt.toLowerCase(Locale.US) : "";
        String container = flavor.containerFormat != null ? flavor.containerFormat.toLowerCase(Locale.US) : "";
        return ext.equals("mp4") || container.equals("mp4") || container.equals("isom");
    }

    private static boolean isBetter(KalturaFlavorAsset candidate, KalturaFlavorAsset current) {
        boolean candidateFits = candidate.height <= PREFERRED_MAX_HEIGHT;
        boolean currentFits = current.height <= PREFERRED_MAX_HEIGHT;
        if (candidateFits != currentFits) {
            return candidateFits;
        }
        if (candidate.height != current.height) {
            // among fitting flavors the higher one, above the limit the lower one
            return candidateFits ? candidate.height > current.height : candidate.height < current.height;
        }
        return candidateFits ? candidate.bitrate > current.bitrate : candidate.bitrate < current.bitrate;
    }

    /**
     * Result of {@link #obtain(Callback)}: the flavor id ("" when none was found) and the error,
     * if any.
     */
    public interface Callback {
        void onObtained(String flavorId, Exception exception);
    }
}
