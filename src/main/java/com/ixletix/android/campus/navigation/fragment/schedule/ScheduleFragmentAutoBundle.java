/*
 * Stores the optional "mTargetDate" of ScheduleFragment in a Bundle and reads it back. Builder
 * starts with an empty bundle and mTargetDate adds the date; bind copies it into the field only
 * when the key exists, and pack writes the field back into a bundle.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

/**
 * Optional argument "mTargetDate" (a Serializable Date). Without it the fragment opens on the
 * current week.
 */
public final class ScheduleFragmentAutoBundle {
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static void bind(@NonNull ScheduleFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull ScheduleFragment target, @NonNull Bundle bundle) {
        // When the key is missing the field keeps its current value instead of being set to null.
        if (bundle.containsKey("mTargetDate")) {
            target.mTargetDate = (Date) bundle.getSerializable("mTargetDate");
        }
    }

    public static void pack(@NonNull ScheduleFragment source, @NonNull Bundle bundle) {
        // A null date is written under the key too, so a later bind sets the field to null rather
        // than leaving it.
        bundle.putSerializable("mTargetDate", source.mTargetDate);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder() {
        }

        @NonNull
        public Builder mTargetDate(@Nullable Date mTargetDate) {
            // Also stores the key when given null, which bind then reads back as a null date.
            bundle.putSerializable("mTargetDate", mTargetDate);
            return this;
        }

        @NonNull
        public ScheduleFragment build() {
            ScheduleFragment fragment = new ScheduleFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public ScheduleFragment build(@NonNull ScheduleFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
