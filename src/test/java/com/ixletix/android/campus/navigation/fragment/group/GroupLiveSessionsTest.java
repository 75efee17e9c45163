/*
 * Robolectric tests of a group's Live Sessions tab: which rows offer Join, what tapping Join
 * launches, and that a group the user is not in lists no sessions. openLiveSessions logs in, walks
 * through the groups screens to the club's tab and waits until the recorded session's row is
 * present; row then climbs from a title text to its list item so the item's join button can be
 * read.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.WAIT;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroup;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroups;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group's Live Sessions tab, from the start: log in, the toolbar's friends button, Data Science
 * Club (jdoe is a member). The club is invited to "ECON 501 live session" (running), "Club
 * project night" (in two days) and "Club meetup #1" (two weeks ago, recorded).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLiveSessionsTest {

    @Before
    public void setUp() throws Exception {
        // memberships change in other tests: the seed's
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    @Test
    public void joinSignsInToAdobeConnectAndHandsTheMeetingToItsApp() {
        // Registers a package under the meeting app's name so the join path finds an app to hand
        // the meeting to.
        PackageInfo app = new PackageInfo();
        app.packageName = "air.com.adobe.connectpro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Activity home = openLiveSessions();

        View running = row(home, "ECON 501 live session");
        assertEquals(View.VISIBLE, running.findViewById(R.id.join_button).getVisibility());
        AppDriver.tap(running.findViewById(R.id.join_button));

        // Joining signs in first, so the launch intent appears only later and is waited for within
        // WAIT.
        AppDriver.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, WAIT);
        Intent launch = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("connectpro", launch.getData().getScheme());
        // The scheme-specific part is URL-decoded before its swfUrl prefix and room path are
        // checked.
        String launchText = Uri.decode(launch.getData().getSchemeSpecificPart());
        assertTrue(launchText, launchText.startsWith("//swfUrl="));
        assertTrue(launchText, launchText.contains("/acp/econ501-live/room?session="));
    }

    @Test
    public void joinIsOfferedOnlyForASessionThatRunsOrStartsSoonAndNotForRecordings() {
        Activity home = openLiveSessions();

        assertEquals(View.VISIBLE, row(home, "ECON 501 live session").findViewById(R.id.join_button).getVisibility());
        // Only the running session offers Join; the one two days ahead and the recording show
        // none.
        assertEquals(View.GONE, row(home, "Club project night").findViewById(R.id.join_button).getVisibility());
        // the recording of a past meeting is listed, without Join
        assertEquals(View.GONE, row(home, "Club meetup #1").findViewById(R.id.join_button).getVisibility());
    }

    @Test
    public void theSessionsOfAGroupTheUserIsNotInAreNotShown() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        GroupScreens.openSearch(home);
        GroupScreens.search(home, "chess", "Chess Club");
        openGroup(home, "Chess Club");
        tapText(home, "Live Sessions");
        // The test passes once the empty-state text appears for the group the user has not joined.
        AppDriver.idleUntil(() -> GroupScreens.findText(home.getWindow().getDecorView(), "No live sessions.") != null, WAIT);
    }

    private static Activity openLiveSessions() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openGroups(home);
        tapText(home, "SOCIAL GROUPS");
        openGroup(home, "Data Science Club");
        tapText(home, "Live Sessions");
        // Waits for the last listed session so every row exists before row looks it up.
        AppDriver.idleUntil(() -> GroupScreens.findText(home.getWindow().getDecorView(), "Club meetup #1") != null, WAIT);
        return home;
    }

    /** The row of the Live Sessions list that shows the session. */
    private static View row(Activity home, String name) {
        View text = GroupScreens.findText(home.getWindow().getDecorView(), name);
        assertNotNull(name + " is not shown: " + AppDriver.visibleTexts(home), text);
        // Climbs parents until the next one is the RecyclerView, returning the list item holding
        // the title; a title outside any RecyclerView runs off the root and fails.
        while (!(text.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            text = (View) text.getParent();
        }
        return text;
    }
}
