package com.ixletix.android.campus;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the platform's part for videos: under Robolectric the media player decodes nothing, so a
 * stream is made playable here once the server is seen to serve it as a video
 * ({@link #DURATION_MS} long); a video view gets its surface from the compositor; a VideoView,
 * which plays nothing under Robolectric, is told whether its stream opened.
 */
public final class MediaHost {

    public static final int DURATION_MS = 6000;

    private static final List<MediaPlayer> sPlayers = new ArrayList<>();

    private MediaHost() {
    }

    /** Records the media players the app creates from now on (Robolectric resets this per test). */
    public static void install() {
        sPlayers.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayers.add(player));
    }

    /**
     * Fetches the stream as a player does: it must be served as a video; the platform can then
     * play it.
     */
    public static void playable(String url) {
        assertTrue("the server serves " + url + " as a video", isServedAsVideo(url));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
    }

    /** The last media player the app created, or null. */
    public static ShadowMediaPlayer lastPlayer() {
        return sPlayers.isEmpty() ? null : shadowOf(sPlayers.get(sPlayers.size() - 1));
    }

    /** Whether the last player plays the stream at the url. */
    public static boolean plays(String url) {
        ShadowMediaPlayer player = lastPlayer();
        return player != null && DataSource.toDataSource(url).equals(player.getDataSource())
                && player.getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** The compositor hands every texture view under the root its surface. */
    public static void giveSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }

    /**
     * The platform opens the VideoView's stream and reports the outcome: prepared when the server
     * serves it as a video, else an error. As VideoView does when it opens a stream, its media
     * controller is attached to it first.
     */
    public static void open(VideoView view) {
        ShadowVideoView shadow = shadowOf(view);
        try {
            Field controller = VideoView.class.getDeclaredField("mMediaController");
            controller.setAccessible(true);
            if (controller.get(view) != null) {
                ((MediaController) controller.get(view)).setMediaPlayer(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (isServedAsVideo(shadow.getVideoURIString())) {
            shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        } else {
            shadow.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        AppDriver.idleFor(100);
    }

    private static boolean isServedAsVideo(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            return connection.getContentType().startsWith("video/");
        } catch (IOException e) {
            return false;
        }
    }
}
