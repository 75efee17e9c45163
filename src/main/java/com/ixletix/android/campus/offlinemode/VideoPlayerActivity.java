/*
 * Shows a video through a VideoView and keeps its place over the screen's lifecycle. onCreate
 * reads the address from the saved state or the starting intent, turns it into a Uri and starts
 * preparing the player. onPrepared then seeks and starts. onPause records the position and whether
 * the video was playing, onSaveInstanceState stores both, and onResume uses them again. mPosition,
 * mIsPlaying and mIsPrepared are the state shared by these callbacks.
 */
package com.ixletix.android.campus.offlinemode;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.CampusLogger;
import com.yatatsu.autobundle.AutoBundleField;

import java.io.File;

/**
 * Plays one video full screen: a stored file (file://) or a stream (http/https), with the system
 * media controls. Start it through {@link VideoPlayerActivityAutoBundle}. The position is kept
 * when the screen is recreated or left for a while; a video that cannot be played closes the
 * screen with a message.
 */
public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Keys in the saved state, stored next to the "mUrl" key that
     * VideoPlayerActivityAutoBundle.pack writes.
     */
    private static final String STATE_POSITION = "state_position";
    private static final String STATE_PLAYING = "state_playing";

    /**
     * Package-private so that VideoPlayerActivityAutoBundle, in the same package, can read and
     * write it.
     */
    @AutoBundleField
    String mUrl;

    private VideoView mVideoView;
    private View mProgressView;
    private MediaController mMediaController;
    /**
     * Position in milliseconds. 0 means from the start, and onResume and onPrepared only seek when
     * it is above 0.
     */
    private int mPosition;
    /**
     * Starts true so a fresh screen plays as soon as it is prepared. onCompletion sets it to
     * false.
     */
    private boolean mIsPlaying = true;
    /**
     * Set in onPrepared and never cleared. Until then onPause keeps the stored values.
     */
    private boolean mIsPrepared;

    public VideoPlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);

        // The "mUrl" key is only there when pack ran, which needs a non-null mUrl. Otherwise the
        // intent is read again.
        if (savedInstanceState != null && savedInstanceState.containsKey("mUrl")) {
            VideoPlayerActivityAutoBundle.bind(this, savedInstanceState);
            mPosition = savedInstanceState.getInt(STATE_POSITION, 0);
            mIsPlaying = savedInstanceState.getBoolean(STATE_PLAYING, true);
        } else {
            // bind throws IllegalStateException when the extras lack "mUrl". The error is only
            // logged, mUrl stays null, and toUri then closes the screen.
            try {
                VideoPlayerActivityAutoBundle.bind(this, getIntent());
            } catch (IllegalStateException e) {
                CampusLogger.logE(TAG, e.getMessage());
            }
        }

        Uri uri = toUri(mUrl);
        if (uri == null) {
            // Returns before the views are looked up, so mVideoView stays null. onResume, onPause
            // and onDestroy check for that.
            showErrorAndFinish();
            return;
        }

        mVideoView = (VideoView) findViewById(R.id.video);
        mProgressView = findViewById(R.id.progress_bar);
        mMediaController = new MediaController(this);
        mMediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        // setOnInfoListener needs API 17. On older devices the spinner is only hidden by
        // onPrepared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Shows the spinner while buffering and hides it when buffering ends or the first
            // frame is drawn. Returning false reports the event as not handled.
            mVideoView.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mProgressView.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mProgressView.setVisibility(View.GONE);
                }
                return false;
            });
        }
        // Stays visible until onPrepared or the first rendered frame hides it.
        mProgressView.setVisibility(View.VISIBLE);
        // Preparation runs asynchronously and ends in onPrepared, or in onError when the address
        // cannot be played.
        mVideoView.setVideoURI(uri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume mPosition is 0, so nothing happens here and onPrepared starts
        // playback. After a pause, for example at 42000 ms, the video seeks there and restarts
        // only if it was playing.
        if (mVideoView != null && mPosition > 0) {
            mVideoView.seekTo(mPosition);
            if (mIsPlaying) {
                mVideoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            // before the video is ready there is no position yet and it has to start later
            if (mIsPrepared) {
                // A video the user had paused stays paused when the screen comes back.
                mIsPlaying = mVideoView.isPlaying();
                mPosition = mVideoView.getCurrentPosition();
            }
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pack throws IllegalStateException for a null mUrl, which happens when onCreate closed
        // the screen.
        if (mUrl != null) {
            VideoPlayerActivityAutoBundle.pack(this, outState);
        }
        outState.putInt(STATE_POSITION, mPosition);
        outState.putBoolean(STATE_PLAYING, mIsPlaying);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Releases the player. Without it the video could keep loading after the screen is
            // gone.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mIsPrepared = true;
        mProgressView.setVisibility(View.GONE);
        // A position kept from an earlier instance, for example 42000 ms, is applied before
        // playback starts.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
        }
        if (mIsPlaying) {
            mVideoView.start();
        }
        // Shows the controls with their default timeout.
        mMediaController.show();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        CampusLogger.logE(TAG, "Cannot play video (" + what + ", " + extra + ")");
        showErrorAndFinish();
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reset so that a later onResume neither seeks nor restarts the finished video.
        mPosition = 0;
        mIsPlaying = false;
        // A timeout of 0 keeps the controls visible until they are hidden, so the user can replay.
        mMediaController.show(0);
    }

    private void showErrorAndFinish() {
        Toast.makeText(this, R.string.video_player_error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * A URL with a scheme as it stands, a bare path as a file.
     */
    private static Uri toUri(String url) {
        // A null or empty address gives null, and onCreate closes the screen.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.fromFile(new File(url));
        }
        return uri;
    }
}
