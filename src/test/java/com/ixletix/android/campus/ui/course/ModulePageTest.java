/*
 * Robolectric tests of the module page reached from unit 1 of one course, which setUp opens and
 * expands, leaving mHome and mList for the tests. Each test opens a module with
 * CourseScreens.openModule and waits until the page's HTML contains a known text before it asserts
 * anything. Links are exercised by parsing that HTML with Jsoup and handing the resolved address
 * to the web view client's shouldOverrideUrlLoading, as a tap in the web view would. Downloads,
 * toasts, dialogs and activity results are read through Robolectric shadows. Completion changed on
 * the page is checked on the list afterwards.
 */
package com.ixletix.android.campus.ui.course;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;

import static com.ixletix.android.campus.ui.course.CourseScreens.findRow;
import static com.ixletix.android.campus.ui.course.CourseScreens.imageOf;
import static com.ixletix.android.campus.ui.course.CourseScreens.pageHtml;
import static com.ixletix.android.campus.ui.course.CourseScreens.progressOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A module's page: its content, paging through the unit, completion, the page's own links. */
@RunWith(RobolectricTestRunner.class)
public class ModulePageTest {

    private static final String UNIT_1 = "Unit 1: Demand and supply";
    private static final String WELCOME = "Welcome to Managerial Economics";

    private FragmentActivity mHome;
    private View mList;

    @Before
    public void setUp() throws Exception {
        CourseScreens.freshBackend();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        mList = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        CourseScreens.touchRow(mList, UNIT_1);
    }

    /**
     * Joins the current_page and all_pages texts with a space, so the footer reads like "1 of 4".
     */
    private static String footer(Activity page) {
        return ((TextView) page.findViewById(R.id.current_page)).getText() + " "
                + ((TextView) page.findViewById(R.id.all_pages)).getText();
    }

    /**
     * Idles until the page's HTML holds the given text, for at most 30 s; the content arrives from
     * the backend after the page opens, so an earlier assertion would see the page before it is
     * filled in.
     */
    private static void waitForPage(Activity page, String text) {
        AppDriver.idleUntil(() -> pageHtml(page).contains(text), 30000);
    }

    @Test
    public void aModuleRowOpensItsPage() {
        Activity page = CourseScreens.openModule(mHome, mList, WELCOME);
        waitForPage(page, "<h1>Welcome</h1>");

        String html = pageHtml(page);
        assertTrue(html.contains("<p>Start here.</p>"));
        assertTrue(html.contains("This course applies economic reasoning"));
        // The page's HTML also carries the flipbook_css_url string, not just the module's own
        // text.
        assertTrue(html.contains(page.getString(R.string.flipbook_css_url)));
        // The page title is the coursework tab's name, not the module's.
        assertEquals(page.getString(R.string.menu_coursework),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Welcome is the first of unit 1's four modules, and it is already completed.
        assertEquals("1 of 4", footer(page));
        assertEquals(R.drawable.icon_course_module_completed, imageOf(page.getWindow().getDecorView(), R.id.complete_icon));
        assertEquals(page.getString(R.string.course_module_content_download_offline),
                ((TextView) page.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aModuleThatIsNotAvailableShowsWhyAndNotItsContent() {
        // The reading is module 2; the forward arrow leads to module 3, the case study, which
        // stays locked while the reading is incomplete.
        Activity page = CourseScreens.openModule(mHome, mList, "Reading: Elasticity");
        waitForPage(page, "Price elasticity");
        AppDriver.tap(page.findViewById(R.id.navigation_forward));
        waitForPage(page, "This module is currently unavailable.");

        String html = pageHtml(page);
        // The reason names the reading in strong tags, and the case study's own text is withheld.
        assertTrue(html.contains("Not available unless: The activity <strong>Reading: Elasticity</strong> is marked complete"));
        assertFalse(html.contains("A firm launches"));
        assertEquals("3 of 4", footer(page));
        // A module that is not available has neither a completion control nor a download status.
        assertEquals(View.GONE, page.findViewById(R.id.mark_completed_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.download_status_container).getVisibility());
    }

    @Test
    public void forwardAndBackwardPageThroughTheModulesOfTheUnit() {
        Activity page = CourseScreens.openModule(mHome, mList, WELCOME);
        waitForPage(page, "<h1>Welcome</h1>");
        // On the first module the back arrow is INVISIBLE, which this assertion tells apart from
        // GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.navigation_backward).getVisibility());

        AppDriver.tap(page.findViewById(R.id.navigation_forward));
        waitForPage(page, "Price elasticity of demand");
        assertEquals("2 of 4", footer(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.navigation_backward).getVisibility());

        AppDriver.tap(page.findViewById(R.id.navigation_backward));
        waitForPage(page, "<h1>Welcome</h1>");
        assertEquals("1 of 4", footer(page));
    }

    @Test
    public void completionToggledOnThePageShowsOnTheListAfterward() throws Exception {
        Activity page = CourseScreens.openModule(mHome, mList, "Reading: Elasticity");
        waitForPage(page, "Price elasticity");
        View decor = page.getWindow().getDecorView();
        assertEquals(R.drawable.icon_course_module_uncompleted, imageOf(decor, R.id.complete_icon));

        AppDriver.tap(page.findViewById(R.id.mark_completed_container));
        // The icon flips at once on tap, before the 500 ms idle that lets the change reach the
        // server.
        assertEquals(R.drawable.icon_course_module_completed, imageOf(decor, R.id.complete_icon));
        AppDriver.idleFor(500);

        CourseScreens.leaveModule(mHome, page);
        // The page finishes with RESULT_OK, and the list row and unit progress (2/4) show the
        // change without a reload.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(R.drawable.icon_course_module_completed,
                imageOf(findRow(mList, "Reading: Elasticity"), R.id.complete_icon));
        assertEquals("2/4", progressOf(findRow(mList, UNIT_1)));
    }

    @Test
    public void thePagesOwnLinksSwitchPresentationModeTurnTheScreenAndDownloadFiles() throws Exception {
        Activity page = CourseScreens.openModule(mHome, mList, WELCOME);
        waitForPage(page, "<h1>Welcome</h1>");
        WebView webView = page.findViewById(R.id.module_description);
        ShadowWebView web = shadowOf(webView);
        // The HTML is parsed once, before any link is tapped; the base URL is the one last passed
        // to loadDataWithBaseURL, so relative hrefs resolve as the web view would resolve them.
        Document document = Jsoup.parse(pageHtml(page));
        URL base = new URL(web.getLastLoadDataWithBaseURL().baseUrl);

        tapLink(webView, base, document, "Present");
        // Presentation mode hides both the footer and the action bar.
        assertEquals(View.GONE, page.findViewById(R.id.footer).getVisibility());
        assertFalse(((AppCompatActivity) page).getSupportActionBar().isShowing());
        // Back in presentation mode goes to the page's own back button
        page.onBackPressed();
        // While presenting, Back loads a javascript: URL into the page instead of finishing the
        // activity.
        assertEquals("javascript:backButtonPressedFromAndroid()", web.getLastLoadedUrl());
        assertFalse(page.isFinishing());

        tapLink(webView, base, document, "Leave presentation");
        assertEquals(View.VISIBLE, page.findViewById(R.id.footer).getVisibility());
        assertTrue(((AppCompatActivity) page).getSupportActionBar().isShowing());

        tapLink(webView, base, document, "Landscape");
        // The Landscape link requests landscape orientation from the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        tapLink(webView, base, document, "Syllabus (PDF)");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one DownloadManager request is queued.
        assertEquals(1, downloads.getRequestCount());
        // The request is taken from whichever of the first two slots is non-null.
        DownloadManager.Request request = downloads.getRequest(0) != null ? downloads.getRequest(0) : downloads.getRequest(1);
        // The file's URI is its href resolved against the page's base URL, and a toast says the
        // download has started.
        assertEquals(new URL(base, "files/econ501-syllabus.pdf").toString(), shadowOf(request).getUri().toString());
        assertEquals(page.getString(R.string.file_downloader_start_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileOnAnotherSiteDownloadsWithoutTheSessionCookie() throws Exception {
        // Cost curves sits in unit 2, so that unit is expanded first.
        CourseScreens.touchRow(mList, "Unit 2: Costs");
        Activity page = CourseScreens.openModule(mHome, mList, "Cost curves");
        waitForPage(page, "Average and marginal cost.");
        WebView webView = page.findViewById(R.id.module_description);
        tapLink(webView, new URL(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl), Jsoup.parse(pageHtml(page)), "Syllabus at the library");

        ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0) != null ? downloads.getRequest(0) : downloads.getRequest(1);
        // The file link points at localhost.
        assertEquals("localhost", shadowOf(request).getUri().getHost());
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            // No request header may be a Cookie; the failing header's value becomes the assertion
            // message.
            assertFalse(header.second, header.first.equals("Cookie"));
        }
    }

    /** What the web view does when the link is tapped: hands its address to the page's client. */
    private static void tapLink(WebView webView, URL base, Document document, String text) throws Exception {
        // containsOwn matches an anchor whose own text contains the given text, and attr reads the
        // href of the first match.
        String href = document.select("a:containsOwn(" + text + ")").attr("href");
        String url = href.startsWith("call://") ? href : new URL(base, href).toString();
        // True means the page's client handled the address itself rather than letting the web view
        // load it; the 50 ms idle lets the effects run.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        AppDriver.idleFor(50);
    }

    @Test
    public void viewingAModuleThatCompletesOnViewCompletesIt() {
        CourseScreens.touchRow(mList, "Unit 2: Costs");
        Activity page = CourseScreens.openModule(mHome, mList, "Cost curves");
        waitForPage(page, "Average and marginal cost.");
        // Leaving right after the content shows: the module is never toggled, so a completed icon
        // later can only come from the view.
        CourseScreens.leaveModule(mHome, page);

        // the list read anew shows what the server made of the view
        mHome.onBackPressed();
        mHome.onBackPressed();
        AppDriver.idleFor(300);
        View list = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        CourseScreens.touchRow(list, "Unit 2: Costs");
        assertEquals(R.drawable.icon_course_module_completed, imageOf(findRow(list, "Cost curves"), R.id.complete_icon));
    }

    @Test
    public void anEmptyModuleSaysSo() {
        CourseScreens.touchRow(mList, "Unit 2: Costs");
        Activity page = CourseScreens.openModule(mHome, mList, "Notes (to come)");
        waitForPage(page, "This page is empty.");
        // Notes is the second of unit 2's two modules, matching its 0/2 progress.
        assertEquals("2 of 2", footer(page));
    }

    @Test
    public void aPageThatCannotBeLoadedSaysSoAndClosesOnOk() {
        // With the backend stopped, the page cannot load its content.
        AppDriver.backend().stop();
        // The row is tapped directly and the started page followed, since openModule is not used
        // for a page that never loads.
        AppDriver.tap(findRow(mList, "Reading: Elasticity"));
        AppDriver.idleFor(100);
        Activity page = AppDriver.followStarted(mHome);
        // Waits up to 30 s for the error dialog to be the latest dialog shown.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 30000);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.course_module_content_network_error_dialog_text),
                dialog.getContentView().getText().toString());
        AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
        // The dialog's positive button finishes the page.
        assertTrue(page.isFinishing());
    }
}
