/*
 * Passes a wall post, with its wall id and wall type, to WallCommentsActivity. The Builder wraps
 * the post with ParcelableConverter and writes all three keys. bind checks and reads each key in
 * turn, unwrapping the post with original, and pack wraps the current fields again with convert.
 * Every key is required, and pack rejects a null post or a null type.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.util.ParcelableConverter;

/**
 * Keys "mWallPost", "mWallId" and "mWallType", all required. The builder takes the post, the
 * wall type and the wall id in that order, which is not the field order.
 */
public final class WallCommentsActivityAutoBundle {
    @NonNull
    public static Builder builder(@NonNull WallPostDTO mWallPost, @NonNull String mWallType, int mWallId) {
        return new Builder(mWallPost, mWallType, mWallId);
    }

    public static void bind(@NonNull WallCommentsActivity target, @NonNull Intent intent) {
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull WallCommentsActivity target, @NonNull Bundle bundle) {
        // The post travels as a Parceler wrapper made by ParcelableConverter.
        if (!bundle.containsKey("mWallPost")) {
            throw new IllegalStateException("mWallPost is required, but not found in the bundle.");
        }
        // The post is set before mWallId and mWallType are checked, so a bundle missing either one
        // still replaces mWallPost before the exception.
        target.mWallPost = new ParcelableConverter<WallPostDTO>().original(bundle.getParcelable("mWallPost"));
        // Checked explicitly because getInt returns 0 for an absent key, which would otherwise
        // pass as a real wall id.
        if (!bundle.containsKey("mWallId")) {
            throw new IllegalStateException("mWallId is required, but not found in the bundle.");
        }
        target.mWallId = bundle.getInt("mWallId");
        if (!bundle.containsKey("mWallType")) {
            throw new IllegalStateException("mWallType is required, but not found in the bundle.");
        }
        target.mWallType = bundle.getString("mWallType");
    }

    public static void pack(@NonNull WallCommentsActivity source, @NonNull Bundle bundle) {
        if (source.mWallPost == null) {
            throw new IllegalStateException("mWallPost must not be null.");
        }
        bundle.putParcelable("mWallPost", new ParcelableConverter<WallPostDTO>().convert(source.mWallPost));
        // mWallId needs no check because an int cannot be null.
        bundle.putInt("mWallId", source.mWallId);
        // This check runs after the post and the id are already in the bundle, so a null mWallType
        // throws with those two keys written.
        if (source.mWallType == null) {
            throw new IllegalStateException("mWallType must not be null.");
        }
        bundle.putString("mWallType", source.mWallType);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull WallPostDTO mWallPost, @NonNull String mWallType, int mWallId) {
            // The keys are written in a different order than bind reads them, but a Bundle is
            // keyed, so the order has no effect.
            bundle.putParcelable("mWallPost", new ParcelableConverter<WallPostDTO>().convert(mWallPost));
            bundle.putString("mWallType", mWallType);
            bundle.putInt("mWallId", mWallId);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, WallCommentsActivity.class);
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
