/*
 * Walks the player through the first three cards of the pricing lesson, checking the page number,
 * when Next opens and what the backend stores for each card. It then returns to the module page to
 * check how the overview shows that progress. The player is reached from the page through
 * pressContinue and left through leave, so the page activity stays in use across the whole test.
 */
package com.ixletix.android.campus.ui.lesson;

import com.ixletix.android.campus.AppDriver;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltHtmlFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltIntroFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player pages the cards, stores each step, and the overview shows the progress. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayerTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
    }

    @Test
    public void nextOpensOnceACardIsDoneAndTheOverviewShowsTheProgressAfterBack() {
        CourseModuleContentActivity page = openModule("jdoe", "secret1", PRICING);
        NativeBltActivity player = pressContinue(page);

        assertTrue(card(player) instanceof NativeBltIntroFragment);
        // The intro has an empty page number, so the Information card after it is number 1.
        assertEquals("", pageNumber(player));
        next(player);
        assertTrue(card(player) instanceof NativeBltHtmlFragment);
        assertEquals("1 of 9", pageNumber(player));
        // The HTML card's content is the web view at child 0 of its layout, read back through the
        // shadow's last loadDataWithBaseURL.
        WebView html = (WebView) ((ViewGroup) card(player).getView().findViewById(R.id.layout)).getChildAt(0);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h2>Price discrimination</h2>"));
        next(player);
        assertTrue(card(player) instanceof NativeBltVideoFragment);
        assertEquals("2 of 9", pageNumber(player));
        assertFalse("Next waits for the video's end", isNextEnabled(player));
        playToEnd(player);
        assertTrue(isNextEnabled(player));

        // The stored record for gd-pricing and 5021 holds one entry per overview row, 11 in all;
        // positions 0 to 2 are the cards passed so far, and position 2, the video, records a true
        // first answer once it has played to its end.
        GuidedDiscussionAnswerWrapperDTO stored = storedAnswers(player, "gd-pricing", 5021);
        assertEquals(11, stored.cards.size());
        for (int position = 0; position < 3; position++) {
            assertTrue(stored.cards.get(position).viewed && stored.cards.get(position).completed);
        }
        assertTrue(stored.cards.get(2).answers.get(0).value.asBoolean());
        // The Presentation card has not been opened yet.
        assertFalse(stored.cards.get(3).viewed);

        leave(player, page);
        assertEquals("Resume", continueText(page));
        TextView videoRow = overviewRow(page, 2).findViewById(R.id.text_title);
        // Row 2, the video, is the card to resume and is shown bold; row 3 lies past the progress
        // and stays shut.
        assertTrue("the card to resume is bold", videoRow.getTypeface() != null && videoRow.getTypeface().getStyle() == Typeface.BOLD);
        assertFalse("a card not reached yet is shut", AppDriver.tap(overviewRow(page, 3).findViewById(R.id.click_layout)));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A row already passed can be reopened, here row 1, the Information card.
        NativeBltActivity again = tapRow(page, 1);
        assertTrue(card(again) instanceof NativeBltHtmlFragment);
    }
}
