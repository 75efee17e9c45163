/*
 * Plays a video from a URI onto this TextureView's surface through a MediaPlayer. Playback needs
 * both a data source and a surface texture. setDataSource and onSurfaceTextureAvailable each call
 * openVideo, which waits until both exist. It then replaces any old player, wires its callbacks,
 * and prepares it asynchronously. play refuses to start until the prepared callback has set its
 * flag. mState records the last requested control action and guards against repeated pause, stop
 * or play calls. Player events are forwarded to an optional MediaPlayerListener.
 */
package com.ixletix.android.campus.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.ixletix.android.campus.util.CampusLogger;

import java.io.IOException;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

  private static final String TAG = "TextureVideoView";

  private MediaPlayer mediaPlayer;
  private MediaPlayerListener mListener;
  private boolean isLooping = false;
  private Uri uri;
  private Surface surface;
  /**
   * Requested playback state, not read back from the player. It is null until the first openVideo
   * call.
   */
  private State mState;
  /**
   * Position in milliseconds that the next start() seeks to before playing; 0 means start() does
   * not seek.
   */
  private int mLastPosition = 0;
  private boolean mIsViewAvailable;
  private boolean mIsDataSourceSet;
  private boolean mIsVideoPrepared;

  public TextureVideoView(final Context context) {
    super(context);
    if (!isInEditMode()) {
      initView();
    }
  }

  public TextureVideoView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      initView();
    }
  }

  public TextureVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (!isInEditMode()) {
      initView();
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
    // Wraps the new texture so openVideo can hand it to a player.
    surface = new Surface(surfaceTexture);
    mIsViewAvailable = true;
    if (mediaPlayer != null) {
      // Remembers how far an existing player had got, so a later start() can resume there after
      // openVideo builds a fresh player.
      mLastPosition = mediaPlayer.getCurrentPosition();
    } else {
      mLastPosition = 0;
    }
    openVideo();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    //Ignored
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Frees both the texture and its Surface wrapper. The player itself is kept; a new texture
    // leads to openVideo building a new one.
    surfaceTexture.release();
    surface.release();
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    //Ignored
  }

  public void play() {
    play(0);
  }

  public void play(final int startPosition) {
    // Checks run in order: source, preparation, surface, then current state. The first unmet
    // condition logs and returns without playing.
    if (!mIsDataSourceSet) {
      log("play() was called but data source was not set.");
      return;
    }
    if (!mIsVideoPrepared) {
      log("play() was called but video is not prepared yet, waiting.");
      return;
    }
    if (!mIsViewAvailable) {
      log("play() was called but view is not available yet, waiting.");
      return;
    }
    if (mState == State.PLAY) {
      log("play() was called but video is already playing.");
      return;
    }
    // Resuming ignores startPosition, so a paused video continues from where it stopped.
    if (mState == State.PAUSE) {
      log("play() was called but video is paused, resuming.");
      mState = State.PLAY;
      mediaPlayer.start();
      return;
    }
    // Reached from UNINITIALIZED, STOP or END. For example, after stop(), play() seeks to 0 and
    // starts again.
    mState = State.PLAY;
    mediaPlayer.seekTo(startPosition);
    mediaPlayer.start();
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  public void setPlaybackParams(PlaybackParams playbackParams) {
    // Any exception, including one from a null player, is caught, so the call then does nothing.
    try {
      mediaPlayer.setPlaybackParams(playbackParams);
    } catch (Exception e) {}
  }

  public void start() {
    if (mediaPlayer != null) {
      mState = State.PLAY;
      // Unlike play, this skips the prepared and surface checks and only needs a player to exist.
      if (!isPlaying()) {
        if (mLastPosition != 0) {
          mediaPlayer.seekTo(mLastPosition);
        }
        // Cleared after use so a later start() does not jump back to the saved position.
        mLastPosition = 0;
        mediaPlayer.start();
      }
    }
  }

  public void pause() {
    if (mState == State.PAUSE) {
      log("pause() was called but video already paused.");
      return;
    }
    if (mState == State.STOP) {
      log("pause() was called but video already stopped.");
      return;
    }
    if (mState == State.END) {
      log("pause() was called but video already ended.");
      return;
    }
    // The state becomes PAUSE even if the player was not playing, so the next play() resumes
    // without seeking.
    mState = State.PAUSE;
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  public void stop() {
    if (mState == State.STOP) {
      log("stop() was called but video already stopped.");
      return;
    }
    if (mState == State.END) {
      log("stop() was called but video already ended.");
      return;
    }
    mState = State.STOP;
    // The rewind to 0 happens only if the player is currently playing. Either way, the STOP state
    // makes the next play() seek to its start position.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      mediaPlayer.seekTo(0);
    }
  }

  public void setLooping(boolean looping) {
    isLooping = looping;
  }

  public void seekTo(final int milliseconds) {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(milliseconds);
    }
  }

  public int getDuration() {
    // mState stays UNINITIALIZED after openVideo until a control call changes it, so this returns
    // 0 until then even once the player is prepared.
    return mediaPlayer != null && mState != State.UNINITIALIZED ? mediaPlayer.getDuration() : 0;
  }

  public int getCurrentPosition() {
    return mediaPlayer != null && mState != State.UNINITIALIZED ? mediaPlayer.getCurrentPosition()
        : 0;
  }

  public void setListener(final MediaPlayerListener listener) {
    mListener = listener;
  }

  public void release() {
    if (mediaPlayer != null) {
      // The player field is nulled afterwards, so every method that checks for null treats the
      // view as having no player.
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      mState = State.UNINITIALIZED;
    }
  }

  public boolean isPlaying() {
    return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
  }

  public boolean isLooping() {
    return isLooping;
  }

  public void setDataSource(final String source) {
    if (source != null) {
      // A null source is ignored. A non-null one opens at once if the surface exists, or later
      // when it appears.
      uri = Uri.parse(source);
      mIsDataSourceSet = true;
      openVideo();
    }
  }

  public void setDataSource(Uri source) {
    if (source != null) {
      uri = source;
      mIsDataSourceSet = true;
      openVideo();
    }
  }

  private void initView() {
    setSurfaceTextureListener(this);
  }

  /**
   * Open the media file, create a MediaPlayer and keep every call for media with a mediaplayer
   * exception safe
   */
  private void openVideo() {
    if (uri == null || surface == null) {
      //not ready for playback just yet, will try again later
      return;
    }

    // Cleared so play() waits for the new player's prepared callback.
    mIsVideoPrepared = false;

    // Detaches the old player's callbacks before releasing it, so it cannot set the prepared flag,
    // change mState or notify the listener.
    if (mediaPlayer != null) {
      mediaPlayer.setOnVideoSizeChangedListener(null);
      mediaPlayer.setOnCompletionListener(null);
      mediaPlayer.setOnPreparedListener(null);
      mediaPlayer.setOnErrorListener(null);
      mediaPlayer.setOnBufferingUpdateListener(null);
    }

    mState = State.UNINITIALIZED;

    release();
    try {
      mediaPlayer = new MediaPlayer();
      // Callbacks are attached before prepareAsync, so the prepared event cannot be missed.
      prepare();
      mediaPlayer.setDataSource(getContext().getApplicationContext(), uri);
      mediaPlayer.setSurface(surface);
      mediaPlayer.prepareAsync();
    } catch (IOException ex) {
      Log.w(TAG, "Unable to open content: " + uri, ex);
    } catch (IllegalArgumentException ex) {
      Log.w(TAG, "Unable to open content: " + uri, ex);
    } catch (IllegalStateException e) {
      Log.w(TAG, "Unable to open content: " + uri, e);
    }
  }

  private void prepare() {
    try {
      /**
       * Listeners
       */
      mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
        if (mListener != null) {
          mListener.onVideoSizeChanged(mp, width, height);
        }
      });

      mediaPlayer.setOnCompletionListener(mp -> {
        // When looping, start() after completion restarts from the beginning and mState stays
        // PLAY. Otherwise END makes pause and stop no-ops, and play seeks to its start position.
        if (isLooping) {
          mediaPlayer.start();
        } else {
          mState = State.END;
          if (mListener != null) {
            mListener.onVideoEnd(mp);
          }
        }
      });

      mediaPlayer.setOnPreparedListener(mp -> {
        // This flag is what lets play() proceed.
        mIsVideoPrepared = true;
        if (mListener != null) {
          mListener.onVideoPrepared(mp);
        }
      });

      mediaPlayer.setOnErrorListener((mp, what, extra) -> {
        if (mListener != null) {
          mListener.onError(mp, what, extra);
        }
        // Returning true marks the error as handled, so the completion callback is not invoked for
        // it.
        return true;
      });

      mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
        if (mListener != null) {
          mListener.onBufferingUpdate(mp, percent);
        }
      });

      /**
       * Others parameters
       */
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // Setup errors are only logged, so the player may run without some of these settings.
      mediaPlayer.setScreenOnWhilePlaying(true);
    } catch (IllegalArgumentException aE) {
      Log.d(TAG, aE.getMessage());
    } catch (SecurityException aE) {
      Log.d(TAG, aE.getMessage());
    } catch (IllegalStateException aE) {
      Log.d(TAG, aE.toString());
    }
  }

  private void log(final String info) {
    CampusLogger.log(TAG, info);
  }

  /**
   * Receives events forwarded from the current player. Each callback is skipped while no listener
   * is set.
   */
  public interface MediaPlayerListener {

    void onVideoEnd(final MediaPlayer mediaPlayer);

    void onVideoPrepared(final MediaPlayer mediaPlayer);

    void onVideoSizeChanged(final MediaPlayer mediaPlayer, int width, int height);

    void onBufferingUpdate(final MediaPlayer mediaPlayer, int percent);

    void onError(final MediaPlayer mediaPlayer, int what, int extra);
  }

  /**
   * The values track requested actions; UNINITIALIZED also marks a player being opened or
   * released.
   */
  public enum State {
    UNINITIALIZED, PLAY, STOP, PAUSE, END
  }
}
