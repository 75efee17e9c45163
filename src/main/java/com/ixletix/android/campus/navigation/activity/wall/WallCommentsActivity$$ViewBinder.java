/*
 * Connects every view field and click handler of a WallCommentsActivity to its layout using
 * ButterKnife. bind looks up each view by resource id and stores it in the target's matching
 * field, casting it when the field has a narrower type. It also attaches debouncing click
 * listeners that call the target's handler methods. unbind clears the same fields. bind must run
 * after the activity's content view has been set, because every lookup is required and fails if
 * its id is not in the layout.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class WallCommentsActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.wall.WallCommentsActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for every lookup. The string argument names the field and
    // method to report in the error raised when a required id is missing.
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    // castView narrows the found view to the field's declared type, here a RecyclerView. Fields
    // declared as plain View are assigned without a cast.
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.comment_poster_image, "field 'commentPosterImage'");
    target.commentPosterImage = view;
    view = finder.findRequiredView(source, R.id.poster_image, "field 'posterImage' and method 'onPosterClick'");
    target.posterImage = view;
    // A DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first one, so a quick double tap calls onPosterClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPosterClick();
      }
    });
    // The poster's name and the poster's image both go to onPosterClick, so tapping either one
    // opens the same profile.
    view = finder.findRequiredView(source, R.id.poster_fullname, "field 'posterName' and method 'onPosterClick'");
    target.posterName = finder.castView(view, R.id.poster_fullname, "field 'posterName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPosterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.poster_message, "field 'posterMessage'");
    target.posterMessage = finder.castView(view, R.id.poster_message, "field 'posterMessage'");
    view = finder.findRequiredView(source, R.id.post_data, "field 'post'");
    target.post = finder.castView(view, R.id.post_data, "field 'post'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = view;
    view = finder.findRequiredView(source, R.id.comment_poster_fullname, "field 'commentPosterName'");
    target.commentPosterName = finder.castView(view, R.id.comment_poster_fullname, "field 'commentPosterName'");
    view = finder.findRequiredView(source, R.id.add_comment_post_data, "field 'addCommentView'");
    target.addCommentView = finder.castView(view, R.id.add_comment_post_data, "field 'addCommentView'");
    // These are the send and cancel buttons of the comment form. Their fields are kept as Button
    // so the activity can enable them and change their background.
    view = finder.findRequiredView(source, R.id.wall_post_comment, "field 'commentButton' and method 'onPostNewCommentClick'");
    target.commentButton = finder.castView(view, R.id.wall_post_comment, "field 'commentButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostNewCommentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.wall_post_cancel, "field 'cancelButton' and method 'cancelButtonClick'");
    target.cancelButton = finder.castView(view, R.id.wall_post_cancel, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.container_image, "field 'containerImage'");
    target.containerImage = view;
    // The attachment image and the video play button share onMediaClick, so both start the same
    // video.
    view = finder.findRequiredView(source, R.id.post_data_image, "field 'postDataImage' and method 'onMediaClick'");
    target.postDataImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.video_play_button, "field 'postDataPlayButton' and method 'onMediaClick'");
    target.postDataPlayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.post_data_attachment_title, "field 'attachmentTitle'");
    target.attachmentTitle = view;
    view = finder.findRequiredView(source, R.id.attachment_uploading_container, "field 'attachmentEncodingContainer'");
    target.attachmentEncodingContainer = view;
    // Tapping the likes summary opens the list of users who liked the post, through
    // onLikesListClick.
    view = finder.findRequiredView(source, R.id.interaction_history, "field 'interactionHistory' and method 'onLikesListClick'");
    target.interactionHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikesListClick();
      }
    });
    view = finder.findRequiredView(source, R.id.likes_comments_container, "field 'likesCommentsContainer'");
    target.likesCommentsContainer = view;
    // Tapping the recommendations text calls openRecommendations, which shows or hides the likes
    // and comments container.
    view = finder.findRequiredView(source, R.id.wall_post_recomendations, "field 'recommendedText' and method 'openRecommendations'");
    target.recommendedText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRecommendations();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is reset to null here. The click listeners set in bind are left on
    // the views themselves.
    target.mRecyclerView = null;
    target.commentPosterImage = null;
    target.posterImage = null;
    target.posterName = null;
    target.posterMessage = null;
    target.post = null;
    target.date = null;
    target.commentPosterName = null;
    target.addCommentView = null;
    target.commentButton = null;
    target.cancelButton = null;
    target.containerImage = null;
    target.postDataImage = null;
    target.postDataPlayButton = null;
    target.attachmentTitle = null;
    target.attachmentEncodingContainer = null;
    target.interactionHistory = null;
    target.likesCommentsContainer = null;
    target.recommendedText = null;
  }
}
