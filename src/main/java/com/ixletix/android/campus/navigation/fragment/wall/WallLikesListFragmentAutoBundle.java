/*
 * Stores the fragment's one required argument, the like list, in a Bundle under the key "mList",
 * wrapped and unwrapped by ParcelableConverter. Builder converts the list into its bundle when it
 * is constructed, and build sets that bundle as the fragment's arguments. The fragment later calls
 * bind to read the list back, and pack writes the current list into a given bundle.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.util.ParcelableConverter;

import java.util.List;

/**
 * Required argument "mList", the likes wrapped by ParcelableConverter.
 */
public final class WallLikesListFragmentAutoBundle {
    @NonNull
    public static Builder builder(@NonNull List<WallLikeDTO> mList) {
        return new Builder(mList);
    }

    /**
     * Without arguments this does nothing and leaves mList as it was; the fragment then falls back
     * to an empty list.
     */
    public static void bind(@NonNull WallLikesListFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull WallLikesListFragment target, @NonNull Bundle bundle) {
        if (!bundle.containsKey("mList")) {
            throw new IllegalStateException("mList is required, but not found in the bundle.");
        }
        target.mList = new ParcelableConverter<List<WallLikeDTO>>().original(bundle.getParcelable("mList"));
    }

    public static void pack(@NonNull WallLikesListFragment source, @NonNull Bundle bundle) {
        // pack refuses a null list, so a bundle it writes always holds the key that bind requires.
        if (source.mList == null) {
            throw new IllegalStateException("mList must not be null.");
        }
        bundle.putParcelable("mList", new ParcelableConverter<List<WallLikeDTO>>().convert(source.mList));
    }

    public static final class Builder {
        /**
         * One Bundle is kept for each Builder, and both build methods attach that same instance,
         * so fragments built from one Builder share one arguments bundle.
         */
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull List<WallLikeDTO> mList) {
            bundle.putParcelable("mList", new ParcelableConverter<List<WallLikeDTO>>().convert(mList));
        }

        @NonNull
        public WallLikesListFragment build() {
            WallLikesListFragment fragment = new WallLikesListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public WallLikesListFragment build(@NonNull WallLikesListFragment fragment) {
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
