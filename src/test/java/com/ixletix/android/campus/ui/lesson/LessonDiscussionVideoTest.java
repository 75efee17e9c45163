/*
 * Posts a video comment by the two device routes, recording with the camera and picking from the
 * gallery; both end in the same check on the list and on the server. A third test plays, pauses
 * and replays a classmate's video answer. Setup grants storage and camera permissions and reports
 * a camera, so the record option can be used.
 */
package com.ixletix.android.campus.ui.lesson;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.DeviceMedia;
import com.ixletix.android.campus.MediaHost;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;
import com.ixletix.android.campus.view.video.TextureVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import static com.ixletix.android.campus.ui.lesson.LessonDiscussionTest.*;
import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Through the upload service and DeviceMedia: a video recorded or picked
 * from the gallery is uploaded, then posted as the comment's video attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonDiscussionVideoTest {

    private static final String PRIYA_ANSWER = "Concert tickets: fans pay far more than the seat costs";

    @Before
    public void setUp() throws Exception {
        freshBackend();
        // Grants the storage and camera permissions that the gallery and record routes use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // a phone with a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void aRecordedVideoIsUploadedAndPostedAsAVideoComment() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        chooseInCommentDialog(card, PRIYA_ANSWER, R.id.post_comment_record);
        // Answers the started capture with a 4096-byte recording, which the app then uploads.
        DeviceMedia.cameraCaptures(player, MediaStore.ACTION_VIDEO_CAPTURE, new byte[4096]);
        assertPostedAsVideo(card, player);
    }

    @Test
    public void aVideoFromTheGalleryIsUploadedAndPostedAsAVideoComment() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        chooseInCommentDialog(card, PRIYA_ANSWER, R.id.post_comment_gallery);
        // The gallery option starts a picker for a result, and its intent must ask for videos
        // only.
        ShadowActivity.IntentForResult picker = shadowOf(player).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        File video = DeviceMedia.file(Environment.DIRECTORY_MOVIES, "VID_0009.mp4", new byte[4096]);
        // Registers the new file in the device gallery, then returns its URI as the picker's
        // result.
        DeviceMedia.gallery("Camera", video);
        shadowOf(player).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertPostedAsVideo(card, player);
    }

    /** Priya's video answer to the pricing pitch (card 9) plays, pauses and plays again. */
    @Test
    public void aClassmatesVideoAnswerPlaysAgainAfterAPause() {
        CourseModuleContentActivity page = openModule("asmith", "secret2", PRICING);
        // Row index 8 opens the pitch card; two rows mean the classmate's answer has loaded at
        // index 1.
        NativeBltActivity player = tapRow(page, 8);
        AppDriver.idleUntil(() -> rows(card(player).getView()).size() == 2, 10000);
        KalturaVideoHolder video = rows(card(player).getView()).get(1).findViewById(R.id.video_view);
        // Gives the holder time to lay out, then hands it the surfaces it needs before the play
        // control shows.
        AppDriver.idleFor(500);
        MediaHost.giveSurfaces(video);
        View playPause = video.findViewById(R.id.play_pause);
        AppDriver.idleUntil(playPause::isShown, 10000);

        // Each tap toggles playback, so three taps go from playing to paused to playing.
        click(playPause);
        assertTrue("playing", isPlaying(video));
        click(playPause);
        assertFalse("paused", isPlaying(video));
        click(playPause);
        assertTrue("playing again", isPlaying(video));
    }

    private static boolean isPlaying(KalturaVideoHolder video) {
        return ((TextureVideoView) video.findViewById(R.id.video)).isPlaying();
    }

    /** The upload ends, and the video closes the thread of Priya's answer, here and on the server. */
    private static void assertPostedAsVideo(View card, NativeBltActivity player) {
        // Uploading and posting take longer than the other requests, so this waits up to 20
        // seconds for the seventh row, index 6, after the second answer's thread.
        AppDriver.idleUntil(() -> rows(card).size() == 7, 20000);
        assertEquals(View.VISIBLE, rows(card).get(6).findViewById(R.id.video_layout).getVisibility());
        List<CommentItem> comments = thread(player, 1).comments;
        CommentItem posted = comments.get(comments.size() - 1);
        assertEquals("video", posted.attachments.get(0).contentType);
        // Only the prefix is checked, so the test doesn't depend on the id the upload produces.
        assertTrue(posted.attachments.get(0).data, posted.attachments.get(0).data.startsWith("kaltura://1000001/"));
    }
}
