/*
 * Drives the app through Home's notifications screen under Robolectric and checks both what is
 * shown and the server's state afterwards. Each test starts from setUp's fresh backend and new
 * process, logs in through AppDriver and usually opens the list with openNotifications, which taps
 * the toolbar button and waits for bound rows. row scrolls position by position until a row's
 * notification_text equals the wanted text. tap goes back to the list if another page fills
 * content_frame, taps a row and waits until content_frame holds a different fragment. Assertions
 * compare shown texts, started intents, fragment arguments and values read back through Lms.
 */
package com.ixletix.android.campus.navigation.notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.navigation.fragment.HomeFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.group.GroupDetailsFragment;
import com.ixletix.android.campus.navigation.fragment.notifications.NotificationsFragment;
import com.ixletix.android.campus.navigation.fragment.schedule.ScheduleFragment;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationsDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From Home's toolbar: the count badge, the list, a tap on a row and the answers to a contact
 * request, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The exact wording of jdoe's contact-request row; tests find the row by this text and expect
     * it below TEACHER_POST.
     */
    static final String REQUEST = "Alex Smith wants to add you as a contact.";
    /**
     * The row listShowsRowsWordedByTypeNewestFirst expects above REQUEST and followed by its time;
     * tappingARowOpensWhatItIsAbout opens its wall.
     */
    static final String TEACHER_POST = "Your instructor Maria Chen posted in Managerial Economics.";

    @Before
    public void setUp() throws Exception {
        // a new server from the seed: the tests change which notifications are seen
        AppDriver.freshBackend();
        // Comes after the backend reset, so each test's login starts in a new app process against
        // the seeded state.
        AppDriver.newProcess();
    }

    /** Home's notifications button: opens the list and waits for its first page. */
    static RecyclerView openNotifications(Activity home) {
        // The wait needs the RecyclerView to exist and to have at least one bound child, so it is
        // never met for an empty list; withoutNotificationsTheListSaysSo taps the button itself
        // for that reason.
        AppDriver.tap(home.findViewById(R.id.toolbar_navigation_notifications));
        AppDriver.idleUntil(() -> home.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildCount() > 0, 10000);
        return home.findViewById(R.id.recycler_view);
    }

    /** The row showing the text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        // Walks every adapter position rather than only the bound children, because a row off
        // screen has no view holder until it is scrolled to.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Gives the layout time to bind the scrolled position;
            // findViewHolderForAdapterPosition returns null for a position that is not laid out.
            AppDriver.idleFor(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // A holder without notification_text is skipped, and the match is on the whole text,
            // not on a part of it.
            if (holder != null && holder.itemView.findViewById(R.id.notification_text) != null
                    && text.equals(((TextView) holder.itemView.findViewById(R.id.notification_text)).getText().toString())) {
                return holder.itemView;
            }
        }
        // Reached only when no position's text equals the argument; the message names the text
        // looked for.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row (back on the list first), then answers the page shown in content_frame. */
    private static Fragment tap(HomeActivity home, String text) {
        // After an earlier tap, content_frame holds the page that tap opened; a single back press
        // returns to the list, so this assumes only one page was opened since.
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment)) {
            home.onBackPressed();
            AppDriver.idleFor(300);
        }
        // Kept so the wait below can tell when content_frame changes; a row that starts an
        // activity leaves it unchanged and the wait is never met.
        Fragment notifications = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppDriver.tap(row(home.findViewById(R.id.recycler_view), text));
        AppDriver.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != notifications, 10000);
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The count is the text child of the toolbar's notifications button; tests check isShown as
     * well as the text, since with no unread notifications the badge is hidden.
     */
    static TextView badge(Activity home) {
        return home.findViewById(R.id.toolbar_navigation_notifications).findViewById(R.id.text);
    }

    @Test
    public void badgeShowsTheUnreadCountAndOpeningTheListResetsIt() throws Exception {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        TextView badge = badge(home);
        AppDriver.idleUntil(badge::isShown, 5000);
        // jdoe's seeded account has two unread notifications.
        assertEquals("2", badge.getText().toString());

        openNotifications(home);
        AppDriver.idleUntil(() -> !badge.isShown(), 5000);
        // Opening the list must also clear the count on the server, read back through a separate
        // Lms login.
        assertEquals(0, Lms.logIn("jdoe", "secret1").api("notifications").path("count").asInt());

        // a new one while the user is away shows on return to the news feed
        Lms.logIn("mchen", "teach3").postOnWall("profile", 1, "See you in class.");
        // Back leaves the list; after leaving and returning, the badge must count only the one
        // notification from the wall post above.
        home.onBackPressed();
        AppDriver.leaveAndReturn(home);
        AppDriver.idleUntil(badge::isShown, 5000);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void listShowsRowsWordedByTypeNewestFirst() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openNotifications(home);
        assertTrue(((HomeActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof NotificationsFragment);

        List<String> texts = AppDriver.visibleTexts(home);
        // indexOf returns -1 for an absent text, so the first check also proves TEACHER_POST is
        // shown; the smaller index puts it above REQUEST.
        assertTrue(texts.indexOf(TEACHER_POST) >= 0 && texts.indexOf(TEACHER_POST) < texts.indexOf(REQUEST));
        assertTrue(texts.contains("A live session in Managerial Economics starts in 2 days."));
        // The text right after a row's message is its time: a capitalised three-letter day,
        // month/day, a middle dot, then hours:minutes with AM or PM.
        assertTrue(texts.get(texts.indexOf(TEACHER_POST) + 1).matches("[A-Z][a-z]{2} \\d{1,2}/\\d{1,2} \u00b7 \\d{1,2}:\\d{2} [AP]M"));
        // the accept and ignore buttons are on the contact request only
        assertEquals(2, texts.stream().filter(t -> t.equals("Accept") || t.equals("Ignore")).count());
    }

    @Test
    public void aSessionTheServerEndedIsRenewedAndTheListStillFills() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        // Ends the server sessions after the login, so the list's first request has to succeed on
        // a renewed session.
        AppDriver.backend().expireSessions();
        openNotifications(home);
        assertTrue(AppDriver.visibleTexts(home).contains(TEACHER_POST));
    }

    @Test
    public void withoutNotificationsTheListSaysSo() {
        // asmith's seeded account has no notifications.
        Activity home = AppDriver.logIn("asmith", "secret2");
        // Taps directly instead of calling openNotifications, whose wait needs a bound row that an
        // empty list never has.
        AppDriver.tap(home.findViewById(R.id.toolbar_navigation_notifications));
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("You have no notifications."), 10000);
        assertFalse(badge(home).isShown());
    }

    @Test
    public void tappingARowOpensWhatItIsAbout() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        RecyclerView list = openNotifications(home);
        AppDriver.tap(row(list, TEACHER_POST));
        // Waits on a post of that wall rather than on the fragment, so the page has loaded its
        // posts too.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("Reminder: problem set 2 is due on Friday."), 10000);
        Fragment page = ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof WallFragment);
        // This post must not be among the shown texts, so the row opened a particular wall and not
        // one showing it.
        assertFalse(AppDriver.visibleTexts(home).contains("Anyone up for a study group this weekend?"));
    }

    @Test
    public void acceptingAContactRequestSaysAcceptedAndMakesThemContacts() throws Exception {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        View row = row(openNotifications(home), REQUEST);
        // button_ok accepts; the same row view stays in place, and its text_ignored then reports
        // the outcome.
        AppDriver.tap(row.findViewById(R.id.button_ok));
        AppDriver.idleUntil(() -> row.findViewById(R.id.text_ignored).isShown(), 10000);
        assertEquals("Request accepted", ((TextView) row.findViewById(R.id.text_ignored)).getText().toString());
        // Once the request is answered, the accept and ignore buttons are hidden.
        assertFalse(row.findViewById(R.id.buttons_confirm).isShown());
        // On the server, user 2 is now a contact of jdoe.
        assertEquals("contact", Lms.logIn("jdoe", "secret1").contactStateOf(2));
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheListAndAShortPageIsTheLast() throws Exception {
        Lms teacher = Lms.logIn("mchen", "teach3");
        // Twenty posts by the teacher give jdoe twenty new notifications on top of the seeded
        // ones.
        for (int i = 1; i <= 20; i++) {
            teacher.postOnWall("profile", 1, "Note " + i);
        }
        Activity home = AppDriver.logIn("jdoe", "secret1");
        RecyclerView list = openNotifications(home);
        // The first page holds 20 rows, a full page, so another page may follow.
        assertEquals(20, list.getAdapter().getItemCount());

        // the user scrolls down: near the end the next page is asked for
        AppDriver.idleUntil(() -> {
            // Each poll scrolls 200 further; the count must reach 31, that is 20 from the first
            // page plus 11 from the second.
            list.scrollBy(0, 200);
            return list.getAdapter().getItemCount() == 31;
        }, 10000);
        // Finding a seeded row among the appended ones shows they are bound and displayed.
        row(list, "The recording of Week 1 live session is now available.");
        // Twenty more scrolls at the end: the second page of 11 is shorter than 20, so it must be
        // the last and no further rows may be added.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 200);
            AppDriver.idleFor(25);
        }
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void ignoringAContactRequestSaysIgnoredAndOfflineNothingIsSent() throws Exception {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        View row = row(openNotifications(home), REQUEST);
        // With no active network info the device looks offline to the app.
        Shadows.shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppDriver.tap(row.findViewById(R.id.button_cancel));
        AppDriver.idleFor(500);
        // Offline the tap changes nothing: the buttons stay and the server still reports the
        // request as "approve".
        assertTrue(row.findViewById(R.id.buttons_confirm).isShown());
        Lms jdoe = Lms.logIn("jdoe", "secret1");
        assertEquals("approve", jdoe.contactStateOf(2));

        Shadows.shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppDriver.tap(row.findViewById(R.id.button_cancel));
        AppDriver.idleUntil(() -> row.findViewById(R.id.text_ignored).isShown(), 10000);
        assertEquals("Request ignored", ((TextView) row.findViewById(R.id.text_ignored)).getText().toString());
        // The jdoe login made while offline reads the changed state; its session is still valid.
        assertEquals("not contact", jdoe.contactStateOf(2));
    }

    @Test
    public void rowsOpenTheProfileScheduleDayCourseTabWallGroupNewsFeedOrModuleTheyAreAbout() {
        HomeActivity home = (HomeActivity) AppDriver.logIn("jdoe", "secret1");
        RecyclerView list = openNotifications(home);
        AppDriver.tap(row(list, REQUEST));
        // A contact-request row starts ProfileActivity for the sender, user 2, and leaves
        // content_frame unchanged, so the started intent is read instead of using tap.
        Intent profile = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("mUserId", 0));

        View liveSession = row(list, "A live session in Managerial Economics starts in 2 days.");
        // The row's tag is its NotificationsDTO; its create time is the base the schedule date is
        // measured from.
        long created = ((NotificationsDTO) liveSession.getTag()).create_time.getTime();
        Fragment schedule = tap(home, "A live session in Managerial Economics starts in 2 days.");
        assertTrue(schedule instanceof ScheduleFragment);
        long ahead = ((Date) schedule.getArguments().getSerializable("mTargetDate")).getTime() - created;
        // The schedule date must lie about two days after creation: 2 * 24 * 3600 * 1000 =
        // 172800000 ms, with up to one hour, 3600000 ms, either way.
        assertTrue(Math.abs(ahead - 2 * 24 * 3600 * 1000L) <= 3600 * 1000L);

        Fragment course = tap(home, "Problem set 1 has been graded.");
        assertTrue(course instanceof CourseNavigationFragment);
        assertEquals(101, course.getArguments().getInt("course_id"));
        // active_tab holds a string resource id, here the grades tab's title.
        assertEquals(R.string.menu_grades, course.getArguments().getInt("active_tab"));

        Fragment wall = tap(home, "Maria Chen added a sticky note in Managerial Economics.");
        assertTrue(wall instanceof WallFragment);
        assertEquals(1101, wall.getArguments().getInt("wall_tid"));
        assertEquals("course_group", wall.getArguments().getString("wall_type"));

        // Both a join and an invitation open the details of group 201.
        for (String group : new String[]{"You joined Data Science Club.", "Alex Smith invited you to join Data Science Club."}) {
            Fragment details = tap(home, group);
            assertTrue(details instanceof GroupDetailsFragment);
            assertEquals(201, ((GroupDTO) details.getArguments().getSerializable("mGroup")).groupid);
        }

        assertTrue(tap(home, "You have a new sticky note.") instanceof HomeFragment);

        // Goes back by hand instead of using tap, because this row starts an activity and tap's
        // wait for content_frame to change would never be met.
        home.onBackPressed();
        AppDriver.idleFor(300);
        AppDriver.tap(row(home.findViewById(R.id.recycler_view), "Reading: Elasticity in Managerial Economics is due in 5 days."));
        // Unlike the profile row, the started module page is polled for rather than read right
        // after the tap.
        AppDriver.idleUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent module = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CourseModuleContentActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(5002, module.getIntExtra("module_id", 0));
        assertEquals(101, module.getIntExtra("course_id", 0));
    }

    @Test
    public void aRecordingRowPointsToTheWebsite() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        AppDriver.tap(row(openNotifications(home), "The recording of Week 1 live session is now available."));
        AppDriver.idleFor(200);
        // A recording row starts nothing; it shows an alert whose message is the recordings
        // string.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.alert_live_session_recordings),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
