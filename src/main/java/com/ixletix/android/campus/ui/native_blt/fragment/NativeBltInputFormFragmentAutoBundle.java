/*
 * Stores the fragment's cardPosition and mCourseId in its arguments Bundle and reads them back.
 * The builder creates or fills a fragment with both values, bind copies them into the fragment's
 * fields and pack writes the current field values into a given Bundle; all of them use the same
 * two keys.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltInputFormFragmentAutoBundle {
  @NonNull
  public static Builder builder(int cardPosition, int mCourseId) {
    return new Builder(cardPosition, mCourseId);
  }

  /**
   * Does nothing when the fragment has no arguments.
   */
  public static void bind(@NonNull NativeBltInputFormFragment target) {
    if (target.getArguments() != null) {
      bind(target, target.getArguments());
    }
  }

  /**
   * Each key must be present; a missing one throws IllegalStateException, and cardPosition is
   * assigned before mCourseId is checked.
   */
  public static void bind(@NonNull NativeBltInputFormFragment target, @NonNull Bundle source) {
    if (!source.containsKey("cardPosition")) {
      throw new IllegalStateException("cardPosition is required, but not found in the bundle.");
    }
    target.cardPosition = source.getInt("cardPosition");

    if (!source.containsKey("mCourseId")) {
      throw new IllegalStateException("mCourseId is required, but not found in the bundle.");
    }
    target.mCourseId = source.getInt("mCourseId");
  }

  public static void pack(@NonNull NativeBltInputFormFragment source, @NonNull Bundle args) {
    args.putInt("cardPosition", source.cardPosition);
    args.putInt("mCourseId", source.mCourseId);
  }

  public static final class Builder {
    private final Bundle args;

    public Builder(int cardPosition, int mCourseId) {
      args = new Bundle();

      args.putInt("cardPosition", cardPosition);
      args.putInt("mCourseId", mCourseId);
    }

    @NonNull
    public NativeBltInputFormFragment build() {
      NativeBltInputFormFragment fragment = new NativeBltInputFormFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public NativeBltInputFormFragment build(@NonNull NativeBltInputFormFragment fragment) {
      fragment.setArguments(args);
      return fragment;
    }

    @NonNull
    public Bundle bundle() {
      return args;
    }
  }
}
