package com.ixletix.android.campus.ui.lesson;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivity;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the lesson screens the way a person does: from the home screen to a course's coursework,
 * a lesson module's overview, the player and its cards. Also does the host's part for video
 * cards: the compositor hands each video view its surface, and the media player plays whatever it
 * is given as a video of {@link #VIDEO_MS}.
 */
final class LessonDriver {

    static final int COURSE_ID = 101;
    static final int SECTION_ID = 1101;
    static final String PRICING = "Lesson: Pricing decisions";
    static final String WORKSHOP = "Workshop: Cost analysis";
    static final int VIDEO_MS = 3000;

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
        Activity home = AppDriver.logIn(user, password);
        home.findViewById(R.id.toolbar_navigation_courses).performClick();
        AppDriver.idleUntil(() -> find(home, "Managerial Economics") != null, 10000);
        clickable(find(home, "Managerial Economics")).performClick();
        AppDriver.idleUntil(() -> find(home, "Coursework") != null, 10000);
        clickable(find(home, "Coursework")).performClick();
        AppDriver.idleUntil(() -> find(home, "Unit 3: Pricing") != null, 10000);
        tap(row(find(home, "Unit 3: Pricing")));
        AppDriver.idleUntil(() -> find(home, module) != null, 10000);
        row(find(home, module)).performClick();
        AppDriver.idleFor(200);
        CourseModuleContentActivity page = (CourseModuleContentActivity) AppDriver.followStarted(home);
        assertNotNull("the module page opens", page);
        AppDriver.idleUntil(() -> page.findViewById(R.id.native_blt_content).isShown()
                || page.findViewById(R.id.blt_error).isShown(), 10000);
        return page;
    }

    /** Presses the overview's button and returns the player it opens. */
    static NativeBltActivity pressContinue(CourseModuleContentActivity page) {
        page.findViewById(R.id.continue_button).performClick();
        return followPlayer(page);
    }

    /** Taps the overview row of the card at the position and returns the player it opens. */
    static NativeBltActivity tapRow(CourseModuleContentActivity page, int position) {
        overviewRow(page, position).findViewById(R.id.click_layout).performClick();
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
        AppDriver.returnTo(page);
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
        player.findViewById(R.id.next).performClick();
        AppDriver.idleFor(300);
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
        AppDriver.idleFor(500);
        giveSurfaces(card(player).getView());
        AppDriver.idleFor(200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 1000));
        AppDriver.idleFor(300);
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
    }

    // ---------------------------------------------------------------- the server's copy

    /** The user's answers as the server holds them, read with the app's own request. */
    static GuidedDiscussionAnswerWrapperDTO storedAnswers(Activity activity, String lesson, int module) {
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
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself or its nearest clickable ancestor. */
    static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View row(View view) {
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
