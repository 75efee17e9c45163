package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Handles one required int argument stored under the key "cardPosition". Builder, bind and pack
 * must all use this exact key, or bind throws for a bundle built elsewhere.
 */
public final class NativeBltSubmitFragmentAutoBundle {

  /**
   * Returns the builder to build the arguments for {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}
   * <p>
   * <br>
   * To set your values: <br>
   * {@code
   * NativeBltSubmitFragmentAutoBundle.builder(cardPosition)
   *   .build();
   * }
   * <br>
   *
   * @return the builder
   */
  @NonNull
  public static Builder builder(int cardPosition) {
    return new Builder(cardPosition);
  }

  /**
   * Automatically binds contents of {@link android.os.Bundle} to {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}'s fields.
   *
   * @param target Target fragment
   */
  public static void bind(@NonNull NativeBltSubmitFragment target) {
    // A fragment with no arguments is left as is, keeping cardPosition at its current value (0 for
    // a new instance) instead of throwing.
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  /**
   * Automatically binds specified {@link android.os.Bundle} to {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}'s fields.
   *
   * @param target Target fragment
   * @param bundle Arguments to bind
   */
  public static void bind(@NonNull NativeBltSubmitFragment target, @NonNull Bundle bundle) {
    // The key check is needed because getInt returns 0 for a missing key, which could not be told
    // apart from a real card 0.
    if (!bundle.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = bundle.getInt("cardPosition");
  }

  /**
   * Injects the values of {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}'s fields to the {@link android.os.Bundle}
   *
   * @param target Target fragment
   * @param bundle Bundle to inject
   */
  public static void pack(@NonNull NativeBltSubmitFragment target, @NonNull Bundle bundle) {
    bundle.putInt("cardPosition", target.cardPosition);
  }

  /**
   * The builder used to create arguments for {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}.
   * Use {@link NativeBltSubmitFragmentAutoBundle#builder(int)} to get the instance of this
   * builder.
   * @see NativeBltSubmitFragmentAutoBundle#builder(int)
   */
  public static final class Builder {
    /**
     * Every build call passes this same Bundle instance, so fragments from one builder share it.
     */
    private final Bundle mBundle = new Bundle();

    public Builder(int cardPosition) {
      mBundle.putInt("cardPosition", cardPosition);
    }

    /**
     * Builds arguments of {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}
     *
     * @return the instance of the arguments bundle
     */
    @NonNull
    public NativeBltSubmitFragment build() {
      NativeBltSubmitFragment fragment = new NativeBltSubmitFragment();
      fragment.setArguments(mBundle);
      return fragment;
    }

    /**
     * Apply the arguments to the {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment}
     *
     * @param fragment the fragment to be applied
     * @return the fragment applied arguments
     */
    @NonNull
    public NativeBltSubmitFragment build(@NonNull NativeBltSubmitFragment fragment) {
      // Replaces any arguments the given fragment already had.
      fragment.setArguments(mBundle);
      return fragment;
    }

    /**
     * Returns the arguments bundle
     *
     * @return the instance of the arguments bundle
     * @hide
     */
    @NonNull
    public Bundle bundle() {
      return mBundle;
    }
  }
}
