package com.ixletix.android.campus.ui.lesson;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltFileUploadFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltMatchingFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltNoCardFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltShortQuestionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workshop lesson: the file card, a card type the app does not know, and cards the
 * instructor has not written yet.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonWorkshopTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
    }

    @Test
    public void theFileCardAndAnUnknownCardArePassedAndUnwrittenCardsWait() {
        CourseModuleContentActivity page = openModule("jdoe", "secret1", WORKSHOP);
        NativeBltActivity player = pressContinue(page);
        next(player);
        Fragment file = card(player);
        assertTrue(file instanceof NativeBltFileUploadFragment);
        assertTrue(texts(file.getView()).contains(player.getString(R.string.native_blt_file_upload_incompatible)));
        assertFalse(file.getView().findViewById(R.id.get_file_button).isShown());

        next(player);
        Fragment poll = card(player);
        assertTrue(poll instanceof NativeBltNoCardFragment);
        assertTrue(texts(poll.getView()).contains(player.getString(R.string.native_blt_no_card)));

        next(player);
        Fragment blanks = card(player);
        assertTrue(blanks instanceof NativeBltShortQuestionFragment);
        assertTrue(texts(blanks.getView()).contains("Blanks to be written by the instructor."));
        assertFalse(isNextEnabled(player));

        leave(player, page);
        assertEquals("Resume", continueText(page));
    }

    @Test
    public void aSubmittedWorkshopIsNotOfferedAndItsHandedInFileDownloads() {
        CourseModuleContentActivity page = openModule("asmith", "secret2", WORKSHOP);
        assertTrue(page.findViewById(R.id.native_blt_unsupported_title).isShown());
        assertFalse(page.findViewById(R.id.continue_button).isShown());

        // the overview offers no card of such a lesson, so the player is opened the way the app's
        // other entries do (RoutingManager.openNativeBlt), at the file card
        RoutingManager.openNativeBlt(page, "gd-cost-workshop", WORKSHOP, 5022, COURSE_ID, SECTION_ID, 2, 1);
        NativeBltActivity player = (NativeBltActivity) AppDriver.followStarted(page);
        AppDriver.idleFor(500);
        Fragment file = card(player);
        assertTrue(file instanceof NativeBltFileUploadFragment);
        // the submitted card shows its discussion, whose first row offers the user's own file
        AppDriver.idleUntil(() -> find(file.getView(), "Download file") != null, 10000);
        assertFalse(file.getView().findViewById(R.id.get_file_button).isShown());

        // The row reads the file's name through New Relic's HttpInstrumentation, which loads
        // Apache HttpClient's classes: on the host JVM they must be on the test class path
        // (org.apache.httpcomponents:httpclient, as httpcore is for Volley).
        click(find(file.getView(), "Download file"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        AppDriver.idleUntil(() -> downloads.getRequestCount() == 1, 10000);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/api/files/f-costs-2"));
        assertEquals("cost-model-asmith.xls", request.getTitle().toString());
    }

    @Test
    public void aSubmittedWorkshopShowsItsUnwrittenBlanksAndPairsCards() {
        CourseModuleContentActivity page = openModule("asmith", "secret2", WORKSHOP);
        // opened at the file card as above; the cards after it are reached with Next
        RoutingManager.openNativeBlt(page, "gd-cost-workshop", WORKSHOP, 5022, COURSE_ID, SECTION_ID, 2, 1);
        NativeBltActivity player = (NativeBltActivity) AppDriver.followStarted(page);
        AppDriver.idleFor(500);
        next(player);   // the poll
        next(player);
        Fragment blanks = card(player);
        assertTrue(blanks instanceof NativeBltShortQuestionFragment);
        assertTrue(texts(blanks.getView()).contains("Blanks to be written by the instructor."));

        next(player);
        Fragment pairs = card(player);
        assertTrue(pairs instanceof NativeBltMatchingFragment);
        assertTrue(texts(pairs.getView()).contains("Pairs to be written by the instructor."));
    }
}
