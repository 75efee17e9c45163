/*
 * Wraps a TextureVideoView in a player with its own controls: play/pause, a seek bar driven by the
 * video position, subtitles, playback speed, and a fullscreen mode that moves the whole view into
 * the activity's content frame. loadVideo picks a source (an S3 manifest, a kaltura reference
 * resolved through a flavor lookup, or a plain URI) and each path ends in setVideoURI; the video
 * view then reports back through the MediaPlayerListener callbacks. While playing, mTrackRunnable
 * polls the position every 200 ms on the main looper to move the seek bar, time label and
 * subtitles, and a second handler hides the controls 5 seconds after the last interaction. Layout
 * passes size mMainLayout and then scale the video to fit, while VideoAnalytics receives play,
 * pause, seek and speed updates.
 */
package com.ixletix.android.campus.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.analytics.VideoAnalytics;
import com.ixletix.android.campus.model.native_blt.S3ManifestItem;
import com.ixletix.android.campus.network.BitmapNetworkCache;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.CustomImageLoader;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.SubtitlesHelper;
import com.ixletix.android.campus.util.Utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listens to touches on itself to toggle the controls and to player events from the video view;
 * both of its handlers use the main looper, so the tracking loop and the hide timer run on the UI
 * thread.
 */
public class KalturaVideoHolder extends FrameLayout
        implements View.OnTouchListener, TextureVideoView.MediaPlayerListener {

    private static final String TAG = "KalturaVideoView";

    private boolean isStarted;
    /**
     * Starts as true so the setFullscreen(false) call at the end of init passes the change check
     * and applies the initial inline height.
     */
    private boolean isFullscreen = true;
    private boolean isSubtitlesActive = false;
    private boolean isTimeWithHours;
    /**
     * True while the user drags the seek bar: the tracking loop stops moving the thumb and
     * onProgressChanged seeks the video instead.
     */
    private boolean isProgressRunnablePaused;
    /**
     * Last position sent to onVideoPositionChanged, so the listener hears only about changes
     * rather than every 200 ms tick.
     */
    private int mPreviousVideoPosition = 0;
    /**
     * Touch toggling of the controls is ignored until onVideoPrepared sets this.
     */
    private boolean isVideoPrepared = false;
    /**
     * Index of the selected speed option: 0 is 1x, 1 is 1.25x, 2 is 1.5x, 3 is 2x.
     */
    private int mSpeedPos = 0;

    @Bind(R.id.main)
    protected RelativeLayout mMainLayout;
    @Bind(R.id.layout_controller)
    protected RelativeLayout mLayoutController;
    @Bind(R.id.seek_bar)
    protected SeekBar mSeekBar;
    @Bind(R.id.video)
    protected TextureVideoView mVideoView;
    @Bind(R.id.preview)
    protected KalturaImage mPreviewImage;
    @Bind(R.id.image_subtitles)
    protected ImageView mImageSubtitles;
    @Bind(R.id.image_fullscreen)
    protected ImageView mImageFullScreen;
    @Bind(R.id.play_pause)
    protected ImageView mPlayPauseImage;
    @Bind(R.id.subtitles)
    protected TextView mSubtitlesTextView;
    @Bind(R.id.current_time)
    protected TextView mCurrentTimeTextView;
    @Bind(R.id.all_time)
    protected TextView mAllTimeTextView;
    @Bind(R.id.progress_bar)
    protected ProgressBar mProgressBar;
    @Bind(R.id.image_speed)
    protected ImageView mSpeedImage;
    @Bind(R.id.layout_speed)
    protected LinearLayout mLayoutSpeed;
    @Bind(R.id.speed_1)
    protected TextView mSpeed1TextView;
    @Bind(R.id.speed_125)
    protected TextView mSpeed125TextView;
    @Bind(R.id.speed_15)
    protected TextView mSpeed15TextView;
    @Bind(R.id.speed_2)
    protected TextView mSpeed2TextView;

    @Bind(R.id.green_lines)
    protected RelativeLayout mGreenLinesLayout;
    @Bind(R.id.top_line)
    protected LinearLayout mTopLineLayout;
    @Bind(R.id.bottom_line)
    protected LinearLayout mBottomLineLayout;

    private CustomImageLoader mCustomImageLoader;

    /**
     * mHandler only ever runs mTrackRunnable and mControlsHandler only the delayed hideControls,
     * so clearing one handler never cancels the other's work.
     */
    private Handler mHandler;
    private Handler mControlsHandler;

    private VideoAnalytics mVideoAnalytics;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnVideoViewHideChanged mOnVideoViewHideChanged;
    private OnPreparedListener mOnPreparedListener;
    private OnPlayListener mOnPlayListener;
    private OnGetVideoHeightListener mOnGetVideoHeightListener;
    private OnKalturaVideoViewListener mOnKalturaVideoViewListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Saved when entering fullscreen and restored when leaving; mParentView keeps the container
     * from the first entry only.
     */
    private ViewGroup.LayoutParams mCurrentLayoutParams;
    private ViewGroup mParentView;

    private String mSubtitlesUrl;

    public KalturaVideoHolder(Context context) {
        super(context);
        init();
    }

    public KalturaVideoHolder(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KalturaVideoHolder(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen dimension used for the inline 16:9 height, so height and
        // video scale are recomputed after the next layout pass.
        updateMatrixOnLayout();
    }

    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        mSeekBar.setProgress(0);
        // Seek bar units are milliseconds: max equals the duration, so any progress value can be
        // passed straight to seekTo.
        mSeekBar.setMax(mediaPlayer.getDuration());
        CampusLogger.log(TAG, "video duration is " + mediaPlayer.getDuration());
        // Hours appear in the time labels only when the duration is at least 3,600,000 ms, the
        // point where toHours becomes nonzero.
        isTimeWithHours = TimeUnit.MILLISECONDS.toHours(mediaPlayer.getDuration()) != 0;
        mAllTimeTextView.setText(
                DateUtils.getNativeBltTimeForPlayer(
                        getContext(),
                        mediaPlayer.getDuration(),
                        isTimeWithHours));
        mCurrentTimeTextView.setText(
                DateUtils.getNativeBltTimeForPlayer(
                        getContext(),
                        0,
                        isTimeWithHours));
        mProgressBar.setVisibility(GONE);
        // Shows the controls, which also starts the 5 s hide timer, before touch toggling is
        // enabled by the flag below.
        showControls();
        isVideoPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onVideoEnd(MediaPlayer mediaPlayer) {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mediaPlayer);
        }
        // Analytics is told the video ended and the seek bar is pinned to max, so it reads full
        // even if the last 200 ms tick fell short of the end.
        mVideoAnalytics.setEnded(true);
        mPlayPauseImage.setImageResource(R.drawable.ic_play_white);
        mSeekBar.setProgress(mSeekBar.getMax());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The product is taken in long so max * percent cannot overflow int for durations above
        // about 21.4 million ms; for example max 3,600,000 and 50 percent give 1,800,000.
        mSeekBar.setSecondaryProgress((int) ((long) mSeekBar.getMax() * percent / 100));
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mp, what, extra);
        }
    }

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private boolean isNeedHideGreenLines = false;

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The video's natural size, read by updateTextureViewSize, which does nothing while either
        // value is 0.
        mVideoWidth = width;
        mVideoHeight = height;
        updateMatrixOnLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, once per tap; returning false lets the view's normal touch
        // handling continue.
        if (isVideoPrepared && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mLayoutController.getVisibility() == VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        }
        return false;
    }

    @OnClick(R.id.play_pause)
    protected void onPlayPauseClick() {
        // Every control click restarts the 5 s hide timer so the controls stay up while they are
        // in use.
        startHideControlsTimer();
        if (mVideoView.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @OnClick(R.id.image_subtitles)
    protected void onSubtitlesClick() {
        startHideControlsTimer();
        // Only switches visibility; the text itself is refreshed by loadSubtitles on each tracking
        // tick once a subtitles URL has been prepared.
        isSubtitlesActive = !isSubtitlesActive;
        if (isSubtitlesActive) {
            mImageSubtitles.setImageResource(R.drawable.ic_subtitles_on);
            mSubtitlesTextView.setVisibility(VISIBLE);
        } else {
            mImageSubtitles.setImageResource(R.drawable.ic_subtitles_off);
            mSubtitlesTextView.setVisibility(GONE);
        }
    }

    @OnClick(R.id.image_fullscreen)
    protected void onFullscreenClick() {
        startHideControlsTimer();
        setFullscreen(!isFullscreen());
    }

    @OnClick(R.id.image_speed)
    protected void onSpeedClick() {
        startHideControlsTimer();
        // The panel is brought to front so it draws above the other controls when opened.
        if (mLayoutSpeed.getVisibility() == GONE) {
            mLayoutSpeed.setVisibility(VISIBLE);
            mSpeedImage.setImageResource(R.drawable.ic_speed_on);
            mLayoutSpeed.bringToFront();
        } else {
            mLayoutSpeed.setVisibility(GONE);
            mSpeedImage.setImageResource(R.drawable.ic_speed_off);
        }
    }

    @OnClick(R.id.speed_1)
    protected void onSpeed1Click() {
        startHideControlsTimer();
        // setSpeed highlights the option and applies the rate, onSpeedClick then closes the panel
        // (it is open while an option can be tapped), and start resumes playback if it was paused.
        setSpeed(0);
        onSpeedClick();
        start();
    }

    @OnClick(R.id.speed_125)
    protected void onSpeed125Click() {
        startHideControlsTimer();
        setSpeed(1);
        onSpeedClick();
        start();
    }

    @OnClick(R.id.speed_15)
    protected void onSpeed15Click() {
        startHideControlsTimer();
        setSpeed(2);
        onSpeedClick();
        start();
    }

    @OnClick(R.id.speed_2)
    protected void onSpeed2Click() {
        startHideControlsTimer();
        setSpeed(3);
        onSpeedClick();
        start();
    }

    public void release() {
        // Clearing isStarted and mHandler's callbacks ends the tracking loop; the video view is
        // released only when it was bound.
        isStarted = false;
        if (mVideoView != null) {
            mVideoView.release();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnVideoViewHideChanged(OnVideoViewHideChanged l) {
        mOnVideoViewHideChanged = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnPlayListener(OnPlayListener l) {
        mOnPlayListener = l;
    }

    public void setOnGetVideoHeightListener(OnGetVideoHeightListener l) {
        mOnGetVideoHeightListener = l;
    }

    public void start() {
        // mTrackRunnable keeps reposting itself while isStarted is true; pause, stop and release
        // end that loop by clearing the flag and removing mHandler's callbacks.
        isStarted = true;
        isProgressRunnablePaused = false;
        mVideoView.start();
        mPlayPauseImage.setImageResource(R.drawable.ic_pause_white);
        mHandler.post(mTrackRunnable);
        mPreviewImage.setVisibility(GONE);
        if (mOnPlayListener != null) {
            mOnPlayListener.onActionChanged(true);
        }
        // mId is the full kaltura reference set by buildKalturaVideoContent, or empty for other
        // sources. Times go to analytics as float seconds, so a 90500 ms duration becomes 90.5,
        // and dimensions as measured width and height such as "1080x607".
        mVideoAnalytics.setId(mId);
        mVideoAnalytics.setDuration(mVideoView.getDuration() / 1000f);
        mVideoAnalytics.setDimensions(String.valueOf(getMeasuredWidth()) + "x" + String.valueOf(getMeasuredHeight()));
        mVideoAnalytics.setEvent(AnalyticsManager.VideoEvent.PLAYING, mVideoView.getCurrentPosition() / 1000f);
    }

    public void pause() {
        isStarted = false;
        mVideoView.pause();
        mPlayPauseImage.setImageResource(R.drawable.ic_play_white);
        mHandler.removeCallbacksAndMessages(null);

        if (mOnPlayListener != null) {
            mOnPlayListener.onActionChanged(false);
        }
        mVideoAnalytics.setEvent(AnalyticsManager.VideoEvent.PAUSED, mVideoView.getCurrentPosition() / 1000f);
    }

    public void stop() {
        isStarted = false;
        // Same flow as pause except the video view is stopped; analytics still receives a PAUSED
        // event.
        mVideoView.stop();
        mPlayPauseImage.setImageResource(R.drawable.ic_play_white);
        mHandler.removeCallbacksAndMessages(null);

        if (mOnPlayListener != null) {
            mOnPlayListener.onActionChanged(false);
        }
        mVideoAnalytics.setEvent(AnalyticsManager.VideoEvent.PAUSED, mVideoView.getCurrentPosition() / 1000f);
    }

    public void loadVideo(String videoRef) {
        // The manifest test runs first, so a reference containing "manifest.json" goes to S3
        // whatever its scheme; the kaltura scheme match ignores case.
        if (videoRef.contains("manifest.json")) {
            loadS3Manifest(videoRef);
        } else {
            Uri videoUri = Uri.parse(videoRef);
            if (videoUri.getScheme() != null
                    && videoUri.getScheme().equalsIgnoreCase("kaltura")) {
                buildKalturaVideoContent(videoRef);
            } else {
                setVideoURI(videoUri);
            }
        }
    }

    public void setVideoURI(Uri uri) {
        // Pausing first ends the tracking loop and resets the play icon before the data source is
        // replaced.
        pause();
        mVideoView.setDataSource(uri);
    }

    public void setSubtitlesUrl(String url) {
        // A null url is ignored; mSubtitlesUrl is set and the subtitles button shown and enabled
        // only after the helper reports a successful prepare.
        if (url != null) {
            SubtitlesHelper.getInstance()
                    .prepare(
                            getContext(),
                            url,
                            isSuccess -> {
                                if (isSuccess) {
                                    mSubtitlesUrl = url;
                                    mImageSubtitles.setVisibility(VISIBLE);
                                    mImageSubtitles.setEnabled(true);
                                }
                            });
        }
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setFullscreen(boolean isFullscreen) {
        // Calling with the current mode does nothing, including no listener callback and no height
        // change.
        if (this.isFullscreen != isFullscreen) {
            this.isFullscreen = isFullscreen;
            if (isFullscreen) {
                // The window's content frame becomes the new parent, filling it with MATCH_PARENT.
                View v = getRootView().findViewById(android.R.id.content);
                ViewParent viewParent = getParent();
                if (viewParent instanceof ViewGroup) {
                    // Only the first parent is remembered, so later round trips never overwrite
                    // the original container.
                    if (mParentView == null) {
                        mParentView = (ViewGroup) viewParent;
                    }
                    mCurrentLayoutParams = getLayoutParams();
                    ((ViewGroup) viewParent).removeView(this);
                } else {
                    CampusLogger.logE(TAG, "Parent View is not a ViewGroup");
                }
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).addView(this, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    CampusLogger.logE(TAG, "RootView is not a ViewGroup");
                }
            } else {
                ViewParent viewParent = getParent();
                if (viewParent instanceof ViewGroup && mParentView != null) {
                    // The move back happens only while the original parent still has a parent of
                    // its own; otherwise the view stays where it is.
                    if (mParentView.getParent() != null) {
                        ((ViewGroup) viewParent).removeView(this);
                        mParentView.addView(this);
                        setLayoutParams(mCurrentLayoutParams);
                    }
                }
            }
            if (mOnKalturaVideoViewListener != null) {
                mOnKalturaVideoViewListener.onFullscreenModeSwitched(isFullscreen());
            }
            // Fullscreen uses MATCH_PARENT for mMainLayout; inline mode recomputes the height from
            // the listener or the 16:9 rule.
            setVideoViewHeight(isFullscreen);
        }
    }

    public void setOnKalturaVideoViewListener(OnKalturaVideoViewListener l) {
        mOnKalturaVideoViewListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setPreviewEntryId(String entryId) {
        if (entryId != null) {
            // Loads the entry's thumbnail through mCustomImageLoader, whose listener set in init
            // runs the green-bar check on the result.
            mPreviewImage.getImageThumbByEntryId(entryId, 500, 0, mCustomImageLoader);
            mPreviewImage.setVisibility(VISIBLE);
        }
    }

    public void setPreviewImageUrl(String previewUrl) {
        if (previewUrl != null) {
            mPreviewImage.setImageUrl(previewUrl, mCustomImageLoader);
            mPreviewImage.setVisibility(VISIBLE);
        }
    }

    public void seekTo(int time) {
        if (mVideoView != null) {
            // Position is in milliseconds; analytics receives it as seconds.
            mVideoView.seekTo(time);
            mVideoAnalytics.setCurrentTime(time / 1000f);
        }
    }

    public boolean isControlsHided() {
        return mLayoutController.getVisibility() == GONE;
    }

    private String mId = "";

    public void buildKalturaVideoContent(String videoRef) {
        int pos = videoRef.lastIndexOf("/");
        if (pos >= 0) {
            String entryId = videoRef.substring(pos + 1);
            obtainKalturaVideo(entryId);
            CampusLogger.log(TAG, "id is " + videoRef);
            mId = videoRef;
        }
    }

    public void obtainKalturaVideo(String entryId) {
        setPreviewEntryId(entryId);
        KalturaFlavorObtainer flavorObtainer = new KalturaFlavorObtainer(entryId, getContext());
        // Runs when the flavor lookup completes; flavor and entry build the playback URL, which
        // then goes through setVideoURI like any other source.
        flavorObtainer.obtain((flavorId, e) -> {
            CampusLogger.log("info", "obtained flavor id: " + flavorId);
            String mVideoUrl = new KalturaUtils.URLBuilder(getContext())
                    .withFlavor(flavorId)
                    .withEntry(entryId)
                    .build();
            setVideoURI(Uri.parse(mVideoUrl));
        });
    }

    private void showControls() {
        startHideControlsTimer();
        mLayoutController.setVisibility(VISIBLE);
        if (mOnVideoViewHideChanged != null) {
            mOnVideoViewHideChanged.onHideChanged(false);
        }
    }

    final void hideControls() {
        // Cancels a pending auto-hide so it cannot fire after a manual hide or toggle.
        mControlsHandler.removeCallbacksAndMessages(null);
        mLayoutController.setVisibility(GONE);
        if (mOnVideoViewHideChanged != null) {
            mOnVideoViewHideChanged.onHideChanged(true);
        }
    }

    private void startHideControlsTimer() {
        mControlsHandler.removeCallbacksAndMessages(null);
        // Each call replaces the pending hide, so the controls vanish 5000 ms after the last
        // interaction.
        mControlsHandler.postDelayed(this::hideControls, 5000);
    }

    private Runnable mTrackRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once isStarted is false. During a drag it still reads the
            // position for subtitles, the listener and the time label, but leaves the thumb to the
            // user.
            if (isStarted) {
                int position = mVideoView.getCurrentPosition();
                if (!isProgressRunnablePaused) {
                    // A duration of 0 means no prepared media, so progress is left alone.
                    if (mVideoView.getDuration() != 0) {
                        mSeekBar.setProgress(position);
                    }
                }
                loadSubtitles();
                if (mOnKalturaVideoViewListener != null
                        && mPreviousVideoPosition != position) {
                    mPreviousVideoPosition = position;
                    mOnKalturaVideoViewListener.onVideoPositionChanged(mPreviousVideoPosition);
                }
                mCurrentTimeTextView.setText(
                        DateUtils.getNativeBltTimeForPlayer(
                                getContext(),
                                mVideoView.getCurrentPosition(),
                                isTimeWithHours));
                // Reposts itself, giving a 200 ms refresh for the seek bar, time label and
                // subtitles.
                mHandler.postDelayed(this, 200);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void init() {
        // In the layout editor nothing is inflated or bound, so the view renders empty there.
        if (!isInEditMode()) {
            mHandler = new Handler(Looper.getMainLooper());
            mControlsHandler = new Handler(Looper.getMainLooper());
            mVideoAnalytics = new VideoAnalytics(getContext());
            inflate(getContext(), R.layout.view_kaltura_video_controller, this);
            if (!isInEditMode()) {
                ButterKnife.bind(this);
                mCustomImageLoader = new CustomImageLoader(
                        CampusConfig.getInstance(getContext()).getRequestQueue(),
                        new BitmapNetworkCache(),
                        mPreviewImage,
                        CampusConfig.getInstance(getContext()).getRootURL());

                // A preview with green pixels near its top-left corner means the video carries green bars
                mCustomImageLoader.setOnCustomImageLoaderListener((bitmap, isSuccess) -> {
                    if (bitmap != null && isSuccess) {
                        // Samples two pixels on row 10 near the top-left corner; getPixel throws
                        // when the bitmap is narrower than 21 or shorter than 11 pixels.
                        int color1 = bitmap.getPixel(10, 10);
                        int color2 = bitmap.getPixel(20, 10);
                        if (color1 == 0xff1fff09 || color2 == 0xff1fff09) {
                            // Posted to mMainLayout so it runs after layout when sizes are
                            // nonzero; the preview bitmap's size is passed as the video size, and
                            // the flag makes every later texture resize redo the line heights.
                            mMainLayout.post(() -> {
                                hideGreenLines(
                                        bitmap.getWidth(),
                                        bitmap.getHeight());
                                isNeedHideGreenLines = true;
                            });
                        }
                    }
                });
                // PlaybackParams needs API 23, so below it the speed button is hidden and no speed
                // can be chosen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mSpeedImage.setVisibility(GONE);
                } else {
                    mLayoutSpeed.setBackgroundResource(R.drawable.video_speed_bg);
                }
                mLayoutSpeed.setVisibility(GONE);
                mImageSubtitles.setVisibility(GONE);
                mImageSubtitles.setEnabled(false);
                mSubtitlesTextView.setVisibility(GONE);
                mAllTimeTextView.setText("00:00");
                mCurrentTimeTextView.setText("00:00");
                setOnTouchListener(this);
                // Controls start hidden and stay so until onVideoPrepared, since touch toggling is
                // off before then.
                hideControls();
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                        CampusLogger.log(TAG, "onProgressChanged " + isProgressRunnablePaused);
                        // Only drags seek: setProgress calls from the tracking loop also fire this
                        // callback, but the flag is false then. Analytics seekTo gets whole
                        // seconds by integer division (61999 ms gives 61) while setCurrentTime
                        // keeps 61.999.
                        if (isProgressRunnablePaused) {
                            int progress = seekBar.getProgress();
                            CampusLogger.log(TAG, "new progress " + progress);
                            mVideoView.seekTo(progress);
                            mVideoAnalytics.seekTo(progress / 1000);
                            mVideoAnalytics.setCurrentTime(progress / 1000f);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        CampusLogger.log(TAG, "onStartTrackingTouch");
                        isProgressRunnablePaused = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        CampusLogger.log(TAG, "onStopTrackingTouch");
                        isProgressRunnablePaused = false;
                    }
                });

                mSeekBar.setOnTouchListener((view, event) -> {
                    // Restarts the hide timer on every touch of the seek bar so the controls stay
                    // up while scrubbing.
                    startHideControlsTimer();
                    return super.onTouchEvent(event);
                });

                mVideoView.setListener(this);
                // Runs last so the video listener is set and the views are bound before the
                // initial inline height is applied.
                setFullscreen(false);
            }
        }
    }

    private void loadSubtitles() {
        // Stays null until setSubtitlesUrl succeeds, so ticks before that leave the subtitle text
        // untouched.
        if (mSubtitlesUrl != null) {
            String text = SubtitlesHelper.getInstance()
                    .getContentForPosition(mSubtitlesUrl, mVideoView.getCurrentPosition());
            mSubtitlesTextView.setText(text);
        }
    }

    private void setVideoViewHeight(boolean isFullscreen) {
        if (isFullscreen) {
            ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mMainLayout.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
            int height;
            if (mOnGetVideoHeightListener != null) {
                height = mOnGetVideoHeightListener.getVideoHeight();
            } else {
                int width;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = Utils.getScreenWidth(getContext());
                } else {
                    width = Utils.getScreenHeight(getContext());
                }
                // Width times 9/16 in integer math, so a 1080 px width gives 607.
                height = width * 9 / 16;
            }
            lp.height = height;
            mMainLayout.setLayoutParams(lp);
        }
    }

    private void setSpeed(int pos) {
        // Clears the old highlight before setting the new one, so exactly one option stays
        // highlighted when pos is in range.
        setSpeedInactive(mSpeedPos);
        setSpeedActive(pos);
        mSpeedPos = pos;
    }

    private void setSpeedActive(int pos) {
        int color = ContextCompat.getColor(getContext(), R.color.native_blt_video_speed_selector_bg);
        // An index outside 0..3 highlights nothing and leaves the rate at 1.
        float speed = 1;
        switch (pos) {
            case 0:
                mSpeed1TextView.setBackgroundColor(color);
                break;
            case 1:
                mSpeed125TextView.setBackgroundColor(color);
                speed = 1.25f;
                break;
            case 2:
                mSpeed15TextView.setBackgroundColor(color);
                speed = 1.5f;
                break;
            case 3:
                mSpeed2TextView.setBackgroundColor(color);
                speed = 2;
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVideoView.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            mVideoAnalytics.setPlaybackRate(speed);
        }
    }

    private void setSpeedInactive(int pos) {
        switch (pos) {
            case 0:
                // A resource id of 0 removes the background, undoing the highlight color.
                mSpeed1TextView.setBackgroundResource(0);
                break;
            case 1:
                mSpeed125TextView.setBackgroundResource(0);
                break;
            case 2:
                mSpeed15TextView.setBackgroundResource(0);
                break;
            case 3:
                mSpeed2TextView.setBackgroundResource(0);
                break;
        }
    }

    private void loadS3Manifest(String url) {
        CampusConfig.getInstance(getContext()).getManifestForS3Video(
                url,
                new HandledDataRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        processS3VideoManifest(url, result);
                    }
                });
    }

    private void processS3VideoManifest(String url, String data) {
        if (data != null && !data.isEmpty()) {
            // Dropping "manifest.json" leaves the folder the item URLs are built against, so
            // ".../v/manifest.json" becomes ".../v/".
            String baseUrl = url.replace("manifest.json", "");
            // Null or empty data, or no best item, leaves the current source unchanged.
            S3ManifestItem bestItem = NativeBltUtils.getBestS3Video(data);
            if (bestItem != null) {
                Uri uri = Uri.parse(bestItem.getVideoUrl(baseUrl));
                if (uri != null) {
                    setPreviewImageUrl(bestItem.getPreviewUrl(baseUrl));
                    setVideoURI(uri);
                }
            }
        }
    }

    /**
     * Kept as single instances so the same listener object can later remove itself from the view
     * tree observer.
     */
    protected GlobalLayoutMatrixListener globalLayoutMatrixListener =
            new GlobalLayoutMatrixListener();
    protected AttachedListener attachedListener = new AttachedListener();
    /**
     * Fair lock guarding registration of the layout listener from here and from the attach
     * callback.
     */
    protected final ReentrantLock globalLayoutMatrixListenerLock = new ReentrantLock(true);

    private void updateMatrixOnLayout() {
        globalLayoutMatrixListenerLock.lock();
        // No window token means the view is detached, so registration waits for attachment.
        if (getWindowToken() == null) {
            addOnAttachStateChangeListener(attachedListener);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutMatrixListener);
        }
        globalLayoutMatrixListenerLock.unlock();
    }

    private void updateTextureViewSize() {
        if (mVideoView != null && mVideoWidth != 0 && mVideoHeight != 0) {
            int viewWidth = mMainLayout.getWidth();
            int viewHeight = mMainLayout.getHeight();
            // Fits the video inside mMainLayout: with a 1000x1000 layout and 1920x1080 video,
            // scaleX 0.52 and scaleY 0.93 give scale 0.52, so the final scales are 1 and 0.5625
            // and the picture shows 1000x562, letterboxed.
            float scaleX = (float) viewWidth / (float) mVideoWidth;
            float scaleY = (float) viewHeight / (float) mVideoHeight;

            float scale = Math.min(scaleX, scaleY);
            scaleX = scale / scaleX;
            scaleY = scale / scaleY;

            mVideoView.setScaleX(scaleX);
            mVideoView.setScaleY(scaleY);

            // Line heights depend on the video's scaled size, so they are redone after each
            // rescale once bars were detected.
            if (isNeedHideGreenLines) {
                hideGreenLines(mVideoWidth, mVideoHeight);
            }
        }
    }

    // Covers the green bars above and below a 25:9 picture with the top and bottom line views
    private void hideGreenLines(int videoWidth, int videoHeight) {
        // With a 1000x1000 layout, a 1920x1080 video and a 1000 wide video view, scaleX ends at 1,
        // the visible picture is 1000 by 1000*9/25 = 360, and each line becomes (1000 - 360) / 2 =
        // 320.
        int viewWidth = mMainLayout.getWidth();
        int viewHeight = mMainLayout.getHeight();
        float scaleX = (float) viewWidth / (float) videoWidth;
        float scaleY = (float) viewHeight / (float) videoHeight;

        float scale = Math.min(scaleX, scaleY);
        scaleX = scale / scaleX;
        float realVideoWidth = mVideoView.getWidth() * scaleX;
        float realVideoHeight = realVideoWidth * 9 / 25f;
        int lineHeight = (int) ((mMainLayout.getHeight() - realVideoHeight) / 2f);

        ViewGroup.LayoutParams lp = mTopLineLayout.getLayoutParams();
        lp.height = lineHeight;
        mTopLineLayout.setLayoutParams(lp);

        lp = mBottomLineLayout.getLayoutParams();
        lp.height = lineHeight;
        mBottomLineLayout.setLayoutParams(lp);
    }

    /**
     * One-shot: removes itself after the first global layout, so each updateMatrixOnLayout call
     * causes a single recompute.
     */
    class GlobalLayoutMatrixListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private GlobalLayoutMatrixListener() {
        }

        @Override
        public void onGlobalLayout() {
            // Sets the height first, then posts texture scaling so it reads mMainLayout's size
            // after that height change is laid out.
            setVideoViewHeight(isFullscreen);
            mMainLayout.post(KalturaVideoHolder.this::updateTextureViewSize);
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private class AttachedListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            globalLayoutMatrixListenerLock.lock();
            // Moves the pending registration to the view tree once attached, then unregisters
            // itself so it runs only once per request.
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutMatrixListener);
            removeOnAttachStateChangeListener(this);
            globalLayoutMatrixListenerLock.unlock();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen, boolean animate);
    }

    public interface OnKalturaVideoViewListener {
        void onFullscreenModeSwitched(boolean isFullscreen);

        void onVideoPositionChanged(int position);
    }

    public interface OnVideoViewHideChanged {
        void onHideChanged(boolean isHidden);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public interface OnPlayListener {
        void onActionChanged(boolean isActive);
    }

    /**
     * Replaces the 16:9 rule when computing the inline height.
     */
    public interface OnGetVideoHeightListener {
        int getVideoHeight();
    }

    interface OnErrorListener {
        void onError(MediaPlayer mp, int what, int extra);
    }
}
