/*
 * Reads and writes the fragment's required cardPosition argument and builds fragments that carry
 * it.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltShortQuestionFragmentAutoBundle {
  public static void bind(@NonNull NativeBltShortQuestionFragment target) {
    // Null arguments are skipped here, while the two-argument bind throws when the key is absent.
    if (target.getArguments() == null) {
      return;
    }
    bind(target, target.getArguments());
  }

  public static void bind(@NonNull NativeBltShortQuestionFragment target, @NonNull Bundle source) {
    if (!source.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = source.getInt("cardPosition");
  }

  public static void pack(@NonNull NativeBltShortQuestionFragment source, @NonNull Bundle args) {
    args.putInt("cardPosition", source.getCardPosition());
  }

  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  public static final class Builder {
    /**
     * bundle() returns this same instance, and both build methods set it as the arguments, so
     * later changes to it reach fragments already built.
     */
    private final Bundle args = new Bundle();

    public Builder(int cardPosition) {
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltShortQuestionFragment build() {
      NativeBltShortQuestionFragment fragment = new NativeBltShortQuestionFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltShortQuestionFragment build(@NonNull NativeBltShortQuestionFragment fragment) {
      // Replaces whatever arguments the given fragment already had.
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
