/*
 * Finds each of the seven views a WallCommentViewHolder uses in the given source by resource id
 * and assigns them to the holder's fields, and clears the same fields on unbind.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class WallCommentsAdapter$WallCommentViewHolder$$ViewBinder<T extends WallCommentsAdapter.WallCommentViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the comment row layout, and the quoted field
   * name appears in that error, so the layout must hold all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_poster_fullname, "field 'fullname'");
    target.fullname = view;
    view = finder.findRequiredView(source, R.id.comment_date, "field 'date'");
    target.date = view;
    view = finder.findRequiredView(source, R.id.comment_post_data, "field 'post'");
    target.post = view;
    view = finder.findRequiredView(source, R.id.comment_poster_image, "field 'posterImage'");
    target.posterImage = view;
    view = finder.findRequiredView(source, R.id.wall_comment_remove_button, "field 'wallCommentRemoveButton'");
    target.wallCommentRemoveButton = view;
    view = finder.findRequiredView(source, R.id.comment_recommend, "field 'recommendButton'");
    // Only the two CustomTextView fields go through castView; the other five stay plain View and
    // are cast where they are used.
    target.recommendButton = finder.castView(view, R.id.comment_recommend, "field 'recommendButton'");
    view = finder.findRequiredView(source, R.id.comment_recommended_number, "field 'recommendCounter'");
    target.recommendCounter = finder.castView(view, R.id.comment_recommended_number, "field 'recommendCounter'");
  }

  /**
   * Drops every reference set in bind so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.fullname = null;
    target.date = null;
    target.post = null;
    target.posterImage = null;
    target.wallCommentRemoveButton = null;
    target.recommendButton = null;
    target.recommendCounter = null;
  }
}
