/*
 * Drives the written-question card of the pricing lesson through the player's UI. Each result is
 * checked twice: in the rows of the discussion list, and in the server's copy of the thread,
 * fetched with the app's own request. The static helpers find the discussion RecyclerView inside
 * the card, split it into rows, find a row by its text and read its recommend count; the rules and
 * video tests reuse them through static imports. The list shows each answer followed by its
 * comments, so a new comment's row index tells which thread it joined.
 */
package com.ixletix.android.campus.ui.lesson;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentWrapperDTO;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallLikesListActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltPostCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discussion of a submitted lesson's written question (card 5 of the pricing
 * lesson, which Alex Smith and Priya Nair submitted): the answers with their comments and
 * recommendations, commenting with a text or a portfolio video, deleting one's comment,
 * recommending and the list of who recommended.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonDiscussionTest {

    /**
     * The answer and comment texts also serve as lookup keys: row() finds rows by them, so each
     * must match the text shown exactly.
     */
    private static final String ALEX_ANSWER = "Coffee, because regulars value it more than its cost";
    private static final String PRIYA_ANSWER = "Concert tickets: fans pay far more than the seat costs";
    private static final String ALEX_COMMENT = "Resale sites show how much more fans would pay.";

    @Before
    public void setUp() throws Exception {
        // The rows, counts and positions asserted below assume the backend state prepared here.
        freshBackend();
    }

    @Test
    public void theDiscussionShowsEachAnswerWithItsCommentsAndRecommendations() {
        View card = openDiscussion();
        // The texts of the whole list, in row order. Each answer row ends with its recommend count
        // and a Comment action, and each comment row ends with its count. Only the user's own
        // comment offers Delete. The last comment has no body text because it is a video.
        assertEquals(Arrays.asList(
                "Alex Smith", "You", "Mon, Jan 20, 2025 at 03:08 PM", ALEX_ANSWER, "1", "Comment",
                "Maria Chen", "Instructor", "Tue, Jan 21, 2025 at 09:00 AM", "Good example. Would a cafe next door change your answer?", "1",
                "Priya Nair", "Tue, Jan 21, 2025 at 10:30 AM", "Same for my gym membership.", "0",
                "Priya Nair", "Mon, Jan 20, 2025 at 04:03 PM", PRIYA_ANSWER, "1", "Comment",
                "Alex Smith", "You", "Tue, Jan 21, 2025 at 11:00 AM", ALEX_COMMENT, "0", "Delete",
                "Maria Chen", "Instructor", "Tue, Jan 21, 2025 at 12:00 PM", "0"), texts(discussion(card)));
        // Index 5 is the last row: the second comment under the second answer.
        View video = rows(card).get(5);
        assertEquals("the instructor's comment is a video", View.VISIBLE, video.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.body).getVisibility());
    }

    @Test
    public void aWrittenCommentIsPostedAndShowsAtTheEndOfTheAnswersThread() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        // The written option starts the comment editor as a separate activity.
        chooseInCommentDialog(card, PRIYA_ANSWER, R.id.post_comment_text);

        NativeBltPostCommentActivity editor = (NativeBltPostCommentActivity) AppDriver.openStarted(player);
        View post = editor.findViewById(R.id.toolbar_post);
        // The post button stays disabled while the text field is empty.
        assertFalse("nothing to post yet", post.isEnabled());
        ((EditText) editor.findViewById(R.id.editText)).setText("  Stadiums price by section for the same reason.  ");
        assertTrue(post.isEnabled());
        // Posting finishes the editor; its result is then delivered back to the player, which adds
        // the new row.
        click(post);
        AppDriver.idleUntil(editor::isFinishing, 5000);
        AppDriver.backWithResult(editor, player);

        List<View> rows = rows(card);
        // Six rows before the post and seven after; index 6 is the new last row, right after the
        // second answer's thread.
        assertEquals(7, rows.size());
        List<String> reply = texts(rows.get(6));
        assertEquals("after the thread of Priya's answer", Arrays.asList("Alex Smith", "You"), reply.subList(0, 2));
        // Index 2 is skipped because it holds the timestamp, which depends on when the post ran.
        // The body shows without the spaces typed around it.
        assertEquals(Arrays.asList("Stadiums price by section for the same reason.", "0", "Delete"), reply.subList(3, 6));
        CommentItem stored = last(thread(player, 1).comments);
        assertEquals("Stadiums price by section for the same reason.", stored.body);
        // The server stores the trimmed body together with the poster's user id.
        assertEquals("2", stored.userId);
    }

    @Test
    public void aVideoFromThePortfolioIsPostedAsAVideoComment() {
        // Logs in as the other student, so their own answer comes first and the comment goes under
        // the first user's answer.
        View card = openDiscussion("pnair", "secret6");
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        chooseInCommentDialog(card, ALEX_ANSWER, R.id.post_comment_portfolio);

        PortfolioActivity portfolio = (PortfolioActivity) AppDriver.openStarted(player);
        // The portfolio loads asynchronously; waits up to ten seconds for the entry, then taps the
        // view that clickable() returns for it.
        AppDriver.idleUntil(() -> find(portfolio, "Meetup recap") != null, 10000);
        click(clickable(find(portfolio, "Meetup recap")));
        AppDriver.backWithResult(portfolio, player);
        // No condition marks the new row's arrival here, so the test waits a fixed half second.
        AppDriver.idleFor(500);

        // Priya's own answer and its thread come first
        View reply = rows(card).get(6);
        assertEquals("the video closes the thread of Alex's answer", View.VISIBLE, reply.findViewById(R.id.video_layout).getVisibility());
        assertEquals(Arrays.asList("Priya Nair", "You"), texts(reply).subList(0, 2));
        // With no body text the row has one text fewer, so the count and Delete sit at positions 3
        // and 4.
        assertEquals(Arrays.asList("0", "Delete"), texts(reply).subList(3, 5));
        CommentItem stored = last(thread(player, 0).comments);
        // A video comment stores no body; the video is its first attachment, with content type
        // video and the portfolio entry's address as its data.
        assertNull(stored.body);
        assertEquals("video", stored.attachments.get(0).contentType);
        assertEquals("kaltura://1000001/0_meetup01", stored.attachments.get(0).data);
    }

    @Test
    public void deletingOwnCommentAsksFirstAndRemovesIt() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        click(row(card, ALEX_COMMENT).findViewById(R.id.delete_layout));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation must show before anything is deleted.
        assertEquals("Delete this response?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        AppDriver.idleUntil(() -> !texts(discussion(card)).contains(ALEX_COMMENT), 5000);

        // The list drops from six rows to five.
        assertEquals(5, rows(card).size());
        // The server keeps the deleted comment in the thread with its deleted flag set, so index 0
        // is still that comment.
        assertTrue(thread(player, 1).comments.get(0).deleted);
    }

    @Test
    public void recommendingCountsUnrecommendingTakesBackAndTheCountListsWhoRecommended() {
        View card = openDiscussion();
        NativeBltActivity player = (NativeBltActivity) card.getContext();
        // A tap on the recommend image raises the second answer's count from 1 to 2, both in the
        // row and on the server.
        click(row(card, PRIYA_ANSWER).findViewById(R.id.image_recommend));
        AppDriver.idleUntil(() -> "2".equals(count(row(card, PRIYA_ANSWER))), 5000);
        assertEquals(2, thread(player, 1).numRecommendations);

        // The count is a separate view; tapping it opens the list of who recommended.
        click(row(card, PRIYA_ANSWER).findViewById(R.id.recommend));
        Activity list = AppDriver.openStarted(player);
        assertTrue(list instanceof WallLikesListActivity);
        // The list fills after a short fixed wait, and its visible texts are then read.
        AppDriver.idleFor(300);
        List<String> people = AppDriver.visibleTexts(list);
        assertTrue(people.toString(), people.containsAll(Arrays.asList("Recommendations", "Maria Chen", "Alex Smith")));
        AppDriver.back(list, player);

        // A second tap on the image takes back the user's own recommendation, returning the count
        // to 1.
        click(row(card, PRIYA_ANSWER).findViewById(R.id.image_recommend));
        AppDriver.idleUntil(() -> "1".equals(count(row(card, PRIYA_ANSWER))), 5000);
        assertEquals(1, thread(player, 1).numRecommendations);
    }

    // ---------------------------------------------------------------- helpers

    /** Alex Smith opens the pricing lesson's written question; returns the card once its discussion shows. */
    static View openDiscussion() {
        return openDiscussion("asmith", "secret2");
    }

    static View openDiscussion(String user, String password) {
        // Opens the lesson, taps its row at index 5, and waits up to ten seconds for a shown
        // discussion list inside the current card.
        CourseModuleContentActivity page = openModule(user, password, PRICING);
        NativeBltActivity player = tapRow(page, 5);
        AppDriver.idleUntil(() -> discussionOrNull(card(player).getView()) != null, 10000);
        return card(player).getView();
    }

    static RecyclerView discussion(View card) {
        RecyclerView list = discussionOrNull(card);
        assertNotNull("the discussion shows", list);
        return list;
    }

    private static RecyclerView discussionOrNull(View view) {
        // Only a shown RecyclerView with an adapter counts, so a hidden or not yet filled list is
        // passed over. The search is depth first and returns the first match.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = discussionOrNull(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<View> rows(View card) {
        RecyclerView list = discussion(card);
        List<View> rows = new ArrayList<>();
        // Collects the list's attached child views, which for a RecyclerView are the rows laid out
        // now, so indices count laid-out rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The discussion row that shows the text. */
    static View row(View card, String text) {
        // find() may return a view deep inside a row; the loop climbs until the parent is the list
        // itself, which makes that view the row.
        View view = find(discussion(card), text);
        assertNotNull(text + " shows", view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String count(View row) {
        // The count is the text of the same view whose tap opens the list of recommenders.
        return ((TextView) row.findViewById(R.id.recommend)).getText().toString();
    }

    /** Taps Comment under the answer and the option of the dialog that opens. */
    static void chooseInCommentDialog(View card, String answer, int option) {
        click(row(card, answer).findViewById(R.id.comment_layout));
        // Gives the choice dialog time to show before it is read as the latest dialog.
        AppDriver.idleFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the ways to comment show", dialog.isShowing());
        click(dialog.findViewById(option));
        // Choosing an option must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The discussion of the answer to card 5 of the user at index 0 (Alex) or 1 (Priya), as the server holds it. */
    static CommentDTO thread(Activity activity, int user) {
        AtomicReference<CommentWrapperDTO> result = new AtomicReference<>();
        // Fetches every answer and comment thread of the guided discussion, then waits up to five
        // seconds for the callback.
        CampusConfig.getInstance(activity).getAnswersWithCommentsForGuidedDiscussion("gd-pricing", COURSE_ID, SECTION_ID, 5021,
                new HandledDataRequestCallback<CommentWrapperDTO>() {
                    @Override
                    public void onSuccess(CommentWrapperDTO wrapper) {
                        result.set(wrapper);
                    }
                });
        AppDriver.idleUntil(() -> result.get() != null, 5000);
        // Results are indexed by user; the first answer of the card at index 5 gives the id that
        // the wanted thread names as its parent.
        String answerId = result.get().results.get(user).cards.get(5).answers.get(0)._id;
        for (CommentDTO thread : result.get().comments) {
            if (thread.parentId.equals(answerId)) {
                return thread;
            }
        }
        // If no thread belongs to that answer, the test fails here instead of getting null.
        throw new AssertionError("no discussion of " + answerId);
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list; callers use it only after a comment was posted.
        return list.get(list.size() - 1);
    }
}
