/*
 * Passes the no-card fragment's card position through its arguments Bundle under the key
 * "cardPosition". Builder writes the value, bind reads it into the field, and pack copies it into
 * another Bundle.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltNoCardFragmentAutoBundle {
  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  /**
   * When no arguments are set, nothing is read and cardPosition keeps its current value, which is
   * 0 on a new instance.
   */
  public static void bind(@NonNull NativeBltNoCardFragment target) {
    Bundle arguments = target.getArguments();
    if (arguments != null) {
      bind(target, arguments);
    }
  }

  public static void bind(@NonNull NativeBltNoCardFragment target, @NonNull Bundle bundle) {
    // A missing key throws an exception here rather than falling back to getInt's default of 0.
    if (!bundle.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = bundle.getInt("cardPosition");
  }

  public static void pack(@NonNull NativeBltNoCardFragment source, @NonNull Bundle target) {
    target.putInt("cardPosition", source.cardPosition);
  }

  public static final class Builder {
    /**
     * Each Builder owns one Bundle, and both build methods hand that same Bundle to the fragment,
     * so fragments built from one Builder share it.
     */
    private final Bundle args = new Bundle();

    public Builder(int cardPosition) {
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltNoCardFragment build() {
      NativeBltNoCardFragment fragment = new NativeBltNoCardFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltNoCardFragment build(@NonNull NativeBltNoCardFragment fragment) {
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
