/*
 * Checks the last two answer cards of the pricing lesson: a video response taken from the
 * portfolio, and the input form. setUp opens the player past the videos. Each test answers forward
 * with answerUpTo to its card, sends it, and reads back what the backend stored for the lesson or
 * for the form.
 */
package com.ixletix.android.campus.ui.lesson;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltInputFormFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoResponseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video response and the input form cards. */
@RunWith(RobolectricTestRunner.class)
public class LessonResponseCardsTest {

    private CourseModuleContentActivity mPage;
    private NativeBltActivity mPlayer;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        mPage = openModule("jdoe", "secret1", PRICING);
        mPlayer = pressContinue(mPage);
        throughTheVideos(mPlayer);
    }

    @Test
    public void aVideoPickedFromThePortfolioIsTheAnswerAsItsKalturaReference() {
        // Position 8 is the video response; Next stays shut until a video is sent.
        Fragment response = answerUpTo(mPlayer, 8);
        assertTrue(response instanceof NativeBltVideoResponseFragment);
        assertFalse(isNextEnabled(mPlayer));

        // Picking a portfolio video shows its preview before anything is sent.
        pickFromPortfolio(mPlayer, "My pricing pitch");
        View preview = response.getView().findViewById(R.id.video_layout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        click(response.getView().findViewById(R.id.submit_button));
        settle();

        assertTrue(isNextEnabled(mPlayer));
        GuidedDiscussionAnswerDTO answer = storedAnswers(mPlayer, "gd-pricing", 5021).cards.get(8);
        // The stored answer is the video's kaltura reference string, not its title.
        assertEquals("kaltura://1000001/0_pitch01", answer.answers.get(0).value.asText());
        assertTrue(answer.completed);
    }

    @Test
    public void theFormLoadsItsQuestionsAndSendsTheAnswersOnce() {
        Fragment form = answerUpTo(mPlayer, 9);
        assertTrue(form instanceof NativeBltInputFormFragment);
        View card = form.getView();
        // The form's questions arrive after the card is shown, so the test waits up to 10000 ms
        // for the first one.
        AppDriver.idleUntil(() -> find(card, "Which product did you price?") != null, 10000);
        // An essay question with no answer yet shows an empty field.
        assertEquals("an essay nobody answered is empty", "", ((EditText) card.findViewById(R.id.edit_text)).getText().toString());
        fillForm(card);
        assertTrue(texts(card).contains("Pricing survey"));
        click(card.findViewById(R.id.submit_button));
        settle();
        assertTrue(isNextEnabled(mPlayer));
        // After one send, the submit button and the essay field are both disabled.
        assertFalse("the form's answers can not be changed", card.findViewById(R.id.submit_button).isEnabled());
        assertFalse(((EditText) card.findViewById(R.id.edit_text)).isEnabled());
        JsonNode stored = storedForm(mPlayer, "form-pricing-survey");
        assertTrue(stored.path("answered").asBoolean());
        assertEquals("Espresso", stored.path("questions").get(0).path("answer").asText());
        // The spinner's answer is stored as the value "software", while the reopened card shows
        // the label "Software".
        assertEquals("software", stored.path("questions").get(1).path("answer").asText());
        assertEquals("yes", stored.path("questions").get(2).path("answer").asText());
        // The checkbox question stores an object of the ticked boxes; an unticked box such as
        // bundles has no key.
        assertTrue(stored.path("questions").get(3).path("answer").path("coupons").asBoolean());
        assertTrue(stored.path("questions").get(3).path("answer").path("student").asBoolean());
        assertFalse(stored.path("questions").get(3).path("answer").has("bundles"));

        leave(mPlayer, mPage);
        // Reopening row 9 after leaving the player reloads the answers from the backend and shows
        // them locked.
        NativeBltActivity again = tapRow(mPage, 9);
        View reopened = card(again).getView();
        AppDriver.idleUntil(() -> find(reopened, "Which product did you price?") != null, 10000);
        EditText essay = reopened.findViewById(R.id.edit_text);
        assertEquals("the server's answers", "Espresso", essay.getText().toString());
        assertEquals("Software", ((Spinner) reopened.findViewById(R.id.spinner)).getSelectedItem().toString());
        assertFalse("and locked", essay.isEnabled());
        assertFalse(reopened.findViewById(R.id.submit_button).isEnabled());
    }
}
