/*
 * Gives PostCommentDialogFragment a click listener for its record-video comment action. The
 * constructor and create are private, so code outside this class can get one only through
 * newListener.
 */
package com.ixletix.android.campus.ui.native_blt.dialog;

import android.view.View;

/**
 * Holds the fragment and forwards each click, together with the clicked view, to
 * fragment.onRecordVideoCommentClick.
 */
final class PostCommentDialogFragmentClickListener4 implements View.OnClickListener {
  /**
   * This is fixed at construction, so a listener always calls the same fragment.
   */
  private final PostCommentDialogFragment fragment;

  private PostCommentDialogFragmentClickListener4(PostCommentDialogFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener create(PostCommentDialogFragment fragment) {
    return new PostCommentDialogFragmentClickListener4(fragment);
  }

  /**
   * Delegates to create, which builds a new instance on each call. Two calls therefore return
   * distinct listeners even for the same fragment.
   */
  public static View.OnClickListener newListener(PostCommentDialogFragment fragment) {
    return create(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onRecordVideoCommentClick(view);
  }
}
