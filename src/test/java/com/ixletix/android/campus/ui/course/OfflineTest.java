/*
 * Robolectric tests of downloading coursework modules for offline use and then using them without
 * a connection. Each test starts from a fresh backend with the connection on and one user logged
 * in, then downloads from a unit's list, a module page or the unit's download-all button.
 * Downloads run through the app's queue, so the tests poll the main looper via OfflineScreens
 * until a row icon or status text changes. They then inspect the stored OfflineModule rows, the
 * files in their folders, and the SyncRequest rows kept for sending later. The constants and the
 * download and storedModule helpers are package-visible so that OfflineRulesTest can reuse them.
 */
package com.ixletix.android.campus.ui.course;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.model.offlinemode.SyncRequest;
import com.ixletix.android.campus.navigation.activity.OfflineModeQueueActivity;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.ui.lesson.LessonDriver;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.view.DownloadQueueToolbar;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orm.SugarRecord;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static com.ixletix.android.campus.ui.course.CourseScreens.findRow;
import static com.ixletix.android.campus.ui.course.CourseScreens.imageOf;
import static com.ixletix.android.campus.ui.course.CourseScreens.shownText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline mode: modules downloaded from the coursework list, their queue, reading them offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class OfflineTest {

    /**
     * Row titles shared with OfflineRulesTest through static imports, so the two classes stay in
     * step with the test course's data.
     */
    static final String UNIT_1 = "Unit 1: Demand and supply";
    static final String READING = "Reading: Elasticity";
    /** The image the reading's page shows, as the site serves it. */
    static final byte[] CURVE_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Home activity returned by the login in setUp, and the root from which every test navigates.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        CourseScreens.freshBackend();
        OfflineScreens.setOnline(true);
        // Login comes after the backend reset and the connection switch, so it reaches a reachable
        // server.
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
    }

    @After
    public void tearDown() {
        // Leaves the connection on for the next test, even when this one fails while offline.
        OfflineScreens.setOnline(true);
    }

    private View openUnit(String unit) {
        // Unlike the rules test, this always opens the same course on UNIT_1 and never logs in
        // here, because setUp already did.
        View list = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        CourseScreens.touchRow(list, unit);
        return list;
    }

    /** Taps the module row's download button and waits until the row shows it downloaded. */
    static void download(View list, String module) {
        // Shared by both test classes; it returns only once the row's icon turns to downloaded,
        // and idleUntil fails with an AssertionError after a minute.
        AppDriver.tap(findRow(list, module).findViewById(R.id.download_container));
        OfflineScreens.idleUntilIcon(list, module, R.drawable.icon_course_module_downloaded);
    }

    static OfflineModule storedModule(int moduleId) {
        // Looks up by the module_id column, passing the id as text because the where-arguments are
        // strings. It returns the first matching row, or null when none is stored.
        List<OfflineModule> rows = SugarRecord.find(OfflineModule.class, "module_id = ?", String.valueOf(moduleId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void aModulesDownloadButtonStoresItsPageAndResourcesAndTheRowShowsItDownloaded() throws Exception {
        View list = openUnit(UNIT_1);
        AppDriver.tap(findRow(list, READING).findViewById(R.id.download_container));
        // After a brief idle the download has started but not finished, so the row shows the
        // loading icon.
        AppDriver.idleFor(50);
        assertEquals(R.drawable.icon_course_module_loading, imageOf(findRow(list, READING), R.id.download_icon));
        OfflineScreens.idleUntilIcon(list, READING, R.drawable.icon_course_module_downloaded);

        OfflineModule stored = storedModule(5002);
        assertTrue(stored.isDownloaded());
        assertEquals("ECON 501", stored.getCourseTitle());
        assertEquals(READING, stored.getModuleTitle());
        File dir = new File(stored.getFilePath());
        // The folder path nests the user, course, unit and module ids, so the check pins that
        // layout.
        assertTrue(dir.getPath().endsWith("OfflineMode/userID_1/courseID_101/unitID_0/moduleID_5002"));
        String page = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("Price elasticity of demand"));
        // the page's image and the stylesheet (with the picture it names) are stored beside it
        assertTrue(page.contains("src=\"file://" + dir + "/elasticity-curve.png\""));
        assertTrue(page.contains("href=\"file://" + dir + "/flipbook.css\""));
        assertArrayEquals(CURVE_PNG, Files.readAllBytes(new File(dir, "elasticity-curve.png").toPath()));
        // The picture named inside the stylesheet is fetched too, not just the resources the page
        // links to directly.
        assertTrue(new File(dir, "page-background.png").isFile());
        // The stored size must equal the sum of every file in the folder: the page, the image, the
        // stylesheet and the background picture.
        long size = 0;
        for (File file : dir.listFiles()) {
            size += file.length();
        }
        assertEquals(size, stored.getSize());
        // the unit says how much it holds and offers to delete it
        View first = findRow(list, "Welcome to Managerial Economics");
        assertEquals(FileUtils.humanReadableByteCount(size), ((TextView) first.findViewById(R.id.downloaded_size)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete_downloads_container).getVisibility());
        assertEquals(R.drawable.icon_course_module_download, imageOf(first, R.id.download_icon));
    }

    @Test
    public void withoutAConnectionTheDownloadedTabListsTheStoredModuleWhichOpensFromItsStoredPage() throws Exception {
        View list = openUnit(UNIT_1);
        download(list, READING);
        File dir = new File(storedModule(5002).getFilePath());

        // Offline, the Downloaded tab lists only units that have stored modules and, inside a
        // unit, only the stored modules.
        OfflineScreens.setOnline(false);
        View downloaded = OfflineScreens.openDownloadedTab(mHome);
        assertNotNull(shownText(downloaded, UNIT_1));
        assertNull(shownText(downloaded, "Unit 2: Costs"));
        CourseScreens.touchRow(downloaded, UNIT_1);
        assertNotNull(shownText(downloaded, READING));
        assertNull(shownText(downloaded, "Welcome to Managerial Economics"));

        // The page opens from the stored HTML, so its image still points at the local file.
        Activity page = CourseScreens.openModule(mHome, downloaded, READING);
        String html = CourseScreens.pageHtml(page);
        assertTrue(html.contains("Price elasticity of demand"));
        assertTrue(html.contains("src=\"file://" + dir + "/elasticity-curve.png\""));
    }

    @Test
    public void withoutAConnectionAStoredPagesFileLinkOpensTheStoredFileInAViewer() throws Exception {
        View list = openUnit(UNIT_1);
        download(list, "Welcome to Managerial Economics");
        // a PDF viewer is installed
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        shadowOf(mHome.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(mHome.getPackageManager()).addIntentFilterForActivity(viewer, IntentFilter.create(Intent.ACTION_VIEW, "application/pdf"));

        OfflineScreens.setOnline(false);
        View downloaded = OfflineScreens.openDownloadedTab(mHome);
        CourseScreens.touchRow(downloaded, UNIT_1);
        Activity page = CourseScreens.openModule(mHome, downloaded, "Welcome to Managerial Economics");
        // Jsoup picks the anchor whose own text names the syllabus, and the stored page's href for
        // it is read.
        String href = Jsoup.parse(CourseScreens.pageHtml(page)).select("a:containsOwn(Syllabus (PDF))").attr("href");
        File stored = new File(Uri.parse(href).getPath());
        // The href must name a real file directly inside the welcome module's folder; the href is
        // the failure message.
        assertTrue(href, stored.getParent().equals(storedModule(5001).getFilePath()) && stored.isFile());
        // the web view hands the tapped link to the page's client
        WebView webView = page.findViewById(R.id.module_description);
        // The client is called directly, because the shadow web view does not follow taps on
        // links.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The stored file is handed over as a content URI, not a file path, yet it keeps the
        // file's name.
        assertEquals("content", opened.getData().getScheme());
        assertTrue(opened.getData().getPath(), opened.getData().getPath().endsWith(stored.getName()));
    }

    @Test
    public void theModulePagesDownloadButtonStoresTheModuleUnderItsCourse() {
        View list = openUnit(UNIT_1);
        Activity page = CourseScreens.openModule(mHome, list, READING);
        TextView status = page.findViewById(R.id.status_text);
        // The module page's status text moves from the offer to download, to downloading, to
        // available offline.
        assertEquals("Download for offline use", status.getText().toString());
        AppDriver.tap(page.findViewById(R.id.download_status_container));
        AppDriver.idleFor(50);
        assertEquals("Downloading…", status.getText().toString());
        OfflineScreens.idleUntil(() -> "Available offline".equals(status.getText().toString()));

        OfflineModule stored = storedModule(5002);
        assertTrue(stored.isDownloaded());
        assertEquals(READING, stored.getModuleTitle());
        assertEquals("ECON 501", stored.getCourseTitle());
        // Back in the list, the row reflects the download made from the page.
        CourseScreens.leaveModule(mHome, page);
        assertEquals(R.drawable.icon_course_module_downloaded, imageOf(findRow(list, READING), R.id.download_icon));
    }

    @Test
    public void downloadAllQueuesTheUnitsAvailableModulesThatCanBeStoredAndStoresThem() {
        View list = openUnit(UNIT_1);
        AppDriver.tap(findRow(list, "Welcome to Managerial Economics").findViewById(R.id.download_all_container));
        AppDriver.idleFor(50);
        // Right after the tap, the first module loads, the reading waits in the queue, and the
        // case study stays on the plain icon because it is not available yet. The quiz is marked
        // online-only.
        assertEquals(R.drawable.icon_course_module_loading, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));
        assertEquals(R.drawable.icon_course_module_in_queue, imageOf(findRow(list, READING), R.id.download_icon));
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, "Case study: Pricing a new product"), R.id.download_icon));
        assertEquals(R.drawable.icon_course_module_online_only, imageOf(findRow(list, "Unit 1 quiz"), R.id.download_icon));

        // The reading is queued after the welcome module, so waiting for it covers both downloads.
        OfflineScreens.idleUntilIcon(list, READING, R.drawable.icon_course_module_downloaded);
        assertEquals(R.drawable.icon_course_module_downloaded, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));
        assertNotNull(storedModule(5001));
        assertNotNull(storedModule(5002));
        // the case study is not available yet and the quiz works only online
        assertNull(storedModule(5003));
        assertNull(storedModule(5004));
        // Exactly two rows: neither skipped module left a record.
        assertEquals(2, SugarRecord.count(OfflineModule.class));
    }

    @Test
    public void deletingAUnitsDownloadsAfterTheConfirmationRemovesItsFilesAndRows() {
        View list = openUnit(UNIT_1);
        download(list, READING);
        OfflineModule stored = storedModule(5002);
        // The unit's folder is the parent of the module folder, and deletion is expected to remove
        // it whole.
        File unitDir = new File(stored.getFilePath()).getParentFile();

        AppDriver.tap(findRow(list, "Welcome to Managerial Economics").findViewById(R.id.delete_downloads_container));
        // The confirmation dialog appears asynchronously, so the test polls for up to five seconds
        // before reading it.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title names the unit and its description, and the text states the stored size in the
        // same formatting as the header row.
        assertEquals(mHome.getString(R.string.offline_mode_dialog_delete_unit_content_title, UNIT_1, "How markets set prices."),
                dialog.getTitleView().getText().toString());
        assertEquals(mHome.getString(R.string.offline_mode_dialog_delete_unit_content_text,
                FileUtils.humanReadableByteCount(stored.getSize())), dialog.getContentView().getText().toString());
        // Nothing is deleted until the positive action is tapped.
        AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
        AppDriver.idleFor(300);

        assertFalse(unitDir.exists());
        assertNull(storedModule(5002));
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, READING), R.id.download_icon));
        // With nothing stored, the header row hides its delete button again.
        assertEquals(View.GONE, findRow(list, "Welcome to Managerial Economics").findViewById(R.id.delete_downloads_container).getVisibility());
    }

    @Test
    public void loggingOutStopsTheQueueAndLeavesNothingHalfStored() {
        View list = openUnit(UNIT_1);
        AppDriver.tap(findRow(list, "Welcome to Managerial Economics").findViewById(R.id.download_all_container));
        AppDriver.idleFor(50);
        // The folder the in-progress welcome module is written to, computed by the same FileUtils
        // helper the app uses.
        File welcomeDir = new File(FileUtils.getRootPath(mHome, 1, 5001, 0, 101));
        // Logout happens while this first module is still loading, so its download is interrupted
        // mid-way.
        assertEquals(R.drawable.icon_course_module_loading, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));

        assertTrue(shadowOf(mHome).clickMenuItem(R.id.menu_home_profile));
        Activity profile = AppDriver.followStarted(mHome);
        AppDriver.idleFor(500);
        AppDriver.tap(profile.findViewById(R.id.toolbar_logout));
        // Five seconds lets any in-flight download or cleanup finish before the checks run.
        OfflineScreens.letTimePass(5000);

        assertEquals(0, SugarRecord.count(OfflineModule.class));
        assertFalse(welcomeDir.exists());
    }

    @Test
    public void theQueueBarShowsTheQueueAndOpensItWhereAWaitingModuleIsRemoved() {
        View list = openUnit(UNIT_1);
        DownloadQueueToolbar bar = mHome.findViewById(R.id.download_queue_bar);
        // The bar is hidden while the queue is empty.
        assertFalse(bar.isShown());
        AppDriver.tap(findRow(list, "Welcome to Managerial Economics").findViewById(R.id.download_all_container));
        AppDriver.idleFor(50);
        assertTrue(bar.isShown());
        // The bar shows the current download and the count of modules queued.
        assertEquals(Arrays.asList("Downloading…", "2 in queue"), AppDriver.visibleTexts(bar));

        // Tapping the bar starts the queue screen, which followStarted brings up.
        AppDriver.tap(bar.findViewById(R.id.download_queue_toolbar));
        Activity queue = AppDriver.followStarted(mHome);
        AppDriver.idleFor(100);
        assertTrue(queue instanceof OfflineModeQueueActivity);
        ListView rows = queue.findViewById(R.id.list);
        // One row per queued module in queue order: the active one says downloading and the next
        // one says waiting, each with its course title.
        assertEquals(2, rows.getChildCount());
        assertEquals(Arrays.asList("Downloading", "Welcome to Managerial Economics", "ECON 501"), AppDriver.visibleTexts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Waiting", READING, "ECON 501"), AppDriver.visibleTexts(rows.getChildAt(1)));

        // Removing the waiting row shrinks both the list and the bar's count at once.
        AppDriver.tap(rows.getChildAt(1).findViewById(R.id.delete_button));
        AppDriver.idleFor(100);
        assertEquals(1, rows.getChildCount());
        assertEquals(Arrays.asList("1 in queue"), AppDriver.visibleTexts(bar.findViewById(R.id.queue_size)));

        AppDriver.back(queue, mHome);
        // Only the welcome module finishes. Afterwards the bar hides, and the removed reading is
        // neither stored nor shown as queued.
        OfflineScreens.idleUntilIcon(list, "Welcome to Managerial Economics", R.drawable.icon_course_module_downloaded);
        assertFalse(bar.isShown());
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, READING), R.id.download_icon));
        assertNull(storedModule(5002));
    }

    @Test
    public void aCompletionMadeOfflineIsKeptAndSentWhenTheConnectionComesBack() throws Exception {
        View list = openUnit(UNIT_1);
        download(list, READING);
        OfflineScreens.setOnline(false);
        View downloaded = OfflineScreens.openDownloadedTab(mHome);
        CourseScreens.touchRow(downloaded, UNIT_1);
        Activity page = CourseScreens.openModule(mHome, downloaded, READING);
        // Marking the module complete offline updates the stored module's completion status to 1.
        AppDriver.tap(page.findViewById(R.id.mark_completed_container));
        AppDriver.idleFor(100);
        assertEquals(1, storedModule(5002).getCompletionStatus());
        // the page's view (recorded each time the page loads its content) and the completion
        List<SyncRequest> kept = SugarRecord.listAll(SyncRequest.class);
        SyncRequest completion = kept.get(kept.size() - 1);
        assertEquals(SyncRequest.TYPE_COMPLETION, completion.getType());
        assertEquals(1, completion.getValue());
        assertEquals(5002, completion.getModuleId());
        for (SyncRequest view : kept.subList(0, kept.size() - 1)) {
            assertEquals(SyncRequest.TYPE_VIEW, view.getType());
            assertEquals(5002, view.getModuleId());
        }
        CourseScreens.leaveModule(mHome, page);

        OfflineScreens.setOnline(true);
        // The kept requests are deleted once sent, so an empty table means the sync finished; the
        // test allows ten seconds.
        AppDriver.idleUntil(() -> SugarRecord.count(SyncRequest.class) == 0, 10000);
        // the course opened anew shows what the server now holds
        mHome.onBackPressed();
        mHome.onBackPressed();
        AppDriver.idleFor(300);
        View again = openUnit(UNIT_1);
        assertEquals(R.drawable.icon_course_module_completed, imageOf(findRow(again, READING), R.id.complete_icon));
        // The unit's progress counts the reading's completion as the server now reports it.
        assertEquals("2/4", CourseScreens.progressOf(findRow(again, UNIT_1)));
    }

    /**
     * Title of the lesson row in Unit 3, which is downloaded and opened in the lesson test.
     */
    private static final String LESSON = "Lesson: Pricing decisions";

    /** Taps the lesson's row and returns its page once the lesson overview shows. */
    private Activity openLesson(View list) {
        // Tapping the row starts the lesson activity. followStarted returns it, and the test waits
        // up to ten seconds until the lesson content is visible.
        AppDriver.tap(findRow(list, LESSON));
        AppDriver.idleFor(100);
        Activity page = AppDriver.followStarted(mHome);
        AppDriver.idleUntil(() -> page.findViewById(R.id.native_blt_content).isShown(), 10000);
        return page;
    }

    @Test
    public void aStoredLessonOpensOfflineWithItsCardsAndItsAnswersAreSentWhenOnlineAgain() throws Exception {
        View list = openUnit("Unit 3: Pricing");
        download(list, LESSON);
        OfflineScreens.setOnline(false);
        View downloaded = OfflineScreens.openDownloadedTab(mHome);
        CourseScreens.touchRow(downloaded, "Unit 3: Pricing");
        Activity page = openLesson(downloaded);
        assertEquals(LESSON, ((TextView) page.findViewById(R.id.native_blt_title)).getText().toString());
        RecyclerView cards = page.findViewById(R.id.native_blt_recycler);
        // The stored lesson opens offline with all of its cards, and its button offers to begin.
        assertEquals(11, cards.getAdapter().getItemCount());
        assertEquals("Begin", ((TextView) page.findViewById(R.id.continue_button)).getText().toString());

        // the introduction seen offline is kept for the server
        AppDriver.tap(page.findViewById(R.id.continue_button));
        AppDriver.idleFor(100);
        NativeBltActivity player = (NativeBltActivity) AppDriver.followStarted(page);
        AppDriver.idleFor(500);
        player.onBackPressed();
        AppDriver.idleUntil(player::isFinishing, 5000);
        AppDriver.returnTo(player, page);
        // The stored module's answers mark the first card viewed and flag the lesson as needing
        // sync.
        GuidedDiscussionAnswerWrapperDTO offline = storedModule(5021).getBltAnswerWrapper();
        assertTrue(offline.isNeedSyncForBlt);
        assertTrue(offline.cards.get(0).viewed);
        CourseScreens.leaveModule(mHome, page);

        // Back online, the lesson is opened from the All tab so it loads from the server. The
        // longer idle gives the pending answers time to be sent.
        OfflineScreens.setOnline(true);
        OfflineScreens.openAllTab(mHome);
        openLesson(list);
        AppDriver.idleFor(1000);
        // The answers the test backend now holds for the lesson show the card viewed offline.
        GuidedDiscussionAnswerWrapperDTO server = LessonDriver.storedAnswers(mHome, "gd-pricing", 5021);
        assertTrue(server.cards.get(0).viewed);
    }
}
