/*
 * Exercises the login screen end to end under Robolectric against the test backend. It covers the
 * start from the manifest launcher, a successful and a refused login, and automatic login from
 * stored data after a new process. It also covers the green light sign-in and a configuration
 * fetch that fails. Each test gets the backend and a new process first. Tests that put the backend
 * into green light mode or make it refuse the configuration rely on tearDown to switch both back,
 * so later tests see the default server. The helpers start the screen and wait for its form, fill
 * and submit it, and wait for a dialog.
 */
package com.ixletix.android.campus.ui.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusApplication;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.fragment.HomeFragment;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, log in, a refused login, the login from stored data at the next start, the green light
 * login and a configuration that cannot be fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.newProcess();
    }

    @After
    public void tearDown() {
        // Both switches are reset after every test, whether or not it set them, so a switch left
        // on cannot change the next test.
        AppDriver.backend().setGreenLight(false);
        AppDriver.backend().refuseConfiguration(false);
    }

    private LoginActivity start() {
        LoginActivity activity = AppDriver.launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppDriver.idleUntilLoginFormShown(activity);
        return activity;
    }

    /**
     * Only fills the fields and taps; callers do their own waiting for the result.
     */
    private void logIn(LoginActivity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.username)).setText(user);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        AppDriver.tap(activity.findViewById(R.id.login_button));
    }

    /**
     * Waits up to 15000 ms for any dialog, then casts it, which throws ClassCastException if the
     * latest dialog is not a MaterialDialog.
     */
    private static MaterialDialog awaitDialog() {
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOfTheManifestIsTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CampusApplication);
        // The same MAIN/LAUNCHER intent a home screen would send, limited to this app's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; if the manifest declares no launcher the list is empty and get(0)
        // throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        // Launching by the resolved name rather than LoginActivity.class makes the manifest entry
        // the thing under test.
        LoginActivity login = AppDriver.launch(LoginActivity.class, launcher.setClassName(app, info.activityInfo.name));
        AppDriver.idleUntilLoginFormShown(login);
        assertTrue(AppDriver.visibleTexts(login).containsAll(Arrays.asList(
                login.getString(R.string.login_page_username_hint), login.getString(R.string.login_page_password_hint),
                login.getString(R.string.login_page_login_button), login.getString(R.string.login_page_contact_us))));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsInAndOpensTheNewsFeed() {
        LoginActivity login = start();
        assertTrue(AppDriver.visibleTexts(login).contains(login.getString(R.string.login_page_login_button)));

        logIn(login, "jdoe", "secret1");
        // Finishing the login screen is what marks a successful login here; the wait gives up
        // after 10000 ms.
        AppDriver.idleUntil(login::isFinishing, 10000);
        Activity home = AppDriver.followStarted(login);
        assertTrue(home instanceof HomeActivity);
        // The reminder text comes from the backend's news feed, so this waits for the feed to
        // load, not just the screen.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("Reminder: problem set 2 is due on Friday."), 10000);
        assertNotNull(((HomeActivity) home).getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
        assertEquals("Jane", CampusConfig.getInstance(home).getSession().firstname);
    }

    @Test
    public void wrongPasswordShowsTheIncorrectDataDialogAndEmptyFieldsSendNothing() {
        LoginActivity login = start();
        ((TextView) login.findViewById(R.id.username)).setText("jdoe");
        // Only the username is set, so the button stays disabled while the password is empty.
        assertFalse("an empty field cannot be sent", login.findViewById(R.id.login_button).isEnabled());

        logIn(login, "jdoe", "wrong");
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_page_incorrect_data),
                ((MaterialDialog) dialog).getContentView().getText().toString());
        // A refused login leaves no session stored and keeps the login screen open.
        assertNull(CampusConfig.getInstance(login).getSession());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void nextStartLogsInFromStoredData() throws Exception {
        LoginActivity first = start();
        logIn(first, "jdoe", "secret1");
        AppDriver.idleUntil(first::isFinishing, 10000);

        // Simulates a restart; what the first login stored survives it, while the second screen is
        // given no input.
        AppDriver.newProcess();
        LoginActivity second = start();
        // With no user name or password typed, the screen still finishes and hands over to
        // HomeActivity.
        AppDriver.idleUntil(second::isFinishing, 10000);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void greenLightServerSignsInAtTheSessionsApiThenAtTheLmsWithItsCookie() {
        AppDriver.backend().setGreenLight(true);
        LoginActivity login = start();
        // a green light account signs in with its e-mail
        logIn(login, "jane.doe@campus.test", "secret1");
        AppDriver.idleUntil(login::isFinishing, 10000);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        CampusConfig config = CampusConfig.getInstance(login);
        LoginResponse session = config.getSession();
        GreenlightDTO account = config.getLoginController().getGreenLightSession();
        // The session carries the LMS user name, not the e-mail that was typed, and shares its
        // uuid with the green light account.
        assertEquals("jdoe", session.username);
        assertEquals(session.uuid, account.uuid);
    }

    @Test
    public void greenLightServerRefusesTheLmsUserName() {
        AppDriver.backend().setGreenLight(true);
        LoginActivity login = start();
        // In green light mode a plain LMS user name is refused with the same incorrect-data
        // message as a wrong password.
        logIn(login, "jdoe", "secret1");
        assertEquals(login.getString(R.string.login_page_incorrect_data), awaitDialog().getContentView().getText().toString());
        assertNull(CampusConfig.getInstance(login).getSession());
    }

    @Test
    public void configurationThatCannotBeFetchedShowsTheS3ErrorAndOkClosesTheScreen() {
        AppDriver.backend().refuseConfiguration(true);
        LoginActivity login = start();
        MaterialDialog dialog = awaitDialog();
        assertEquals(login.getString(R.string.error_login_page_s3), dialog.getContentView().getText().toString());
        // The screen stays open while the error dialog shows, and finishes once its positive
        // button is tapped.
        assertFalse(login.isFinishing());

        AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedConfigurationAfterAnEarlierStartUsesTheStoredOne() throws Exception {
        LoginActivity first = start();
        logIn(first, "jdoe", "secret1");
        AppDriver.idleUntil(first::isFinishing, 10000);
        shadowOf(first).getNextStartedActivity();

        AppDriver.newProcess();
        // Refusal is switched on after the new process and before the second start, so only the
        // second start is refused.
        AppDriver.backend().refuseConfiguration(true);
        LoginActivity second = start();
        AppDriver.idleUntil(second::isFinishing, 10000);
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // No error dialog appears; the configuration kept from the first start is used and login
        // goes ahead.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
