/*
 * Checks the question cards of the pricing lesson: multiple choice, written response, short answer
 * and matching. Every test starts with the player past the videos, so the first card shown is the
 * choice card at overview position 4, and later cards are reached by answering forward with next
 * or answerUpTo. After each answer a test reads the card's views and then the stored record
 * through stored(), whose positions match the overview rows.
 */
package com.ixletix.android.campus.ui.lesson;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltChoiceQuestionFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltInputQuestionFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltMatchingFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltShortQuestionFragment;
import com.ixletix.android.campus.view.native_blt.CounterInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question cards (choice, written, short and matching), as their fragments say. */
@RunWith(RobolectricTestRunner.class)
public class LessonQuestionCardsTest {

    private CourseModuleContentActivity mPage;
    private NativeBltActivity mPlayer;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        mPage = openModule("jdoe", "secret1", PRICING);
        mPlayer = pressContinue(mPage);
        // This leaves the player on the choice card, as the first test checks.
        throughTheVideos(mPlayer);
    }

    /**
     * Reads the backend's entry for one card of gd-pricing, 5021: 4 is the choice card, 5 the
     * written response, 6 the short answer and 7 the matching.
     */
    private GuidedDiscussionAnswerDTO stored(int position) {
        return storedAnswers(mPlayer, "gd-pricing", 5021).cards.get(position);
    }

    @Test
    public void choiceCountsAttemptsMarksThePickAndShowsTheAnswerAfterTheLast() {
        Fragment choice = card(mPlayer);
        assertTrue(choice instanceof NativeBltChoiceQuestionFragment);

        // A wrong pick marks its row with image_close on the row's parent and keeps Next shut
        // while one of the two attempts is left.
        View first = choiceRow(choice.getView(), "Where price equals marginal cost");
        click(first);
        settle();
        assertEquals(View.VISIBLE, ((View) first.getParent()).findViewById(R.id.image_close).getVisibility());
        assertFalse("one of two attempts left", isNextEnabled(mPlayer));

        // The second wrong pick uses up the attempts: the right row gets image_check, the right
        // text is spelled out, Next opens and the rows are disabled.
        View third = choiceRow(choice.getView(), "Where average cost is lowest");
        click(third);
        settle();
        assertEquals(View.VISIBLE, ((View) third.getParent()).findViewById(R.id.image_close).getVisibility());
        assertEquals(View.VISIBLE, ((View) choiceRow(choice.getView(), "Where marginal revenue equals marginal cost").getParent())
                .findViewById(R.id.image_check).getVisibility());
        assertTrue(texts(choice.getView()).contains("Correct answer would be: Where marginal revenue equals marginal cost"));
        assertTrue(isNextEnabled(mPlayer));
        assertFalse("the card is locked", first.isEnabled());

        // The stored value is the index of the last pick, 2 here; attempts counts both picks, and
        // the card is completed although both picks were wrong.
        GuidedDiscussionAnswerDTO answer = stored(4);
        assertEquals("the choice's index", 2, answer.answers.get(0).value.asInt());
        assertEquals(2, answer.attempts);
        assertTrue(answer.completed);
    }

    @Test
    public void writtenAnswerIsSentOnceItIsWithinTheWordLimits() {
        // The right pick on the first try opens Next, so the written card can be reached.
        click(choiceRow(card(mPlayer).getView(), "Where marginal revenue equals marginal cost"));
        settle();
        next(mPlayer);
        Fragment written = card(mPlayer);
        assertTrue(written instanceof NativeBltInputQuestionFragment);
        // The question, which holds HTML, is a web view at child 0 of the container's parent.
        WebView question = (WebView) ((ViewGroup) written.getView().findViewById(R.id.container).getParent()).getChildAt(0);
        assertTrue("a question with HTML shows in a web view",
                shadowOf(question).getLastLoadDataWithBaseURL().data.contains("would <b>raise</b>"));
        View submit = written.getView().findViewById(R.id.submit_button);
        EditText field = ((CounterInputLayout) written.getView().findViewById(R.id.edit_text)).getEditText();

        // Two words, below the minimum of five.
        field.setText("Coffee, obviously");
        assertFalse("below five words", submit.isEnabled());
        // new char[61] holds 61 zero chars, each replaced by "word ", which gives 61 words, one
        // above the limit of sixty.
        field.setText(new String(new char[61]).replace("\0", "word "));
        assertFalse("above sixty words", submit.isEnabled());
        // Nine words, inside five to sixty; Next still stays shut until the answer is sent.
        field.setText("Coffee: regulars value a cup well above its cost");
        assertTrue(submit.isEnabled());
        assertFalse(isNextEnabled(mPlayer));
        click(submit);
        settle();

        assertTrue(isNextEnabled(mPlayer));
        // The answer is stored as typed, at position 5.
        assertEquals("Coffee: regulars value a cup well above its cost", stored(5).answers.get(0).value.asText());
    }

    @Test
    public void aLineBreakBeforeTheFirstWordIsNoWord() {
        click(choiceRow(card(mPlayer).getView(), "Where marginal revenue equals marginal cost"));
        settle();
        next(mPlayer);
        View written = card(mPlayer).getView();
        CounterInputLayout input = (CounterInputLayout) written.findViewById(R.id.edit_text);

        // The leading newline counts as no word, so the counter reads 4 of 60 and the answer is
        // still one word short of five.
        input.getEditText().setText("\nRegulars pay for habit");
        assertEquals("4 / 60", ((TextView) input.findViewById(R.id.count)).getText().toString());
        assertFalse("below five words", written.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void shortAnswersAreGradedTrimmedAndWithoutCaseAndTheKeysShowWhenDone() {
        // answerUpTo returns the card at position 6, here the short-answer card.
        Fragment shortCard = answerUpTo(mPlayer, 6);
        assertTrue(shortCard instanceof NativeBltShortQuestionFragment);
        CounterInputLayout low = blanks(shortCard.getView()).get(0);
        CounterInputLayout high = blanks(shortCard.getView()).get(1);
        View submit = shortCard.getView().findViewById(R.id.submit_button);

        // With only one of the two blanks filled, Submit stays shut.
        low.getEditText().setText(" Inelastic ");
        assertFalse("every blank needs an answer", submit.isEnabled());
        high.getEditText().setText("unitary");
        click(submit);
        settle();
        // Grading ignores the spaces and the capital of " Inelastic ", which is marked right,
        // while "unitary" is marked wrong and Next stays shut with two of three attempts left.
        assertEquals(View.VISIBLE, low.findViewById(R.id.image_check).getVisibility());
        assertEquals(View.VISIBLE, high.findViewById(R.id.image_close).getVisibility());
        assertFalse("two of three attempts left", isNextEnabled(mPlayer));

        // Fixing only the wrong blank passes on the second attempt, which opens Next and locks the
        // blanks.
        high.getEditText().setText("Elastic");
        click(submit);
        settle();
        assertTrue(isNextEnabled(mPlayer));
        assertFalse("the blanks are locked", high.getEditText().isEnabled());
        GuidedDiscussionAnswerDTO answer = stored(6);
        // The stored answers keep the text as typed, spaces and case included, one array element
        // per blank.
        assertEquals(" Inelastic ", answer.answers.get(0).value.get(0).asText());
        assertEquals("Elastic", answer.answers.get(0).value.get(1).asText());
        assertTrue(answer.completed);
    }

    @Test
    public void matchingTakesAnOptionForEachRowFromTheDialogAndMarksThemWhenSent() {
        Fragment matching = answerUpTo(mPlayer, 7);
        assertTrue(matching instanceof NativeBltMatchingFragment);
        View submit = matching.getView().findViewById(R.id.submit_button);

        // The second and third rows get each other's options, so both are wrong; Submit opens only
        // once every row has an option.
        pick(matching.getView(), "A high launch price lowered over time", "Skimming");
        pick(matching.getView(), "A low launch price to win market share", "Cost-plus");
        assertFalse("every row needs an option", submit.isEnabled());
        pick(matching.getView(), "Cost plus a fixed margin", "Penetration");
        assertTrue(submit.isEnabled());
        click(submit);
        settle();

        // One send completes the card even with wrong rows, and the right option is spelled out.
        assertTrue(isNextEnabled(mPlayer));
        assertTrue(texts(matching.getView()).contains("Correct answer would be: Penetration"));
        GuidedDiscussionAnswerDTO answer = stored(7);
        // Entry 1 of the stored array holds the user's pick under answer and, under option, the
        // option the card shows as the right one.
        assertEquals("Cost-plus", answer.answers.get(0).value.get(1).path("answer").asText());
        assertEquals("Penetration", answer.answers.get(0).value.get(1).path("option").asText());
    }
}
