/*
 * Creates intro fragments with a required cardPosition int argument and copies that argument back
 * into the fragment's field.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltIntroFragmentAutoBundle {
  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  public static void bind(@NonNull NativeBltIntroFragment target) {
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  public static void bind(@NonNull final NativeBltIntroFragment target, @NonNull final Bundle source) {
    // A missing key throws instead of leaving cardPosition at its default of 0.
    if (!source.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = source.getInt("cardPosition");
  }

  public static void pack(@NonNull final NativeBltIntroFragment source, @NonNull final Bundle args) {
    // Reads the field directly; pack followed by bind on the same Bundle restores the same
    // position.
    args.putInt("cardPosition", source.cardPosition);
  }

  public static final class Builder {
    private final Bundle args;

    public Builder(int cardPosition) {
      args = new Bundle();
      // The Builder keeps one Bundle, so each build call sets this same instance as a fragment's
      // arguments.
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltIntroFragment build() {
      NativeBltIntroFragment fragment = new NativeBltIntroFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltIntroFragment build(@NonNull NativeBltIntroFragment fragment) {
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
