package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Argument helper for NativeBltVideoFragment, which calls bind(target, bundle) directly in
 * onCreate.
 */
public final class NativeBltVideoFragmentAutoBundle {

  /**
   * Returns the builder to build the arguments for {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}
   * <p>
   * <br>
   * To set your values: <br>
   * {@code
   * NativeBltVideoFragmentAutoBundle.builder(cardPosition)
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
   * Automatically binds contents of {@link android.os.Bundle} to {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}'s fields.
   *
   * @param target Target fragment
   */
  public static void bind(@NonNull NativeBltVideoFragment target) {
    // A null arguments Bundle skips binding and does not throw; cardPosition keeps its value.
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  /**
   * Automatically binds specified {@link android.os.Bundle} to {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}'s fields.
   *
   * @param target Target fragment
   * @param bundle Arguments to bind
   */
  public static void bind(@NonNull NativeBltVideoFragment target, @NonNull Bundle bundle) {
    // Checked explicitly because getInt falls back to 0, which is a valid card position.
    if (!bundle.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = bundle.getInt("cardPosition");
  }

  /**
   * Injects the values of {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}'s fields to the {@link android.os.Bundle}
   *
   * @param target Target fragment
   * @param bundle Bundle to inject
   */
  public static void pack(@NonNull NativeBltVideoFragment target, @NonNull Bundle bundle) {
    bundle.putInt("cardPosition", target.cardPosition);
  }

  /**
   * The builder used to create arguments for {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}.
   * Use {@link NativeBltVideoFragmentAutoBundle#builder(int)} to get the instance of this
   * builder.
   * @see NativeBltVideoFragmentAutoBundle#builder(int)
   */
  public static final class Builder {
    /**
     * One Bundle per builder, handed as the same instance to each fragment it builds.
     */
    private final Bundle mBundle = new Bundle();

    public Builder(int cardPosition) {
      mBundle.putInt("cardPosition", cardPosition);
    }

    /**
     * Builds arguments of {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}
     *
     * @return the instance of the arguments bundle
     */
    @NonNull
    public NativeBltVideoFragment build() {
      NativeBltVideoFragment fragment = new NativeBltVideoFragment();
      fragment.setArguments(mBundle);
      return fragment;
    }

    /**
     * Apply the arguments to the {@link com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment}
     *
     * @param fragment the fragment to be applied
     * @return the fragment applied arguments
     */
    @NonNull
    public NativeBltVideoFragment build(@NonNull NativeBltVideoFragment fragment) {
      // Overwrites the existing arguments of the fragment passed in.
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
