/*
 * Robolectric tests of the screen shown after login, plus static helpers that other tests reuse.
 * wall finds the feed fragment in content_frame and picks the child WallFragment whose order_by
 * argument matches; list returns that wall's RecyclerView, and posts copies its adapter's posts
 * without null entries. The tests log in as jdoe and check the toolbar, the tab titles and the
 * ordering on both walls. They also cover paging, routing a course into the home screen, a result
 * from the new post screen reaching its wall, and connectivity broadcasts showing or hiding the
 * disabled popover.
 */
package com.ixletix.android.campus.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.WallPostAdapter;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.navigation.fragment.HomeFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: the news feed's two walls, paging, routing into it, results and connectivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.newProcess();
    }

    /** The wall of the home feed tab with this order ("recent" or "top"). */
    public static WallFragment wall(Activity home, String orderBy) {
        // content_frame holds the feed fragment; its wall pages live in that fragment's child
        // fragment manager, not in the activity's.
        Fragment feed = ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : feed.getChildFragmentManager().getFragments()) {
            // The order_by argument is the only thing that tells the two walls apart.
            if (page instanceof WallFragment && orderBy.equals(page.getArguments().getString("order_by"))) {
                return (WallFragment) page;
            }
        }
        // Fails with a readable message instead of a later NullPointerException in the caller.
        throw new AssertionError("no " + orderBy + " wall");
    }

    public static RecyclerView list(WallFragment wall) {
        return (RecyclerView) wall.getView().findViewById(R.id.recycler_view);
    }

    /** The posts a wall holds (the loading row left out). */
    public static List<WallPostDTO> posts(WallFragment wall) {
        List<WallPostDTO> posts = new ArrayList<>();
        // Null entries are skipped, so with 20 posts plus the loading row the adapter holds 21
        // entries and this returns 20.
        for (WallPostDTO post : ((WallPostAdapter) list(wall).getAdapter()).getWallPosts()) {
            if (post != null) {
                posts.add(post);
            }
        }
        return posts;
    }

    @Test
    public void homeShowsTheToolbarButtonsAndTheTwoWallsOfTheNewsFeed() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        assertTrue(home instanceof HomeActivity);
        for (int id : new int[]{R.id.toolbar_navigation_courses, R.id.toolbar_navigation_schedule,
                R.id.toolbar_navigation_friends, R.id.toolbar_navigation_notifications}) {
            assertTrue(home.findViewById(id).isShown());
        }
        Fragment feed = ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(feed instanceof HomeFragment);
        ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.pager);
        assertEquals("Upcoming", pager.getAdapter().getPageTitle(0));
        assertEquals("News Feed", pager.getAdapter().getPageTitle(1));

        WallFragment upcoming = wall(home, "recent");
        WallFragment newsFeed = wall(home, "top");
        assertEquals("home", upcoming.getArguments().getString("wall_type"));
        assertEquals(1, upcoming.getArguments().getInt("wall_tid"));
        // both list the first page of the posts on the user's sections, groups and contacts:
        // upcoming the latest activity first, news feed the most recommended and commented first
        assertEquals(20, posts(upcoming).size());
        // indexOf throws if a post is missing, so both posts must be on the first page of both
        // walls for these order checks to run.
        assertTrue(indexOf(upcoming, MAINTENANCE) < indexOf(upcoming, STUDY_GROUP));
        assertTrue(indexOf(newsFeed, STUDY_GROUP) < indexOf(newsFeed, MAINTENANCE));
    }

    private static final String MAINTENANCE = "The campus site will be down for maintenance on Saturday from 1 to 3 AM.";
    private static final String STUDY_GROUP = "Anyone up for a study group this weekend?";

    /**
     * Returns the position of the first post whose post_text equals the text exactly.
     */
    private static int indexOf(WallFragment wall, String text) {
        List<WallPostDTO> posts = posts(wall);
        for (int i = 0; i < posts.size(); i++) {
            if (text.equals(posts.get(i).post_text)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + text);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        WallFragment upcoming = wall(home, "recent");
        assertEquals(20, posts(upcoming).size());

        // A 100000 px scroll goes past the end whatever the row heights are, which triggers
        // loading the next page.
        list(upcoming).scrollBy(0, 100000);
        // the oldest posts come with the second page
        AppDriver.idleUntil(() -> posts(upcoming).size() > 20, 10000);
        // The last post after the second page arrives is the oldest one listed.
        assertEquals("Club reading list #16", posts(upcoming).get(posts(upcoming).size() - 1).post_text);
    }

    @Test
    public void routingExtraOpensTheCourseInTheHomeScreen() {
        AppDriver.logIn("jdoe", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // a screen without content_frame hands the course to the home screen
        RoutingManager.openCourse("Managerial Economics", "ECON 501", 101, 1101, app, "test", 0);
        // openCourse was given the application context, so the started intent is read from the
        // application's queue, not from an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getSerializableExtra(HomeActivity.EXTRA_ROUTING) instanceof RoutingDTO);

        // Launches the home screen with that routing intent; the 500 ms idle lets the fragment
        // transaction into content_frame run.
        HomeActivity home = AppDriver.launch(HomeActivity.class, intent);
        AppDriver.idleFor(500);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof CourseNavigationFragment);
        assertEquals("Managerial Economics", page.getArguments().getString("course_fullname"));
        assertEquals(1101, page.getArguments().getInt("course_group_id"));
    }

    @Test
    public void resultOfTheNewPostScreenReachesItsWall() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        WallFragment upcoming = wall(home, "recent");
        // Tapping the post header starts the new post screen for a result.
        AppDriver.tap(list(upcoming).findViewById(R.id.post_header_container));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewWallPostActivity.class.getName(), started.intent.getComponent().getClassName());

        // These extras stand in for what the new post screen returns: the text, the wall type and
        // the request to post it.
        Intent result = new Intent().putExtra("wall_post_text", "Study group at the library, 6 PM")
                .putExtra("wall_type", "home").putExtra("wall_request_to_post", true);
        // Delivers the result to the home activity; the post shows at position 0 at once, before
        // the server answers.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Study group at the library, 6 PM", posts(upcoming).get(0).post_text);
        // created on the server: the post gets its feed item id
        AppDriver.idleUntil(() -> posts(upcoming).get(0).wall_feed_item_id > 0, 10000);
    }

    @Test
    public void connectivityChangesReachTheWalls() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        WallFragment upcoming = wall(home, "recent");
        View disabled = list(upcoming).findViewById(R.id.disabled_popover);
        assertEquals(View.GONE, disabled.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Kept so the original network can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        assertNotNull(online);
        // No active network means offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Changing the shadow state alone notifies nobody; the broadcast is what reaches the
        // walls, and the idle that follows lets its receiver run.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idleFor(100);
        // offline, the header no longer offers a new post
        assertEquals(View.VISIBLE, list(upcoming).findViewById(R.id.disabled_popover).getVisibility());

        // Restoring the network and broadcasting again must hide the popover.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idleFor(100);
        assertEquals(View.GONE, list(upcoming).findViewById(R.id.disabled_popover).getVisibility());
    }
}
