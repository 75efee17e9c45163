/*
 * Robolectric tests of video in the module pages of the second course; setUp installs MediaHost,
 * logs in, opens the coursework tab and expands unit 2. Placeholder tests read the watch-video
 * anchors from the page's HTML and hand their hrefs to the web view client, which starts
 * VideoPlayerActivity. Embedded-video tests register the video's URL with MediaHost.playable, wait
 * for the poster, give the holder its surfaces and then ask MediaHost whether that URL plays.
 * Analytics are read from the holder's private mVideoAnalytics field by reflection and serialized
 * with JsonMapper.
 */
package com.ixletix.android.campus.ui.course;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.MediaHost;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.analytics.VideoAnalytics;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivity;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.ixletix.android.campus.ui.course.CourseScreens.pageHtml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos in module pages: a Kaltura placeholder as a watch-video link played full screen, and
 * videos played in the page (an S3 manifest with subtitles, a Kaltura entry) with their analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleVideoTest {

    /**
     * Built on BackendServer.BASE_URL, so the expected video URLs point at the test backend.
     */
    private static final String CDN = BackendServer.BASE_URL + "/kaltura/p/1000001/sp/100000100/";
    private static final String S3 = BackendServer.BASE_URL + "/s3/videos/";

    private FragmentActivity mHome;
    private View mList;

    @Before
    public void setUp() throws Exception {
        CourseScreens.freshBackend();
        MediaHost.install();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        // Opens the tab with unit 1's title, then expands unit 2, which holds the modules these
        // tests open.
        mList = CourseScreens.openCoursework(mHome, "Marketing Strategy", "Unit 1: Segmentation");
        CourseScreens.touchRow(mList, "Unit 2: Positioning");
    }

    /** The module page once its content shows. */
    private Activity open(String module) {
        // Waits until the HTML holds a closing paragraph tag, the sign that some content has
        // arrived, for up to 30 s.
        Activity page = CourseScreens.openModule(mHome, mList, module);
        AppDriver.idleUntil(() -> pageHtml(page).contains("</p>"), 30000);
        return page;
    }

    /** The watch-video link the page shows in place of its Kaltura placeholder. */
    private static Element watchLink(Activity page) {
        // Picks the first anchor that wraps an image with the watch-video asset as its source;
        // selectFirst returns null when there is none.
        return Jsoup.parse(pageHtml(page)).selectFirst("a:has(img[src=file:///android_asset/watch_video_default.png])");
    }

    @Test
    public void aKalturaPlaceholderShowsAsAWatchVideoLinkToTheEntrysFlavor() {
        Activity page = open("Lecture: Segmenting a market");

        // The placeholder syntax no longer appears in the page's HTML.
        assertFalse(pageHtml(page).contains("{kaltura:"));
        // the flavor for phones: the highest non-original mp4 up to 720 lines
        assertEquals(CDN + "playManifest/entryId/0_segment01/flavorId/0_flsg720/format/url/protocol/http/a.mp4",
                watchLink(page).attr("href"));
    }

    @Test
    public void theWatchVideoLinkPlaysFullScreen() {
        Activity page = open("Lecture: Segmenting a market");
        String url = watchLink(page).attr("href");
        WebView web = page.findViewById(R.id.module_description);

        // True means the client took the link over and started the player, which followStarted
        // then returns.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Activity player = AppDriver.followStarted(page);
        assertTrue(player instanceof VideoPlayerActivity);
        VideoView video = player.findViewById(R.id.video);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The progress bar shows until MediaHost.open lets the video start, then hides while the
        // video plays.
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress_bar).getVisibility());

        MediaHost.open(video);
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(video.isPlaying());
    }

    @Test
    public void anEntryKalturaNoLongerHasLinksWithoutAFlavorAndThePlayerClosesWithAMessage() {
        Activity page = open("Lecture: Segmenting a market");
        // The second watch link belongs to the removed entry; its href has no flavorId segment,
        // unlike the first link's.
        Element removed = Jsoup.parse(pageHtml(page)).select("a:has(img[src=file:///android_asset/watch_video_default.png])").get(1);
        String url = removed.attr("href");
        assertEquals(CDN + "playManifest/entryId/0_removed01/format/url/protocol/http/a.mp4", url);
        WebView web = page.findViewById(R.id.module_description);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Activity player = AppDriver.followStarted(page);
        MediaHost.open(player.findViewById(R.id.video));
        // Once the player tries to open that video, it shows the error toast and finishes.
        assertEquals(player.getString(R.string.video_player_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEmbeddedS3VideoPlaysItsLowMp4UnderItsPosterWithSubtitles() {
        Activity page = open("Video: Positioning maps");
        // The low mp4 is the URL the holder is expected to play.
        MediaHost.playable(S3 + "positioning/low.mp4");
        KalturaVideoHolder holder = page.findViewById(R.id.native_video_holder);
        assertTrue(page.findViewById(R.id.native_video_scroll).isShown());
        assertFalse("the player script is not left in the page", pageHtml(page).contains("embedVideoPlayer"));
        // the poster of the rendition, scaled to the view
        Bitmap poster = waitForPoster(holder);
        // The poster matches the preview view's width and height.
        assertEquals(holder.findViewById(R.id.preview).getWidth(), poster.getWidth());
        assertEquals(holder.findViewById(R.id.preview).getHeight(), poster.getHeight());
        View cc = holder.findViewById(R.id.image_subtitles);
        // The subtitles button may show only after a delay, so the wait allows up to 10 s.
        AppDriver.idleUntil(() -> cc.getVisibility() == View.VISIBLE, 10000);

        MediaHost.giveSurfaces(holder);
        AppDriver.idleFor(200);
        assertTrue(MediaHost.plays(S3 + "positioning/low.mp4"));
        assertTrue("the controls show once the video is prepared", cc.isShown());
        AppDriver.tap(cc);
        // After 1 s of looper time the first subtitle cue shows; 2 s later the second one has
        // replaced it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView subtitles = holder.findViewById(R.id.subtitles);
        assertTrue(subtitles.isShown());
        assertEquals("A positioning map places brands by two attributes.", subtitles.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Each axis is an attribute customers care about.", subtitles.getText().toString());
    }

    @Test
    public void aKalturaReferencePlaysTheEntrysFlavorUnderItsThumbnailAndCaptionsWithoutCuesGiveNoCcButton() {
        Activity page = open("Video: Brand ladders");
        String url = CDN + "playManifest/entryId/0_ladder01/flavorId/0_flld360/format/url/protocol/http/a.mp4";
        MediaHost.playable(url);
        KalturaVideoHolder holder = page.findViewById(R.id.native_video_holder);
        // the entry's thumbnail
        waitForPoster(holder);

        MediaHost.giveSurfaces(holder);
        AppDriver.idleFor(200);
        assertTrue(MediaHost.plays(url));
        assertTrue(holder.findViewById(R.id.play_pause).isShown());
        // The entry has captions but no cues, so the subtitles button stays GONE while play/pause
        // shows.
        assertEquals(View.GONE, holder.findViewById(R.id.image_subtitles).getVisibility());
    }

    @Test
    public void turningThePhoneBeforeTheVideoHasASizeKeepsItsPlayer() {
        Activity page = open("Video: Brand ladders");
        String url = CDN + "playManifest/entryId/0_ladder01/flavorId/0_flld360/format/url/protocol/http/a.mp4";
        MediaHost.playable(url);
        KalturaVideoHolder holder = page.findViewById(R.id.native_video_holder);
        waitForPoster(holder);

        // The turn happens before the holder has any surface; the holder found before the turn is
        // still the one that gets surfaces and plays.
        AppDriver.turnInPlace(page);
        MediaHost.giveSurfaces(holder);
        AppDriver.idleFor(200);
        assertTrue(MediaHost.plays(url));
        assertTrue(holder.findViewById(R.id.play_pause).isShown());
    }

    @Test
    public void playingAndPausingAnEmbeddedVideoHandsItsAnalyticsToTheAnalyticsManager() throws Exception {
        Activity page = open("Video: Brand ladders");
        MediaHost.playable(CDN + "playManifest/entryId/0_ladder01/flavorId/0_flld360/format/url/protocol/http/a.mp4");
        KalturaVideoHolder holder = page.findViewById(R.id.native_video_holder);
        // Gives the holder 500 ms instead of waiting for its poster before it gets its surfaces.
        AppDriver.idleFor(500);
        MediaHost.giveSurfaces(holder);
        AppDriver.idleFor(200);
        VideoAnalytics analytics = analyticsOf(holder);
        assertEquals(AnalyticsManager.VideoEvent.PLAYING, analytics.getEvent());
        // the manager fills in the viewer's role before it sends the event
        assertEquals("student", analytics.getUserRole());

        AppDriver.tap(holder.findViewById(R.id.play_pause));
        // The object read by reflection is the one the holder keeps updating, so the pause shows
        // up in it.
        assertEquals(AnalyticsManager.VideoEvent.PAUSED, analytics.getEvent());
        String payload = JsonMapper.string(analytics);
        // The serialized payload must carry the entry id, the paused event name and a duration of
        // 6.0; on failure the message is the payload itself.
        assertTrue(payload, payload.contains("\"id\":\"kaltura://1000001/0_ladder01\""));
        assertTrue(payload, payload.contains("\"event\":\"lms.course.content.video.paused\""));
        assertTrue(payload, payload.contains("\"duration\":6.0"));
    }

    /** The picture the player shows before the video plays, once it has loaded. */
    private static Bitmap waitForPoster(KalturaVideoHolder holder) {
        // Each check in the wait below first advances the main looper by 100 ms, then requires a
        // BitmapDrawable with a non-null bitmap, for up to 10 s in all.
        KalturaImage poster = holder.findViewById(R.id.preview);
        // the image loader hands its answers over in batches, a tenth of a second apart
        AppDriver.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return poster.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) poster.getDrawable()).getBitmap() != null;
        }, 10000);
        // The poster must also be shown on screen, not merely loaded.
        assertTrue(poster.isShown());
        return ((BitmapDrawable) poster.getDrawable()).getBitmap();
    }

    /**
     * The field is private, so setAccessible is needed before get; the returned reference is the
     * holder's own object, not a copy.
     */
    private static VideoAnalytics analyticsOf(KalturaVideoHolder holder) throws Exception {
        Field field = KalturaVideoHolder.class.getDeclaredField("mVideoAnalytics");
        field.setAccessible(true);
        return (VideoAnalytics) field.get(holder);
    }
}
