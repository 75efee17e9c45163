/*
 * Checks the notification settings screen after a fresh login: openSettings reaches it through the
 * home notifications screen's menu and waits for its four category rows, and the helpers read rows
 * by position in the ListView. Saved changes are checked against the server through a separate Lms
 * login, and by launching the screen again. setOnline sets the shadow network state and broadcasts
 * the change, to test the offline state.
 */
package com.ixletix.android.campus.navigation.notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.notifications.NotificationsSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification settings screen: its switches, their changes, and offline. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsTest {

    /**
     * No login here; each test logs in inside openSettings.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    /** From Home's notifications screen, its menu's notification settings. */
    private static Activity openSettings() {
        // The screen is reached as a user would: from home's notifications screen, then its
        // options menu; clickMenuItem answers whether the item was handled, so an unhandled item
        // fails the test.
        Activity home = AppDriver.logIn("jdoe", "secret1");
        NotificationsTest.openNotifications(home);
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_home_notification_settings));
        Activity settings = AppDriver.openStarted(home);
        // The wait ends when the list has four child views, one per category.
        AppDriver.idleUntil(() -> ((ListView) settings.findViewById(R.id.list)).getChildCount() == 4, 10000);
        return settings;
    }

    /**
     * getChildAt counts laid-out child views, so a position matches a category only while the list
     * is at its top with all four rows laid out.
     */
    private static View row(Activity settings, int position) {
        return ((ListView) settings.findViewById(R.id.list)).getChildAt(position);
    }

    private static boolean checked(Activity settings, int position, int box) {
        return ((CheckBox) row(settings, position).findViewById(box)).isChecked();
    }

    /**
     * A null active network means offline; the connectivity broadcast lets the screen react, and
     * the 300 ms idle gives it time to.
     */
    private static void setOnline(boolean online) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idleFor(300);
    }

    @Test
    public void listsTheCategoriesWithTheirSwitchesAndAChangeIsSavedAndStays() throws Exception {
        Activity settings = openSettings();
        assertTrue(settings instanceof NotificationsSettingsActivity);
        // Row order follows the server's list: row 2 is "course-posts", as the server read below
        // shows.
        assertEquals("Contact requests", ((TextView) row(settings, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Posts and comments on my wall", ((TextView) row(settings, 1).findViewById(R.id.title)).getText().toString());
        // a type the app has no text for shows the server's title
        assertEquals("Weekly digest", ((TextView) row(settings, 3).findViewById(R.id.title)).getText().toString());
        // Row 2 starts with in-app and email checked and push unchecked, and the push-all box is
        // unchecked too.
        assertTrue(checked(settings, 2, R.id.in_app) && checked(settings, 2, R.id.email));
        assertFalse(checked(settings, 2, R.id.push));
        assertFalse(((CheckBox) settings.findViewById(R.id.push_all)).isChecked());

        // Checking push on row 2 saves it: a separate login reading user 1's settings finds push
        // true on the third property.
        AppDriver.tap(row(settings, 2).findViewById(R.id.push));
        AppDriver.idleFor(500);
        JsonNode saved = Lms.logIn("jdoe", "secret1").get("twotor_user_get_settings", "userid=1").path("properties");
        assertEquals("course-posts", saved.path(2).path("type").asText());
        assertTrue(saved.path(2).path("push").asBoolean());

        // Launching the screen again with the same intent loads the settings anew, and push on row
        // 2 is still checked.
        Activity again = AppDriver.launch(NotificationsSettingsActivity.class, settings.getIntent());
        AppDriver.idleUntil(() -> ((ListView) again.findViewById(R.id.list)).getChildCount() == 4, 10000);
        assertTrue(checked(again, 2, R.id.push));
    }

    @Test
    public void anAllSwitchSetsEveryCategory() throws Exception {
        Activity settings = openSettings();
        // The email-all switch checks email on all four rows, stays checked itself, and sets email
        // on every property the server returns.
        AppDriver.tap(settings.findViewById(R.id.email_all));
        AppDriver.idleFor(500);
        for (int position = 0; position < 4; position++) {
            assertTrue(checked(settings, position, R.id.email));
        }
        assertTrue(((CheckBox) settings.findViewById(R.id.email_all)).isChecked());
        for (JsonNode property : Lms.logIn("jdoe", "secret1").get("twotor_user_get_settings", "userid=1").path("properties")) {
            assertTrue(property.path("email").asBoolean());
        }
    }

    @Test
    public void offlineTheSwitchesAreDisabledAndOnlineAgainEnabled() {
        Activity settings = openSettings();
        // Offline, both the all switches and the row switches are disabled.
        setOnline(false);
        assertFalse(settings.findViewById(R.id.in_app_all).isEnabled());
        assertFalse(row(settings, 0).findViewById(R.id.push).isEnabled());

        setOnline(true);
        // Back online, they are enabled again once the screen has had time to react.
        AppDriver.idleFor(500);
        assertTrue(settings.findViewById(R.id.in_app_all).isEnabled());
        assertTrue(row(settings, 0).findViewById(R.id.push).isEnabled());
    }
}
