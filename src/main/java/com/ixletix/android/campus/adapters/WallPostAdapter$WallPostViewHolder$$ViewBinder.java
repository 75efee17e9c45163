/*
 * Fills a WallPostAdapter post holder with the views of one inflated post card and clears them
 * again. bind resolves each annotated field of the holder by id in the source view, casting those
 * declared as CustomTextView, Button, RecyclerView or EditText and storing the rest as plain View,
 * while unbind nulls exactly the same fields. ButterKnife.bind in the holder's constructor runs
 * this bind, and the constructor attaches listeners, a layout manager and movement methods to
 * these fields right after it returns, so every field must be set by then.
 */
package com.ixletix.android.campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class WallPostAdapter$WallPostViewHolder$$ViewBinder<T extends WallPostAdapter.WallPostViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: if the inflated layout lacks any one of these ids, findRequiredView
   * fails and names the field in its message, so any layout used for this holder must contain all
   * of them. Each assignment is independent of the others, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header binder also looks up disabled_popover; each binder searches only inside its own
    // source view, so the two lookups do not clash.
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mDisabledPopoverView'");
    target.mDisabledPopoverView = view;
    view = finder.findRequiredView(source, R.id.poster_fullname, "field 'fullname'");
    // castView fails with the id and field name if the found view is not of the field's type; the
    // explicit cast then narrows its generic result to CustomTextView.
    target.fullname = (CustomTextView) finder.castView(view, R.id.poster_fullname, "field 'fullname'");
    view = finder.findRequiredView(source, R.id.poster_message, "field 'posterMessage'");
    target.posterMessage = (CustomTextView) finder.castView(view, R.id.poster_message, "field 'posterMessage'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = view;
    view = finder.findRequiredView(source, R.id.post_data, "field 'post'");
    target.post = (CustomTextView) finder.castView(view, R.id.post_data, "field 'post'");
    view = finder.findRequiredView(source, R.id.poster_image, "field 'posterImage'");
    target.posterImage = view;
    view = finder.findRequiredView(source, R.id.support_image, "field 'supportImage'");
    target.supportImage = view;
    view = finder.findRequiredView(source, R.id.comment_poster_image, "field 'commentPosterImage'");
    target.commentPosterImage = view;
    view = finder.findRequiredView(source, R.id.container_image, "field 'containerImage'");
    target.containerImage = view;
    view = finder.findRequiredView(source, R.id.post_data_image, "field 'postDataImage'");
    target.postDataImage = view;
    view = finder.findRequiredView(source, R.id.video_play_button, "field 'postDataPlayButton'");
    target.postDataPlayButton = view;
    view = finder.findRequiredView(source, R.id.wall_post_recomendations, "field 'recommendedText'");
    target.recommendedText = view;
    view = finder.findRequiredView(source, R.id.container_recomendations, "field 'recommendationsContainer'");
    target.recommendationsContainer = view;
    view = finder.findRequiredView(source, R.id.comments_loading_indicator, "field 'commentsLoadingIndicator'");
    target.commentsLoadingIndicator = view;
    view = finder.findRequiredView(source, R.id.attachment_uploading_container, "field 'attachmentEncodingContainer'");
    target.attachmentEncodingContainer = view;
    view = finder.findRequiredView(source, R.id.wall_post_recomend_disabled_popover, "field 'mRecommendButtonDisabledPopOver'");
    target.mRecommendButtonDisabledPopOver = view;
    view = finder.findRequiredView(source, R.id.wall_post_comment_disabled_popover, "field 'mCommentButtonDisabledPopOver'");
    target.mCommentButtonDisabledPopOver = view;
    view = finder.findRequiredView(source, R.id.wall_post_recomend, "field 'recommendButton'");
    target.recommendButton = (Button) finder.castView(view, R.id.wall_post_recomend, "field 'recommendButton'");
    view = finder.findRequiredView(source, R.id.wall_post_comment, "field 'commentButton'");
    target.commentButton = (Button) finder.castView(view, R.id.wall_post_comment, "field 'commentButton'");
    view = finder.findRequiredView(source, R.id.title_of_poster, "field 'posterTitle'");
    target.posterTitle = (CustomTextView) finder.castView(view, R.id.title_of_poster, "field 'posterTitle'");
    view = finder.findRequiredView(source, R.id.comment_poster_fullname, "field 'commentPosterName'");
    target.commentPosterName = view;
    view = finder.findRequiredView(source, R.id.wall_post_remove_button_container, "field 'removePostContainer'");
    target.removePostContainer = view;
    view = finder.findRequiredView(source, R.id.wall_post_remove_button, "field 'removePostButton'");
    target.removePostButton = view;
    // Cast to RecyclerView because the holder later gives this nested comments list a layout
    // manager and an adapter.
    view = finder.findRequiredView(source, R.id.comments_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.comments_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.comments_wrapper, "field 'commentsWrapper'");
    target.commentsWrapper = view;
    view = finder.findRequiredView(source, R.id.new_comment_wrapper, "field 'newCommentWrapper'");
    target.newCommentWrapper = view;
    view = finder.findRequiredView(source, R.id.interaction_history, "field 'interactionHistory'");
    target.interactionHistory = view;
    // Must be an EditText, since the holder reads the length of its text to enable or disable the
    // comment button.
    view = finder.findRequiredView(source, R.id.add_comment_post_data, "field 'addCommentView'");
    target.addCommentView = (EditText) finder.castView(view, R.id.add_comment_post_data, "field 'addCommentView'");
    view = finder.findRequiredView(source, R.id.post_data_attachment_title, "field 'attachmentTitle'");
    target.attachmentTitle = view;
  }

  /**
   * Nulls every field that bind set, in the same order, so the holder keeps no references to the
   * card's views; the holder object itself is left in place.
   */
  @Override public void unbind(T target) {
    target.mDisabledPopoverView = null;
    target.fullname = null;
    target.posterMessage = null;
    target.date = null;
    target.post = null;
    target.posterImage = null;
    target.supportImage = null;
    target.commentPosterImage = null;
    target.containerImage = null;
    target.postDataImage = null;
    target.postDataPlayButton = null;
    target.recommendedText = null;
    target.recommendationsContainer = null;
    target.commentsLoadingIndicator = null;
    target.attachmentEncodingContainer = null;
    target.mRecommendButtonDisabledPopOver = null;
    target.mCommentButtonDisabledPopOver = null;
    target.recommendButton = null;
    target.commentButton = null;
    target.posterTitle = null;
    target.commentPosterName = null;
    target.removePostContainer = null;
    target.removePostButton = null;
    target.mRecyclerView = null;
    target.commentsWrapper = null;
    target.newCommentWrapper = null;
    target.interactionHistory = null;
    target.addCommentView = null;
    target.attachmentTitle = null;
  }
}
