/*
 * Binds the profile-media layout's upload button, the popover that covers it, the list and the
 * refresh layout into a ProfileMediaFragment, and sends upload clicks to onUploadMediaClick. bind
 * fails if any of these ids is missing from source. unbind nulls the same four fields once the
 * views are released.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class ProfileMediaFragment$$ViewBinder<T extends ProfileMediaFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_media, "field 'mUploadMediaButton' and method 'onUploadMediaClick'");
    target.mUploadMediaButton = (View) view;
    // Debounced, so fast repeat taps do not open more than one option dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mUploadDisabledPopoverView'");
    target.mUploadDisabledPopoverView = (View) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    // castView converts the view to the field's RecyclerView or SwipeRefreshLayout type, and fails
    // naming the field if the layout holds a different class.
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mUploadMediaButton = null;
    target.mUploadDisabledPopoverView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
