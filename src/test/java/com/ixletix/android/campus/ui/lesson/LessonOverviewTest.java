/*
 * Drives the module page for a lesson under Robolectric and checks its overview before any
 * progress: the eleven card rows in order, the Begin label, which rows can be opened, and the
 * error state for a lesson the backend does not have. Each test starts from freshBackend() and
 * reaches the player only through the page's continue button or a row tap, both supplied by
 * LessonDriver.
 */
package com.ixletix.android.campus.ui.lesson;

import com.ixletix.android.campus.AppDriver;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltIntroFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson overview of a module page. */
@RunWith(RobolectricTestRunner.class)
public class LessonOverviewTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the assertions below expect no stored progress, such as the
        // Begin label and every row after the first being shut.
        freshBackend();
    }

    @Test
    public void theModulePageListsTheCardsAndBeginOpensThePlayerAtTheIntro() {
        CourseModuleContentActivity page = openModule("jdoe", "secret1", PRICING);

        assertEquals(PRICING, ((TextView) page.findViewById(R.id.native_blt_title)).getText().toString());
        List<String> rows = new ArrayList<>();
        // Eleven positions, 0 to 10, one for each title in the expected list below, from
        // Introduction to Submit.
        for (int position = 0; position < 11; position++) {
            rows.add(((TextView) overviewRow(page, position).findViewById(R.id.text_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Introduction", "Information", "Video", "Presentation", "Multiple choice",
                "Written response", "Short answer", "Matching", "Video response", "Form", "Submit"), rows);
        assertEquals("Begin", continueText(page));

        NativeBltActivity player = pressContinue(page);
        assertTrue(card(player) instanceof NativeBltIntroFragment);
        assertTrue(texts(card(player).getView()).contains("How firms set prices"));
        // The lesson title is also expected somewhere in the player's views.
        assertTrue(find(player, PRICING) != null);
    }

    @Test
    public void onlyTheFirstCardIsOpenBeforeAnyProgress() {
        CourseModuleContentActivity page = openModule("jdoe", "secret1", PRICING);

        // tap returns false on a shut row, and the null next activity confirms that no player was
        // started; row 4 is Multiple choice.
        assertFalse("a card not reached yet is shut", AppDriver.tap(overviewRow(page, 4).findViewById(R.id.click_layout)));
        assertNull(shadowOf(page).getNextStartedActivity());

        // Row 0, the Introduction, is the one row open at the start.
        NativeBltActivity player = tapRow(page, 0);
        assertTrue(card(player) instanceof NativeBltIntroFragment);
    }

    @Test
    public void aLessonTheServerDoesNotHaveShowsTheLessonError() {
        // A title the backend has no lesson for shows the error view and its string and hides the
        // lesson content.
        CourseModuleContentActivity page = openModule("jdoe", "secret1", "Lesson: Auctions (withdrawn)");
        assertTrue(page.findViewById(R.id.blt_error).isShown());
        assertTrue(find(page, page.getString(R.string.course_module_content_blt_error)) != null);
        assertFalse(page.findViewById(R.id.native_blt_content).isShown());
    }
}
