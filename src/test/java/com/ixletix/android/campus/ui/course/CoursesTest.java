/*
 * Robolectric tests that drive the home screen through the CourseScreens and AppDriver helpers,
 * with CourseScreens.freshBackend() run before each test. The first test walks from the course
 * list's expandable rows into a section's course screen and checks the group id handed over in the
 * fragment's arguments. The second checks the course screen's tab titles, their order, the
 * starting page and that each tab can be selected. The third starts a course through
 * RoutingManager from the application context and follows the resulting HomeActivity intent to the
 * requested tab.
 */
package com.ixletix.android.campus.ui.course;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.ixletix.android.campus.ui.course.CourseScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course list from the home toolbar, and the course screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, ahead of any login, so each test sets up its backend itself.
        CourseScreens.freshBackend();
    }

    @Test
    public void courseListShowsMyCoursesAndACourseExpandsToItsGroupsWithInstructors() {
        // Logs in with a different account from the other tests; the list must show this account's
        // courses.
        FragmentActivity home = (FragmentActivity) AppDriver.logIn("mchen", "teach3");
        View list = CourseScreens.openCourseList(home);

        View econ = CourseScreens.findRow(list, "Managerial Economics");
        // The collapsed row's child_count reads 2, the number of groups the course holds, before
        // anything is expanded.
        assertEquals("2", ((android.widget.TextView) econ.findViewById(R.id.child_count)).getText().toString());
        assertNotNull(shownText(CourseScreens.findRow(list, "Marketing Strategy"), "MKTG 510"));
        // Before expansion no section row text exists in the list, so shownText returns null; this
        // is the baseline for the expansion below.
        assertNull(shownText(list, "ECON 501 Section B"));

        // Expanding the course adds its section rows, each carrying its instructor's name.
        CourseScreens.touchRow(list, "Managerial Economics");
        View sectionB = CourseScreens.findRow(list, "ECON 501 Section B");
        assertNotNull(shownText(sectionB, "Maria Chen"));

        AppDriver.tap(sectionB);
        // 300 ms of idle time lets the screen change started by the tap finish before the fragment
        // is looked up by its tag.
        AppDriver.idleFor(300);
        CourseNavigationFragment course = (CourseNavigationFragment) CourseScreens.page(home, CourseNavigationFragment.TAG);
        // The tapped section's own group id, 1102, must arrive in the fragment's arguments under
        // ARG_GROUP_ID.
        assertEquals(1102, course.getArguments().getInt(CourseNavigationFragment.ARG_GROUP_ID));
        assertNotNull(shownText(course.getView(), "Managerial Economics"));
    }

    @Test
    public void aCourseRowOpensItsTabbedScreenOnTheWall() {
        FragmentActivity home = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        View course = CourseScreens.openCourse(home, "Managerial Economics");

        assertNotNull(shownText(course, "ECON 501"));
        // Lists compare element by element, so the titles must also be in this order.
        assertEquals(Arrays.asList("Wall", "Coursework", "Syllabus", "Grades", "Report", "Files", "Roster"),
                tabTitles(course));
        // The pager starts on item 0, the Wall.
        assertEquals(0, ((ViewPager) course.findViewById(R.id.pager)).getCurrentItem());
        // Waits up to 30 s of idle time for a wall post to load, then checks that the toolbar's
        // course button is hidden while a course is shown.
        AppDriver.idleUntil(() -> shownText(course, "Reminder: problem set 2 is due on Friday.") != null, 30000);
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_navigation_courses).getVisibility());

        // every tab opens its page
        ViewPager pager = course.findViewById(R.id.pager);
        // The titles are read once before the loop; each is tapped in the pager_title strip, and
        // after 500 ms the current page's title must match it.
        for (String tab : tabTitles(course)) {
            AppDriver.tap(shownText(course.findViewById(R.id.pager_title), tab));
            AppDriver.idleFor(500);
            assertEquals(tab, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        }

        // a course without a syllabus has no such tab
        home.onBackPressed();
        // Back leaves the course screen; 300 ms lets the home screen settle before the next course
        // opens.
        AppDriver.idleFor(300);
        View other = CourseScreens.openCourse(home, "Marketing Strategy");
        // This course has no syllabus, so its adapter holds six pages instead of seven, the others
        // keeping their order.
        assertEquals(Arrays.asList("Wall", "Coursework", "Grades", "Report", "Files", "Roster"), tabTitles(other));
    }

    @Test
    public void openCourseFromOutsideHomeStartsHomeWithTheRoutingAndTheActiveTab() {
        AppDriver.logIn("jdoe", "secret1");
        // Called with the application context rather than an activity; R.string.menu_grades names
        // the tab that should be active.
        RoutingManager.openCourse("Managerial Economics", "ECON 501", 101, 1101,
                RuntimeEnvironment.getApplication(), "TEST", R.string.menu_grades);

        // Robolectric records started activities without running them, so the intent is taken from
        // the shadow application and launched by hand below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra(HomeActivity.EXTRA_ROUTING));
        // The new home activity gets only this intent, so the course it shows must come from the
        // EXTRA_ROUTING extra.
        FragmentActivity routed = (FragmentActivity) AppDriver.launch(HomeActivity.class, started);
        AppDriver.idleFor(500);

        View course = CourseScreens.page(routed, CourseNavigationFragment.TAG).getView();
        assertNotNull(shownText(course, "Managerial Economics"));
        ViewPager pager = course.findViewById(R.id.pager);
        // The active page is Grades, matching the menu_grades string passed to openCourse.
        assertEquals("Grades", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    /**
     * Reads every page title from the pager's adapter in index order, so the list mirrors the tab
     * order; toString turns each CharSequence into a String so it can be compared with the
     * expected lists.
     */
    private static List<String> tabTitles(View course) {
        ViewPager pager = course.findViewById(R.id.pager);
        String[] titles = new String[pager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pager.getAdapter().getPageTitle(i).toString();
        }
        return Arrays.asList(titles);
    }
}
