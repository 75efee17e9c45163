/*
 * Binds the video-response fragment's views and click handlers once the base binder has bound its
 * own. bind finds each required view by id in the source, casts it into the matching field of the
 * target, and gives five of those views a debouncing listener that calls the fragment's handler.
 * unbind nulls the same ten fields after the base unbind. Because Butter Knife's findRequiredView
 * fails when an id is absent, bind must run on an inflated layout that holds every id used here.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomButton;

public class NativeBltVideoResponseFragment$$ViewBinder<T extends com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoResponseFragment> extends com.ixletix.android.campus.ui.native_blt.fragment.NativeBltBaseVideoFragment$$ViewBinder<T> {
  /**
   * The base bind runs first, so inherited fields such as the video view are set before these.
   * Each description string is only the text Butter Knife uses in its error if a view is missing
   * or has the wrong type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The scroll view, menu and offline label bound here are the views initView swaps between for
    // the online and offline states.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.question, "field 'mQuestionTextView'");
    target.mQuestionTextView = finder.castView(view, R.id.question, "field 'mQuestionTextView'");
    view = finder.findRequiredView(source, R.id.fab_menu, "field 'mActionMenu'");
    target.mActionMenu = finder.castView(view, R.id.fab_menu, "field 'mActionMenu'");
    view = finder.findRequiredView(source, R.id.menu_item_select, "field 'mSelectButton' and method 'onSelectClick'");
    target.mSelectButton = finder.castView(view, R.id.menu_item_select, "field 'mSelectButton'");
    // Butter Knife's DebouncingOnClickListener ignores further clicks until its posted re-enable
    // runs, so a rapid double tap reaches onSelectClick only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSelectClick();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_item_upload, "field 'mUploadButton' and method 'onUploadClick'");
    target.mUploadButton = finder.castView(view, R.id.menu_item_upload, "field 'mUploadButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onUploadClick();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_item_record, "field 'mRecordButton' and method 'onRecordClick'");
    target.mRecordButton = finder.castView(view, R.id.menu_item_record, "field 'mRecordButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRecordClick();
        }
      });
    view = finder.findRequiredView(source, R.id.video_layout, "field 'mVideoLayout'");
    target.mVideoLayout = finder.castView(view, R.id.video_layout, "field 'mVideoLayout'");
    // The close icon is both a field, hidden once answers are submitted, and a click target that
    // calls onCloseVideoClick to discard the chosen video.
    view = finder.findRequiredView(source, R.id.image_close, "field 'mImageClose' and method 'onCloseVideoClick'");
    target.mImageClose = finder.castView(view, R.id.image_close, "field 'mImageClose'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCloseVideoClick();
        }
      });
    // Submit forwards to onSubmitClick, which hands a local video to the host or records an
    // already uploaded one.
    view = finder.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = finder.castView(view, R.id.submit_button, "field 'mSubmitButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.offline_mode, "field 'mOfflineModeTextView'");
    target.mOfflineModeTextView = finder.castView(view, R.id.offline_mode, "field 'mOfflineModeTextView'");
  }

  /**
   * Fields are cleared after the base unbind so the fragment holds no views once its layout is
   * gone. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mScrollView = null;
    target.mQuestionTextView = null;
    target.mActionMenu = null;
    target.mSelectButton = null;
    target.mUploadButton = null;
    target.mRecordButton = null;
    target.mVideoLayout = null;
    target.mImageClose = null;
    target.mSubmitButton = null;
    target.mOfflineModeTextView = null;
  }
}
