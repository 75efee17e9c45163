/*
 * Finds each of the seven views a ProfileMediaViewHolder uses in the given source by resource id
 * and stores them in the holder's fields, and clears the same fields on unbind.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.KalturaImage;

public class ProfileMediaAdapter$ProfileMediaViewHolder$$ViewBinder<T extends ProfileMediaAdapter.ProfileMediaViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the row layout, and the quoted field name is
   * used in that error, so the layout must contain all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filename, "field 'mFilenameView'");
    target.mFilenameView = view;
    view = finder.findRequiredView(source, R.id.file_date_created, "field 'mDateView'");
    target.mDateView = view;
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mDisabledPopoverView'");
    target.mDisabledPopoverView = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingIndicatorView'");
    target.mLoadingIndicatorView = view;
    view = finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton'");
    target.mPlayButton = view;
    view = finder.findRequiredView(source, R.id.mock_image_view, "field 'mMockImageView'");
    // castView converts the found view to the field's declared type, ImageView here and
    // KalturaImage below, while the other five fields keep plain View.
    target.mMockImageView = finder.castView(view, R.id.mock_image_view, "field 'mMockImageView'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image_view, "field 'mImageView'");
  }

  /**
   * Nulls every field that bind set, so the holder keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mFilenameView = null;
    target.mDateView = null;
    target.mDisabledPopoverView = null;
    target.mLoadingIndicatorView = null;
    target.mPlayButton = null;
    target.mMockImageView = null;
    target.mImageView = null;
  }
}
