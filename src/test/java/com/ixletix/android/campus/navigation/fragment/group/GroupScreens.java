package com.ixletix.android.campus.navigation.fragment.group;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps through the group screens of the home screen the way a person does: taps on what the
 * screen shows, and waits for the answers to arrive.
 */
final class GroupScreens {

    static final long WAIT = 10000;

    private GroupScreens() {
    }

    /** The page shown in the home screen's content frame. */
    static Fragment page(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the toolbar's friends button and waits for both lists of own groups. */
    static GroupsFragment openGroups(Activity home) {
        AppDriver.tap(home.findViewById(R.id.toolbar_navigation_friends));
        AppDriver.idleUntil(() -> page(home) instanceof GroupsFragment && groupFragments(home).size() == 2
                && groupFragments(home).stream().allMatch(f -> rows(f.getView()).size() > 0), WAIT);
        return (GroupsFragment) page(home);
    }

    /** The pages of the groups screen that show a list ("academic", "community"), in that order. */
    static List<GroupFragment> groupFragments(Activity home) {
        List<GroupFragment> pages = new ArrayList<>();
        Fragment groups = page(home);
        for (String type : new String[]{"academic", "community"}) {
            // after Back the pager holds the earlier pages too, without size; the laid out one counts
            for (Fragment child : groups.getChildFragmentManager().getFragments()) {
                if (child instanceof GroupFragment && type.equals(child.getArguments().getString("type"))
                        && child.getView() != null && child.getView().getWidth() > 0) {
                    pages.add((GroupFragment) child);
                }
            }
        }
        return pages;
    }

    /** Opens the social tab's "browse all" row and waits for the search results. */
    static GroupSearchFragment openSearch(Activity home) {
        openGroups(home);
        tapText(home, "SOCIAL GROUPS");
        tapText(home, "Browse all Social Groups");
        AppDriver.idleUntil(() -> page(home) instanceof GroupSearchFragment && rows(page(home).getView()).size() > 0, WAIT);
        return (GroupSearchFragment) page(home);
    }

    /** Types into the search field and waits until the results show the expected titles. */
    static void search(Activity home, String query, String... expectedTitles) {
        ((EditText) home.findViewById(R.id.search_field)).setText(query);
        AppDriver.idleUntil(() -> titles(page(home).getView()).equals(java.util.Arrays.asList(expectedTitles)), WAIT);
    }

    /** Taps a row of a list and waits for the group's screen. */
    static GroupDetailsFragment openGroup(Activity home, String name) {
        tapText(home, name);
        AppDriver.idleUntil(() -> page(home) instanceof GroupDetailsFragment, WAIT);
        AppDriver.idleFor(500);
        return (GroupDetailsFragment) page(home);
    }

    /**
     * Lets the screen's animations end (page changes, fragment enter and exit): the main looper's
     * clock moves on only when told.
     */
    static void settle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Goes Back and waits for the screen below to settle. */
    static void back(Activity home) {
        home.onBackPressed();
        settle();
    }

    /** Taps the shown view with exactly this text (or the nearest parent that takes taps). */
    static void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown: " + AppDriver.visibleTexts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppDriver.tap(view);
        AppDriver.idleFor(300);
        settle();
    }

    static View findText(View view, String text) {
        // pages a pager keeps without laying them out have no size: nobody sees them
        if (!view.isShown() || view.getWidth() == 0 && view.getHeight() == 0) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the first list under root shows. */
    static List<View> rows(View root) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = root == null ? null : (RecyclerView) root.findViewById(R.id.recycler_view);
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The titles (R.id.title) of the rows of the first list under root. */
    static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(root)) {
            TextView title = (TextView) row.findViewById(R.id.title);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    /** True when the view is shown (it and its parents visible). */
    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }
}
