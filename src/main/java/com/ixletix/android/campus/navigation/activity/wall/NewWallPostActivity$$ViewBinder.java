/*
 * Binds NewWallPostActivity's layout to its fields and click handlers. bind looks up each required
 * view by id through the Finder and stores it in the target's field, casting it when the field is
 * narrower than View. Views with a handler get a DebouncingOnClickListener that calls the matching
 * activity method. unbind later clears the same fields. Each description string names the field or
 * method a lookup serves, and the finder uses it to report a view that is missing or of the wrong
 * type.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.DetailImageView;
import com.ixletix.android.campus.view.DetailKalturaImageView;

/**
 * T is bounded by NewWallPostActivity, so the same binder can fill the fields of a subclass
 * instance.
 */
public class NewWallPostActivity$$ViewBinder<T extends NewWallPostActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each view's field store and listener must happen
    // before the next findRequiredView overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.poster_fullname, "field 'mFullname'");
    target.mFullname = view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerView'");
    target.mContainerView = view;
    // poster_image feeds both a field and a handler, so its description names both, and the
    // listener is attached to the same view just stored.
    view = finder.findRequiredView(source, R.id.poster_image, "field 'mPosterImage' and method 'onPosterImageClick'");
    target.mPosterImage = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before doClick runs, so a
    // quick double tap calls onPosterImageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPosterImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.take_photo, "field 'mTakePhotoView' and method 'onCameraClick'");
    target.mTakePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    view = finder.findRequiredView(source, R.id.play_video_button, "field 'mPlayVideoButton'");
    target.mPlayVideoButton = view;
    view = finder.findRequiredView(source, R.id.post_attachment, "field 'mAttachmentContainer'");
    target.mAttachmentContainer = view;
    view = finder.findRequiredView(source, R.id.attachment_uploading_container, "field 'mAttachmentUploadingContainer'");
    target.mAttachmentUploadingContainer = view;
    view = finder.findRequiredView(source, R.id.attachment_uploading_text, "field 'mAttachmentUploadingText'");
    // castView checks that the found view is a CustomTextView, passing the id and description for
    // its error, before the cast assigns it.
    target.mAttachmentUploadingText = (CustomTextView) finder.castView(view, R.id.attachment_uploading_text, "field 'mAttachmentUploadingText'");
    view = finder.findRequiredView(source, R.id.footer, "field 'mFooterView'");
    target.mFooterView = view;
    view = finder.findRequiredView(source, R.id.post_title, "field 'mPostTitleView'");
    target.mPostTitleView = (TextView) finder.castView(view, R.id.post_title, "field 'mPostTitleView'");
    view = finder.findRequiredView(source, R.id.text_input, "field 'mInput'");
    target.mInput = (EditText) finder.castView(view, R.id.text_input, "field 'mInput'");
    view = finder.findRequiredView(source, R.id.post_image, "field 'mPostImageView' and method 'onPostImageClick'");
    // The field needs DetailKalturaImageView, while the click listener below is set on the uncast
    // view local, which is the same object.
    target.mPostImageView = (DetailKalturaImageView) finder.castView(view, R.id.post_image, "field 'mPostImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.post_image_local, "field 'mPostImageViewLocal' and method 'onPosterImageLocalClick'");
    target.mPostImageViewLocal = (DetailImageView) finder.castView(view, R.id.post_image_local, "field 'mPostImageViewLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPosterImageLocalClick();
      }
    });
    view = finder.findRequiredView(source, R.id.post_content_scrollview, "field 'mPostScrollContentView'");
    target.mPostScrollContentView = (ScrollView) finder.castView(view, R.id.post_content_scrollview, "field 'mPostScrollContentView'");
    view = finder.findRequiredView(source, R.id.post_uploading_indicator, "field 'mPostUploadingIndicatorView'");
    target.mPostUploadingIndicatorView = (ProgressBar) finder.castView(view, R.id.post_uploading_indicator, "field 'mPostUploadingIndicatorView'");
    view = finder.findRequiredView(source, R.id.date, "field 'mPostDate'");
    target.mPostDate = (CustomTextView) finder.castView(view, R.id.date, "field 'mPostDate'");
    // input_area and post_remove_button are bound only for their click handlers, so no activity
    // field holds them and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.input_area, "method 'onScrollViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollViewClick();
      }
    });
    view = finder.findRequiredView(source, R.id.post_remove_button, "method 'onPostRemoveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostRemoveClicked();
      }
    });
  }

  /**
   * Nulls exactly the sixteen fields that bind assigned. The click listeners stay on the views and
   * still reference target.
   */
  @Override
  public void unbind(T target) {
    target.mFullname = null;
    target.mContainerView = null;
    target.mPosterImage = null;
    target.mTakePhotoView = null;
    target.mPlayVideoButton = null;
    target.mAttachmentContainer = null;
    target.mAttachmentUploadingContainer = null;
    target.mAttachmentUploadingText = null;
    target.mFooterView = null;
    target.mPostTitleView = null;
    target.mInput = null;
    target.mPostImageView = null;
    target.mPostImageViewLocal = null;
    target.mPostScrollContentView = null;
    target.mPostUploadingIndicatorView = null;
    target.mPostDate = null;
  }
}
