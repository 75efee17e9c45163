/*
 * Carries a matching fragment's card position in its arguments Bundle under the key
 * "cardPosition". Builder puts the value into a fresh Bundle and attaches it to a new or given
 * fragment, bind reads it back into the fragment's field, and pack writes it out again.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltMatchingFragmentAutoBundle {
  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  /**
   * Null arguments are skipped, so cardPosition keeps its current value.
   */
  public static void bind(@NonNull NativeBltMatchingFragment target) {
    Bundle arguments = target.getArguments();
    if (arguments != null) {
      bind(target, arguments);
    }
  }

  public static void bind(@NonNull NativeBltMatchingFragment target, @NonNull Bundle bundle) {
    // The key is checked first because getInt returns 0 for a missing key, which would quietly
    // select the first card.
    if (!bundle.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = bundle.getInt("cardPosition");
  }

  public static void pack(@NonNull NativeBltMatchingFragment source, @NonNull Bundle target) {
    target.putInt("cardPosition", source.getCardPosition());
  }

  public static final class Builder {
    private final Bundle args = new Bundle();

    public Builder(int cardPosition) {
      args.putInt("cardPosition", cardPosition);
    }

    @NonNull
    public NativeBltMatchingFragment build() {
      NativeBltMatchingFragment fragment = new NativeBltMatchingFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltMatchingFragment build(@NonNull NativeBltMatchingFragment fragment) {
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
