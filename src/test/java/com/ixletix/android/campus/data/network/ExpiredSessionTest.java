/*
 * Logs jdoe in, opens the "recent" wall of the home screen, has the test backend expire every
 * session, then scrolls to the end so that the request for the next page is refused. When the
 * renewal succeeds, the held page arrives, the session stays and no login screen is started. When
 * the renewal fails because the password has changed, the session is cleared, the wall keeps its
 * first 20 posts, and the login screen starts with the session-expired flag. The second test puts
 * the old password back in a finally block, so later logins as jdoe with secret1 still work.
 */
package com.ixletix.android.campus.data.network;

import android.app.Activity;
import android.content.Intent;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.navigation.HomeTest;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A session the server ended is renewed without the user, and the refused request is sent again. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.newProcess();
    }

    @Test
    public void expiredSessionIsRenewedSilentlyAndTheHeldRequestSentAgain() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        WallFragment upcoming = HomeTest.wall(home, "recent");
        AppDriver.backend().expireSessions();

        // the next page is refused with user_login_required, then loaded after the new login
        HomeTest.list(upcoming).scrollBy(0, 100000);
        // More than 20 posts means the refused second page was sent again and appended. The 15000
        // ms limit leaves room for the renewal round trip before that.
        AppDriver.idleUntil(() -> HomeTest.posts(upcoming).size() > 20, 15000);

        // silently: the home screen stays and the login screen is not shown
        assertNotNull(CampusConfig.getInstance(home).getSession());
        assertFalse(home.isFinishing());
        // startedLoginScreen drains the activity's started-intent queue, so this check has to come
        // last.
        assertNull(startedLoginScreen(home));
    }

    /** The login screen the activity started, if any (other started screens are skipped). */
    private static Intent startedLoginScreen(Activity activity) {
        // Each getNextStartedActivity call removes the intent it returns, so the loop walks the
        // whole queue once and ends at null. A second call cannot see intents that an earlier call
        // already consumed.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
             started = shadowOf(activity).getNextStartedActivity()) {
            if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void failedRenewalSendsTheUserToTheLoginScreenWithTheSessionExpiredMessage() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        WallFragment upcoming = HomeTest.wall(home, "recent");
        AppDriver.backend().expireSessions();
        AppDriver.backend().changePassword("jdoe", "changed1");
        try {
            HomeTest.list(upcoming).scrollBy(0, 100000);
            // The lambda cannot assign a local variable, and each poll consumes the queue, so the
            // single-element array keeps the login intent found by the poll that succeeded.
            Intent[] login = new Intent[1];
            AppDriver.idleUntil(() -> (login[0] = startedLoginScreen(home)) != null, 20000);
            assertNull(CampusConfig.getInstance(home).getSession());
            assertTrue(login[0].getBooleanExtra(LoginActivity.EXTRA_SHOW_SESSION_EXPIRED_MSG, false));
            // Still exactly 20 posts: the refused page was never appended after the renewal
            // failed.
            assertEquals(20, HomeTest.posts(upcoming).size());
        } finally {
            // Restores the seed password even when an assertion above fails.
            AppDriver.backend().changePassword("jdoe", "secret1");
        }
    }
}
