package com.ixletix.android.campus.ui.lesson;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.ui.course.OfflineScreens;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ixletix.android.campus.ui.course.OfflineScreens.setOnline;
import static com.ixletix.android.campus.ui.lesson.LessonDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson stored for offline use, answered and saved without a connection: its notification row
 * reminds of it and opens it, and once online it is submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonOfflineTest {

    private static final String WAITING = "Your offline answers in " + PRICING
            + " are waiting to be sent. Open the lesson while online to submit them.";

    @Before
    public void setUp() throws Exception {
        freshBackend();
        setOnline(true);
    }

    @After
    public void tearDown() {
        setOnline(true);
    }

    @Test
    public void answersSavedOfflineWaitInTheNotificationsWhoseRowOpensTheLessonToSubmitThem() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        CourseModuleContentActivity page = storeFromItsPage(home);

        setOnline(false);
        NativeBltActivity player = pressContinue(page);
        answerOfflineAndSave(player);
        leave(player, page);
        page.finish();
        AppDriver.returnTo(page, home);

        setOnline(true);
        click(home.findViewById(R.id.toolbar_navigation_notifications));
        AppDriver.idleUntil(() -> find(home, WAITING) != null, 10000);
        click(clickable(find(home, WAITING)));
        AppDriver.idleFor(100);
        NativeBltActivity stored = (NativeBltActivity) AppDriver.followStarted(home);
        assertNotNull("the row opens the lesson", stored);
        AppDriver.idleFor(500);
        assertNotNull(find(stored, PRICING));
        assertTrue(card(stored) instanceof NativeBltSubmitFragment);
        TextView submitButton = card(stored).getView().findViewById(R.id.submit_button);
        // the saved answers are back (the button drops the lock wording after a save), but the
        // video response could not be made offline: the lesson is submitted once it is
        assertEquals("Submit", submitButton.getText().toString());
        assertFalse(submitButton.isEnabled());
        click(stored.findViewById(R.id.back));
        click(stored.findViewById(R.id.back));
        AppDriver.idleFor(300);
        pickFromPortfolio(stored, "My pricing pitch");
        click(card(stored).getView().findViewById(R.id.submit_button));
        settle();
        next(stored);
        // the form filled offline keeps its answers
        assertEquals("Espresso", ((EditText) card(stored).getView().findViewById(R.id.edit_text)).getText().toString());
        next(stored);
        submitButton = card(stored).getView().findViewById(R.id.submit_button);
        click(submitButton);
        settle();
        assertTrue(storedAnswers(stored, "gd-pricing", 5021).submitted);
    }

    /**
     * A lesson stored from its row and opened from the Downloaded tab without a connection: the
     * matching card's dialog shows its question (not its stored page) over the options to pick.
     */
    @Test
    public void aLessonStoredFromItsRowIsAnsweredOfflineFromTheDownloadedTabAndSentOnceOnline() {
        FragmentActivity home = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        View coursework = openCoursework(home);
        openUnit(coursework);
        AppDriver.idleUntil(() -> find(coursework, PRICING) != null, 10000);
        click(row(find(coursework, PRICING)).findViewById(R.id.download_container));
        AppDriver.idleUntil(() -> shadowOf(((ImageView) row(find(coursework, PRICING)).findViewById(R.id.download_icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.icon_course_module_downloaded, 30000);

        setOnline(false);
        View downloaded = OfflineScreens.openDownloadedTab(home);
        openUnit(downloaded);
        CourseModuleContentActivity page = openRow(home, downloaded, PRICING);
        NativeBltActivity player = pressContinue(page);
        answerOfflineAndSave(player);
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("Match each strategy with its description.", question.getText().toString().trim());
        leave(player, page);
        page.finish();
        AppDriver.returnTo(page, home);

        setOnline(true);
        CourseModuleContentActivity again = openRow(home, downloaded, PRICING);
        JsonNode matching = storedAnswers(again, "gd-pricing", 5021).cards.get(7).answers.get(0).value;
        assertEquals("Skimming", matching.get(0).get("answer").asText());
        assertEquals("Cost-plus", matching.get(2).get("answer").asText());
    }

    /** Opens the pricing lesson's module page and makes it available offline from there. */
    private static CourseModuleContentActivity storeFromItsPage(Activity home) {
        CourseModuleContentActivity page = openModule(home, PRICING);
        TextView status = page.findViewById(R.id.status_text);
        click(page.findViewById(R.id.download_status_container));
        AppDriver.idleUntil(() -> "Available offline".equals(status.getText().toString()), 30000);
        return page;
    }

    /** A stored lesson's module page, left and opened again while online, shows the lesson. */
    @Test
    public void aStoredLessonsPageOpensAgainOnline() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        CourseModuleContentActivity page = storeFromItsPage(home);
        AppDriver.back(page, home);

        CourseModuleContentActivity again = openRow(home, home.getWindow().getDecorView(), PRICING);
        AppDriver.idleFor(1000);
        assertTrue(again.findViewById(R.id.native_blt_content).isShown());
        assertNotNull(find(again, PRICING));
    }

    /**
     * A stored lesson answered while the phone is online but the server is out of reach: the
     * answer waits in the stored copy and is sent once the module page opens again.
     */
    @Test
    public void anAnswerTheServerDidNotTakeIsSentWhenTheStoredLessonsPageOpensAgain() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        CourseModuleContentActivity page = storeFromItsPage(home);

        NativeBltActivity player = pressContinue(page);
        throughTheVideos(player);
        AppDriver.backend().setReachable(false);
        click(choiceRow(card(player).getView(), "Where marginal revenue equals marginal cost"));
        settle();
        leave(player, page);
        page.finish();
        AppDriver.returnTo(page, home);

        AppDriver.backend().setReachable(true);
        CourseModuleContentActivity again = openRow(home, home.getWindow().getDecorView(), PRICING);
        List<NativeBltAnswerItem> choice = storedAnswers(again, "gd-pricing", 5021).cards.get(4).answers;
        assertNotNull("the choice reached the server", choice);
        assertEquals(1, choice.get(0).value.asInt());
    }

    /**
     * From the intro, answers every card of the stored lesson without a connection and saves it on
     * the submit card.
     */
    private static void answerOfflineAndSave(NativeBltActivity player) {
        throughTheVideos(player);
        answerUpTo(player, 8);
        // a video response cannot be recorded offline: the card lets the lesson go on
        next(player);
        // the stored form (its questions are stored as pages, shown in web views)
        View form = card(player).getView();
        ((EditText) form.findViewById(R.id.edit_text)).setText("Espresso");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        click(choiceRow(form, "Yes"));
        click(choiceRow(form, "Coupons"));
        click(card(player).getView().findViewById(R.id.submit_button));
        settle();
        next(player);
        Fragment submit = card(player);
        assertTrue(submit instanceof NativeBltSubmitFragment);
        TextView save = submit.getView().findViewById(R.id.submit_button);
        assertEquals("Save", save.getText().toString());
        click(save);
        settle();
        assertFalse(save.isEnabled());
    }
}
