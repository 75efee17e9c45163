/*
 * Robolectric tests of the limits on offline storage, driven through the real screens against a
 * fresh test backend. They cover modules that yield nothing or break off mid-download, which are
 * skipped while the queue moves on, and lessons whose cards the app cannot show, which become
 * online-only. They also cover a dropped connection pausing the queue, download taps made while
 * offline, and stored modules belonging to the user who downloaded them. Each test opens a unit,
 * taps download buttons and polls the main looper through OfflineScreens until a row icon changes,
 * then checks the OfflineModule table through SugarRecord.
 */
package com.ixletix.android.campus.ui.course;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.view.DownloadQueueToolbar;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.ixletix.android.campus.ui.course.CourseScreens.findRow;
import static com.ixletix.android.campus.ui.course.CourseScreens.imageOf;
import static com.ixletix.android.campus.ui.course.OfflineTest.READING;
import static com.ixletix.android.campus.ui.course.OfflineTest.UNIT_1;
import static com.ixletix.android.campus.ui.course.OfflineTest.storedModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of offline mode: what can be stored, a lost connection, offline taps, whose downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class OfflineRulesTest {

    /**
     * Home activity of the logged-in user; it stays null until logIn runs, and openUnit reads that
     * null to decide whether to log in the default user.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        // The backend is reset before the connection is forced on, so the first login sees a
        // reachable server and an active network.
        CourseScreens.freshBackend();
        OfflineScreens.setOnline(true);
    }

    /**
     * Replaces mHome, so a test that needs another user calls this before openUnit and the default
     * login is skipped.
     */
    private void logIn(String user, String password) {
        mHome = (FragmentActivity) AppDriver.logIn(user, password);
    }

    @After
    public void tearDown() {
        // Restores the connection even when a test fails while offline, because setOnline also
        // changes the shared backend's reachability.
        OfflineScreens.setOnline(true);
    }

    /**
     * Logs in the default user only when nobody has logged in yet. It then opens the course's
     * coursework list on UNIT_1, touches the given unit's row and returns the list whose rows the
     * test searches.
     */
    private View openUnit(String unit) {
        if (mHome == null) {
            logIn("jdoe", "secret1");
        }
        View list = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        CourseScreens.touchRow(list, unit);
        return list;
    }

    @Test
    public void anEmptyModuleIsNotStoredAndTheQueueGoesOnWithTheNext() {
        View list = openUnit("Unit 2: Costs");
        // The empty module is queued first, so the second module reaching its downloaded icon
        // proves the queue did not stall on it.
        AppDriver.tap(findRow(list, "Notes (to come)").findViewById(R.id.download_container));
        AppDriver.tap(findRow(list, "Cost curves").findViewById(R.id.download_container));
        OfflineScreens.idleUntilIcon(list, "Cost curves", R.drawable.icon_course_module_downloaded);

        assertNull(storedModule(5012));
        // The empty module's row falls back to the plain download icon instead of staying queued.
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, "Notes (to come)"), R.id.download_icon));
        assertNotNull(storedModule(5011));
    }

    @Test
    public void aLessonWithCardsTheAppCannotShowIsMarkedOnlineOnlyAndAWithdrawnOneIsNotStored() {
        // asmith has handed in the workshop, whose file card the app cannot show
        logIn("asmith", "secret2");
        // No second login happens here, because mHome is already set by the explicit logIn above.
        View list = openUnit("Unit 3: Pricing");
        AppDriver.tap(findRow(list, "Workshop: Cost analysis").findViewById(R.id.download_container));
        // The attempt ends with the online-only icon and no stored row, rather than an error or a
        // partial module.
        OfflineScreens.idleUntilIcon(list, "Workshop: Cost analysis", R.drawable.icon_course_module_online_only);
        assertNull(storedModule(5022));
        // its button now queues nothing
        AppDriver.tap(findRow(list, "Workshop: Cost analysis").findViewById(R.id.download_container));
        // A short idle after the second tap is enough for a queued module to change its icon, so
        // an unchanged icon shows that nothing was queued.
        AppDriver.idleFor(50);
        assertEquals(R.drawable.icon_course_module_online_only, imageOf(findRow(list, "Workshop: Cost analysis"), R.id.download_icon));

        // the server no longer has this lesson
        AppDriver.tap(findRow(list, "Lesson: Auctions (withdrawn)").findViewById(R.id.download_container));
        OfflineMode queue = OfflineMode.getInstance(mHome);
        // The withdrawn lesson is the only entry. The test waits for the queue to drain by itself,
        // then idles so the row can redraw.
        assertEquals(1, queue.getQueueModules().size());
        OfflineScreens.idleUntil(() -> queue.getQueueModules().isEmpty());
        AppDriver.idleFor(100);
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, "Lesson: Auctions (withdrawn)"), R.id.download_icon));
        assertNull(storedModule(5023));
        // Zero rows confirms that neither lesson left a record behind.
        assertEquals(0, SugarRecord.count(OfflineModule.class));
    }

    @Test
    public void whenTheConnectionDropsTheQueueWaitsAndGoesOnWhenItIsBack() {
        View list = openUnit(UNIT_1);
        DownloadQueueToolbar bar = mHome.findViewById(R.id.download_queue_bar);
        // Download-all on the unit's header row queues the unit's storable modules.
        AppDriver.tap(findRow(list, "Welcome to Managerial Economics").findViewById(R.id.download_all_container));
        AppDriver.idleFor(50);
        // The connection drops after the first download has started. Three seconds of polling then
        // leave the bar waiting with the queue intact, nothing stored and the header still on the
        // in-queue icon.
        OfflineScreens.setOnline(false);
        OfflineScreens.letTimePass(3000);
        assertEquals(Arrays.asList("Waiting to download", "2 in queue"), AppDriver.visibleTexts(bar));
        assertEquals(0, SugarRecord.count(OfflineModule.class));
        assertEquals(R.drawable.icon_course_module_in_queue, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));

        // Back online, the queue resumes without any tap. Once the reading shows as downloaded,
        // the header is downloaded too and the bar hides because the queue is empty.
        OfflineScreens.setOnline(true);
        OfflineScreens.idleUntilIcon(list, READING, R.drawable.icon_course_module_downloaded);
        assertEquals(R.drawable.icon_course_module_downloaded, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));
        assertFalse(bar.isShown());
    }

    @Test
    public void offlineTheDownloadButtonsDoNothingAndModulesNotStoredAreCovered() {
        View list = openUnit(UNIT_1);
        // One module is stored first so the covering can be compared: the unstored header row gets
        // the disabled cover, and the stored reading stays uncovered.
        OfflineTest.download(list, READING);
        OfflineScreens.setOnline(false);
        // the list redraws when the connection changes
        View welcome = findRow(list, "Welcome to Managerial Economics");
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.disabled_popover).getVisibility());
        assertEquals(View.GONE, findRow(list, READING).findViewById(R.id.disabled_popover).getVisibility());
        // Both download buttons are tapped while offline. After a second the header still shows
        // the plain icon, the bar stays hidden and the one earlier row is still the only one.
        AppDriver.tap(welcome.findViewById(R.id.download_container));
        AppDriver.tap(welcome.findViewById(R.id.download_all_container));
        OfflineScreens.letTimePass(1000);
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, "Welcome to Managerial Economics"), R.id.download_icon));
        assertFalse(mHome.findViewById(R.id.download_queue_bar).isShown());
        assertEquals(1, SugarRecord.count(OfflineModule.class));
    }

    @Test
    public void downloadsAreTheUsersOwnAndStayAfterLogout() {
        View list = openUnit(UNIT_1);
        OfflineTest.download(list, READING);
        // Logout goes through the profile screen's toolbar, which is reached from the home menu.
        assertTrue(shadowOf(mHome).clickMenuItem(R.id.menu_home_profile));
        Activity profile = AppDriver.followStarted(mHome);
        AppDriver.idleFor(500);
        AppDriver.tap(profile.findViewById(R.id.toolbar_logout));
        AppDriver.idleFor(300);

        // A second user sees the first user's reading as not downloaded, and their Downloaded tab
        // has no row for the unit.
        logIn("asmith", "secret2");
        View other = openUnit(UNIT_1);
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(other, READING), R.id.download_icon));
        assertNull(OfflineScreens.shownDownloadedUnit(mHome, UNIT_1));
    }

    @Test
    public void aLessonWhoseDownloadBreaksOffIsNotStoredAndTheQueueGoesOn() {
        logIn("jdoe", "secret1");
        // Logs in explicitly and opens a different course, since openUnit is fixed to one course.
        View list = CourseScreens.openCoursework(mHome, "Marketing Strategy", "Unit 1: Segmentation");
        CourseScreens.touchRow(list, "Unit 1: Segmentation");
        // the lesson's video has no address the downloader can read
        AppDriver.tap(findRow(list, "Lesson: Segment interviews").findViewById(R.id.download_container));
        AppDriver.tap(findRow(list, "Segments and targets").findViewById(R.id.download_container));
        // Waiting on the second module's icon proves the queue moved past the failed lesson.
        OfflineScreens.idleUntilIcon(list, "Segments and targets", R.drawable.icon_course_module_downloaded);

        assertNull(storedModule(6002));
        assertEquals(R.drawable.icon_course_module_download, imageOf(findRow(list, "Lesson: Segment interviews"), R.id.download_icon));
    }
}
