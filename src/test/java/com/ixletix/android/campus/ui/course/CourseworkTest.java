/*
 * Robolectric tests of the coursework tab of one course, with a fresh login in setUp kept in
 * mHome. Tests open the tab through CourseScreens, expand a unit with touchRow, read each row's
 * progress text and icon resources, and toggle completion through a row's complete_container. One
 * test reopens the course to show that a toggle is read back from the backend and lifts another
 * module's restriction. Another listens on the default EventBus for
 * ModuleCompletionStateChangeEvent to see the icon flip at once and flip back when the server
 * refuses. The rotation test replaces mHome with the activity AppDriver.turn returns.
 */
package com.ixletix.android.campus.ui.course;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.coursework.ModuleCompletionStateChangeEvent;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixletix.android.campus.ui.course.CourseScreens.imageOf;
import static com.ixletix.android.campus.ui.course.CourseScreens.progressOf;
import static com.ixletix.android.campus.ui.course.CourseScreens.findRow;
import static com.ixletix.android.campus.ui.course.CourseScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The coursework tab of a course: units with their progress, modules, completion from the list. */
@RunWith(RobolectricTestRunner.class)
public class CourseworkTest {

    /**
     * The first unit's title, passed to openCoursework and used to find and expand that unit's
     * row.
     */
    private static final String UNIT_1 = "Unit 1: Demand and supply";

    /**
     * Reassigned when the phone is turned, because the turned activity replaces the old one.
     */
    private FragmentActivity mHome;

    @Before
    public void setUp() throws Exception {
        CourseScreens.freshBackend();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
    }

    /**
     * Opens the tab and expands unit 1, returning the list view; the tests that need module rows
     * start here.
     */
    private View openUnit1() {
        View course = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        CourseScreens.touchRow(course, UNIT_1);
        return course;
    }

    @Test
    public void courseworkTabListsTheUnitsWithProgressAndAUnitExpandsToItsModules() throws Exception {
        View course = CourseScreens.openCoursework(mHome, "Managerial Economics", UNIT_1);
        View tabs = CourseScreens.page(mHome, CourseNavigationFragment.TAG).getView();
        // The tab strip's labels are matched against the tab strings uppercased.
        assertNotNull(shownText(tabs, mHome.getString(R.string.courses_screen_tab_all).toUpperCase()));
        assertNotNull(shownText(tabs, mHome.getString(R.string.courses_screen_tab_downloaded).toUpperCase()));
        // progressOf reads a unit's done/total text: unit 1 starts with 1 of its 4 modules
        // complete (the welcome module), unit 2 with 0 of 2.
        assertEquals("1/4", progressOf(findRow(course, UNIT_1)));
        assertEquals("0/2", progressOf(findRow(course, "Unit 2: Costs")));
        // The unit starts collapsed, so none of its modules are shown yet.
        assertNull(shownText(course, "Reading: Elasticity"));

        CourseScreens.touchRow(course, UNIT_1);
        View welcome = findRow(course, "Welcome to Managerial Economics");
        View reading = findRow(course, "Reading: Elasticity");
        View quiz = findRow(course, "Unit 1 quiz");
        // The welcome module shows as completed and the reading as not; the reading has a download
        // icon, while the quiz shows the online-only icon in its place.
        assertEquals(R.drawable.icon_course_module_completed, imageOf(welcome, R.id.complete_icon));
        assertEquals(R.drawable.icon_course_module_uncompleted, imageOf(reading, R.id.complete_icon));
        assertEquals(R.drawable.icon_course_module_download, imageOf(reading, R.id.download_icon));
        assertEquals(R.drawable.icon_course_module_online_only, imageOf(quiz, R.id.download_icon));
        // a module behind another one says what opens it
        View caseStudy = findRow(course, "Case study: Pricing a new product");
        TextView restriction = caseStudy.findViewById(R.id.restricted_text);
        assertEquals(View.VISIBLE, restriction.getVisibility());
        assertEquals("Not available unless: The activity Reading: Elasticity is marked complete",
                restriction.getText().toString());
        assertEquals(View.VISIBLE, caseStudy.findViewById(R.id.restricted_icon).getVisibility());
        // The reading has no prerequisite, so its restriction text stays GONE.
        assertEquals(View.GONE, reading.findViewById(R.id.restricted_text).getVisibility());
    }

    @Test
    public void anExpandedUnitStaysExpandedWhenThePhoneIsTurned() throws Exception {
        // The result is not used; the row is looked up only so that the expansion is in place
        // before the phone turns.
        findRow(openUnit1(), "Reading: Elasticity");

        mHome = AppDriver.turn(mHome);
        // courseworkAll can be null while the turned activity rebuilds its screen, so it is
        // checked before the unit title is searched for, for up to 30 s.
        AppDriver.idleUntil(() -> CourseScreens.courseworkAll(mHome) != null
                && shownText(CourseScreens.courseworkAll(mHome), UNIT_1) != null, 30000);
        // Finding the reading row after the turn means the unit is still expanded.
        assertNotNull(findRow(CourseScreens.courseworkAll(mHome), "Reading: Elasticity"));
    }

    @Test
    public void togglingAModuleFromTheListFlipsItsIconAndTheServerKeepsIt() throws Exception {
        View course = openUnit1();
        AppDriver.tap(findRow(course, "Reading: Elasticity").findViewById(R.id.complete_container));
        // After 50 ms the icon has already flipped, before the server has had time to reply; after
        // another second it must still be completed, so the server has kept the change.
        AppDriver.idleFor(50);
        assertEquals(R.drawable.icon_course_module_completed,
                imageOf(findRow(course, "Reading: Elasticity"), R.id.complete_icon));
        AppDriver.idleFor(1000);
        assertEquals(R.drawable.icon_course_module_completed,
                imageOf(findRow(course, "Reading: Elasticity"), R.id.complete_icon));

        // the course opened anew reads the stored completion, and the case study it unlocks
        mHome.onBackPressed();
        mHome.onBackPressed();
        AppDriver.idleFor(300);
        View again = openUnit1();
        assertEquals(R.drawable.icon_course_module_completed,
                imageOf(findRow(again, "Reading: Elasticity"), R.id.complete_icon));
        // Progress goes from 1/4 to 2/4: the welcome module plus the reading.
        assertEquals("2/4", progressOf(findRow(again, UNIT_1)));
        // The case study's condition, the reading marked complete, now holds, so its restriction
        // text is gone.
        assertEquals(View.GONE,
                findRow(again, "Case study: Pricing a new product").findViewById(R.id.restricted_text).getVisibility());
    }

    @Test
    public void theServerRefusesCompletingAModuleThatIsNotAvailableAndTheIconFlipsBack() throws Exception {
        View course = openUnit1();
        CompletionEvents listener = new CompletionEvents();
        List<Integer> states = listener.states;
        // The listener is registered only around the tap and unregistered in finally, so a failed
        // wait cannot leave it on the shared default bus.
        EventBus.getDefault().register(listener);
        try {
            AppDriver.tap(findRow(course, "Case study: Pricing a new product").findViewById(R.id.complete_container));
            // The wait ends when two completion events have arrived, or after 30 s.
            AppDriver.idleUntil(() -> states.size() == 2, 30000);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // The list first announces the module as complete (1); after the server refuses, it
        // announces it as incomplete again (0).
        assertEquals(Arrays.asList(1, 0), states);
        assertEquals(R.drawable.icon_course_module_uncompleted,
                imageOf(findRow(course, "Case study: Pricing a new product"), R.id.complete_icon));
        // With the change undone, the unit's progress stays at 1/4.
        assertEquals("1/4", progressOf(findRow(course, UNIT_1)));
    }

    /** Hears the completion changes the list announces. */
    public static class CompletionEvents {
        /**
         * Filled in the order the events arrive, which the expected list [1, 0] relies on.
         */
        final List<Integer> states = new ArrayList<>();

        /**
         * The greenrobot EventBus used here finds public methods named onEvent by reflection, so
         * this method's name and parameter type decide which events it receives.
         */
        public void onEvent(ModuleCompletionStateChangeEvent event) {
            states.add(event.completionStatus);
        }
    }
}
