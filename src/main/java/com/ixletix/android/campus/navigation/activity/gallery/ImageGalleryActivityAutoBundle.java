/*
 * Carries two booleans for ImageGalleryActivity through an Intent. The Builder always writes both
 * keys, bind copies them onto the activity, and pack writes the current fields back.
 */
package com.ixletix.android.campus.navigation.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Keys "mIsImageFilesOnly" and "mShouldSkipDetails", both required once there are extras. An
 * Intent without extras binds nothing, so both flags stay false.
 */
public final class ImageGalleryActivityAutoBundle {
    @NonNull
    public static Builder builder(boolean mIsImageFilesOnly, boolean mShouldSkipDetails) {
        return new Builder(mIsImageFilesOnly, mShouldSkipDetails);
    }

    public static void bind(@NonNull ImageGalleryActivity target, @NonNull Intent intent) {
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull ImageGalleryActivity target, @NonNull Bundle bundle) {
        // Fields are set one by one, so a bundle that has mIsImageFilesOnly but lacks
        // mShouldSkipDetails sets the first flag before throwing.
        if (!bundle.containsKey("mIsImageFilesOnly")) {
            throw new IllegalStateException("mIsImageFilesOnly is required, but not found in the bundle.");
        }
        target.mIsImageFilesOnly = bundle.getBoolean("mIsImageFilesOnly");
        if (!bundle.containsKey("mShouldSkipDetails")) {
            throw new IllegalStateException("mShouldSkipDetails is required, but not found in the bundle.");
        }
        target.mShouldSkipDetails = bundle.getBoolean("mShouldSkipDetails");
    }

    public static void pack(@NonNull ImageGalleryActivity source, @NonNull Bundle bundle) {
        // Booleans cannot be null, so pack has no check and never throws.
        bundle.putBoolean("mIsImageFilesOnly", source.mIsImageFilesOnly);
        bundle.putBoolean("mShouldSkipDetails", source.mShouldSkipDetails);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        /**
         * Both keys are always written here, so a bundle from this Builder always passes bind's
         * checks.
         */
        public Builder(boolean mIsImageFilesOnly, boolean mShouldSkipDetails) {
            bundle.putBoolean("mIsImageFilesOnly", mIsImageFilesOnly);
            bundle.putBoolean("mShouldSkipDetails", mShouldSkipDetails);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, ImageGalleryActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // Extras in destIntent with the same names are replaced; its other extras stay.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
