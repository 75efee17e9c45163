/*
 * Checks the presentation card, whose video drives a slides tab and a chapters tab, and a video
 * response recorded with the camera and then uploaded. Both tests start with the player on the
 * intro card. The first pages forward to the presentation and plays it on the main looper's clock.
 * The second answers up to the video response, feeds it a camera result and waits for the upload
 * dialogs to change.
 */
package com.ixletix.android.campus.ui.lesson;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltOysterFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoResponseFragment;
import com.ixletix.android.campus.view.video.TextureVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The presentation card (video, slides, chapters) and a recorded video response. */
@RunWith(RobolectricTestRunner.class)
public class LessonVideoCardsTest {

    private NativeBltActivity mPlayer;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        CourseModuleContentActivity page = openModule("jdoe", "secret1", PRICING);
        mPlayer = pressContinue(page);
    }

    @Test
    public void theSlidesFollowTheVideoAndAChapterSeeksToItsTime() {
        // Information, then the video, which must play to its end before Next opens the
        // presentation.
        next(mPlayer);
        next(mPlayer);
        playToEnd(mPlayer);
        next(mPlayer);
        Fragment oyster = card(mPlayer);
        assertTrue(oyster instanceof NativeBltOysterFragment);
        TabLayout tabs = oyster.getView().findViewById(R.id.tabs);
        assertEquals("Slides", tabs.getTabAt(1).getText().toString());

        // The looper's clock is run 2300 ms into the video before the slides tab is read.
        startVideo(mPlayer);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2300));
        // Selecting a tab takes effect only after the main looper is idled.
        tabs.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertTrue("the slide of second 1 to 2", slide(oyster).contains("Points on the curve"));

        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(texts(oyster.getView().findViewById(R.id.chapters_list)).containsAll(
                java.util.Arrays.asList("Demand curves", "Marginal revenue")));
        // Clicking a chapter returns to the video tab, seeks to the chapter's start and shows its
        // slide; the card is still not done.
        click(clickable(find(oyster.getView(), "Demand curves")));
        assertEquals("back on the video", 0, tabs.getSelectedTabPosition());
        TextureVideoView video = oyster.getView().findViewById(R.id.video);
        assertTrue("the video went back to the chapter's start", video.getCurrentPosition() < 1000);
        assertTrue(slide(oyster).contains("Demand curves"));
        assertFalse(isNextEnabled(mPlayer));

        // Idling past the video's length, VIDEO_MS plus 500 ms, lets the video end and completes
        // the card.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 500));
        settle();
        assertTrue("the card is done at the video's end", isNextEnabled(mPlayer));
    }

    @Test
    public void aRecordedVideoIsUploadedAndItsEntryBecomesTheAnswer() {
        throughTheVideos(mPlayer);
        Fragment response = answerUpTo(mPlayer, 8);
        assertTrue(response instanceof NativeBltVideoResponseFragment);
        // The camera permission is granted before the menu is used, and the test then expects the
        // capture intent to be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        openMenu(response.getView());
        click(response.getView().findViewById(R.id.menu_item_record));
        Intent camera = shadowOf(mPlayer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The camera's result is fed back through the shadow activity, carrying the file that
        // record() wrote.
        shadowOf(mPlayer).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(record()));
        settle();
        assertEquals(View.VISIBLE, response.getView().findViewById(R.id.video_layout).getVisibility());

        // tap returns true because the submit click is taken, and the uploading message shows in a
        // MaterialDialog.
        assertTrue(AppDriver.tap(response.getView().findViewById(R.id.submit_button)));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(mPlayer.getString(R.string.course_module_content_uploading_msg),
                ((MaterialDialog) popup).getContentView().getText().toString());
        // ButterKnife takes no click until the main looper has run after the last one
        shadowOf(getMainLooper()).idle();

        // the upload service's messages: uploaded (encoding), then encoded; the portfolio takes it
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != popup, 10000);
        // The uploading dialog is replaced by a new one that carries the encoding message.
        assertEquals(mPlayer.getString(R.string.course_module_content_encoding_msg),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The flow ends when the last dialog closes, within 10000 ms.
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        settle();
        assertTrue(isNextEnabled(mPlayer));
        GuidedDiscussionAnswerDTO answer = storedAnswers(mPlayer, "gd-pricing", 5021).cards.get(8);
        // The answer is a kaltura reference whose entry comes from the upload, so only its prefix
        // is checked.
        assertTrue(answer.answers.get(0).value.asText().startsWith("kaltura://1000001/0_up"));
        assertTrue(answer.completed);
    }

    /**
     * The camera's part: it records a video and, as some camera apps do, answers with the file of
     * its own choice rather than the one it was asked to write.
     */
    private static Uri record() {
        // The file is written in the app's external files directory, under the name the camera
        // chose.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "VID_camera.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes give the upload a file that is not empty.
            out.write(new byte[2048]);
        } catch (Exception e) {
            // A write failure fails the test, with the IO error as its cause.
            throw new AssertionError(e);
        }
        // A file URI, passed back as the result intent's data.
        return Uri.fromFile(video);
    }

    /** The HTML the slides view shows. */
    private static String slide(Fragment oyster) {
        // The slides web view is child 0 of web_layout, and its last loadDataWithBaseURL data is
        // the slide's HTML.
        WebView slides = (WebView) ((ViewGroup) oyster.getView().findViewById(R.id.web_layout)).getChildAt(0);
        return shadowOf(slides).getLastLoadDataWithBaseURL().data;
    }
}
