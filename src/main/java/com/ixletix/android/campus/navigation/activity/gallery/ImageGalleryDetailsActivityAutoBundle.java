/*
 * Passes one MediaFile to ImageGalleryDetailsActivity as a Parcelable extra. The Builder puts it
 * in a Bundle and an Intent, bind reads it onto the activity, and pack writes it back after
 * refusing a null field.
 */
package com.ixletix.android.campus.navigation.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.model.MediaFile;

/**
 * Required key "mMediaFile", stored as a Parcelable MediaFile.
 */
public final class ImageGalleryDetailsActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull MediaFile mMediaFile) {
        return new Builder(mMediaFile);
    }

    public static void bind(@NonNull ImageGalleryDetailsActivity target, @NonNull Intent intent) {
        // Without extras nothing is bound, so mMediaFile keeps its current value and no exception
        // is thrown.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull ImageGalleryDetailsActivity target, @NonNull Bundle bundle) {
        // Only the key's presence is checked; a key mapped to null still binds null.
        if (!bundle.containsKey("mMediaFile")) {
            throw new IllegalStateException("mMediaFile is required, but not found in the bundle.");
        }
        target.mMediaFile = bundle.getParcelable("mMediaFile");
    }

    public static void pack(@NonNull ImageGalleryDetailsActivity source, @NonNull Bundle bundle) {
        // The check runs before any write, so a null field leaves the bundle untouched.
        if (source.mMediaFile == null) {
            throw new IllegalStateException("mMediaFile must not be null.");
        }
        bundle.putParcelable("mMediaFile", source.mMediaFile);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull MediaFile mMediaFile) {
            bundle.putParcelable("mMediaFile", mMediaFile);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, ImageGalleryDetailsActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // Extras of the same name in destIntent are replaced; the rest are kept.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
