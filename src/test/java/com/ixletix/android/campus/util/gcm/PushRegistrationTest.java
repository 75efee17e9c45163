package com.ixletix.android.campus.util.gcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.data.login.factory.SecurePreferencesFactory;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration at login and its removal at logout: the device's token becomes an SNS platform
 * endpoint subscribed to the user's topic (Cognito credentials, both at the backend replacement).
 * There is no Play services here; where a test says so, the device is given one (its availability
 * answer and a token) through the shadows below.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static final String TOPIC = "arn:aws:sns:us-west-2:000000000000:mobileapp_campus_P_";

    /** A device with Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Play services' instance id hands out the device's token. */
    @Implements(InstanceID.class)
    public static class DeviceToken {
        @Implementation
        protected String getToken(String authorizedEntity, String scope, Bundle extras) {
            return "device-token-1";
        }
    }

    /** The replacement this test started, stopped after it. */
    private BackendServer mBackend;

    /**
     * A new replacement from the seed. The shadows make Robolectric load the app, and the
     * replacement, a second time (another sandbox) for the tests that use them: when the other
     * sandbox's replacement holds the port, that one serves (these tests need no fresh state).
     * This test's own replacement is stopped after it, so that the other sandbox can start its own.
     */
    @Before
    public void setUp() throws Exception {
        try {
            mBackend = AppDriver.freshBackend();
        } catch (IllegalStateException portTakenByTheOtherSandbox) {
            mBackend = null;
        }
        AppDriver.newProcess();
    }

    @After
    public void tearDown() {
        if (mBackend != null) {
            mBackend.stop();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The subscription the app keeps, "-1" for none. */
    private static String storedSubscription() {
        return new SecurePreferencesFactory(app()).getSecurePreferences().getString("sns_subscribe_arn", "-1");
    }

    /** The registration service the app asked for last, as Android starts it. */
    private static Intent nextStart() {
        Intent start = shadowOf(app()).getNextStartedService();
        if (start != null) {
            assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        }
        return start;
    }

    private static void logOutFromTheOwnProfile(Activity home) {
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_home_profile));
        Activity profile = AppDriver.followStarted(home);
        AppDriver.idleFor(500);
        AppDriver.tap(profile.findViewById(R.id.toolbar_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        AppDriver.logIn("jdoe", "secret1");
        assertNull(nextStart());
        assertEquals("-1", storedSubscription());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void withoutATokenNothingIsRegistered() {
        AppDriver.logIn("jdoe", "secret1");
        Robolectric.buildService(RegistrationIntentService.class, nextStart()).create().startCommand(0, 1);
        AppDriver.idleFor(1500);
        assertEquals("-1", storedSubscription());
    }

    @Test
    @Config(shadows = {PlayServicesPresent.class, DeviceToken.class})
    public void loginSubscribesTheDeviceToTheUsersTopicAndLogoutUnsubscribes() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, nextStart()).create();
        service.startCommand(0, 1);
        AppDriver.idleUntil(() -> storedSubscription().startsWith(TOPIC + "1:"), 15000);

        logOutFromTheOwnProfile(home);
        service.withIntent(nextStart()).startCommand(0, 2);
        // the key goes once SNS has dropped the subscription
        AppDriver.idleUntil(() -> storedSubscription().equals("-1"), 15000);
    }

    @Test
    @Config(shadows = {PlayServicesPresent.class, DeviceToken.class})
    public void aLoginQueuedBehindALogoutStaysSubscribedAndGetsItsOwnChannel() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ServiceController<RegistrationIntentService> service =
                Robolectric.buildService(RegistrationIntentService.class, nextStart()).create();
        service.startCommand(0, 1);
        AppDriver.idleUntil(() -> storedSubscription().startsWith(TOPIC + "1:"), 15000);
        assertEquals("android_test_1_jdoe", CampusConfig.getInstance(home).getPubnubChannel());

        logOutFromTheOwnProfile(home);
        Intent logout = nextStart();
        AppDriver.logIn("asmith", "secret2");
        Intent login = nextStart();
        assertFalse(login.getBooleanExtra(RegistrationIntentService.UNSUBSCRIBE, false));
        // both reach the service still running
        service.withIntent(logout).startCommand(0, 2);
        service.withIntent(login).startCommand(0, 3);
        AppDriver.idleUntil(() -> storedSubscription().startsWith(TOPIC + "2:"), 15000);
        AppDriver.idleFor(1000);
        assertTrue(storedSubscription().startsWith(TOPIC + "2:"));
        assertEquals("android_test_2_asmith", CampusConfig.getInstance(home).getPubnubChannel());
    }
}
