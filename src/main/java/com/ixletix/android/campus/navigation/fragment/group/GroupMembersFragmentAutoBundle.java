/*
 * Carries a GroupMembersFragment's display mode in its arguments under "mMode". The Builder stores
 * the int and attaches its Bundle to a new or given fragment; bind reads it back into mMode, and
 * pack writes mMode into a Bundle.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Required argument "mMode": 0 shows the members as a list, 1 as a grid.
 */
public final class GroupMembersFragmentAutoBundle {
    @NonNull
    public static Builder builder(int mMode) {
        return new Builder(mMode);
    }

    /**
     * Without arguments mMode keeps its current value, which on a new instance is 0, the list.
     */
    public static void bind(@NonNull GroupMembersFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    /**
     * The key has to be present; once it is, getInt always gives a number.
     */
    public static void bind(@NonNull GroupMembersFragment target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mMode")) {
            throw new IllegalStateException("mMode is required, but not found in the bundle.");
        }
        target.mMode = bundle.getInt("mMode");
    }

    /**
     * No check is made: an int field has no missing value, so the key is always written.
     */
    public static void pack(@NonNull GroupMembersFragment source, @NonNull Bundle bundle) {
        bundle.putInt("mMode", source.mMode);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(int mMode) {
            bundle.putInt("mMode", mMode);
        }

        @NonNull
        public GroupMembersFragment build() {
            GroupMembersFragment fragment = new GroupMembersFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public GroupMembersFragment build(@NonNull GroupMembersFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
