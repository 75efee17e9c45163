/*
 * Stores the required "mUserData" profile of ProfileAboutFragment in a Bundle and reads it back.
 * Builder makes the arguments of a new fragment, bind copies them into the field in onCreate, and
 * pack writes the current field back into a bundle, for example the fragment's own arguments after
 * an edit.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.BasicInformationDTO;

/**
 * Required argument "mUserData", stored as a Serializable BasicInformationDTO.
 */
public final class ProfileAboutFragmentAutoBundle {
    @NonNull
    public static Builder builder(@NonNull BasicInformationDTO mUserData) {
        return new Builder(mUserData);
    }

    public static void bind(@NonNull ProfileAboutFragment target) {
        // Without arguments the field keeps its current value and nothing is thrown.
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull ProfileAboutFragment target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mUserData")) {
            // A missing key is an error: the fragment cannot show anything without the profile.
            throw new IllegalStateException("mUserData is required, but not found in the bundle.");
        }
        target.mUserData = (BasicInformationDTO) bundle.getSerializable("mUserData");
    }

    public static void pack(@NonNull ProfileAboutFragment source, @NonNull Bundle bundle) {
        if (source.mUserData == null) {
            // Writing a null profile is refused, so bind never reads back a stored null from here.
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
        public ProfileAboutFragment build() {
            ProfileAboutFragment fragment = new ProfileAboutFragment();
            // The builder's own bundle becomes the arguments, so later changes to it reach the
            // fragment.
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public ProfileAboutFragment build(@NonNull ProfileAboutFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
