/*
 * Stores the required int "mUserId" of ProfileContactsFragment in a Bundle and reads it back.
 * Builder sets the arguments of a new fragment, bind copies the value into the field, and pack
 * writes the field back into a bundle.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Required argument "mUserId", the user whose contacts are listed.
 */
public final class ProfileContactsFragmentAutoBundle {
    @NonNull
    public static Builder builder(int mUserId) {
        return new Builder(mUserId);
    }

    public static void bind(@NonNull ProfileContactsFragment target) {
        // A fragment without arguments keeps its current mUserId.
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull ProfileContactsFragment target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mUserId")) {
            // Only a missing key throws; any int stored under it, including 0 or negatives, is
            // accepted.
            throw new IllegalStateException("mUserId is required, but not found in the bundle.");
        }
        target.mUserId = bundle.getInt("mUserId");
    }

    public static void pack(@NonNull ProfileContactsFragment source, @NonNull Bundle bundle) {
        // An int cannot be null, so pack always writes a value, unlike the profile helper.
        bundle.putInt("mUserId", source.mUserId);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(int mUserId) {
            bundle.putInt("mUserId", mUserId);
        }

        @NonNull
        public ProfileContactsFragment build() {
            ProfileContactsFragment fragment = new ProfileContactsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public ProfileContactsFragment build(@NonNull ProfileContactsFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
