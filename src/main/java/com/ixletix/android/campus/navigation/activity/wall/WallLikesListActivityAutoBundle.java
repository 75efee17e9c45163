/*
 * Passes a list of likes and a mode flag to WallLikesListActivity. The list is wrapped with
 * ParcelableConverter on the way in, by the Builder or by pack, and unwrapped with original in
 * bind. The Builder writes the flag only when isBltMode is called, but pack always writes it.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.util.ParcelableConverter;

import java.util.List;

/**
 * Required key "mList" (the likes, wrapped by ParcelableConverter) and optional "isBltMode",
 * which keeps the field's own default of false when absent.
 */
public final class WallLikesListActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull List<WallLikeDTO> mList) {
        return new Builder(mList);
    }

    public static void bind(@NonNull WallLikesListActivity target, @NonNull Intent intent) {
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull WallLikesListActivity target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mList")) {
            throw new IllegalStateException("mList is required, but not found in the bundle.");
        }
        target.mList = new ParcelableConverter<List<WallLikeDTO>>().original(bundle.getParcelable("mList"));
        if (bundle.containsKey("isBltMode")) {
            target.isBltMode = bundle.getBoolean("isBltMode");
        }
    }

    public static void pack(@NonNull WallLikesListActivity source, @NonNull Bundle bundle) {
        // The check comes first, so a null list leaves the bundle untouched.
        if (source.mList == null) {
            throw new IllegalStateException("mList must not be null.");
        }
        bundle.putParcelable("mList", new ParcelableConverter<List<WallLikeDTO>>().convert(source.mList));
        // Always written, so a bundle from pack carries an explicit false, and a later bind sets
        // the field instead of skipping it.
        bundle.putBoolean("isBltMode", source.isBltMode);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull List<WallLikeDTO> mList) {
            bundle.putParcelable("mList", new ParcelableConverter<List<WallLikeDTO>>().convert(mList));
        }

        @NonNull
        public Builder isBltMode(boolean isBltMode) {
            bundle.putBoolean("isBltMode", isBltMode);
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, WallLikesListActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // Extras with the same names in destIntent are replaced.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
