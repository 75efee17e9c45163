/*
 * Checks the course tabs other than coursework under Robolectric, each test reaching its tab
 * through CourseScreens after setUp's fresh backend and jdoe login. openTab opens the course, taps
 * a tab title and waits until the tab page shows a given text; findRow and shownText then look up
 * rows by exact shown text. Assertions cover row order by getTop, typefaces, web view HTML,
 * DownloadManager requests and broadcasts, started intents and toasts. One test fetches a
 * download's URL over HTTP with the request's Cookie header to show the file is served for that
 * session.
 */
package com.ixletix.android.campus.ui.course;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.navigation.fragment.course.CourseActivityFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseFilesFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseGradesFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseRosterFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseSyllabusFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseWallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.ixletix.android.campus.ui.course.CourseScreens.findRow;
import static com.ixletix.android.campus.ui.course.CourseScreens.openTab;
import static com.ixletix.android.campus.ui.course.CourseScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course tabs besides the coursework, each from the start: log in, the course list, Managerial
 * Economics (jdoe: section A), the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabsTest {

    /**
     * Full name of the course row in the course list; every test opens this course except the one
     * that needs a course with empty tabs.
     */
    private static final String ECON = "Managerial Economics";

    /**
     * Assigned again in setUp before each test; every test drives this activity.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        // Resets the backend and starts a new process before the login, as tests here change
        // server state such as wall posts.
        CourseScreens.freshBackend();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
    }

    @Test
    public void gradesShowTheGradedItemsWithTheirPercentageAndADashWhereNone() {
        // The wait text makes sure the grades list has bound its rows before findRow searches it.
        View grades = openTab(mHome, ECON, "Grades", CourseGradesFragment.class, "Problem set 1");

        View graded = findRow(grades, "Problem set 1");
        assertNotNull(shownText(graded, "84.00 %"));
        // A graded item's name is bold and an ungraded one normal; getStyle compares only the
        // style, not the font.
        assertEquals(Typeface.BOLD, ((TextView) graded.findViewById(R.id.fullname)).getTypeface().getStyle());
        View open = findRow(grades, "Unit 1 quiz");
        // An item without a grade shows a single dash instead of a percentage.
        assertNotNull(shownText(open, "-"));
        assertEquals(Typeface.NORMAL, ((TextView) open.findViewById(R.id.fullname)).getTypeface().getStyle());
    }

    @Test
    public void syllabusShowsEachPartUnderItsHeading() {
        // Null wait text: the syllabus is a web view with no row to wait for, so the next wait
        // polls its HTML instead.
        openTab(mHome, ECON, "Syllabus", CourseSyllabusFragment.class, null);
        AppDriver.idleUntil(() -> syllabusHtml() != null, 30000);

        String html = syllabusHtml();
        // Passing the HTML as the message puts the whole page into any failure report.
        assertTrue(html, html.contains("<h2>Course description</h2><p>Economic reasoning for business decisions"));
        assertTrue(html, html.contains("<h2>Grading</h2><ul><li>Problem sets: 40%</li>"));
    }

    @Test
    public void filesListsTheSectionsFilesAndATapDownloadsOne() throws Exception {
        View files = openTab(mHome, ECON, "Files", CourseFilesFragment.class, "econ501-reading-list.txt");
        // the file of section B is not for a student of section A
        assertNull(shownText(files, "section-b-schedule.txt"));

        AppDriver.tap(findRow(files, "econ501-reading-list.txt"));
        // The shadow records each enqueued request; the single tap must have made exactly one.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) mHome.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = null;
        // The test does not know the request id, so it probes ids 0 to 9 for the first recorded
        // one.
        for (long id = 0; request == null && id < 10; id++) {
            request = downloads.getRequest(id);
        }
        String cookie = null;
        // If several Cookie headers were set, the last one wins.
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            if (header.first.equals("Cookie")) {
                cookie = header.second;
            }
        }
        // what the download manager fetches, with the session cookie it was given
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        // Sending the same cookie makes the fetch under the app's session.
        connection.setRequestProperty("Cookie", cookie);
        // A 200 status and the exact body show the URL serves the file for that session.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("Reading list: chapters 1-4, the pricing case.", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aDownloadThatFinishesBeforeAnEarlierOneIsReportedAsFinished() {
        View files = openTab(mHome, ECON, "Files", CourseFilesFragment.class, "econ501-reading-list.txt");
        AppDriver.tap(findRow(files, "econ501-reading-list.txt"));
        // Two taps on the same file must enqueue two separate requests.
        AppDriver.tap(findRow(files, "econ501-reading-list.txt"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) mHome.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        List<Long> ids = new ArrayList<>();
        // Collects the first two ids that have a request, probing 0 to 19 in ascending order, so
        // ids.get(0) is the lower id.
        for (long id = 0; ids.size() < 2 && id < 20; id++) {
            if (downloads.getRequest(id) != null) {
                ids.add(id);
            }
        }
        // The lower id stays running while the higher one reports success.
        shadowOf(downloads.getRequest(ids.get(0))).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(downloads.getRequest(ids.get(1))).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // the second one finishes first
        mHome.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) ids.get(1)));
        AppDriver.idleFor(100);
        // The finish toast must show for the finished id even though the other download is still
        // running.
        assertTrue(ShadowToast.showedToast(mHome.getString(R.string.file_downloader_finish_msg)));
    }

    @Test
    public void reportListsTheRecentChangesNewestFirstAndOpensTheirModule() {
        View report = openTab(mHome, ECON, "Report", CourseActivityFragment.class, "Reading: Elasticity");

        // A smaller getTop means higher on screen: Cost curves must sit above Reading: Elasticity.
        assertTrue(findRow(report, "Cost curves").getTop() < findRow(report, "Reading: Elasticity").getTop());
        assertNotNull(shownText(findRow(report, "Cost curves"), "New module added"));

        // The change row starts the module page for module 5002 in course 101 with section id 0;
        // the default of -1 tells a missing extra apart from 0.
        AppDriver.tap(findRow(report, "Reading updated with a worked example"));
        Intent module = shadowOf(mHome).getNextStartedActivity();
        assertEquals(CourseModuleContentActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(5002, module.getIntExtra(CourseModuleContentActivity.KEY_MODULE_ID, 0));
        assertEquals(101, module.getIntExtra(CourseModuleContentActivity.KEY_COURSE_ID, 0));
        assertEquals(0, module.getIntExtra(CourseModuleContentActivity.KEY_SECTION_ID, -1));
    }

    @Test
    public void rosterListsTheInstructorThenTheStudentsAndARowOpensTheProfile() {
        View roster = openTab(mHome, ECON, "Roster", CourseRosterFragment.class, "Alex Smith");

        View instructor = findRow(roster, "Maria Chen");
        // The instructor row carries an Instructor label and sits above the student rows.
        assertNotNull(shownText(instructor, "Instructor"));
        assertTrue(instructor.getTop() < findRow(roster, "Jane Doe").getTop());

        // Alex Smith is user 2, the same id the profile intent carries in the notifications tests.
        AppDriver.tap(findRow(roster, "Alex Smith"));
        Intent profile = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("mUserId", 0));
    }

    @Test
    public void theCourseWallShowsTheSectionsPostsAndTakesANewOne() {
        CourseScreens.openCourse(mHome, ECON);
        // The wall tab is reached without tapping a title, so this waits on one of its posts right
        // after opening the course.
        AppDriver.idleUntil(() -> CourseScreens.tab(mHome, CourseWallFragment.class) != null
                && shownText(CourseScreens.tab(mHome, CourseWallFragment.class), "Reminder: problem set 2 is due on Friday.") != null, 30000);
        View wall = CourseScreens.tab(mHome, CourseWallFragment.class);

        AppDriver.tap(wall.findViewById(R.id.post_header_container));
        // peek does not remove the intent, leaving it queued for openStarted below.
        Intent started = shadowOf(mHome).peekNextStartedActivityForResult().intent;
        assertEquals("course_group", started.getStringExtra(NewWallPostActivity.KEY_WALL_TYPE));
        assertEquals(1101, started.getIntExtra(NewWallPostActivity.KEY_WALL_ID, 0));
        NewWallPostActivity newPost = (NewWallPostActivity) AppDriver.openStarted(mHome);
        ((EditText) newPost.findViewById(R.id.text_input)).setText("Slides for Friday are up.");
        AppDriver.tap(newPost.findViewById(R.id.wall_post_new));
        // Hands the new post activity's result back to mHome; the wait below then needs the new
        // post shown on the wall.
        AppDriver.backWithResult(newPost, mHome);

        AppDriver.idleUntil(() -> shownText(CourseScreens.tab(mHome, CourseWallFragment.class), "Slides for Friday are up.") != null, 30000);
    }

    @Test
    public void aTabWithNothingToListShowsItsEmptyText() {
        // Marketing Strategy has no grade items, files or recent changes
        openTab(mHome, "Marketing Strategy", "Grades", CourseGradesFragment.class, "No grades yet.");
        // Fully qualified because this file does not import CourseNavigationFragment; the course
        // page is kept so its other tab titles can be tapped.
        View course = CourseScreens.page(mHome, com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment.TAG).getView();
        AppDriver.tap(shownText(course.findViewById(R.id.pager_title), "Files"));
        // Each tab is waited on by its empty text, since no rows ever appear.
        AppDriver.idleUntil(() -> shownText(CourseScreens.tab(mHome, CourseFilesFragment.class), "This course has no files.") != null, 30000);
        AppDriver.tap(shownText(course.findViewById(R.id.pager_title), "Report"));
        AppDriver.idleUntil(() -> shownText(CourseScreens.tab(mHome, CourseActivityFragment.class), "No recent activity.") != null, 30000);
    }

    /**
     * Returns null until the syllabus web view has been given data with loadDataWithBaseURL; it is
     * called only after openTab has found the tab, as tab returns null before that.
     */
    private String syllabusHtml() {
        WebView page = CourseScreens.tab(mHome, CourseSyllabusFragment.class).findViewById(R.id.web_view);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }
}
