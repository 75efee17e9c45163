package com.ixletix.android.campus.navigation.activity.profile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileContactsFragment;

import java.util.ArrayList;
import java.util.List;

import static com.ixletix.android.campus.AppDriver.find;
import static org.robolectric.Shadows.shadowOf;

/** Moves around the profile screens the way a person does, for the profile tests. */
final class ProfileDriver {

    private ProfileDriver() {
    }

    /** From the home screen's menu to the user's own profile, loaded. */
    static ProfileActivity openOwn(Activity home) {
        shadowOf(home).clickMenuItem(R.id.menu_home_profile);
        return loaded(AppDriver.openStarted(home));
    }

    /** Waits until the profile's header shows a name. */
    static ProfileActivity loaded(Activity activity) {
        ProfileActivity profile = (ProfileActivity) activity;
        AppDriver.idleUntil(() -> text(profile, R.id.name).length() > 0, 10000);
        AppDriver.idleFor(300);
        return profile;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tab titles, in order. */
    static List<String> tabs(ProfileActivity profile) {
        PagerAdapter adapter = ((ViewPager) profile.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /** Taps the tab with that title. */
    static void showTab(ProfileActivity profile, String title) {
        AppDriver.tap(find(profile.findViewById(R.id.pager_title), title));
        AppDriver.idleFor(300);
    }

    /** The page of that kind (each tab's page is kept alive). */
    static <F extends Fragment> F page(ProfileActivity profile, Class<F> type) {
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** The texts the page shows. */
    static List<String> texts(ProfileActivity profile, Class<? extends Fragment> type) {
        return AppDriver.visibleTexts(page(profile, type).getView());
    }

    /** Taps the name on the Contacts tab and returns the profile it opens, loaded. */
    static ProfileActivity openContact(ProfileActivity profile, String name) {
        showTab(profile, profile.getString(R.string.profile_page_contacts));
        AppDriver.idleUntil(() -> find(page(profile, ProfileContactsFragment.class).getView(), name) != null, 10000);
        AppDriver.tap((View) find(page(profile, ProfileContactsFragment.class).getView(), name).getParent());
        return loaded(AppDriver.openStarted(profile));
    }

}
