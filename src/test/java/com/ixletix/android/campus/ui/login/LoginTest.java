package com.ixletix.android.campus.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.fragment.HomeFragment;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, a refused login, and the login from stored data at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.newProcess();
    }

    private LoginActivity start() {
        LoginActivity activity = AppDriver.launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppDriver.idleFor(500);
        return activity;
    }

    private void logIn(LoginActivity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.username)).setText(user);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void logsInAndOpensTheNewsFeed() {
        LoginActivity login = start();
        assertTrue(AppDriver.visibleTexts(login).contains(login.getString(R.string.login_page_login_button)));

        logIn(login, "jdoe", "secret1");
        AppDriver.idleUntil(login::isFinishing, 10000);
        Activity home = AppDriver.followStarted(login);
        assertTrue(home instanceof HomeActivity);
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("Reminder: problem set 2 is due on Friday."), 10000);
        assertNotNull(((HomeActivity) home).getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
        assertEquals("Jane", CampusConfig.getInstance(home).getSession().firstname);
    }

    @Test
    public void wrongPasswordShowsTheIncorrectDataDialogAndEmptyFieldsSendNothing() {
        LoginActivity login = start();
        logIn(login, "jdoe", "");
        AppDriver.idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(CampusConfig.getInstance(login).getSession());

        logIn(login, "jdoe", "wrong");
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_page_incorrect_data),
                ((MaterialDialog) dialog).getContentView().getText().toString());
        assertNull(CampusConfig.getInstance(login).getSession());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void nextStartLogsInFromStoredData() throws Exception {
        LoginActivity first = start();
        logIn(first, "jdoe", "secret1");
        AppDriver.idleUntil(first::isFinishing, 10000);

        AppDriver.newProcess();
        LoginActivity second = start();
        AppDriver.idleUntil(second::isFinishing, 10000);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
