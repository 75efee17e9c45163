/*
 * Connects four fields of the details activity to views in its layout. bind looks up each id in
 * turn and fails if one is missing. The play button is kept as a plain View, while the image view,
 * the touch image view and the title field are cast to their field types. unbind sets all four
 * fields back to null.
 */
package com.ixletix.android.campus.navigation.activity.gallery;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class ImageGalleryDetailsActivity$$ViewBinder<T extends ImageGalleryDetailsActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.play_video_button, "field 'mPlayButtonView'");
		target.mPlayButtonView = view;
		view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
		target.mImageView = finder.castView(view, R.id.image_view, "field 'mImageView'");
		view = finder.findRequiredView(source, R.id.touch_image_view, "field 'mTouchImageView'");
		target.mTouchImageView = finder.castView(view, R.id.touch_image_view, "field 'mTouchImageView'");
		view = finder.findRequiredView(source, R.id.file_title, "field 'mFileTitleEditView'");
		target.mFileTitleEditView = finder.castView(view, R.id.file_title, "field 'mFileTitleEditView'");
	}

	@Override
	public void unbind(T target) {
		target.mPlayButtonView = null;
		target.mImageView = null;
		target.mTouchImageView = null;
		target.mFileTitleEditView = null;
	}
}
