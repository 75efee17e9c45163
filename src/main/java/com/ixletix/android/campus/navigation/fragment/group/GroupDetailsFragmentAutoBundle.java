/*
 * Moves a GroupDTO into and out of a GroupDetailsFragment's arguments under the key "mGroup". The
 * Builder puts the group into its Bundle and attaches that Bundle to a new or given fragment; bind
 * copies the group back into mGroup, and pack writes the field into a Bundle such as saved state.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.GroupDTO;

/**
 * Required argument "mGroup", stored as a Serializable GroupDTO.
 */
public final class GroupDetailsFragmentAutoBundle {
    @NonNull
    public static Builder builder(@NonNull GroupDTO mGroup) {
        return new Builder(mGroup);
    }

    /**
     * A fragment without arguments keeps its field as it is and nothing is thrown.
     */
    public static void bind(@NonNull GroupDetailsFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    /**
     * A missing key throws; a key present with a null value sets mGroup to null without error.
     */
    public static void bind(@NonNull GroupDetailsFragment target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mGroup")) {
            throw new IllegalStateException("mGroup is required, but not found in the bundle.");
        }
        target.mGroup = (GroupDTO) bundle.getSerializable("mGroup");
    }

    /**
     * Refuses a null group, so the key bind needs is always written.
     */
    public static void pack(@NonNull GroupDetailsFragment source, @NonNull Bundle bundle) {
        if (source.mGroup == null) {
            throw new IllegalStateException("mGroup must not be null.");
        }
        bundle.putSerializable("mGroup", source.mGroup);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull GroupDTO mGroup) {
            bundle.putSerializable("mGroup", mGroup);
        }

        @NonNull
        public GroupDetailsFragment build() {
            GroupDetailsFragment fragment = new GroupDetailsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Attaches the Bundle to a fragment created elsewhere, such as a subclass instance,
         * instead of a new one.
         */
        @NonNull
        public GroupDetailsFragment build(@NonNull GroupDetailsFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
