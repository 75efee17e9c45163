/*
 * Plays wall post videos after a fresh login: setUp installs MediaHost before logging in, and the
 * tests check the session the login opened, look up a flavor through KalturaFlavorObtainer, or tap
 * the meetup post's video. With a valid session the tap starts VideoPlayerActivity on the flavor's
 * play URL; with expired sessions no activity starts and a toast shows the error string.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.MediaHost;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivity;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kaltura videos from the start: the session login opens, and a post's video played full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WallVideoTest {

    /**
     * Text that picks the post whose video is tapped.
     */
    private static final String MEETUP = "Recording of our first meetup";

    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
        // Installed before the login; the play test later hands the player's VideoView to
        // MediaHost.open.
        MediaHost.install();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
    }

    private void tapVideo() {
        // The wall is looked up again on each tap; the 500 ms idle gives the tap's background work
        // time to finish.
        AppDriver.tap(WallDriver.row(WallDriver.shownWall(mHome), MEETUP).findViewById(R.id.container_image));
        AppDriver.idleFor(500);
    }

    @Test
    public void theLoginStartsAKalturaSessionThatFlavorLookupsCarry() {
        // Exactly one session exists right after the login.
        assertEquals(1, AppDriver.backend().kalturaSessionCount());

        // the replacement answers flavors only to a valid session
        AtomicReference<String> flavor = new AtomicReference<>();
        new KalturaFlavorObtainer("0_meetup01", RuntimeEnvironment.getApplication(),
                (flavorId, error) -> flavor.set(flavorId)).obtain();
        // The callback stores the flavor id; the wait ends once it is non-null, within 10000 ms.
        AppDriver.idleUntil(() -> flavor.get() != null, 10000);
        assertEquals("0_fl360p01", flavor.get());
    }

    @Test
    public void aPostsVideoPlaysItsFlavorFullScreen() {
        tapVideo();
        // followStarted yields the started player; its URI joins the backend base URL with the
        // entry id and the same flavor id the lookup test receives.
        Activity player = AppDriver.followStarted(mHome);
        assertTrue(player instanceof VideoPlayerActivity);
        VideoView video = player.findViewById(R.id.video);
        assertEquals(BackendServer.BASE_URL + "/kaltura/p/1000001/sp/100000100/playManifest/entryId/0_meetup01"
                + "/flavorId/0_fl360p01/format/url/protocol/http/a.mp4", shadowOf(video).getVideoURIString());

        // Playback is checked only after MediaHost.open on the video view.
        MediaHost.open(video);
        assertTrue(video.isPlaying());
    }

    @Test
    public void aVideoDoesNotOpenOnceTheKalturaSessionHasExpired() {
        // With every session expired, the same tap starts no activity and shows the
        // wall_post_video_error string as a toast.
        AppDriver.backend().expireKalturaSessions();
        tapVideo();

        assertNull(shadowOf(mHome).getNextStartedActivity());
        assertEquals(mHome.getString(R.string.wall_post_video_error), ShadowToast.getTextOfLatestToast());
    }
}
