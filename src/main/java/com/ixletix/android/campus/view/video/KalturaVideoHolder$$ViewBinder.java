/*
 * Connects a KalturaVideoHolder to the views of its inflated layout. bind finds each view by
 * resource id in source, casts it to the type of the matching field and stores it on the target,
 * then wires click listeners that call the holder's handler methods; unbind clears the same
 * twenty-one fields. KalturaVideoHolder.init calls ButterKnife.bind(this) right after inflating
 * its controller layout, which is the point where these fields first become usable.
 */
package com.ixletix.android.campus.view.video;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

/**
 * T is bounded by KalturaVideoHolder so the binder can assign the holder's fields and call its
 * handlers directly; those members therefore cannot be private in the holder.
 */
public class KalturaVideoHolder$$ViewBinder<T extends KalturaVideoHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; after a lookup that also has a click method, it is the view the
    // listener attaches to, so each such lookup and its setOnClickListener call must stay next to
    // each other.
    View view;
    // findRequiredView fails with an exception naming the field when the id is absent from source,
    // so every id here must exist in the inflated layout; castView fails the same way when the
    // view's class doesn't match the field type.
    view = finder.findRequiredView(source, R.id.main, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.main, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seek_bar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.video, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.preview, "field 'mPreviewImage'");
    target.mPreviewImage = finder.castView(view, R.id.preview, "field 'mPreviewImage'");
    // The description names both the field and the click method because one view serves both; the
    // same pattern repeats for fullscreen, play/pause, the speed button and the four speed
    // options.
    view = finder.findRequiredView(source, R.id.image_subtitles, "field 'mImageSubtitles' and method 'onSubtitlesClick'");
    target.mImageSubtitles = finder.castView(view, R.id.image_subtitles, "field 'mImageSubtitles'");
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched, so
    // a quick double tap toggles subtitles once rather than on and straight back off.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubtitlesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.image_fullscreen, "field 'mImageFullScreen' and method 'onFullscreenClick'");
    target.mImageFullScreen = finder.castView(view, R.id.image_fullscreen, "field 'mImageFullScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFullscreenClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_controller, "field 'mLayoutController'");
    target.mLayoutController = finder.castView(view, R.id.layout_controller, "field 'mLayoutController'");
    // The holder's onPlayPauseClick chooses pause or start from the video view's current playing
    // state, so this one listener serves both actions.
    view = finder.findRequiredView(source, R.id.play_pause, "field 'mPlayPauseImage' and method 'onPlayPauseClick'");
    target.mPlayPauseImage = finder.castView(view, R.id.play_pause, "field 'mPlayPauseImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayPauseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.subtitles, "field 'mSubtitlesTextView'");
    target.mSubtitlesTextView = finder.castView(view, R.id.subtitles, "field 'mSubtitlesTextView'");
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTimeTextView'");
    target.mCurrentTimeTextView = finder.castView(view, R.id.current_time, "field 'mCurrentTimeTextView'");
    view = finder.findRequiredView(source, R.id.all_time, "field 'mAllTimeTextView'");
    target.mAllTimeTextView = finder.castView(view, R.id.all_time, "field 'mAllTimeTextView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.image_speed, "field 'mSpeedImage' and method 'onSpeedClick'");
    target.mSpeedImage = finder.castView(view, R.id.image_speed, "field 'mSpeedImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpeedClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_speed, "field 'mLayoutSpeed'");
    target.mLayoutSpeed = finder.castView(view, R.id.layout_speed, "field 'mLayoutSpeed'");
    // The four speed options map to indexes 0 to 3 in the holder's setSpeed; each handler also
    // closes the speed panel and starts playback.
    view = finder.findRequiredView(source, R.id.speed_1, "field 'mSpeed1TextView' and method 'onSpeed1Click'");
    target.mSpeed1TextView = finder.castView(view, R.id.speed_1, "field 'mSpeed1TextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpeed1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.speed_125, "field 'mSpeed125TextView' and method 'onSpeed125Click'");
    target.mSpeed125TextView = finder.castView(view, R.id.speed_125, "field 'mSpeed125TextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpeed125Click();
      }
    });
    view = finder.findRequiredView(source, R.id.speed_15, "field 'mSpeed15TextView' and method 'onSpeed15Click'");
    target.mSpeed15TextView = finder.castView(view, R.id.speed_15, "field 'mSpeed15TextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpeed15Click();
      }
    });
    view = finder.findRequiredView(source, R.id.speed_2, "field 'mSpeed2TextView' and method 'onSpeed2Click'");
    target.mSpeed2TextView = finder.castView(view, R.id.speed_2, "field 'mSpeed2TextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpeed2Click();
      }
    });
    // These three views carry no listeners; the holder only resizes the top and bottom lines to
    // mask bars in the picture.
    view = finder.findRequiredView(source, R.id.green_lines, "field 'mGreenLinesLayout'");
    target.mGreenLinesLayout = finder.castView(view, R.id.green_lines, "field 'mGreenLinesLayout'");
    view = finder.findRequiredView(source, R.id.top_line, "field 'mTopLineLayout'");
    target.mTopLineLayout = finder.castView(view, R.id.top_line, "field 'mTopLineLayout'");
    view = finder.findRequiredView(source, R.id.bottom_line, "field 'mBottomLineLayout'");
    target.mBottomLineLayout = finder.castView(view, R.id.bottom_line, "field 'mBottomLineLayout'");
  }

  /**
   * Clears only the field references; the click listeners set in bind remain on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mMainLayout = null;
    target.mSeekBar = null;
    target.mVideoView = null;
    target.mPreviewImage = null;
    target.mImageSubtitles = null;
    target.mImageFullScreen = null;
    target.mLayoutController = null;
    target.mPlayPauseImage = null;
    target.mSubtitlesTextView = null;
    target.mCurrentTimeTextView = null;
    target.mAllTimeTextView = null;
    target.mProgressBar = null;
    target.mSpeedImage = null;
    target.mLayoutSpeed = null;
    target.mSpeed1TextView = null;
    target.mSpeed125TextView = null;
    target.mSpeed15TextView = null;
    target.mSpeed2TextView = null;
    target.mGreenLinesLayout = null;
    target.mTopLineLayout = null;
    target.mBottomLineLayout = null;
  }
}
