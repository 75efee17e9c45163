/*
 * Moves an optional user id between ProfileActivity and a Bundle. The Builder adds the key only
 * when mUserId is called, bind copies it only when present, and pack always writes it.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Optional key "mUserId". Without it bind leaves mUserId unchanged (0 on a fresh start), and
 * ProfileActivity then shows the signed-in user.
 */
public final class ProfileActivityAutoBundle {
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static void bind(@NonNull ProfileActivity target, @NonNull Intent intent) {
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull ProfileActivity target, @NonNull Bundle bundle) {
        // getInt returns 0 for an absent key, so presence is tested first to tell a missing id
        // from a real 0.
        if (bundle.containsKey("mUserId")) {
            target.mUserId = bundle.getInt("mUserId");
        }
    }

    public static void pack(@NonNull ProfileActivity source, @NonNull Bundle bundle) {
        // Always written, so an id of 0 is stored and a later bind sets the field to 0 rather than
        // leaving it alone.
        bundle.putInt("mUserId", source.mUserId);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        /**
         * Starts empty, so an Intent built without calling mUserId carries no mUserId key.
         */
        public Builder() {
        }

        @NonNull
        public Builder mUserId(int mUserId) {
            bundle.putInt("mUserId", mUserId);
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, ProfileActivity.class);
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
