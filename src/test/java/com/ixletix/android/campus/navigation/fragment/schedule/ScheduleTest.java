/*
 * Checks the schedule screens of the home activity by driving them as a finger does and reading
 * only what is actually on screen. The helpers walk the view tree and keep views that are shown
 * and have a visible rectangle, so day pages a pager keeps off to the side are ignored. dayTab,
 * row and shownDayList then pick the match on screen. frames advances the main looper 16 ms at a
 * time and draws the window at each step, and most tests call it after each tap that changes the
 * week or the day. Started intents are read from the activity's shadow, and the network and
 * installed packages are changed through Robolectric shadows.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.DeviceClock;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingDTO;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTO;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.FontHelper;
import com.ixletix.android.campus.view.schedule.DayView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule, from Home's toolbar button: the week of meetings, a day's meetings, the host,
 * the invitees, joining a meeting in the Adobe Connect app, and the schedule opened on a date.
 * The seed's meetings of jdoe: "ECON 501 live session" (started 10 minutes before the backend,
 * hosted by Maria Chen, who has no picture), "Finance workshop" (in 20 minutes, hosted by Ravi
 * Patel, who has one), "Case study review" (tomorrow), "Program orientation" (a week ago); the
 * "Instructors' meeting" (now) is not for her. The device's clock reads noon on a day well inside
 * the year (DeviceClock), so all of these hold whatever day and hour the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * This is the package name of the meeting app; installAdobeConnectApp registers it, and the
     * store link must point at it.
     */
    private static final String ADOBE_CONNECT_APP = "air.com.adobe.connectpro";

    /**
     * As a JUnit rule it wraps each test together with setUp, so the clock is already set when the
     * app starts.
     */
    @Rule
    public final DeviceClock mClock = new DeviceClock();

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.newProcess();
    }

    @Test
    public void weekShowsTheSelectedDaysMeetingsAndPagesByWeek() {
        Activity home = openSchedule();
        // The month heading is the full month name of today in US English.
        assertShown(home, monthOf(Calendar.getInstance(Locale.US)));
        assertShown(home, "ECON 501 live session");
        assertShown(home, "Class session");
        assertShown(home, "Finance workshop");
        assertNotShown(home, "Instructors' meeting");
        // Tomorrow's meeting is on another day page, off screen, so the on-screen filter leaves it
        // out.
        assertNotShown(home, "Case study review");

        // the previous week opens on its last day; today's weekday there has the orientation
        AppDriver.tap(home.findViewById(R.id.left_arrow));
        // 1000 ms of frames lets the week change finish before the day tabs are read.
        frames(home, 1000);
        Calendar weekAgo = Calendar.getInstance(Locale.US);
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        // The day number of the same weekday a week ago is among the previous week's tabs.
        assertShown(home, String.valueOf(weekAgo.get(Calendar.DAY_OF_MONTH)));
        // Unless the weekday a week ago is itself the week's last day, the page shown is a day
        // without meetings and shows the empty text. With a Wednesday today, that page is the
        // Saturday three days after the orientation.
        if (weekAgo.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            assertShown(home, home.getString(R.string.no_data_schedule));
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday while tabs count from 0, so a
        // Wednesday (4) is tab 3.
        AppDriver.tap(dayTab(home, weekAgo.get(Calendar.DAY_OF_WEEK) - 1));
        frames(home, 1000);
        assertShown(home, "Program orientation");
    }

    /**
     * A day picked in one week is picked in the others too; a week swiped on the day pages (below
     * the day tabs) keeps it, while the arrows open a week on its first or last day.
     */
    @Test
    public void aPickedDayStaysWhenTheWeekIsSwipedOnTheDayPages() {
        Activity home = openSchedule();
        // The same conversion applies: the schedule opens on today's tab.
        int today = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(today, selectedDay(home));
        // Sunday, and a swipe to the previous week; on a Sunday: Saturday and the next week
        int picked = today == 0 ? 6 : 0;
        AppDriver.tap(dayTab(home, picked));
        frames(home, 1000);
        assertEquals(picked, selectedDay(home));

        // The first tab's date changes only if the week changes, so it is compared after the
        // swipe.
        String firstDate = dayTabDate(home, 0);
        // Direction 1 drags toward the earlier page and is used when Sunday was picked; -1 goes on
        // to the next week from Saturday.
        swipe(home, picked == 0 ? 1 : -1);
        assertFalse(firstDate.equals(dayTabDate(home, 0)));
        assertEquals(picked, selectedDay(home));

        AppDriver.tap(home.findViewById(R.id.right_arrow));
        frames(home, 1000);
        // The arrow ignores the pick and opens the next week on its first day, Sunday, which is
        // tab 0.
        assertEquals(0, selectedDay(home));
    }

    /** The right arrow pages on to the year's last week, the one with December 31st, and stops there. */
    @Test
    public void theLastWeekOfTheYearHoldsDecember31st() {
        Activity home = openSchedule();
        String firstDate;
        // Taps the right arrow until the first tab's date stays the same after a tap, that is,
        // until the arrow no longer changes the week.
        do {
            firstDate = dayTabDate(home, 0);
            AppDriver.tap(home.findViewById(R.id.right_arrow));
            frames(home, 1000);
        } while (!firstDate.equals(dayTabDate(home, 0)));
        List<String> dates = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            dates.add(dayTabDate(home, day));
        }
        // Whatever weekday December 31st falls on, the last week shown must contain a tab dated
        // 31.
        assertTrue("the last week is " + dates, dates.contains("31"));
        assertShown(home, "December");
    }

    /**
     * What a "live_session_due_in_two_days" notification row does on a tap (NotificationsAdapter):
     * the schedule on the day two days after the notification, here tomorrow.
     */
    @Test
    public void scheduleOpensOnAGivenDate() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        Calendar tomorrow = Calendar.getInstance(Locale.US);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Opens the schedule directly on tomorrow's date from the home activity, without the
        // toolbar button.
        RoutingManager.openScheduleOnDate(home, tomorrow.getTime(), "notifications");
        // Tomorrow's meeting appears only after the schedule has loaded and moved to that day.
        AppDriver.idleUntil(() -> onScreen(home).contains("Case study review"), 10000);
        frames(home, 500);
        assertShown(home, "Case study review");
        assertShown(home, "Office hours");
        assertShown(home, monthOf(tomorrow));
        // Tomorrow's date number appears on its day tab.
        assertShown(home, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)));
        // Today's meeting is on a day page off screen, so it is not collected.
        assertNotShown(home, "ECON 501 live session");
        // shownDayList also checks that only one meeting list is on screen. The count is the
        // adapter's, so it covers every item, not only laid-out rows.
        assertEquals("one meeting, one row", 1, shownDayList(home).getAdapter().getItemCount());
    }

    @Test
    public void expandedMeetingShowsItsHost() {
        Activity home = openSchedule();
        // no picture on the meeting: the host's profile is asked for
        View econ = row(home, "ECON 501 live session");
        AppDriver.tap(econ);
        // The host's name comes from a profile request, so it is waited for.
        AppDriver.idleUntil(() -> onScreen(home).contains("Maria Chen"), 10000);
        // The row's tag holds the meeting; its hostInformation is filled in once the profile
        // answer has arrived.
        assertEquals("Chen", ((MeetingDTO) econ.getTag()).hostInformation.lastname);
        assertShown(home, home.getString(R.string.schedule_view_invitees));

        // the meeting carries the host's picture and name
        shownDayList(home).scrollToPosition(1);
        frames(home, 200);
        View workshop = row(home, "Finance workshop");
        AppDriver.tap(workshop);
        AppDriver.idleFor(200);
        // Kept so the same view can be checked again after the second tap.
        TextView host = (TextView) workshop.findViewById(R.id.host_name);
        assertTrue(host.isShown());
        assertEquals("Ravi Patel", host.getText().toString());
        assertEquals("0_rpatel01", ((MeetingDTO) workshop.getTag()).host_picture_entry_id);
        // No profile is fetched for this meeting: its host data stays null while the name is shown
        // from the meeting itself.
        assertNull(((MeetingDTO) workshop.getTag()).hostInformation);

        // a second tap folds it again
        AppDriver.tap(workshop);
        AppDriver.idleFor(200);
        assertFalse(host.isShown());
    }

    @Test
    public void inviteesAreGroupsOfMembersAndAMemberOpensTheProfile() {
        Activity home = openSchedule();
        AppDriver.tap(row(home, "ECON 501 live session"));
        AppDriver.idleFor(300);
        // The invitees label is found among the on-screen texts and tapped itself.
        AppDriver.tap(findText(home.getWindow().getDecorView(), home.getString(R.string.schedule_view_invitees)));
        AppDriver.idleUntil(() -> onScreen(home).contains("Data Science Club"), 10000);
        assertShown(home, "Invitees");
        // Each group row shows its count of invited members: 4 for the section and 2 for the club.
        assertEquals("4", inviteCount(row(home, "ECON 501 Section A")));
        assertEquals("2", inviteCount(row(home, "Data Science Club")));
        // A positive intrinsic width means an image was set on the avatar rather than left empty.
        assertTrue(((ImageView) row(home, "Data Science Club").findViewById(R.id.avatar)).getDrawable().getIntrinsicWidth() > 0);
        // Members stay hidden until their group row is tapped.
        assertNotShown(home, "Alex Smith");

        // This tap is a touch dispatched from the window's root at the row's middle, so it reaches
        // whatever view is drawn there.
        tap(home, row(home, "ECON 501 Section A"));
        frames(home, 500);
        assertShown(home, "Maria Chen");
        assertShown(home, home.getString(R.string.instructor));
        assertShown(home, "Jane Doe");
        assertShown(home, "Alex Smith");

        AppDriver.tap(row(home, "Alex Smith"));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // getInt falls back to 0, so a missing id fails the check instead of throwing.
        assertEquals(2, profile.getExtras().getInt("mUserId"));
    }

    /**
     * A course opened over the invitees (a routing intent reaching the running home screen, as a
     * link or a notification from another screen sends it), then Back: the list shows again.
     */
    @Test
    public void inviteesShowAgainAfterAPageOpenedOverThemIsLeft() {
        Activity home = openSchedule();
        AppDriver.tap(row(home, "ECON 501 live session"));
        AppDriver.idleFor(300);
        AppDriver.tap(findText(home.getWindow().getDecorView(), home.getString(R.string.schedule_view_invitees)));
        AppDriver.idleUntil(() -> onScreen(home).contains("Data Science Club"), 10000);

        // A routing payload for a course page, put under the key the home activity reads.
        Intent course = new Intent(home, HomeActivity.class).putExtra(HomeActivity.EXTRA_ROUTING,
                new RoutingDTO(CampusConstants.LMSPageType.Courses, "Managerial Economics", "ECON 501", 101, 1101, 0));
        // Delivers the intent to the running activity's onNewIntent instead of starting a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, course);
        AppDriver.idleUntil(() -> onScreen(home).contains("Managerial Economics"), 10000);
        // The course page now covers the invitees.
        assertNotShown(home, "Data Science Club");

        // Back must leave the course page and bring the invitees back as they were, with both
        // groups listed.
        home.onBackPressed();
        AppDriver.idleUntil(() -> onScreen(home).contains("Data Science Club"), 10000);
        assertShown(home, "ECON 501 Section A");
    }

    @Test
    public void joinLogsInToAdobeConnectAndHandsTheMeetingToItsApp() {
        // This must happen before the tap; without the package, join offers an install dialog
        // instead, as a later test shows.
        installAdobeConnectApp();
        Activity home = openSchedule();
        View econ = row(home, "ECON 501 live session");
        // a second tap while joining is ignored
        AppDriver.tap(econ.findViewById(R.id.join_session_button));
        AppDriver.tap(econ.findViewById(R.id.join_session_button));

        // The launch is started only after the login step, so it is waited for up to 10 s.
        AppDriver.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        AppDriver.idleFor(500);
        Intent launch = shadowOf(home).getNextStartedActivity();
        // There is exactly one launch: the second tap added none.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("connectpro", launch.getData().getScheme());
        // The part after the scheme is percent-encoded; decoding it gives the readable launch text
        // checked below.
        String launchText = Uri.decode(launch.getData().getSchemeSpecificPart());
        assertTrue(launchText, launchText.startsWith("//swfUrl="));
        assertTrue(launchText, launchText.contains("/acp/econ501-live/room?session="));
    }

    @Test
    public void joinIsOfferedFromFifteenMinutesBeforeTheStartToTheEnd() {
        Activity home = openSchedule();
        // running now
        assertEquals(View.VISIBLE, joinButtonShown(row(home, "ECON 501 live session")));
        // over a week ago
        AppDriver.tap(home.findViewById(R.id.left_arrow));
        frames(home, 1000);
        // The same day-of-week conversion as above selects the weekday of a week ago.
        AppDriver.tap(dayTab(home, Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK) - 1));
        frames(home, 1000);
        assertEquals(View.GONE, joinButtonShown(row(home, "Program orientation")));
        // starts tomorrow
        Calendar tomorrow = Calendar.getInstance(Locale.US);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Moves straight to tomorrow's day page.
        RoutingManager.openScheduleOnDate(home, tomorrow.getTime(), "test");
        AppDriver.idleUntil(() -> onScreen(home).contains("Case study review"), 10000);
        // Tomorrow's meeting is more than fifteen minutes away, so the button is gone.
        assertEquals(View.GONE, joinButtonShown(row(home, "Case study review")));
    }

    @Test
    public void joinWithoutTheAdobeConnectAppOffersToInstallIt() {
        Activity home = openSchedule();
        // With no package installed, the tap opens a dialog.
        AppDriver.tap(row(home, "ECON 501 live session").findViewById(R.id.join_session_button));
        AppDriver.idleFor(300);
        // ShadowDialog keeps the last dialog shown, which here is the install offer.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.adobe_connect_helper_install_app_title), dialog.getTitleView().getText().toString());
        // The positive action leads to the store entry for the package.
        AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + ADOBE_CONNECT_APP, store.getDataString());
    }

    @Test
    public void offlineTheWeekComesFromTheStoredAnswerAndInviteesCannotBeOpened() {
        Activity home = openSchedule();
        // Leaves the schedule so the toolbar tap below loads it again.
        home.onBackPressed();
        AppDriver.idleFor(300);

        // With no active network, the device counts as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        AppDriver.tap(home.findViewById(R.id.toolbar_navigation_schedule));
        // The week still shows its meetings, from the stored answer.
        AppDriver.idleUntil(() -> onScreen(home).contains("ECON 501 live session"), 10000);
        View econ = row(home, "ECON 501 live session");
        AppDriver.tap(econ);
        AppDriver.idleFor(300);
        View invitees = econ.findViewById(R.id.view_invitees);
        // Offline, the invitees button stays disabled in the expanded row.
        assertFalse(invitees.isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    private static void assertShown(Activity activity, String text) {
        // The failure message lists every on-screen text, to show what was there instead.
        List<String> screen = onScreen(activity);
        assertTrue(text + " is not in " + screen, screen.contains(text));
    }

    private static void assertNotShown(Activity activity, String text) {
        List<String> screen = onScreen(activity);
        assertFalse(text + " is in " + screen, screen.contains(text));
    }

    /**
     * Logs in, opens the schedule from the toolbar and waits until today's running meeting is on
     * screen.
     */
    private static Activity openSchedule() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        AppDriver.tap(home.findViewById(R.id.toolbar_navigation_schedule));
        AppDriver.idleUntil(() -> onScreen(home).contains("ECON 501 live session"), 10000);
        // A further 500 ms of frames, which is 32 steps of 16 ms, lets the day pager finish
        // placing its pages.
        frames(home, 500);
        return home;
    }

    private static void installAdobeConnectApp() {
        // The shadow package manager now reports this package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = ADOBE_CONNECT_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String monthOf(Calendar calendar) {
        // "MMMM" gives the full month name, such as "March", matching the heading.
        return new SimpleDateFormat("MMMM", Locale.US).format(calendar.getTime());
    }

    private static String inviteCount(View groupRow) {
        return ((TextView) groupRow.findViewById(R.id.invites_count)).getText().toString();
    }

    private static int joinButtonShown(View row) {
        // Returns the visibility of the container around the join button, VISIBLE or GONE in these
        // tests.
        return row.findViewById(R.id.join_session_container).getVisibility();
    }

    /**
     * Runs the main looper on the clock and draws the window frame by frame, as the device does:
     * pager scrolls and delayed posts complete.
     */
    private static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out window and reused for each frame; createBitmap fails
        // when the width or height is 0, so the window must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each step is 16 ms, about one frame at 60 per second: 1000 ms gives 63 steps (t = 0, 16,
        // ... 992) and 500 ms gives 32.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // draw calls each view's computeScroll, which moves a pager's running scroll on at
            // each step.
            root.draw(new Canvas(bitmap));
        }
        // A final idle runs whatever the last frame posted.
        AppDriver.idleFor(100);
    }

    /** A finger's tap on the middle of the view. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // These are window coordinates of the view's centre, since the events go to the decor
        // view, whose origin is the window's.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Event times come from the uptime clock the main looper also runs on.
        long time = android.os.SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down on the same point, which reads as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idleFor(100);
    }

    /** The texts that are inside the screen (not on pages scrolled off it). */
    private static List<String> onScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden, or whose rectangle is clipped away entirely, such as a pager page
        // off to the side, is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The on-screen text view with this text. */
    private static View findText(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // Returns the first match in depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of a RecyclerView) that shows this text. */
    private static View row(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " is not on the screen", view);
        // Climbs until the parent is a RecyclerView, so the result is a whole row; in the tests
        // above its tag holds the meeting.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The on-screen day tab of the week (0 = Sunday). */
    private static DayView dayTab(Activity activity, int day) {
        List<DayView> tabs = new ArrayList<>();
        collectDayTabs(activity.getWindow().getDecorView(), tabs);
        // There must be exactly seven tabs on screen; while two weeks are both partly visible, the
        // count differs and the check fails.
        assertEquals(7, tabs.size());
        return tabs.get(day);
    }

    private static void collectDayTabs(View view, List<DayView> tabs) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A tab's own children are not searched.
        if (view instanceof DayView) {
            tabs.add((DayView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDayTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    /** The on-screen day tab in the bold font of the selected day. */
    private static int selectedDay(Activity activity) {
        // Compared by reference with ==, since the selected tab is told apart by its font alone.
        Typeface bold = FontHelper.getTypeface(activity, "proxima_nova_bold.ttf");
        int selected = -1;
        for (int day = 0; day < 7; day++) {
            if (((TextView) dayTab(activity, day).findViewById(R.id.day_title)).getTypeface() == bold) {
                // At most one tab may be bold; -1 is returned when none is.
                assertEquals("one selected day", -1, selected);
                selected = day;
            }
        }
        return selected;
    }

    private static String dayTabDate(Activity activity, int day) {
        return ((TextView) dayTab(activity, day).findViewById(R.id.day_value)).getText().toString();
    }

    /**
     * A finger's horizontal swipe across the day pages: direction 1 drags to the right (to the
     * page before), -1 to the left.
     */
    private static void swipe(Activity activity, int direction) {
        View pages = activity.findViewById(R.id.pager);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // The swipe runs three quarters of the way down the pager, on the day pages and away from
        // their top edge.
        float y = at[1] + pages.getHeight() * 0.75f;
        // Starts at 10 % of the width for a drag to the right and at 90 % for a drag to the left.
        float from = at[0] + pages.getWidth() * (direction > 0 ? 0.1f : 0.9f);
        // Ten moves cover 80 % of the width: on a pager 1000 px wide, the finger moves from 100 to
        // 900 in steps of 80.
        float step = pages.getWidth() * 0.8f / 10 * direction;
        View root = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move comes 10 ms after the last on the looper's clock, so the pager measures a
            // speed for the fling.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, from + step * i, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, from + step * 10, y, 0));
        // Lets the pager settle on the new week.
        frames(activity, 1000);
    }

    /** The meeting list of the day page on the screen. */
    private static RecyclerView shownDayList(Activity activity) {
        List<View> lists = new ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), lists);
        // There must be exactly one list on screen; the recursion stops at a list, so lists inside
        // it are not counted.
        assertEquals(1, lists.size());
        return (RecyclerView) lists.get(0);
    }

    private static void collectLists(View view, List<View> lists) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof RecyclerView) {
            lists.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }
}
