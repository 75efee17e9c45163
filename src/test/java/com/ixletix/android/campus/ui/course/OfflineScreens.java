package com.ixletix.android.campus.ui.course;

import com.ixletix.android.campus.AppDriver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseworkFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseworkListFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the offline tests share: waiting while modules download (a stored page is read back
 * from the web view after it has been quiet for a while, so the clock moves on), the Downloaded
 * tab, and the connection going and coming back.
 */
public final class OfflineScreens {

    private OfflineScreens() {
    }

    /**
     * Runs the main looper, moving its clock on half a second at a time, until the condition holds
     * or a minute has passed.
     */
    static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 60000);
    }

    /** Lets this much time pass (in real time and on the main looper's clock, ten times as fast). */
    static void letTimePass(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end, ms + 60000);
    }

    private static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Until the module row shows this download icon. */
    static void idleUntilIcon(View list, String module, int icon) {
        idleUntil(() -> CourseScreens.imageOf(CourseScreens.findRow(list, module), R.id.download_icon) == icon);
    }

    /** The view of the coursework tab's "Downloaded" list, or null while there is none. */
    static View courseworkDownloaded(FragmentActivity home) {
        Fragment course = CourseScreens.page(home, CourseNavigationFragment.TAG);
        for (Fragment tab : course == null ? new ArrayList<Fragment>() : course.getChildFragmentManager().getFragments()) {
            if (tab instanceof CourseworkListFragment) {
                for (Fragment list : tab.getChildFragmentManager().getFragments()) {
                    if (list instanceof CourseworkFragment
                            && list.getArguments().getBoolean(CourseworkFragment.ARG_KEY_OFFLINE_ONLY)) {
                        return list.getView();
                    }
                }
            }
        }
        return null;
    }

    /** Taps the coursework tab's "Downloaded" tab and returns its list. */
    public static View openDownloadedTab(FragmentActivity home) {
        View tabs = CourseScreens.page(home, CourseNavigationFragment.TAG).getView();
        AppDriver.tap(CourseScreens.shownText(tabs, home.getString(R.string.courses_screen_tab_downloaded).toUpperCase()));
        com.ixletix.android.campus.AppDriver.idleFor(300);
        return courseworkDownloaded(home);
    }

    /** The unit's row in the "Downloaded" tab (opened for it), or null if it does not show. */
    static View shownDownloadedUnit(FragmentActivity home, String unit) {
        View downloaded = openDownloadedTab(home);
        return downloaded == null ? null : CourseScreens.shownText(downloaded, unit);
    }

    /** Taps the coursework tab's "All" tab. */
    static void openAllTab(FragmentActivity home) {
        View tabs = CourseScreens.page(home, CourseNavigationFragment.TAG).getView();
        AppDriver.tap(CourseScreens.shownText(tabs, home.getString(R.string.courses_screen_tab_all).toUpperCase()));
        com.ixletix.android.campus.AppDriver.idleFor(300);
    }

    /**
     * The connection goes or comes back: the servers are out of reach or reachable again, and the
     * system says so to the app.
     */
    public static void setOnline(boolean online) {
        com.ixletix.android.campus.AppDriver.backend().setReachable(online);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        com.ixletix.android.campus.AppDriver.idleFor(300);
    }
}
