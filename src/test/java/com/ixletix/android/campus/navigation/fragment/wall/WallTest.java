/*
 * Drives the home news feed end to end under Robolectric: each test starts from setUp's login,
 * taps real views through AppDriver and WallDriver, waits with idleFor or idleUntil for the app's
 * background work, then asserts on row texts, started intents, dialogs or the download manager's
 * shadow. The home activity and its shown wall fragment are shared fields, set before each test
 * and looked up again where a test navigates away and back. Where a change matters, it is checked
 * twice: first on the live row, then again after WallDriver.reload. The tall screen qualifier
 * gives the RecyclerView room to lay out more rows, since it only has view holders for rows it has
 * laid out.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallCommentsActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallLikesListActivity;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.group.GroupDetailsFragment;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wall jobs, each from the app's start: log in, then act on the home news feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallTest {

    /**
     * Logged-in home activity from AppDriver.logIn; the FragmentActivity cast gives the tests its
     * support fragment manager, and shadowOf on it exposes the activities it starts.
     */
    private FragmentActivity mHome;
    /**
     * Wall fragment shown on the home activity; a test that leaves the wall and pops back looks it
     * up again with WallDriver.shownWall instead of keeping the old reference.
     */
    private WallFragment mWall;

    /**
     * Runs before every test: the backend and process steps come first and the login last, and the
     * wall is then looked up on the activity the login returns.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        mWall = WallDriver.shownWall(mHome);
    }

    /**
     * Finds the feed row containing the given words, then the TextView with that id inside it; the
     * row is looked up anew on each call, so text read after a tap or reload comes from the row as
     * it is bound now.
     */
    private String textOf(String words, int id) {
        return WallDriver.text(WallDriver.row(mWall, words), id).getText().toString();
    }

    @Test
    public void writesATextPostThatShowsFirstAndStays() {
        // Position 0 of the home wall holds the composer header; tapping it should start the
        // new-post screen for a result, addressed to wall type "home" with wall id 1.
        AppDriver.tap(WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.post_header_container));
        // peek reads the intent without taking it off the shadow's queue of started activities.
        Intent started = shadowOf(mHome).peekNextStartedActivityForResult().intent;
        assertEquals("home", started.getStringExtra(NewWallPostActivity.KEY_WALL_TYPE));
        assertEquals(1, started.getIntExtra(NewWallPostActivity.KEY_WALL_ID, 0));

        NewWallPostActivity newPost = (NewWallPostActivity) AppDriver.openStarted(mHome);
        View postButton = newPost.findViewById(R.id.wall_post_new);
        EditText input = (EditText) newPost.findViewById(R.id.text_input);
        // The post button follows the input: disabled while empty, enabled with text, and disabled
        // again once the text is cleared.
        assertFalse(postButton.isEnabled());
        input.setText("Anyone reading chapter 4 tonight?");
        assertTrue(postButton.isEnabled());
        input.setText("");
        assertFalse(postButton.isEnabled());
        input.setText("Anyone reading chapter 4 tonight?");
        AppDriver.tap(postButton);
        // A successful post finishes the screen; backWithResult then delivers its result to the
        // home activity.
        assertTrue(newPost.isFinishing());
        AppDriver.backWithResult(newPost, mHome);

        // The new post is first in the list straight away, but its wall_feed_item_id only becomes
        // positive once saved, so the wait is on the id, for up to 10000 ms.
        AppDriver.idleUntil(() -> WallDriver.posts(mWall).get(0).wall_feed_item_id > 0, 10000);
        assertEquals("Anyone reading chapter 4 tonight?", WallDriver.posts(mWall).get(0).post_text);
        assertTrue(AppDriver.visibleTexts(mHome).contains("Anyone reading chapter 4 tonight?"));
        int feedItemId = WallDriver.posts(mWall).get(0).wall_feed_item_id;
        // After a reload the same id must still be first, so the post came back from the server
        // and was not only inserted locally.
        WallDriver.reload(mWall, "Anyone reading");
        assertEquals(feedItemId, WallDriver.posts(mWall).get(0).wall_feed_item_id);
    }

    @Test
    public void recommendsAndUnrecommendsAPost() {
        String post = "Anyone up for a study group";
        // Before the tap the counter line shows only the comment; a recommendation is then put in
        // front, giving "1 recommendation · 1 comment", and the button's label changes from
        // Recommend to Recommended.
        assertEquals("1 comment", textOf(post, R.id.wall_post_recomendations));
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_recomend));
        // Half a second lets the recommend request finish before the row is read.
        AppDriver.idleFor(500);
        assertEquals("Recommended", textOf(post, R.id.wall_post_recomend));
        assertEquals("1 recommendation · 1 comment", textOf(post, R.id.wall_post_recomendations));

        // The reloaded row must show the same label and counter, so the recommendation was kept.
        WallDriver.reload(mWall, post);
        assertEquals("Recommended", textOf(post, R.id.wall_post_recomend));
        assertEquals("1 recommendation · 1 comment", textOf(post, R.id.wall_post_recomendations));

        // A second tap on the same button withdraws the recommendation; after the reload the label
        // and counter are back to their starting values.
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_recomend));
        AppDriver.idleFor(500);
        WallDriver.reload(mWall, post);
        assertEquals("Recommend", textOf(post, R.id.wall_post_recomend));
        assertEquals("1 comment", textOf(post, R.id.wall_post_recomendations));
    }

    @Test
    public void removesOwnPostAfterConfirming() {
        String post = "Looking for a study partner";
        View row = WallDriver.row(mWall, post);
        // The remove button's container is hidden on the other post's row, while the post under
        // test has a tappable remove button.
        assertEquals(View.GONE, WallDriver.row(mWall, "Anyone up for a study group")
                .findViewById(R.id.wall_post_remove_button_container).getVisibility());
        // Removal asks first; only the dialog's positive button goes on to delete.
        AppDriver.tap(row.findViewById(R.id.wall_post_remove_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The row leaves the list once the deletion is done; the reload below checks it does not
        // come back.
        AppDriver.idleUntil(() -> WallDriver.post(mWall, post) == null, 10000);

        WallDriver.reload(mWall, "Anyone up for a study group");
        assertNull(WallDriver.post(mWall, post));
    }

    @Test
    public void showsRecommendationsAndCommentsUnderAPost() {
        String post = "Reminder: problem set 2";
        View row = WallDriver.row(mWall, post);
        // Comments are folded away at first; tapping the counter line shows the row's interaction
        // history, which also lists the comments.
        assertEquals(View.GONE, row.findViewById(R.id.comments_wrapper).getVisibility());
        AppDriver.tap(row.findViewById(R.id.wall_post_recomendations));
        AppDriver.idleUntil(() -> WallDriver.row(mWall, post).findViewById(R.id.interaction_history).isShown(), 10000);
        List<String> texts = AppDriver.visibleTexts(mHome);
        // A failed check prints every visible text as its message.
        assertTrue(texts.toString(), texts.contains("You and Alex Smith recommended this."));
        assertTrue(texts.toString(), texts.contains("Thanks for the reminder!"));
    }

    @Test
    public void listsWhoRecommendedAndOpensTheirProfile() {
        String post = "Reminder: problem set 2";
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_recomendations));
        AppDriver.idleUntil(() -> WallDriver.row(mWall, post).findViewById(R.id.interaction_history).isShown(), 10000);
        // Tapping the history line opens the list of who recommended the post.
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.interaction_history));

        Activity likes = AppDriver.openStarted(mHome);
        assertTrue(likes instanceof WallLikesListActivity);
        // Gives the likes list time to load before its texts are read.
        AppDriver.idleFor(300);
        List<String> texts = AppDriver.visibleTexts(likes);
        assertTrue(texts.toString(), texts.contains("Jane Doe") && texts.contains("Alex Smith"));

        RecyclerView list = (RecyclerView) likes.findViewById(R.id.recycler_view);
        // Position 1 is the second person listed; tapping the row starts ProfileActivity with that
        // user's id, 2, in the "mUserId" extra.
        AppDriver.tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent profile = shadowOf(likes).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check.
        assertEquals(2, profile.getIntExtra("mUserId", 0));
    }

    @Test
    public void commentsScreenWritesRecommendsAndDeletesComments() {
        String post = "Anyone up for a study group";
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_comment));
        Activity comments = AppDriver.openStarted(mHome);
        assertTrue(comments instanceof WallCommentsActivity);
        // Waits for the existing comment before typing, so the new one goes into a loaded list.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(comments).contains("Count me in."), 10000);

        ((EditText) comments.findViewById(R.id.add_comment_post_data)).setText("Saturday at 10 works for me.");
        AppDriver.tap(comments.findViewById(R.id.wall_post_comment));
        AppDriver.idleFor(1000);
        assertTrue(AppDriver.visibleTexts(comments).contains("Saturday at 10 works for me."));

        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        // The comment at position 0 is recommended; its counter then reads "+1".
        AppDriver.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_recommend));
        AppDriver.idleFor(1000);
        assertEquals("+1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.comment_recommended_number)).getText().toString());

        // Opened again from the wall, the screen shows what the server kept; there the new
        // comment is deleted.
        AppDriver.back(comments, mHome);
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_comment));
        Activity again = AppDriver.openStarted(mHome);
        // Reopened, the list is loaded again, so both the new comment and its "+1" come from what
        // the server returns.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(again).contains("Saturday at 10 works for me."), 10000);
        assertTrue(AppDriver.visibleTexts(again).contains("+1"));
        list = (RecyclerView) again.findViewById(R.id.recycler_view);
        // In the reloaded list the new comment is at position 1; no confirmation is tapped before
        // checking that it is gone.
        AppDriver.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wall_comment_remove_button));
        AppDriver.idleFor(1000);
        assertFalse(AppDriver.visibleTexts(again).contains("Saturday at 10 works for me."));

        AppDriver.back(again, mHome);
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_comment));
        // A third opening still shows the original comment but not the deleted one.
        Activity third = AppDriver.openStarted(mHome);
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(third).contains("Count me in."), 10000);
        assertFalse(AppDriver.visibleTexts(third).contains("Saturday at 10 works for me."));
    }

    @Test
    public void opensOnePostFromARoute() {
        WallPostDTO post = WallDriver.post(mWall, "Anyone up for a study group");
        // Routes to the one post by its feed item id, context id and wall type.
        RoutingManager.openWallPost(mHome, post.wall_feed_item_id, post.wall_context_id, post.wall_type, "test");
        // The route replaces the shown wall with a new fragment; waiting until shownWall differs
        // from mWall keeps the test from reading the old feed.
        AppDriver.idleUntil(() -> WallDriver.shownWall(mHome) != mWall, 5000);
        WallFragment single = WallDriver.shownWall(mHome);
        AppDriver.idleUntil(() -> WallDriver.post(single, "Anyone up for a study group") != null, 10000);
        // The single-post wall holds exactly that post, and its first row has no composer header.
        assertEquals(1, WallDriver.posts(single).size());
        assertNull(WallDriver.list(single).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_header_container));
    }

    @Test
    public void followsLinksToACourseAGroupAModuleTheBrowserAndAProfile() {
        String post = "Before Friday";
        // A course link in the post text shows CourseNavigationFragment in the home content frame,
        // with course 101 in its arguments.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, post), R.id.post_data), "/course/view.php?id=101");
        AppDriver.idleUntil(() -> mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CourseNavigationFragment, 10000);
        assertEquals(101, mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("course_id"));
        // Popping the back stack returns to the wall, which is then looked up again.
        mHome.getSupportFragmentManager().popBackStackImmediate();
        mWall = WallDriver.shownWall(mHome);

        // The line under the poster's name links the group the post is on.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, "Recording of our first meetup"), R.id.poster_message), "groupid=201");
        // The group link in the line under the poster's name shows GroupDetailsFragment in the
        // same frame.
        AppDriver.idleUntil(() -> mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GroupDetailsFragment, 10000);
        mHome.getSupportFragmentManager().popBackStackImmediate();
        mWall = WallDriver.shownWall(mHome);

        // A module link starts CourseModuleContentActivity instead of showing a fragment, carrying
        // module 5011, its course 101 and section 1.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, post), R.id.post_data), "/mod/page/view.php?id=5011");
        AppDriver.idleUntil(() -> shadowOf(mHome).peekNextStartedActivity() != null, 10000);
        Intent content = shadowOf(mHome).getNextStartedActivity();
        assertEquals(CourseModuleContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(5011, content.getIntExtra("module_id", 0));
        assertEquals(101, content.getIntExtra("course_id", 0));
        // The default -1 keeps a missing section extra from passing as section 0 or 1.
        assertEquals(1, content.getIntExtra("section_id", -1));

        // A web address written without a scheme opens a view intent whose data carries https and
        // the full path.
        WallDriver.tapLink(WallDriver.text(WallDriver.row(mWall, post), R.id.post_data), "www.example.org");
        Intent browser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/costs", browser.getDataString());

        // The same post on the comments screen.
        AppDriver.tap(WallDriver.row(mWall, post).findViewById(R.id.wall_post_comment));
        // The comments screen repeats the post's text with working links: its profile link starts
        // ProfileActivity for user 2.
        Activity comments = AppDriver.openStarted(mHome);
        AppDriver.idleFor(500);
        WallDriver.tapLink((TextView) comments.findViewById(R.id.post_data), "/user/profile.php?id=2");
        Intent profile = shadowOf(comments).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("mUserId", 0));
    }

    @Test
    public void downloadsAFileAttachmentFromTheServer() throws Exception {
        // Tapping the file attachment enqueues exactly one download request.
        AppDriver.tap(WallDriver.row(mWall, "The syllabus, as a file").findViewById(R.id.container_image));
        DownloadManager downloads = (DownloadManager) mHome.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The request's id is not handed to the test, so ids 0 to 9 are tried until the shadow
        // returns a request.
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        String cookie = null;
        // The session cookie is read from the request's headers; if several Cookie headers were
        // set, the last one is kept.
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            if (header.first.equals("Cookie")) {
                cookie = header.second;
            }
        }
        // What the download manager fetches, with the session cookie it was given.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        // A plain connection to the request's URL with that cookie must answer 200 and the file's
        // text, so the URL and cookie given to the download manager are enough to fetch the file.
        connection.setRequestProperty("Cookie", cookie);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("ECON 501 syllabus: demand, costs, markets.", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A missing attachment shows an alert naming the file instead, and no second request is
        // enqueued, so the count stays 1.
        AppDriver.tap(WallDriver.row(mWall, "Last year's notes").findViewById(R.id.container_image));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("The file old-notes.pdf could not be found.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
