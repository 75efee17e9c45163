/*
 * Moves the video address between an Intent or Bundle and VideoPlayerActivity.mUrl under the key
 * "mUrl". Builder creates the starting intent, bind fills the field in onCreate, and pack writes
 * it into the saved state.
 */
package com.ixletix.android.campus.offlinemode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Required key "mUrl": the file:// or http(s) address of the video to play.
 */
public final class VideoPlayerActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull String mUrl) {
        return new Builder(mUrl);
    }

    public static void bind(@NonNull VideoPlayerActivity target, @NonNull Intent intent) {
        // An intent with no extras at all leaves mUrl untouched instead of throwing.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull VideoPlayerActivity target, @NonNull Bundle bundle) {
        // Only a missing key throws. A key that is present with a null value sets mUrl to null.
        if (!bundle.containsKey("mUrl")) {
            throw new IllegalStateException("mUrl is required, but not found in the bundle.");
        }
        target.mUrl = bundle.getString("mUrl");
    }

    public static void pack(@NonNull VideoPlayerActivity source, @NonNull Bundle bundle) {
        if (source.mUrl == null) {
            throw new IllegalStateException("mUrl must not be null.");
        }
        bundle.putString("mUrl", source.mUrl);
    }

    public static final class Builder {
        /**
         * bundle() returns this same instance, so changes to it show up in every later build call.
         */
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull String mUrl) {
            bundle.putString("mUrl", mUrl);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // putExtras adds the address to the extras the intent already has.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
