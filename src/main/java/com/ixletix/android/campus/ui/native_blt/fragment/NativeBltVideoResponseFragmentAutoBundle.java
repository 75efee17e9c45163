/*
 * Moves the required int cardPosition between a NativeBltVideoResponseFragment and its argument
 * Bundle under the key "cardPosition". The Builder puts the value into a new Bundle and sets that
 * Bundle on a new or given fragment. bind reads the value back: the one-argument form does nothing
 * when there are no arguments, and the two-argument form throws if the key is missing. pack writes
 * the current value through getCardPosition.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltVideoResponseFragmentAutoBundle {
  @NonNull
  public static NativeBltVideoResponseFragmentAutoBundle.Builder builder(int cardPosition) {
    return new NativeBltVideoResponseFragmentAutoBundle.Builder(cardPosition);
  }

  public static void bind(@NonNull NativeBltVideoResponseFragment target) {
    Bundle args = target.getArguments();
    if (args != null) {
      bind(target, args);
    }
  }

  public static void bind(@NonNull NativeBltVideoResponseFragment target, @NonNull Bundle source) {

    if (!source.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = source.getInt("cardPosition");
  }

  public static void pack(@NonNull NativeBltVideoResponseFragment source, @NonNull Bundle args) {
    args.putInt("cardPosition", source.getCardPosition());
  }

  /**
   * Each Builder holds one Bundle, and every build call sets that same Bundle as the arguments of
   * the fragment it returns.
   */
  public static final class Builder {
    private final Bundle args;

    public Builder(int cardPosition) {
      args = new Bundle();
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltVideoResponseFragment build() {
      NativeBltVideoResponseFragment fragment = new NativeBltVideoResponseFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltVideoResponseFragment build(
        @NonNull NativeBltVideoResponseFragment injectTarget) {
      injectTarget.setArguments(args);
      return injectTarget;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
