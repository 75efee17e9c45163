/*
 * Carries the card index to the fragment through its arguments Bundle under a single key. The
 * Builder puts the index into its Bundle and attaches that Bundle as the fragment's arguments,
 * bind reads it back into the field and fails if it is missing, and pack writes the field into a
 * Bundle.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltOysterFragmentAutoBundle {
    @NonNull
    public static Builder builder(int cardPosition) {
        return new Builder(cardPosition);
    }

    public static void bind(@NonNull NativeBltOysterFragment target) {
        // Does nothing when the fragment has no arguments.
        if (target.getArguments() != null) bind(target, target.getArguments());
    }

    public static void bind(@NonNull NativeBltOysterFragment target, @NonNull Bundle state) {
        // Reads the values from the Bundle and sets them to instance fields.
        if (!state.containsKey(NativeBltOysterFragmentAutoBundle.Key.cardPosition)) {
            throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
        }
        target.cardPosition = state.getInt(NativeBltOysterFragmentAutoBundle.Key.cardPosition);
    }

    public static void pack(@NonNull NativeBltOysterFragment state, @NonNull Bundle outputState) {
        // Saves the values of instance fields to the Bundle.
        outputState.putInt(NativeBltOysterFragmentAutoBundle.Key.cardPosition, state.cardPosition);
    }

    public static final class Builder {
        /**
         * Each build call passes this same Bundle instance to setArguments.
         */
        private final Bundle mArguments = new Bundle();

        public Builder(int cardPosition) {
            mArguments.putInt(NativeBltOysterFragmentAutoBundle.Key.cardPosition, cardPosition);
        }

        @NonNull
        public NativeBltOysterFragment build() {
            NativeBltOysterFragment fragment = new NativeBltOysterFragment();
            fragment.setArguments(mArguments);
            return fragment;
        }

        @NonNull
        public NativeBltOysterFragment build(@NonNull NativeBltOysterFragment fragment) {
            fragment.setArguments(mArguments);
            return fragment;
        }

        @NonNull
        public Bundle bundle() {
            return mArguments;
        }
    }

    /**
     * Holds the Bundle key name; the private constructor keeps the class from being instantiated.
     */
    private static final class Key {
        private static final String cardPosition = "cardPosition";
        private Key() {}
    }
}
