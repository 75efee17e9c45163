/*
 * Connects a DownloadQueueToolbar to its layout by looking up three child views by id and storing
 * them in its fields. It also puts a click listener on the view with the toolbar's root id, and
 * that listener calls onToolbarClick. unbind clears only the three fields, so the click listener
 * stays on the view.
 */
package com.ixletix.android.campus.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class DownloadQueueToolbar$$ViewBinder<T extends DownloadQueueToolbar> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_text, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.status_text, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.queue_size, "field 'mQueueSizeView'");
    target.mQueueSizeView = finder.castView(view, R.id.queue_size, "field 'mQueueSizeView'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'mLoadingIndicatorView'");
    target.mLoadingIndicatorView = finder.castView(view, R.id.loading_indicator, "field 'mLoadingIndicatorView'");
    view = finder.findRequiredView(source, R.id.download_queue_toolbar, "method 'onToolbarClick'");
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so rapid
    // taps reach onToolbarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mStatusView = null;
    target.mQueueSizeView = null;
    target.mLoadingIndicatorView = null;
  }
}
