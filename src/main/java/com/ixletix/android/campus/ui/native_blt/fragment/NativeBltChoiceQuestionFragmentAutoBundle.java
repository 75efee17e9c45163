/*
 * Generated helper that carries cardPosition between a NativeBltChoiceQuestionFragment and its
 * argument Bundle under the key "cardPosition". Builder puts the value into a Bundle and attaches
 * it to a new or given fragment. bind reads it back into the field, and pack writes the fragment's
 * current position out again.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltChoiceQuestionFragmentAutoBundle {
  @NonNull
  public static NativeBltChoiceQuestionFragmentAutoBundle.Builder builder(int cardPos) {
    return new NativeBltChoiceQuestionFragmentAutoBundle.Builder(cardPos);
  }

  public static void bind(@NonNull final NativeBltChoiceQuestionFragment target) {
    // Without arguments nothing is bound, and cardPosition keeps its default of 0.
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  public static void bind(@NonNull final NativeBltChoiceQuestionFragment target, @NonNull final Bundle bundle) {

    // A Bundle lacking the key fails here rather than silently yielding 0 from getInt.
    if (!bundle.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }

    target.cardPosition = bundle.getInt("cardPosition");

  }

  public static void pack(@NonNull final NativeBltChoiceQuestionFragment source, @NonNull final Bundle bundle) {

    bundle.putInt("cardPosition", source.getCardPosition());

  }

  public static final class Builder {
    private final Bundle mBundle = new Bundle();

    public Builder(int cardPos) {
      mBundle.putInt("cardPosition", cardPos);
    }

    @NonNull
    public NativeBltChoiceQuestionFragment build() {
      NativeBltChoiceQuestionFragment fragment = new NativeBltChoiceQuestionFragment();
      fragment.setArguments(mBundle);
      return fragment;
    }

    @NonNull
    public NativeBltChoiceQuestionFragment build(@NonNull final NativeBltChoiceQuestionFragment fragment) {
      fragment.setArguments(mBundle);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return mBundle;
    }
  }
}
