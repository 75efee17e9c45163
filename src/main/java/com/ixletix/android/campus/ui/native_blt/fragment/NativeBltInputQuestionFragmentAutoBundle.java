/*
 * Builds the input-question fragment's argument Bundle with the required cardPosition int and
 * reads it back into the fragment's field, throwing when the key is missing.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltInputQuestionFragmentAutoBundle {
  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  public static void bind(@NonNull NativeBltInputQuestionFragment target) {
    // Without arguments this overload leaves cardPosition at its current value instead of
    // throwing.
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  public static void bind(@NonNull final NativeBltInputQuestionFragment target, @NonNull final Bundle source) {
    if (!source.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = source.getInt("cardPosition");
  }

  public static void pack(@NonNull final NativeBltInputQuestionFragment source, @NonNull final Bundle args) {
    // Writes back through getCardPosition(), which returns the field, so pack and bind round-trip
    // the same key.
    args.putInt("cardPosition", source.getCardPosition());
  }

  public static final class Builder {
    private final Bundle args;

    public Builder(int cardPosition) {
      args = new Bundle();
      // Each build or bundle call on one Builder hands out this same Bundle instance.
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltInputQuestionFragment build() {
      NativeBltInputQuestionFragment fragment = new NativeBltInputQuestionFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltInputQuestionFragment build(@NonNull NativeBltInputQuestionFragment fragment) {
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
