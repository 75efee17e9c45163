/*
 * Attaches the crop screen's views and button clicks to an ImageCropActivity by resource id, and
 * clears the stored view references on unbind.
 */
package com.ixletix.android.campus.navigation.activity.misc;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class ImageCropActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.misc.ImageCropActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing, and the quoted text names the field and method
    // for that error; this button both fills a field and gets a click handler.
    view = finder.findRequiredView(source, R.id.button_cancel_retake, "field 'mCancelRetakeButton' and method 'onCancelRetakeButtonClick'");
    target.mCancelRetakeButton = finder.castView(view, R.id.button_cancel_retake, "field 'mCancelRetakeButton'");
    // DebouncingOnClickListener drops a second click that arrives in the same burst, so a double
    // tap cannot cancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelRetakeButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.crop_image_view, "field 'mCropImageView'");
    target.mCropImageView = finder.castView(view, R.id.crop_image_view, "field 'mCropImageView'");
    // The use-photo button gets only a click handler; no field keeps it.
    view = finder.findRequiredView(source, R.id.button_use_photo, "method 'onUsePhotoButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsePhotoButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two stored fields are cleared; the click listeners stay on the views.
    target.mCancelRetakeButton = null;
    target.mCropImageView = null;
  }
}
