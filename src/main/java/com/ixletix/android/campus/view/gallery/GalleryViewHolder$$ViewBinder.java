/*
 * Fills a GalleryViewHolder's image view, play button, error view and image container from a
 * gallery cell, and unbind sets all four back to null.
 */
package com.ixletix.android.campus.view.gallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class GalleryViewHolder$$ViewBinder<T extends GalleryViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
        // Only the image view is cast to ImageView; the other three are kept as plain View.
        target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.play_video_button, "field 'playButton'");
        target.playButton = view;
        view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
        target.errorView = view;
        // Every lookup is required, so the cell layout must contain all four ids or binding fails.
        view = finder.findRequiredView(source, R.id.image_container, "field 'imageContainer'");
        target.imageContainer = view;
    }

    @Override public void unbind(T target) {
        target.imageView = null;
        target.playButton = null;
        target.errorView = null;
        target.imageContainer = null;
    }
}
