/*
 * Moves the image uri and the optional title between ImageBrowserActivity's fields and a Bundle.
 * The Builder fills a Bundle and wraps it in an Intent for the caller, bind reads it back on the
 * receiving side, and pack writes the fields out again.
 */
package com.ixletix.android.campus.navigation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Required key "mUri" (the image to show) and optional "mTitle".
 */
public final class ImageBrowserActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull String mUri) {
        return new Builder(mUri);
    }

    public static void bind(@NonNull ImageBrowserActivity target, @NonNull Intent intent) {
        // An Intent without extras binds nothing and does not throw, even though mUri is required.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull ImageBrowserActivity target, @NonNull Bundle bundle) {
        // Only the key is checked, so a key mapped to null passes and sets mUri to null.
        if (!bundle.containsKey("mUri")) {
            throw new IllegalStateException("mUri is required, but not found in the bundle.");
        }
        target.mUri = bundle.getString("mUri");
        if (bundle.containsKey("mTitle")) {
            target.mTitle = bundle.getString("mTitle");
        }
    }

    public static void pack(@NonNull ImageBrowserActivity source, @NonNull Bundle bundle) {
        if (source.mUri == null) {
            throw new IllegalStateException("mUri must not be null.");
        }
        bundle.putString("mUri", source.mUri);
        // mTitle is written even when null, so binding this bundle later overwrites the field with
        // null instead of skipping it.
        bundle.putString("mTitle", source.mTitle);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull String mUri) {
            bundle.putString("mUri", mUri);
        }

        @NonNull
        public Builder mTitle(@Nullable String mTitle) {
            bundle.putString("mTitle", mTitle);
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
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
