/*
 * Checks the wall's error paths and rules through the app's own screens. The cases are a refused
 * post, a cancelled removal, the offline covers, comment actions, and links that must open
 * nothing. Each test resets backend and process, logs in and takes the shown wall. WallDriver
 * finds rows by post text, scrolling them into view, and taps links at their drawn place in the
 * text layout. Results are read from toasts, started activities, visible texts and reloads of the
 * wall from the server.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the wall jobs rest on, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallRulesTest {

    /**
     * The home activity after login, from which the new-post, comments and other screens are
     * started.
     */
    private FragmentActivity mHome;
    /**
     * The wall shown on mHome; the last test compares against it to detect that a different wall
     * replaced it.
     */
    private WallFragment mWall;

    @Before
    public void setUp() throws Exception {
        // Backend and process are set up before logIn, which runs against them.
        AppDriver.freshBackend();
        AppDriver.newProcess();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        mWall = WallDriver.shownWall(mHome);
    }

    @Test
    public void aPostTheServerRefusesLeavesTheWallWithAMessage() {
        // Adapter position 0 is the header row whose container starts the new-post screen.
        AppDriver.tap(WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.post_header_container));
        NewWallPostActivity newPost = (NewWallPostActivity) AppDriver.openStarted(mHome);
        ((EditText) newPost.findViewById(R.id.text_input)).setText("   ");
        // Text made only of spaces is posted, so what the test checks is how the wall handles the
        // server's refusal.
        AppDriver.tap(newPost.findViewById(R.id.wall_post_new));
        AppDriver.backWithResult(newPost, mHome);

        // The refusal must show the create-error toast, and no post with the blank text may remain
        // in the wall's list.
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(mHome.getString(R.string.wall_post_create_error), ShadowToast.getTextOfLatestToast());
        for (WallPostDTO post : WallDriver.posts(mWall)) {
            assertFalse(post != null && "   ".equals(post.post_text));
        }
    }

    @Test
    public void cancellingTheRemovalKeepsThePost() {
        String post = "Looking for a study partner";
        // row scrolls the post into view; its remove button opens an AlertDialog whose negative
        // button is tapped to cancel.
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_remove_button));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Gives any removal request time to run before the post is looked up locally.
        AppDriver.idleFor(500);
        assertNotNull(WallDriver.post(mWall, post));
        // WallDriver.reload waits until the post is found again after a server fetch, so a removed
        // post would make this wait fail.
        WallDriver.reload(mWall, post);
    }

    @Test
    public void offlineTheWallOffersNoPostingRecommendingOrCommenting() {
        String post = "Anyone up for a study group";
        ConnectivityManager connectivity = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that exactly this object can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the wall is reloaded, so its rows are drawn in the offline state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallDriver.reload(mWall, post);
        View header = WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView;
        // a finger lands on the grey covers, which take the taps
        AppDriver.tap(header.findViewById(R.id.disabled_popover));
        // row waits for the post and scrolls to it, shifting the index by one when view type 0
        // marks a header row.
        View row = WallDriver.row(mWall, post);
        AppDriver.tap(row.findViewById(R.id.wall_post_recomend_disabled_popover));
        AppDriver.tap(row.findViewById(R.id.wall_post_comment_disabled_popover));
        // None of the three taps on the covers may start an activity.
        assertNull(shadowOf(mHome).getNextStartedActivity());

        // Restoring the saved network info and reloading must bring back the plain Recommend
        // label.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        WallDriver.reload(mWall, post);
        assertEquals("Recommend", WallDriver.text(WallDriver.row(mWall, post), R.id.wall_post_recomend).getText().toString());
    }

    @Test
    public void commentsShownUnderAPostAreRecommendedAndRemovedThere() {
        String liked = "Reminder: problem set 2";
        // The recommendations count expands the post's comments in the row; the wait is for a
        // comment's text to become visible.
        AppDriver.tap(WallDriver.row(mWall, liked).findViewById(R.id.wall_post_recomendations));
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(mHome).contains("Thanks for the reminder!"), 10000);
        // The row is looked up again after the wait rather than reusing the view from before.
        RecyclerView comments = (RecyclerView) WallDriver.row(mWall, liked).findViewById(R.id.comments_list);
        AppDriver.tap(comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_recommend));
        AppDriver.idleFor(500);

        String removed = "Anyone up for a study group";
        AppDriver.tap(WallDriver.row(mWall, removed).findViewById(R.id.wall_post_recomendations));
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(mHome).contains("Count me in."), 10000);
        comments = (RecyclerView) WallDriver.row(mWall, removed).findViewById(R.id.comments_list);
        // Removes the first comment of the second post; its text must leave the screen without a
        // reload.
        AppDriver.tap(comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wall_comment_remove_button));
        AppDriver.idleFor(1000);
        assertFalse(AppDriver.visibleTexts(mHome).contains("Count me in."));

        // What the server kept: no comment left on the one post, two recommendations on the other's comment.
        WallDriver.reload(mWall, removed);
        // After the reload, a hidden recommendations count on the row shows that no comment is
        // left.
        assertEquals(View.GONE, WallDriver.row(mWall, removed).findViewById(R.id.wall_post_recomendations).getVisibility());
        AppDriver.tap(WallDriver.row(mWall, liked).findViewById(R.id.wall_post_comment));
        Activity screen = AppDriver.openStarted(mHome);
        // The comments screen must show +2 on the recommended comment; the wait ends only when
        // that text appears.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(screen).contains("+2"), 10000);
    }

    @Test
    public void aLinkToACourseTheUserIsNotInSaysSo() {
        // tapLink aims one character past the link's start, at the middle of its line plus
        // padding, so the tap lands inside the link.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, "Before Friday"), R.id.post_data), "/course/view.php?id=103");
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(mHome.getString(R.string.course_no_access_error), ShadowToast.getTextOfLatestToast());
        // Besides the no-access toast, no activity may be started.
        assertNull(shadowOf(mHome).getNextStartedActivity());
    }

    @Test
    public void aProfileLinkWithoutANumberOpensNothingOnTheWallOrTheCommentsScreen() {
        AppDriver.tap(WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.post_header_container));
        NewWallPostActivity newPost = (NewWallPostActivity) AppDriver.openStarted(mHome);
        ((EditText) newPost.findViewById(R.id.text_input)).setText("Whose page is " + BackendServer.BASE_URL + "/user/profile.php?id=me");
        AppDriver.tap(newPost.findViewById(R.id.wall_post_new));
        AppDriver.backWithResult(newPost, mHome);
        // Waits for the server's copy of the post, with a positive feed item id, before tapping
        // its link.
        AppDriver.idleUntil(() -> WallDriver.post(mWall, "Whose page is") != null
                && WallDriver.post(mWall, "Whose page is").wall_feed_item_id > 0, 10000);

        // A profile link whose id is not a number must start nothing from the wall row.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, "Whose page is"), R.id.post_data), "/user/profile.php?id=me");
        AppDriver.idleFor(300);
        assertNull(shadowOf(mHome).getNextStartedActivity());

        AppDriver.tap(WallDriver.row(mWall, "Whose page is").findViewById(R.id.wall_post_comment));
        // The comments screen shows the post text under the same post_data id, so the same link is
        // tapped there.
        Activity comments = AppDriver.openStarted(mHome);
        AppDriver.idleFor(500);
        WallDriver.tapLink((TextView) comments.findViewById(R.id.post_data), "/user/profile.php?id=me");
        AppDriver.idleFor(300);
        // Checked on the comments activity, which is the one that would start any screen from that
        // link.
        assertNull(shadowOf(comments).getNextStartedActivity());
    }

    @Test
    public void aPostOnAWallTheUserCannotReadIsNotShown() {
        // Alex's profile wall: Jane is not Alex's contact.
        RoutingManager.openWallPost(mHome, 1007, 2, "profile", "test");
        // openWallPost replaces the shown wall, and comparing against mWall detects the new
        // fragment.
        AppDriver.idleUntil(() -> WallDriver.shownWall(mHome) != mWall, 5000);
        WallFragment single = WallDriver.shownWall(mHome);
        // Gives the single-post wall time to load, so its empty list is not just a load that has
        // not finished.
        AppDriver.idleFor(1500);
        assertTrue(WallDriver.posts(single).isEmpty());
        assertFalse(AppDriver.visibleTexts(mHome).contains("Just finished my first case study."));
    }
}
