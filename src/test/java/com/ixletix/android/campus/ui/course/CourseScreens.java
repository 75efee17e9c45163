package com.ixletix.android.campus.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.course.CoursesFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseworkFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseworkListFragment;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the course tests share: from the home screen to the course list, a course, its
 * coursework tab and a module page, as a person taps through them.
 */
final class CourseScreens {

    private CourseScreens() {
    }

    /** A backend replacement with the state of the seed, as each test changes completions. */
    static void freshBackend() throws Exception {
        AppDriver.backend().stop();
        AppDriver.backend();
        AppDriver.newProcess();
    }

    /** Taps the toolbar's courses button (unless the list is the page shown) and waits for the list. */
    static View openCourseList(FragmentActivity home) {
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CoursesFragment)) {
            AppDriver.tap(home.findViewById(R.id.toolbar_navigation_courses));
        }
        AppDriver.idleUntil(() -> page(home, CoursesFragment.TAG) != null
                && shownText(page(home, CoursesFragment.TAG).getView(), "ECON 501") != null, 30000);
        return page(home, CoursesFragment.TAG).getView();
    }

    /** From home: the course list, then the course's row; returns the course screen. */
    static View openCourse(FragmentActivity home, String fullName) {
        View list = openCourseList(home);
        AppDriver.tap(findRow(list, fullName));
        AppDriver.idleUntil(() -> page(home, CourseNavigationFragment.TAG) != null
                && page(home, CourseNavigationFragment.TAG).getView() != null, 30000);
        return page(home, CourseNavigationFragment.TAG).getView();
    }

    /**
     * Opens the course's coursework tab and waits for its units; returns the list of its "All"
     * tab.
     */
    static View openCoursework(FragmentActivity home, String fullName, String firstUnit) {
        View course = openCourse(home, fullName);
        AppDriver.tap(shownText(course, home.getString(R.string.menu_coursework)));
        AppDriver.idleUntil(() -> courseworkAll(home) != null && shownText(courseworkAll(home), firstUnit) != null, 30000);
        return courseworkAll(home);
    }

    /** The view of the coursework tab's "All" list, or null while there is none. */
    static View courseworkAll(FragmentActivity home) {
        Fragment course = page(home, CourseNavigationFragment.TAG);
        for (Fragment tab : course == null ? new ArrayList<Fragment>() : course.getChildFragmentManager().getFragments()) {
            if (tab instanceof CourseworkListFragment) {
                for (Fragment list : tab.getChildFragmentManager().getFragments()) {
                    if (list instanceof CourseworkFragment
                            && !list.getArguments().getBoolean(CourseworkFragment.ARG_KEY_OFFLINE_ONLY)) {
                        return list.getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the course, taps its tab with this title and returns the tab's page once it shows the
     * text.
     */
    static View openTab(FragmentActivity home, String fullName, String tabTitle, Class<? extends Fragment> tabClass,
                        String shownText) {
        View course = openCourse(home, fullName);
        AppDriver.tap(shownText(course.findViewById(R.id.pager_title), tabTitle));
        AppDriver.idleUntil(() -> tab(home, tabClass) != null
                && (shownText == null || shownText(tab(home, tabClass), shownText) != null), 30000);
        return tab(home, tabClass);
    }

    /** The view of the course's tab page of this class, or null. */
    static View tab(FragmentActivity home, Class<? extends Fragment> tabClass) {
        Fragment course = page(home, CourseNavigationFragment.TAG);
        for (Fragment tab : course == null ? new ArrayList<Fragment>() : course.getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(tab) && tab.getView() != null) {
                return tab.getView();
            }
        }
        return null;
    }

    static Fragment page(FragmentActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Touches a row the way a finger does (the expandable lists expand on touch, not on click). */
    static void touchRow(View screen, String text) {
        View row = findRow(screen, text);
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppDriver.idleFor(300);
    }

    /** Taps a module row of the coursework list and returns the module page it opens. */
    static Activity openModule(FragmentActivity home, View screen, String moduleName) {
        AppDriver.tap(findRow(screen, moduleName));
        AppDriver.idleFor(100);
        Activity page = AppDriver.followStarted(home);
        assertNotNull("no page opened for " + moduleName, page);
        AppDriver.idleUntil(() -> pageHtml(page) != null, 30000);
        return page;
    }

    /**
     * Taps the module page's back arrow and hands its result to the screen that opened it.
     */
    static void leaveModule(FragmentActivity home, Activity page) {
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, page.getClass()), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        AppDriver.idleFor(300);
    }

    /** The HTML the module page's web view shows, or null before it shows any. */
    static String pageHtml(Activity page) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.module_description))
                .getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /**
     * The row of the screen's list that shows this text, scrolling the list down from its top as
     * a person would until it shows.
     */
    static View findRow(View screen, String text) {
        TextView found = shownText(screen, text);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        if (found == null) {
            list.scrollToPosition(0);
            AppDriver.idleFor(50);
            found = shownText(screen, text);
        }
        while (found == null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            AppDriver.idleFor(50);
            found = shownText(screen, text);
        }
        assertNotNull("no row shows " + text, found);
        return row(found);
    }

    /** The list row (the RecyclerView's child) holding the view. */
    static View row(View view) {
        assertNotNull(view);
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView shownText(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawable resource an image view shows. */
    static int imageOf(View row, int imageViewId) {
        Drawable drawable = ((ImageView) row.findViewById(imageViewId)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** "completed/total" as the unit's progress circle draws it. */
    static String progressOf(View unitRow) throws Exception {
        View view = unitRow.findViewById(R.id.percentage);
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int percent = intField(view, "mPercent");
        int number = intField(view, "mNumber");
        return Math.round(number * (float) percent / 100) + "/" + number;
    }

    private static int intField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(target);
    }
}
