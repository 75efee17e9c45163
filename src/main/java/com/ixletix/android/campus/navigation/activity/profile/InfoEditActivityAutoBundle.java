/*
 * Carries a BasicInformationDTO to InfoEditActivity under the key mUserProfile. The Builder stores
 * it as a Serializable and makes the Intent, bind casts it back onto the activity, and pack saves
 * the field again once it is known to be non-null.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.BasicInformationDTO;

/**
 * Required key "mUserProfile", stored as a Serializable BasicInformationDTO.
 */
public final class InfoEditActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull BasicInformationDTO mUserProfile) {
        return new Builder(mUserProfile);
    }

    public static void bind(@NonNull InfoEditActivity target, @NonNull Intent intent) {
        // No extras means no binding and no exception, so mUserProfile keeps its prior value.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull InfoEditActivity target, @NonNull Bundle bundle) {
        // Only the key's presence is checked; its value may still be null.
        if (!bundle.containsKey("mUserProfile")) {
            throw new IllegalStateException("mUserProfile is required, but not found in the bundle.");
        }
        // If some other Serializable type was put under this key, this cast throws
        // ClassCastException.
        target.mUserProfile = (BasicInformationDTO) bundle.getSerializable("mUserProfile");
    }

    public static void pack(@NonNull InfoEditActivity source, @NonNull Bundle bundle) {
        // Throws before touching the bundle, so the bundle is left as it was.
        if (source.mUserProfile == null) {
            throw new IllegalStateException("mUserProfile must not be null.");
        }
        bundle.putSerializable("mUserProfile", source.mUserProfile);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull BasicInformationDTO mUserProfile) {
            bundle.putSerializable("mUserProfile", mUserProfile);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, InfoEditActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // Extras with the same names already in destIntent are overwritten.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
