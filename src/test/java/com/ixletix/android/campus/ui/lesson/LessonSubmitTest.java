/*
 * Takes the pricing lesson through the submit card and then checks the module page: the continue
 * label and the right, wrong and discussion marks on the rows. The first test answers every card
 * as jdoe; the second opens as asmith, whose lesson the checks expect to be submitted already.
 */
package com.ixletix.android.campus.ui.lesson;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltShortQuestionFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The submit card locks the answers; the overview then shows the marks. */
@RunWith(RobolectricTestRunner.class)
public class LessonSubmitTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
    }

    @Test
    public void lockAndSubmitClosesThePlayerAndTheOverviewShowsTheMarks() {
        CourseModuleContentActivity page = openModule("jdoe", "secret1", PRICING);
        NativeBltActivity player = pressContinue(page);
        throughTheVideos(player);
        // Answering up to position 10, the Submit row, makes the page offer Lock and submit.
        answerUpTo(player, 10);
        leave(player, page);
        assertEquals("Lock and submit", continueText(page));

        // Continue now opens the player on the submit card itself.
        player = pressContinue(page);
        Fragment submit = card(player);
        assertTrue(submit instanceof NativeBltSubmitFragment);
        TextView button = submit.getView().findViewById(R.id.submit_button);
        assertEquals("Lock and submit", button.getText().toString());
        assertTrue(button.isEnabled());

        click(button);
        // The click finishes the player at once, before the main looper is settled; the submitted
        // flag is read only after settling.
        assertTrue(player.isFinishing());
        settle();
        assertTrue(storedAnswers(page, "gd-pricing", 5021).submitted);

        AppDriver.returnTo(player, page);
        settle();
        assertEquals("Complete", continueText(page));
        // Once the lesson is submitted, the label reads Complete and the continue button is
        // disabled.
        assertFalse(page.findViewById(R.id.continue_button).isEnabled());
        // Rows 4, 6 and 7 are the graded questions answered right in this run, each with its
        // discussion mark shown; row 1, the Information card, has no discussion mark.
        for (int position : new int[]{4, 6, 7}) {
            View row = overviewRow(page, position);
            assertEquals("right: row " + position, View.VISIBLE, row.findViewById(R.id.image_check).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.image_discussion_enabled).getVisibility());
        }
        assertEquals(View.GONE, overviewRow(page, 1).findViewById(R.id.image_discussion_enabled).getVisibility());
    }

    @Test
    public void aShortAnswerWithStraySpacesIsRightInTheOverviewAsOnTheCard() {
        CourseModuleContentActivity page = openModule("asmith", "secret2", PRICING);
        // asmith's lesson is complete already; row 6, the short answer, should count as right on
        // the overview just as it does on the card checked below.
        assertEquals("Complete", continueText(page));
        assertEquals(View.VISIBLE, overviewRow(page, 4).findViewById(R.id.image_check).getVisibility());
        assertEquals("the matching was wrong", View.VISIBLE, overviewRow(page, 7).findViewById(R.id.image_close).getVisibility());
        assertEquals(View.VISIBLE, overviewRow(page, 6).findViewById(R.id.image_check).getVisibility());

        NativeBltActivity player = tapRow(page, 6);
        Fragment shortCard = card(player);
        assertTrue(shortCard instanceof NativeBltShortQuestionFragment);
        settle();
        // the card's own two blanks (the discussion's rows below show the answers again)
        for (View blank : blanks(shortCard.getView()).subList(0, 2)) {
            assertEquals(View.VISIBLE, blank.findViewById(R.id.image_check).getVisibility());
        }
    }
}
