/*
 * Carries the card position into and out of a file upload card's argument bundle. The builder
 * stores it under the cardPosition key and attaches that bundle to a new or given fragment. bind
 * reads it back into the field and fails if the key is missing, and pack writes the fragment's
 * current position into a bundle.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltFileUploadFragmentAutoBundle {

    @NonNull
    public static Builder builder(int cardPosition) {
        return new Builder(cardPosition);
    }

    public static void bind(@NonNull NativeBltFileUploadFragment target) {
        // Without arguments, nothing is read and the field keeps its default of zero.
        if (target.getArguments() != null) {
            bind(target, target.getArguments());
        }
    }

    public static void bind(@NonNull NativeBltFileUploadFragment target, @NonNull Bundle source) {
        if (!source.containsKey("cardPosition")) {
            throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
        }
        target.cardPosition = (int) source.getInt("cardPosition");
    }

    public static void pack(@NonNull NativeBltFileUploadFragment source, @NonNull Bundle args) {
        args.putInt("cardPosition", source.getCardPosition());
    }

    public static final class Builder {

        /**
         * The same bundle object is returned by bundle() and set on every fragment built from this
         * builder.
         */
        private final Bundle args = new Bundle();

        public Builder(int cardPosition) {
            args.putInt("cardPosition", cardPosition);
        }

        @NonNull
        public NativeBltFileUploadFragment build() {
            NativeBltFileUploadFragment fragment = new NativeBltFileUploadFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        public NativeBltFileUploadFragment build(@NonNull NativeBltFileUploadFragment fragment) {
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return args;
        }
    }
}
