/*
 * Stores the optional group id of a GroupRosterFragment in its arguments under "mGroupId". The
 * Builder starts empty, mGroupId adds the id and returns the same Builder for chaining, and build
 * attaches the Bundle to a new or given fragment; bind copies the id back only when the key is
 * there.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Optional argument "mGroupId". Subclasses such as ProfileContactsFragment are built without
 * it, and mGroupId then stays 0.
 */
public final class GroupRosterFragmentAutoBundle {
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static void bind(@NonNull GroupRosterFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    /**
     * Unlike the required arguments of the other fragments, a missing key is no error; the field
     * is left as it is.
     */
    public static void bind(@NonNull GroupRosterFragment target, @NonNull Bundle bundle) {
        if (bundle.containsKey("mGroupId")) {
            target.mGroupId = bundle.getInt("mGroupId");
        }
    }

    /**
     * Always writes the key, so a Bundle from pack carries mGroupId even when it is 0.
     */
    public static void pack(@NonNull GroupRosterFragment source, @NonNull Bundle bundle) {
        bundle.putInt("mGroupId", source.mGroupId);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder() {
        }

        @NonNull
        public Builder mGroupId(int mGroupId) {
            bundle.putInt("mGroupId", mGroupId);
            return this;
        }

        @NonNull
        public GroupRosterFragment build() {
            // Without a call to mGroupId the fragment's arguments hold no key and its id stays as
            // initialised.
            GroupRosterFragment fragment = new GroupRosterFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public GroupRosterFragment build(@NonNull GroupRosterFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
