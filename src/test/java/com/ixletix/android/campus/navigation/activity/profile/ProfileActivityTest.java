/*
 * Drives each profile job as a user would, starting from login, through ProfileDriver (openOwn,
 * openContact, showTab, tabs, text, texts) and AppDriver. Every test starts against a fresh
 * backend in a new process, and tearDown resets the backend again after it. The checks cover the
 * header, the tabs, the contact button states, edits and log out. Most edits are checked twice:
 * once on the open profile after the edit screen's result, and once after going back and
 * reopening, which shows the server kept the change. The static helpers at the end open the info
 * edit screen, save and return, find a labelled input, pick a spinner item and simulate a swipe.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileAboutFragment;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileContactsFragment;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileMediaFragment;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.ixletix.android.campus.AppDriver.find;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.openContact;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.openOwn;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.showTab;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.tabs;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.text;
import static com.ixletix.android.campus.navigation.activity.profile.ProfileDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile jobs, each from the app's start: view, contacts, contact requests, edits, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        // The backend is reset before the new process, so the app starts against the seed data.
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    @After
    public void tearDown() {
        // the tests change profiles and contacts: the tests after them find the seed again
        AppDriver.freshBackend();
    }

    @Test
    public void ownProfileShowsTheHeaderAndItsFourTabs() {
        // openOwn goes through the home menu and waits until the header shows a name.
        ProfileActivity profile = openOwn(AppDriver.logIn("jdoe", "secret1"));

        assertEquals("Jane Doe", text(profile, R.id.name));
        assertEquals("Austin, TX", text(profile, R.id.city));
        assertEquals("United States", text(profile, R.id.country));
        // no picture in the seed: the initials
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.profile_picture)).getDrawable());
        // On the user's own profile, log out is shown and the add-contact row is hidden.
        assertTrue(profile.findViewById(R.id.toolbar_logout).isShown());
        assertFalse(profile.findViewById(R.id.add_contact_container).isShown());
        // The own profile has four tabs; a contact's profile has three (Wall, About, Contacts),
        // and a profile that is not yet a contact has only About.
        assertEquals(Arrays.asList("Wall", "About me", "My media", "Contacts"), tabs(profile));
        assertTrue(texts(profile, WallFragment.class).contains("Welcome to the program, Jane! Let me know if you have questions."));
        assertTrue(texts(profile, ProfileAboutFragment.class).containsAll(Arrays.asList(
                "Company", "Acme Corp", "jane.doe@campus.test", "Data Science Club")));
        // Switching to another tab must leave the header unchanged, which the name check below
        // confirms.
        showTab(profile, "My media");
        assertNotNull(ProfileDriver.page(profile, ProfileMediaFragment.class).getView());
        assertEquals("Jane Doe", text(profile, R.id.name));
    }

    @Test
    public void aNameOnTheWallOpensThatProfile() {
        ProfileActivity own = openOwn(AppDriver.logIn("jdoe", "secret1"));
        // find locates the text view showing the author's name on the wall page; tapping it starts
        // that user's profile.
        AppDriver.tap(find(ProfileDriver.page(own, WallFragment.class).getView(), "Maria Chen"));
        ProfileActivity maria = ProfileDriver.loaded(AppDriver.openStarted(own));

        // mUserId is readable because this test shares ProfileActivity's package; it is the id the
        // opened screen was given.
        assertEquals(3, maria.mUserId);
        assertEquals("Maria Chen", text(maria, R.id.name));
        // Maria is already a contact in the seed, so the button row shows the contact-added label.
        assertEquals(maria.getString(R.string.profile_contact_added), text(maria, R.id.add_contact_text));
        assertEquals(Arrays.asList("Wall", "About", "Contacts"), tabs(maria));
        // On another user's profile the log out item is not in the view tree at all, so
        // findViewById returns null.
        assertNull(maria.findViewById(R.id.toolbar_logout));
        assertTrue(texts(maria, WallFragment.class).contains("Office hours move to Thursdays, 6 PM, starting next week."));
    }

    @Test
    public void contactsTabListsTheContactsAndOneOpensItsProfile() {
        ProfileActivity own = openOwn(AppDriver.logIn("jdoe", "secret1"));
        // openContact reaches Maria through the Contacts tab of the own profile.
        ProfileActivity maria = openContact(own, "Maria Chen");

        assertEquals("Maria Chen", text(maria, R.id.name));
        showTab(maria, "Contacts");
        // Waits until one name appears, which shows the contacts page has loaded, then checks the
        // rest at once.
        AppDriver.idleUntil(() -> texts(maria, ProfileContactsFragment.class).contains("Lucia Garcia"), 10000);
        assertTrue(texts(maria, ProfileContactsFragment.class).containsAll(Arrays.asList("Jane Doe", "Alex Smith")));
    }

    @Test
    public void approvingARequestMakesAContactThatStays() {
        ProfileActivity maria = openContact(openOwn(AppDriver.logIn("jdoe", "secret1")), "Maria Chen");
        ProfileActivity alex = openContact(maria, "Alex Smith");
        // Alex has a pending request to jdoe, so the button offers approval and only the About tab
        // is shown.
        assertEquals(alex.getString(R.string.profile_approve_request), text(alex, R.id.add_contact_text));
        assertEquals(Arrays.asList("About"), tabs(alex));

        // Tapping approves the request; after the idle the label reads contact-added and the
        // button is disabled.
        AppDriver.tap(alex.findViewById(R.id.add_contact_button));
        AppDriver.idleFor(500);
        assertEquals(alex.getString(R.string.profile_contact_added), text(alex, R.id.add_contact_text));
        assertFalse(alex.findViewById(R.id.add_contact_button).isEnabled());
        // A swipe over the pager still reaches no other page: the tabs of this open screen do not
        // grow after the approval.
        swipe(alex.findViewById(R.id.pager));
        assertEquals(Arrays.asList("About"), tabs(alex));

        // Going back to Maria and opening Alex again shows the three contact tabs, so the approval
        // was kept on the server.
        AppDriver.back(alex, maria);
        ProfileActivity again = openContact(maria, "Alex Smith");
        assertEquals(again.getString(R.string.profile_contact_added), text(again, R.id.add_contact_text));
        assertEquals(Arrays.asList("Wall", "About", "Contacts"), tabs(again));
    }

    @Test
    public void addingAContactSendsARequestThatStays() {
        ProfileActivity maria = openContact(openOwn(AppDriver.logIn("jdoe", "secret1")), "Maria Chen");
        ProfileActivity lucia = openContact(maria, "Lucia Garcia");
        // Lucia is neither a contact nor a requester, so the button offers to add her.
        assertEquals(lucia.getString(R.string.profile_add_contact), text(lucia, R.id.add_contact_text));
        assertEquals(Arrays.asList("About"), tabs(lucia));

        AppDriver.tap(lucia.findViewById(R.id.add_contact_button));
        AppDriver.idleFor(500);
        assertEquals(lucia.getString(R.string.profile_request_sent), text(lucia, R.id.add_contact_text));
        assertFalse(lucia.findViewById(R.id.add_contact_button).isEnabled());

        // Reopening shows request-sent again, so the request is stored and not only shown on
        // screen.
        AppDriver.back(lucia, maria);
        ProfileActivity again = openContact(maria, "Lucia Garcia");
        assertEquals(again.getString(R.string.profile_request_sent), text(again, R.id.add_contact_text));
    }

    @Test
    public void editingBasicInfoShowsOnTheProfile() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity profile = openOwn(home);
        AppDriver.tap(profile.findViewById(R.id.edit_basic_info));
        // The edit_basic_info tap starts the basic info edit screen, which openStarted opens.
        Activity edit = AppDriver.openStarted(profile);
        assertTrue(edit instanceof BasicInfoEditActivity);
        assertEquals("Jane", ((EditText) edit.findViewById(R.id.first_name_field)).getText().toString());
        // the session does not let jdoe change the last name: it is shown, not edited
        assertEquals("Doe", text(edit, R.id.last_name));
        assertFalse(edit.findViewById(R.id.last_name_field).isShown());

        ((EditText) edit.findViewById(R.id.first_name_field)).setText("Janet");
        ((EditText) edit.findViewById(R.id.city_field)).setText("Houston");
        // The spinners are set through select, which waits 100 ms for each selection listener.
        select((Spinner) edit.findViewById(R.id.state_spinner), "CO");
        select((Spinner) edit.findViewById(R.id.country_spinner), "Canada");
        AppDriver.tap(edit.findViewById(R.id.toolbar_save));
        // Saving must finish the edit screen before its result can be delivered.
        assertTrue(edit.isFinishing());
        // backWithResult hands the edit screen's result to the profile, which updates the header
        // from it.
        AppDriver.backWithResult(edit, profile);
        // The city line joins the city and the state: "Houston" and "CO" give "Houston, CO".
        assertEquals("Janet Doe", text(profile, R.id.name));
        assertEquals("Houston, CO", text(profile, R.id.city));
        assertEquals("Canada", text(profile, R.id.country));

        // Going home and reopening the profile shows that the saved values come back from the
        // server.
        AppDriver.back(profile, home);
        ProfileActivity again = openOwn(home);
        assertEquals("Janet Doe", text(again, R.id.name));
        assertEquals("Houston, CO", text(again, R.id.city));
        assertEquals("Canada", text(again, R.id.country));
    }

    @Test
    public void editingTheAboutInfoShowsInTheAboutTab() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        ProfileActivity profile = openOwn(home);
        Activity edit = openAboutEdit(profile);

        ((EditText) edit.findViewById(R.id.phone_field)).setText("+1 555 0199");
        // Company has no id of its own; valueField finds the input beside its label inside the
        // personal information view.
        valueField(edit.findViewById(R.id.personal_information_view), "Company").setText("Initech");
        View preferred = edit.findViewById(R.id.preferred_availability_select);
        ViewGroup days = (ViewGroup) preferred.findViewById(R.id.day_container);
        // Day children 1 and 3 become "Mon, Wed" in the availability text checked below.
        AppDriver.tap(days.getChildAt(1));
        AppDriver.tap(days.getChildAt(3));
        select((Spinner) preferred.findViewById(R.id.from_spinner), "9:00 AM");
        select((Spinner) preferred.findViewById(R.id.to_spinner), "1:15 PM");
        // The additional availability selector is expected to be enabled once a preferred range is
        // chosen.
        assertTrue(edit.findViewById(R.id.additional_availability_select).isEnabled());
        // a look at another app before saving keeps what was typed
        AppDriver.leaveAndReturn(edit);
        saveAndReturn(edit, profile);

        String availability = "Preferred availability: Mon, Wed, 9:00 AM \u2013 1:15 PM";
        assertTrue(texts(profile, ProfileAboutFragment.class).containsAll(Arrays.asList("+1 555 0199", "Initech", availability)));
        AppDriver.back(profile, home);
        ProfileActivity again = openOwn(home);
        assertTrue(texts(again, ProfileAboutFragment.class).containsAll(Arrays.asList("+1 555 0199", "Initech", availability)));
    }

    @Test
    public void aProfileWithoutInformationSectionsSavesToo() {
        // lgarcia's About tab has no "Personal information" section, as the next line checks, so
        // saving must work without one.
        Activity home = AppDriver.logIn("lgarcia", "admin5");
        ProfileActivity profile = openOwn(home);
        assertFalse(texts(profile, ProfileAboutFragment.class).contains("Personal information"));
        Activity edit = openAboutEdit(profile);

        ((EditText) edit.findViewById(R.id.phone_field)).setText("+1 555 0155");
        saveAndReturn(edit, profile);

        assertTrue(texts(profile, ProfileAboutFragment.class).contains("+1 555 0155"));
        AppDriver.back(profile, home);
        assertTrue(texts(openOwn(home), ProfileAboutFragment.class).contains("+1 555 0155"));
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndTheNextStartAsksForThePassword() throws Exception {
        ProfileActivity profile = openOwn(AppDriver.logIn("jdoe", "secret1"));
        AppDriver.tap(profile.findViewById(R.id.toolbar_logout));
        Activity login = AppDriver.openStarted(profile);
        assertTrue(login instanceof LoginActivity);
        // Only the new-task and clear-task bits are compared; any other flags on the intent are
        // ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // After a second of idling the login screen is still open, so nothing sends the user on.
        AppDriver.idleFor(1000);
        assertFalse(login.isFinishing());

        // A new process stands for the next start of the app.
        AppDriver.newProcess();
        Activity next = AppDriver.launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppDriver.idleFor(2000);
        assertFalse(next.isFinishing());
        // The login screen starts nothing and shows an empty password, so no session survived the
        // log out.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals("", text(next, R.id.password));
        assertTrue(next.findViewById(R.id.login_button).isShown());
    }

    /** About tab, then its "Edit info": the info edit screen. */
    static Activity openAboutEdit(ProfileActivity profile) {
        // The tab title comes from the string resource, so it matches the own profile's "About
        // me".
        showTab(profile, profile.getString(R.string.profile_page_about_me));
        // The edit button lives in the About page's view, not in the activity header.
        AppDriver.tap(ProfileDriver.page(profile, ProfileAboutFragment.class).getView().findViewById(R.id.edit_about_info));
        Activity edit = AppDriver.openStarted(profile);
        assertTrue(edit instanceof InfoEditActivity);
        return edit;
    }

    /** Save on the edit screen, then back to the profile with its result. */
    static void saveAndReturn(Activity edit, ProfileActivity profile) {
        AppDriver.tap(edit.findViewById(R.id.toolbar_save));
        assertTrue(edit.isFinishing());
        AppDriver.backWithResult(edit, profile);
    }

    /** The input under the label in a MultiSectionInformationView. */
    static EditText valueField(View section, String label) {
        // The input must be the next sibling of the label in the same parent: a label at index 2
        // gives the input at index 3. The cast fails if that sibling is not an EditText.
        TextView labelView = find(section, label);
        ViewGroup parent = (ViewGroup) labelView.getParent();
        return (EditText) parent.getChildAt(parent.indexOfChild(labelView) + 1);
    }

    /**
     * Matches the item with equals against each spinner entry, selects the first match, then idles
     * 100 ms for the selection listener. Throws AssertionError when no entry matches.
     */
    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                AppDriver.idleFor(100);
                return;
            }
        }
        throw new AssertionError("no " + item + " to select");
    }

    /** A finger swipe from right to left over the view. */
    static void swipe(View view) {
        // All the events share this down time; each move is stamped 10 ms after the one before it.
        long time = android.os.SystemClock.uptimeMillis();
        // The swipe runs at half the view's height and starts at 90% of its width.
        float y = view.getHeight() / 2f;
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of 10% of the width each end the finger at 10% of the width (0.9 - 8 x 0.1).
        for (int i = 1; i <= 8; i++) {
            x -= view.getWidth() * 0.1f;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 100 ms after the down event; the 300 ms idle lets the pager settle.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idleFor(300);
    }
}
