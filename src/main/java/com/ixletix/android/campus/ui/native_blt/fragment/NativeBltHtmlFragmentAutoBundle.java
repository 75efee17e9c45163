/*
 * Stores the HTML card's position in an argument bundle and restores it. The builder puts the
 * position under the cardPosition key and sets that bundle on a new or given fragment. bind copies
 * it back into the field, and pack writes the field into a bundle.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltHtmlFragmentAutoBundle {

    @NonNull
    public static Builder builder(int cardPosition) {
        return new Builder(cardPosition);
    }

    public static void bind(@NonNull NativeBltHtmlFragment target) {
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull NativeBltHtmlFragment target, @NonNull Bundle source) {
        // Throws when the key is absent, so a fragment whose arguments lack the key fails in
        // onCreate.
        if (!source.containsKey("cardPosition")) {
            throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
        }
        target.cardPosition = (int) source.getInt("cardPosition");
    }

    public static void pack(@NonNull NativeBltHtmlFragment source, @NonNull Bundle args) {
        // Reads the field directly, whereas the file upload variant goes through getCardPosition.
        args.putInt("cardPosition", source.cardPosition);
    }

    public static final class Builder {

        private final Bundle args = new Bundle();

        public Builder(int cardPosition) {
            args.putInt("cardPosition", cardPosition);
        }

        @NonNull
        public NativeBltHtmlFragment build() {
            NativeBltHtmlFragment fragment = new NativeBltHtmlFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        public NativeBltHtmlFragment build(@NonNull NativeBltHtmlFragment fragment) {
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return args;
        }
    }
}
