package com.ixletix.android.campus.ui.lesson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.github.clans.fab.FloatingActionButton;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;
import com.ixletix.android.campus.view.native_blt.CounterInputLayout;
import com.ixletix.android.campus.view.native_blt.TitleChoiceView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the lesson screens the way a person does: from the home screen to a course's coursework,
 * a lesson module's overview, the player and its cards. Also does the host's part for video
 * cards: the compositor hands each video view its surface, and the media player plays whatever it
 * is given as a video of {@link #VIDEO_MS}.
 */
public final class LessonDriver {

    static final int COURSE_ID = 101;
    static final int SECTION_ID = 1101;
    static final String PRICING = "Lesson: Pricing decisions";
    static final String WORKSHOP = "Workshop: Cost analysis";
    static final int VIDEO_MS = 10000;

    private LessonDriver() {
    }

    /** A new backend replacement from the seed, so each test starts from the same lessons. */
    static void freshBackend() throws Exception {
        AppDriver.backend().stop();
        AppDriver.backend();
        AppDriver.newProcess();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
    }

    /**
     * Logs in, opens the courses, ECON 501, its coursework, unit 3 and the module, and returns the
     * module page once its lesson overview shows.
     */
    static CourseModuleContentActivity openModule(String user, String password, String module) {
        return openModule(AppDriver.logIn(user, password), module);
    }

    /** From the home screen, as {@link #openModule(String, String, String)}. */
    static CourseModuleContentActivity openModule(Activity home, String module) {
        View coursework = openCoursework(home);
        openUnit(coursework);
        return openRow(home, coursework, module);
    }

    /**
     * From the home screen: the courses, ECON 501 and its coursework; returns the screen once
     * unit 3 shows.
     */
    static View openCoursework(Activity home) {
        click(home.findViewById(R.id.toolbar_navigation_courses));
        AppDriver.idleUntil(() -> find(home, "Managerial Economics") != null, 10000);
        click(clickable(find(home, "Managerial Economics")));
        AppDriver.idleUntil(() -> find(home, "Coursework") != null, 10000);
        click(clickable(find(home, "Coursework")));
        AppDriver.idleUntil(() -> find(home, "Unit 3: Pricing") != null, 10000);
        return home.getWindow().getDecorView();
    }

    /** Taps the row of unit 3 in the coursework list under the view and scrolls to its last module. */
    static void openUnit(View coursework) {
        View unit = row(find(coursework, "Unit 3: Pricing"));
        RecyclerView units = (RecyclerView) unit.getParent();
        tap(unit);
        units.scrollToPosition(units.getAdapter().getItemCount() - 1);
    }

    /** Taps the module's row under the view and returns its page once the lesson overview shows. */
    static CourseModuleContentActivity openRow(Activity home, View coursework, String module) {
        AppDriver.idleUntil(() -> find(coursework, module) != null, 10000);
        click(row(find(coursework, module)));
        AppDriver.idleFor(200);
        CourseModuleContentActivity page = (CourseModuleContentActivity) AppDriver.followStarted(home);
        assertNotNull("the module page opens", page);
        AppDriver.idleUntil(() -> page.findViewById(R.id.native_blt_content).isShown()
                || page.findViewById(R.id.blt_error).isShown(), 10000);
        return page;
    }

    /** Presses the overview's button and returns the player it opens. */
    static NativeBltActivity pressContinue(CourseModuleContentActivity page) {
        click(page.findViewById(R.id.continue_button));
        return followPlayer(page);
    }

    /** Taps the overview row of the card at the position and returns the player it opens. */
    static NativeBltActivity tapRow(CourseModuleContentActivity page, int position) {
        click(overviewRow(page, position).findViewById(R.id.click_layout));
        return followPlayer(page);
    }

    private static NativeBltActivity followPlayer(CourseModuleContentActivity page) {
        AppDriver.idleFor(100);
        NativeBltActivity player = (NativeBltActivity) AppDriver.followStarted(page);
        assertNotNull("the player opens", player);
        AppDriver.idleFor(500);
        return player;
    }

    /** The overview row of the card at the position, scrolled into view. */
    static View overviewRow(CourseModuleContentActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.native_blt_recycler);
        list.scrollToPosition(position);
        AppDriver.idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shows", holder);
        return holder.itemView;
    }

    static String continueText(CourseModuleContentActivity page) {
        return ((TextView) page.findViewById(R.id.continue_button)).getText().toString();
    }

    /** Leaves the player with its Back key and brings the module page back to the front. */
    static void leave(NativeBltActivity player, CourseModuleContentActivity page) {
        player.onBackPressed();
        AppDriver.idleUntil(player::isFinishing, 5000);
        AppDriver.returnTo(player, page);
        AppDriver.idleFor(300);
    }

    // ---------------------------------------------------------------- the player

    /** The card the player shows. */
    static Fragment card(NativeBltActivity player) {
        Fragment shown = null;
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint() && fragment.isAdded()) {
                shown = fragment;
            }
        }
        assertNotNull("a card shows", shown);
        return shown;
    }

    static boolean isNextEnabled(NativeBltActivity player) {
        return player.findViewById(R.id.next).isShown()
                && player.findViewById(R.id.next_disable).getVisibility() != View.VISIBLE;
    }

    static void next(NativeBltActivity player) {
        assertTrue("Next is enabled", isNextEnabled(player));
        click(player.findViewById(R.id.next));
        AppDriver.idleFor(300);
    }

    /**
     * A tap: the view's click, then the main looper runs (the bound click handlers take no second
     * click before it has).
     */
    static void click(View view) {
        assertTrue("the view can be tapped", AppDriver.tap(view));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the card's round menu button (the one shown while its items are not), so that they show. */
    static void openMenu(View card) {
        ViewGroup menu = card.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).isShown()) {
                click(menu.getChildAt(i));
                AppDriver.idleFor(1000);
                return;
            }
        }
        throw new AssertionError("the card has no menu button");
    }

    /** Lets the clock run half a second, for what the screens post with a delay. */
    static void settle() {
        AppDriver.idleFor(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.idleFor(200);
    }

    static String pageNumber(NativeBltActivity player) {
        TextView number = player.findViewById(R.id.top_page_num);
        return number.isShown() ? number.getText().toString() : "";
    }

    /**
     * Plays the shown video card to its end: its video view gets its surface (the host's part),
     * the media player prepares and plays, and the clock moves past the video's length.
     */
    static void playToEnd(NativeBltActivity player) {
        startVideo(player);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 1000));
        AppDriver.idleFor(300);
    }

    /** The shown card's video view gets its surface (the host's part), so its video starts. */
    static void startVideo(NativeBltActivity player) {
        AppDriver.idleFor(500);
        giveSurfaces(card(player).getView());
        AppDriver.idleFor(200);
    }

    private static void giveSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }

    /** Goes from the intro through the information and the two video cards to the choice card. */
    static void throughTheVideos(NativeBltActivity player) {
        next(player);   // html-info
        next(player);   // video-info
        playToEnd(player);
        next(player);   // oyster
        playToEnd(player);
        next(player);   // choice-question
        settle();
    }

    /**
     * From the choice card, answers each question card right up to the card at the position and
     * shows that card: choice (4), written (5), short (6), matching (7), video response from the
     * portfolio (8), form (9).
     */
    static Fragment answerUpTo(NativeBltActivity player, int position) {
        for (int shown = 4; shown < position; shown++) {
            View card = card(player).getView();
            switch (shown) {
                case 4:
                    click(choiceRow(card, "Where marginal revenue equals marginal cost"));
                    break;
                case 5:
                    ((CounterInputLayout) card.findViewById(R.id.edit_text)).getEditText()
                            .setText("Coffee: regulars value a cup well above its cost");
                    click(card.findViewById(R.id.submit_button));
                    break;
                case 6:
                    blanks(card).get(0).getEditText().setText("inelastic");
                    blanks(card).get(1).getEditText().setText("elastic");
                    click(card.findViewById(R.id.submit_button));
                    break;
                case 7:
                    pick(card, "A high launch price lowered over time", "Skimming");
                    pick(card, "A low launch price to win market share", "Penetration");
                    pick(card, "Cost plus a fixed margin", "Cost-plus");
                    click(card.findViewById(R.id.submit_button));
                    break;
                case 8:
                    pickFromPortfolio(player, "My pricing pitch");
                    click(card(player).getView().findViewById(R.id.submit_button));
                    break;
                case 9:
                    fillForm(card);
                    click(card.findViewById(R.id.submit_button));
                    break;
                default:
                    throw new IllegalArgumentException("no question at " + shown);
            }
            settle();
            next(player);
        }
        return card(player);
    }

    /** The choice row (its tap area) with the label. */
    static View choiceRow(View card, String label) {
        View view = find(card, label);
        while (!(view instanceof TitleChoiceView)) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.main);
    }

    /** The blanks (short answers) of a card, in order. */
    static List<CounterInputLayout> blanks(View card) {
        List<CounterInputLayout> found = new ArrayList<>();
        collectBlanks(card, found);
        return found;
    }

    private static void collectBlanks(View view, List<CounterInputLayout> found) {
        if (view instanceof CounterInputLayout) {
            found.add((CounterInputLayout) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectBlanks(group.getChildAt(i), found);
            }
        }
    }

    /** Taps the matching row and picks the option in the dialog that opens. */
    static void pick(View card, String row, String option) {
        click(clickable(find(card, row)));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the options open", dialog.isShowing());
        click(clickable(find(dialog.getWindow().getDecorView(), option)));
        click(dialog.findViewById(R.id.positive_button));
        settle();
    }

    /**
     * The video response's "choose video": the portfolio opens for a result, the item is tapped,
     * and its answer is handed back to the player (the host's part).
     */
    static void pickFromPortfolio(NativeBltActivity player, String title) {
        openMenu(card(player).getView());
        click(card(player).getView().findViewById(R.id.menu_item_select));
        Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
        PortfolioActivity portfolio = AppDriver.launch(PortfolioActivity.class, request);
        AppDriver.idleUntil(() -> find(portfolio, title) != null, 10000);
        assertNull("the card asks for videos only", find(portfolio, "Whiteboard notes"));
        click(clickable(find(portfolio, title)));
        assertTrue("the portfolio closes with the pick", portfolio.isFinishing());
        shadowOf(player).receiveResult(request, shadowOf(portfolio).getResultCode(), shadowOf(portfolio).getResultIntent());
        AppDriver.idleFor(500);
    }

    /** Answers the pricing survey: essay, select, choice and multiple selection. */
    static void fillForm(View card) {
        AppDriver.idleUntil(() -> find(card, "Which product did you price?") != null, 10000);
        EditText essay = (EditText) card.findViewById(R.id.edit_text);
        essay.setText("Espresso");
        Spinner industry = (Spinner) card.findViewById(R.id.spinner);
        industry.setSelection(1);
        click(choiceRow(card, "Yes"));
        click(choiceRow(card, "Coupons"));
        click(choiceRow(card, "Student discounts"));
    }

    // ---------------------------------------------------------------- the server's copy

    /** The user's answers as the server holds them, read with the app's own request. */
    public static GuidedDiscussionAnswerWrapperDTO storedAnswers(Activity activity, String lesson, int module) {
        AtomicReference<GuidedDiscussionAnswerWrapperDTO> result = new AtomicReference<>();
        CampusConfig.getInstance(activity).getAnswersForGuidedDiscussion(lesson, COURSE_ID, SECTION_ID, module,
                new HandledDataRequestCallback<GuidedDiscussionAnswerWrapperDTO>() {
                    @Override
                    public void onSuccess(GuidedDiscussionAnswerWrapperDTO answers) {
                        result.set(answers);
                    }
                });
        AppDriver.idleUntil(() -> result.get() != null, 5000);
        return result.get();
    }

    /** The user's form in ECON 501 as the server holds it, read with the app's own request. */
    static JsonNode storedForm(Activity activity, String form) {
        AtomicReference<NativeBltInputFormWrapperDTO> result = new AtomicReference<>();
        CampusConfig.getInstance(activity).getInputFormData(form, COURSE_ID,
                new HandledDataRequestCallback<NativeBltInputFormWrapperDTO>() {
                    @Override
                    public void onSuccess(NativeBltInputFormWrapperDTO answers) {
                        result.set(answers);
                    }
                });
        AppDriver.idleUntil(() -> result.get() != null, 5000);
        return JsonMapper.getNodeFromObject(result.get());
    }

    // ---------------------------------------------------------------- views

    /** Texts shown by the view and its children. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown text view with exactly this text, or null. */
    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView find(View view, String text) {
        return AppDriver.find(view, text);
    }

    /** The view itself or its nearest clickable ancestor. */
    static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger tap on a list row (the unit list reacts to touches, not clicks). */
    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idleFor(300);
    }
}
