/*
 * Passes the user's BasicInformationDTO to BasicInfoEditActivity as a Serializable extra. The
 * Builder stores it and builds the Intent, bind restores it on the activity with a cast, and pack
 * writes it back after rejecting null.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.BasicInformationDTO;

/**
 * Required key "mUserData", stored as a Serializable BasicInformationDTO.
 */
public final class BasicInfoEditActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull BasicInformationDTO mUserData) {
        return new Builder(mUserData);
    }

    public static void bind(@NonNull BasicInfoEditActivity target, @NonNull Intent intent) {
        // An Intent with no extras binds nothing, leaving mUserData as it was.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull BasicInfoEditActivity target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mUserData")) {
            throw new IllegalStateException("mUserData is required, but not found in the bundle.");
        }
        // The cast throws ClassCastException if another type was stored under this key; a key
        // mapped to null binds null.
        target.mUserData = (BasicInformationDTO) bundle.getSerializable("mUserData");
    }

    public static void pack(@NonNull BasicInfoEditActivity source, @NonNull Bundle bundle) {
        // The null check comes first, so a failing pack writes nothing.
        if (source.mUserData == null) {
            throw new IllegalStateException("mUserData must not be null.");
        }
        bundle.putSerializable("mUserData", source.mUserData);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull BasicInformationDTO mUserData) {
            bundle.putSerializable("mUserData", mUserData);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, BasicInfoEditActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
