/*
 * Checks the discussion's rules from two sides: through the player's UI, and through the app's own
 * network requests sent straight to the test backend. One test steps through a classmate's answers
 * on several card types. One changes the server's data behind an open card, so the next tap is
 * refused. One asserts the status codes the server returns when a user acts on another person's
 * comment or recommendation. The comment and recommendation helpers wait for their asynchronous
 * callbacks and return the HTTP status, so a test can assert on it directly.
 */
package com.ixletix.android.campus.ui.lesson;

import android.view.View;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResponseDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.RecommendationResponseDTO;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.view.native_blt.MatchingQuestionView;
import com.ixletix.android.campus.view.native_blt.ShortQuestionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixletix.android.campus.ui.lesson.LessonDiscussionTest.*;
import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the lesson discussions rest on, and what a refused action shows. */
@RunWith(RobolectricTestRunner.class)
public class LessonDiscussionRulesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the row positions, counts and ids asserted below start from
        // this state and not from one left behind by an earlier test.
        freshBackend();
    }

    @Test
    public void aClassmatesAnswerShowsAsItsCardShowsAnswers() {
        CourseModuleContentActivity page = openModule("asmith", "secret2", PRICING);
        NativeBltActivity player = tapRow(page, 4);
        // Waits up to ten seconds for the card's list to hold two rows; each check in this test
        // reads the second row, index 1.
        AppDriver.idleUntil(() -> rows(card(player).getView()).size() == 2, 10000);
        assertTrue("the choice's label", texts(rows(card(player).getView()).get(1))
                .contains("Where marginal revenue equals marginal cost"));

        // After these two steps the short-answer card shows; each later call moves on one card,
        // and row 1 is checked for that card's kind of answer view.
        next(player);
        next(player);
        View shortAnswer = rows(card(player).getView()).get(1);
        // The views helper must find exactly one ShortQuestionView anywhere in the row's view
        // tree.
        assertEquals(1, views(shortAnswer, ShortQuestionView.class));
        assertTrue(texts(shortAnswer).containsAll(Arrays.asList("Elasticity below 1", "inelastic", "Elasticity above 1", "elastic")));

        next(player);
        View matching = rows(card(player).getView()).get(1);
        assertEquals(1, views(matching, MatchingQuestionView.class));
        assertTrue(texts(matching).containsAll(Arrays.asList("Skimming", "Penetration", "Cost-plus")));

        next(player);
        View video = rows(card(player).getView()).get(1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_layout).getVisibility());
    }

    @Test
    public void anActionTheServerRefusesLeavesTheRowAsItWasAndSaysSo() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        String failed = player.getString(R.string.native_blt_discussion_action_failed);
        // elsewhere (e.g. on the web site) the answer was recommended and the comment deleted meanwhile
        CommentDTO priya = thread(player, 1);
        String answerId = priya.parentId;
        // Null comment and recommendation ids recommend the answer itself, and the next call
        // deletes the thread's first comment. Both requests go to the server directly, so the open
        // card still shows what it loaded.
        recommendation(player, answerId, null, null);
        comment(player, answerId, priya.comments.get(0)._id, null);

        // The wait ends only when the failure toast's text appears, within five seconds.
        click(row(card, "Concert tickets: fans pay far more than the seat costs").findViewById(R.id.image_recommend));
        AppDriver.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The row keeps its loaded count of 1, because a refused action must not change it.
        assertEquals("1", count(row(card, "Concert tickets: fans pay far more than the seat costs")));

        // Clears the earlier toast, so the next wait cannot be met by the first failure message.
        ShadowToast.reset();
        click(row(card, "Resale sites show how much more fans would pay.").findViewById(R.id.delete_layout));
        // Confirms the delete dialog; the comment is already gone on the server, so this delete is
        // refused and its text must stay in the list.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        AppDriver.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(texts(discussion(card)).contains("Resale sites show how much more fans would pay."));
    }

    @Test
    public void theServerKeepsEachPersonToTheirOwnCommentsAndRecommendations() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        // Thread 0 is the logged-in user's answer, and its first comment is the instructor's.
        CommentDTO alex = thread(player, 0);
        CommentDTO priya = thread(player, 1);
        String instructorsComment = alex.comments.get(0)._id;
        // Deleting another person's comment and taking back another person's recommendation both
        // give 403; recommending the instructor's comment gives 409, and this video comment gives
        // 400.
        assertEquals(403, comment(player, alex.parentId, instructorsComment, null));
        assertEquals(403, recommendation(player, priya.parentId, null, priya.recommendations.get(0)._id));
        assertEquals(409, recommendation(player, alex.parentId, instructorsComment, null));
        assertEquals(400, comment(player, alex.parentId, null, "https://example.com/reply.mp4"));
        // None of the refused requests changed the thread: it still holds its two comments.
        assertEquals(2, thread(player, 0).comments.size());
    }

    // ---------------------------------------------------------------- helpers

    /** Posts a video comment, or deletes the comment, with the app's own request; returns the HTTP status. */
    private static int comment(NativeBltActivity player, String answerId, String commentId, String video) {
        // The callback runs asynchronously; the AtomicReference carries its status back here, and
        // null means no answer has arrived yet.
        AtomicReference<Integer> status = new AtomicReference<>();
        CampusConfig.getInstance(player).postCommentForDiscussion("", video, "gd-pricing", "101", "1101", "5021",
                answerId, commentId, new HandledDataRequestCallback<CommentResponseDTO>() {
                    @Override
                    public void onSuccess(CommentResponseDTO response) {
                        // Any success is recorded as 200; the actual status of a success is not
                        // read.
                        status.set(200);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error with no network response, such as a timeout or a failed
                        // connection, is recorded as -1 so it can't be taken for a server status.
                        status.set(error.networkResponse == null ? -1 : error.networkResponse.statusCode);
                    }
                });
        // Waits up to five seconds for either callback, then unboxes the stored status.
        AppDriver.idleUntil(() -> status.get() != null, 5000);
        return status.get();
    }

    /** Recommends, or takes back the recommendation, with the app's own request; returns the HTTP status. */
    private static int recommendation(NativeBltActivity player, String answerId, String commentId, String recommendationId) {
        AtomicReference<Integer> status = new AtomicReference<>();
        // A null recommendation id recommends the answer, or the comment when a comment id is
        // given; a recommendation id takes that recommendation back.
        CampusConfig.getInstance(player).makeRecommendationForDiscussion("gd-pricing", "101", "1101", "5021",
                answerId, commentId, recommendationId, new HandledDataRequestCallback<RecommendationResponseDTO>() {
                    @Override
                    public void onSuccess(RecommendationResponseDTO response) {
                        status.set(200);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        status.set(error.networkResponse == null ? -1 : error.networkResponse.statusCode);
                    }
                });
        AppDriver.idleUntil(() -> status.get() != null, 5000);
        return status.get();
    }

    private static int views(View view, Class<?> type) {
        // Counts the view itself if it has the type, then adds the count of each child,
        // recursively. Example: a row whose only match is one ShortQuestionView with no matching
        // children gives 1.
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found += views(group.getChildAt(i), type);
            }
        }
        return found;
    }
}
