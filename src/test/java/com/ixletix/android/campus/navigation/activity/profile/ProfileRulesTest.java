/*
 * Robolectric tests of the profile rules: who sees contact details, last-name editing and its
 * empty check, offline buttons, a refused email, clearing availability, rotation and a profile
 * that cannot be loaded. Each test starts from a reset backend and a new process, and tearDown
 * resets the backend again so saved edits do not outlive the test. Screens are opened and read
 * through the profile driver and the edit helpers of the profile activity test, and setOnline
 * switches the connectivity manager's active network between a connected Wi-Fi network and none.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileAboutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.ixletix.android.campus.navigation.activity.profile.ProfileActivityTest.openAboutEdit;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileActivityTest.saveAndReturn;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileActivityTest.select;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.openContact;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.openOwn;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.tabs;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.text;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the profile jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    /**
     * Resets after each test as well, so renamed users or changed emails saved here are not left
     * for whatever runs next.
     */
    @After
    public void tearDown() {
        AppDriver.freshBackend();
    }

    @Test
    public void contactDetailsAreShownToContactsOnly() {
        ProfileActivity maria = openContact(openOwn(AppDriver.logIn("jdoe", "secret1")), "Maria Chen");
        // On a contact's profile the email is listed but neither edit control is shown.
        assertTrue(texts(maria, ProfileAboutFragment.class).contains("maria.chen@campus.test"));
        assertFalse(maria.findViewById(R.id.edit_basic_info).isShown());
        assertFalse(ProfileDriver.page(maria, ProfileAboutFragment.class).getView().findViewById(R.id.edit_about_info).isShown());

        // A profile reached from the contact's one is not a contact of the logged-in user, so its
        // email must be absent.
        ProfileActivity lucia = openContact(maria, "Lucia Garcia");
        assertFalse(texts(lucia, ProfileAboutFragment.class).contains("lucia.garcia@campus.test"));
    }

    @Test
    public void theLastNameIsEditedOnlyWhereTheSessionAllowsAndNeverLeftEmpty() {
        // This account's session is the one that allows the last name to be edited: the editable
        // field shows and the read-only label is hidden.
        Activity home = AppDriver.logIn("lgarcia", "admin5");
        ProfileActivity profile = openOwn(home);
        AppDriver.tap(profile.findViewById(R.id.edit_basic_info));
        Activity edit = AppDriver.openStarted(profile);
        EditText lastName = (EditText) edit.findViewById(R.id.last_name_field);
        assertTrue(lastName.isShown());
        assertFalse(edit.findViewById(R.id.last_name).isShown());

        lastName.setText("");
        AppDriver.tap(edit.findViewById(R.id.toolbar_save));
        assertEquals(edit.getString(R.string.profile_edit_last_name_empty_error), ShadowToast.getTextOfLatestToast());
        // An empty last name is refused with a toast and the edit screen stays open.
        assertFalse(edit.isFinishing());

        lastName.setText("Garcia-Lopez");
        AppDriver.tap(edit.findViewById(R.id.toolbar_save));
        AppDriver.backWithResult(edit, profile);
        assertEquals("Lucia Garcia-Lopez", text(profile, R.id.name));
        AppDriver.back(profile, home);
        // Reopening the profile from home shows the new name again, so it was stored and not just
        // shown locally.
        assertEquals("Lucia Garcia-Lopez", text(openOwn(home), R.id.name));
    }

    @Test
    public void offlineTheContactAndEditButtonsDoNothing() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity own = openOwn(home);
        ProfileActivity maria = openContact(own, "Maria Chen");
        ProfileActivity alex = openContact(maria, "Alex Smith");
        setOnline(false);
        AppDriver.tap(alex.findViewById(R.id.add_contact_button));
        // Given 500 to react, the offline tap must leave the label unchanged; reopening online at
        // the end confirms no request was sent.
        AppDriver.idleFor(500);
        assertEquals(alex.getString(R.string.profile_approve_request), text(alex, R.id.add_contact_text));
        AppDriver.back(alex, maria);
        AppDriver.back(maria, own);

        AppDriver.tap(own.findViewById(R.id.edit_basic_info));
        ProfileDriver.showTab(own, own.getString(R.string.profile_page_about_me));
        assertFalse(ProfileDriver.page(own, ProfileAboutFragment.class).getView().findViewById(R.id.edit_about_info).isEnabled());
        // The offline edit tap starts no activity and the About tab's edit button is disabled.
        assertNull(shadowOf(own).peekNextStartedActivity());

        setOnline(true);
        ProfileActivity again = openContact(openContact(own, "Maria Chen"), "Alex Smith");
        assertEquals(again.getString(R.string.profile_approve_request), text(again, R.id.add_contact_text));
    }

    @Test
    public void theServerRefusesAnEmailThatIsNoneAndKeepsTheStoredOne() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity profile = openOwn(home);
        Activity edit = openAboutEdit(profile);
        ((EditText) edit.findViewById(R.id.email_field)).setText("jane.doe-at-campus");
        saveAndReturn(edit, profile);
        // the edit screen does not wait for the answer: the tab shows what was typed
        assertTrue(texts(profile, ProfileAboutFragment.class).contains("jane.doe-at-campus"));

        AppDriver.back(profile, home);
        assertTrue(texts(openOwn(home), ProfileAboutFragment.class).contains("jane.doe@campus.test"));
    }

    @Test
    public void untickingEveryDayAfterComingBackToTheEditScreenClearsTheAvailability() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity profile = openOwn(home);
        Activity edit = openAboutEdit(profile);
        View preferred = edit.findViewById(R.id.preferred_availability_select);
        // Child 1 of the day row is the day the expected text below shows as Mon, with 9:00 AM to
        // 5:00 PM.
        AppDriver.tap(((ViewGroup) preferred.findViewById(R.id.day_container)).getChildAt(1));
        select((Spinner) preferred.findViewById(R.id.from_spinner), "9:00 AM");
        select((Spinner) preferred.findViewById(R.id.to_spinner), "5:00 PM");
        saveAndReturn(edit, profile);
        String availability = "Preferred availability: Mon, 9:00 AM \u2013 5:00 PM";
        assertTrue(texts(profile, ProfileAboutFragment.class).contains(availability));

        Activity again = openAboutEdit(profile);
        // Leaving and returning first checks that the edit screen restores the saved times;
        // unticking the only day then disables the time spinners and the additional availability,
        // and saving drops the line.
        AppDriver.leaveAndReturn(again);
        preferred = again.findViewById(R.id.preferred_availability_select);
        assertEquals("9:00 AM", ((Spinner) preferred.findViewById(R.id.from_spinner)).getSelectedItem());
        AppDriver.tap(((ViewGroup) preferred.findViewById(R.id.day_container)).getChildAt(1));
        assertFalse(preferred.findViewById(R.id.from_spinner).isEnabled());
        assertFalse(again.findViewById(R.id.additional_availability_select).isEnabled());
        saveAndReturn(again, profile);
        assertFalse(texts(profile, ProfileAboutFragment.class).contains(availability));
    }

    @Test
    public void turningThePhoneKeepsTheProfileAndTheEditScreens() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity own = openOwn(home);
        // After turning, the recreated contact profile keeps its user id 3 and name.
        ProfileActivity maria = ProfileDriver.loaded(AppDriver.turn(openContact(own, "Maria Chen")));
        assertEquals("Maria Chen", text(maria, R.id.name));
        assertEquals(3, maria.mUserId);
        AppDriver.back(maria, own);

        AppDriver.tap(own.findViewById(R.id.edit_basic_info));
        Activity basic = AppDriver.openStarted(own);
        ((EditText) basic.findViewById(R.id.first_name_field)).setText("Janet");
        basic = AppDriver.turn(basic);
        // Text typed before the turn survives on the recreated edit screen, and saving from it
        // still updates the profile.
        assertEquals("Janet", ((EditText) basic.findViewById(R.id.first_name_field)).getText().toString());
        AppDriver.tap(basic.findViewById(R.id.toolbar_save));
        AppDriver.backWithResult(basic, own);
        assertEquals("Janet Doe", text(own, R.id.name));

        Activity info = AppDriver.turn(openAboutEdit(own));
        assertEquals("jane.doe@campus.test", ((EditText) info.findViewById(R.id.email_field)).getText().toString());
    }

    @Test
    public void aProfileThatCannotBeLoadedShowsNoPages() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        // User id 99 is absent from the backend; after idling 2000 the activity stays open with an
        // empty name and no tabs.
        ProfileActivity missing = AppDriver.launch(ProfileActivity.class,
                ProfileActivityAutoBundle.builder().mUserId(99).build(home));
        AppDriver.idleFor(2000);
        assertFalse(missing.isFinishing());
        assertEquals("", text(missing, R.id.name));
        assertEquals(Collections.emptyList(), tabs(missing));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; online installs a connected Wi-Fi network info.
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }
}
