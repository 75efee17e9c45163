/*
 * Connects WallPostAttachmentDetailsActivity to its layout. Each of the four views must be present
 * and of the cast type, or binding fails with the quoted field description. The image view is both
 * the mKalturaImageView field and the click target that calls onImageClicked. unbind sets all four
 * fields back to null.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class WallPostAttachmentDetailsActivity$$ViewBinder<T extends WallPostAttachmentDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_button, "field 'mPlayButtonView'");
    target.mPlayButtonView = view;
    view = finder.findRequiredView(source, R.id.image, "field 'mKalturaImageView' and method 'onImageClicked'");
    target.mKalturaImageView = finder.<ImageView>castView(view, R.id.image, "field 'mKalturaImageView'");
    // A single view receives both the field reference and the debounced click listener, so tapping
    // the displayed thumbnail is what can start video playback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.touch_image_view, "field 'mTouchImageView'");
    target.mTouchImageView = finder.<ImageView>castView(view, R.id.touch_image_view, "field 'mTouchImageView'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mProgressBar'");
    target.mProgressBar = finder.<ProgressBar>castView(view, R.id.loading, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mPlayButtonView = null;
    target.mKalturaImageView = null;
    target.mTouchImageView = null;
    target.mProgressBar = null;
  }
}
