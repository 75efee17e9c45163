/*
 * Checks the login screen's links under Robolectric against the test backend. Each test gets the
 * backend and a new process first. It then either launches LoginActivity and waits for its form,
 * or logs in through AppDriver and opens the support page from the home menu. Taps are checked by
 * what they start: the contact link starts SupportPageActivity, and the other links start
 * ACTION_VIEW intents whose data is BackendServer.BASE_URL plus a path.
 */
package com.ixletix.android.campus.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.SupportPageActivity;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's links: contact us (the support page), forgot password, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept here; the call runs before newProcess and before any
        // launch in the tests.
        AppDriver.backend();
        AppDriver.newProcess();
    }

    /** The login screen once the automatic login has read the server configuration. */
    private LoginActivity start() {
        LoginActivity login = AppDriver.launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppDriver.idleUntilLoginFormShown(login);
        return login;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsShowsTheSupportContactsOfTheConfiguration() {
        LoginActivity login = start();
        AppDriver.tap(login.findViewById(R.id.contact_us));
        Activity support = AppDriver.followStarted(login);
        assertTrue(support instanceof SupportPageActivity);
        // Gives the page time to fill its fields before they are read.
        AppDriver.idleFor(300);

        // Opened from the login screen, each contact is a newline, its label, " : " and the value,
        // and the two contacts are split by one blank line.
        assertEquals("\nTechnical support : +1 555 0100\n\nAcademic advising : +1 555 0142", text(support, R.id.support_phone));
        assertEquals("\nTechnical support : support@campus.test\n\nAcademic advising : advising@campus.test",
                text(support, R.id.support_email));
        // from the login screen the page asks the server nothing and offers no terms or privacy
        assertFalse(support.findViewById(R.id.support_terms).isShown());
        assertFalse(support.findViewById(R.id.support_privacy).isShown());
    }

    @Test
    public void forgotPasswordTermsAndPrivacyOpenTheBrowserOnTheConfiguredAddresses() {
        LoginActivity login = start();
        int[] links = {R.id.forgot_password, R.id.terms_and_conditions, R.id.privacy_statement};
        String[] paths = {"/login/forgot_password.php", "/terms", "/privacy"};
        for (int i = 0; i < links.length; i++) {
            AppDriver.tap(login.findViewById(links[i]));
            AppDriver.idleFor(50);
            // Robolectric removes the intent it returns, so each pass of the loop sees only the
            // intent its own tap started.
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(BackendServer.BASE_URL + paths[i], browser.getDataString());
        }
    }

    @Test
    public void supportPageOpenedAfterLoginReadsPhoneAndEmailFromTheServer() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        shadowOf(home).clickMenuItem(R.id.menu_home_support);
        Activity support = AppDriver.followStarted(home);
        // After login the fields hold the bare server values, with no label or leading newline;
        // the wait ends once the phone arrives or after 10000 ms.
        AppDriver.idleUntil(() -> text(support, R.id.support_phone).equals("+1 555 0100"), 10000);
        assertEquals("support@campus.test", text(support, R.id.support_email));

        // The terms link, hidden when the page comes from the login screen, is shown and can be
        // tapped here.
        AppDriver.tap(support.findViewById(R.id.support_terms));
        assertEquals(BackendServer.BASE_URL + "/terms", shadowOf(support).getNextStartedActivity().getDataString());
    }
}
