/*
 * Builds a week from the arguments in onCreate: a clamped start day and seven dates a day apart
 * from mWeekStart. In onViewCreated the tabs and a seven-page pager are set up and the week's
 * meetings are requested once; setMeetings sorts the answer into mMeetingsByDay and rebinds the
 * pages that exist, while later pages bind themselves on creation. A page change updates the tabs
 * and posts a delayed runnable; announceSelectedDay sends a ScheduleDaySelectedEvent, and every
 * registered week moves to that day. Meeting rows report taps back through
 * ScheduleDayAdapter.Callback, which opens the invitee list or joins the session.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.schedule.ScheduleDayAdapter;
import com.ixletix.android.campus.model.event.ScheduleDaySelectedEvent;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTOWrapper;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.util.helper.AdobeConnectHelper;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.schedule.DayView;

import de.greenrobot.event.EventBus;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One week of the schedule (a page of ScheduleFragment): a strip of seven day tabs, Sunday to
 * Saturday, over a pager with the meetings of each day. The week's meetings are loaded with one
 * request. The selected day is announced with a ScheduleDaySelectedEvent so the other weeks open
 * on the same day.
 * <p>
 * Arguments: "arg_start_day" (day to show first, 0 = Sunday) and "arg_start_date" (a Date in the
 * week).
 */
public class ScheduleWeekFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ScheduleDayAdapter.Callback {

    public static final String TAG = ScheduleWeekFragment.class.getSimpleName();

    private static final String ARG_START_DAY = "arg_start_day";
    private static final String ARG_START_DATE = "arg_start_date";
    private static final int DAYS_IN_WEEK = 7;
    /**
     * The selected day is announced once the pager has settled on it.
     */
    private static final long DAY_SELECTION_DELAY_MS = 200;

    @Bind(R.id.week_pager)
    protected ViewPager mViewPager;
    @Bind(R.id.material_tabs)
    protected MaterialTabs mMaterialTabView;

    /**
     * Index of the first page and tab, clamped to 0..6 in onCreate.
     */
    private int mStartDay;
    /**
     * Sunday 00:00 of the week.
     */
    private Date mWeekStart;
    /**
     * Seven dates one day apart from mWeekStart; index i is pager page i, tab i and list i of
     * mMeetingsByDay.
     */
    private final List<Date> mDays = new ArrayList<>();
    /**
     * Tabs in the same order as mDays; rebuilt with each view and cleared in onDestroyView.
     */
    private final List<DayView> mDayViews = new ArrayList<>();
    /**
     * Meetings per day, null until the first answer.
     */
    private List<List<MeetingDTO>> mMeetingsByDay;
    /**
     * False after a failed request, so the week is requested again with its next view.
     */
    private boolean mMeetingsLoaded;
    /**
     * The pages the pager has created, keyed by position, so setMeetings can refresh them when the
     * answer comes.
     */
    private final SparseArray<View> mDayPages = new SparseArray<>();
    /**
     * Runs the delayed page-change runnables; onDestroyView clears every pending one.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reused only for the address in mAdobeConnectUrl.
     */
    private AdobeConnectHelper mAdobeConnectHelper;
    private String mAdobeConnectUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date date = null;
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing.
            mStartDay = getArguments().getInt(ARG_START_DAY);
            date = (Date) getArguments().getSerializable(ARG_START_DATE);
        }
        // Keeps the index inside the week; e.g. 9 becomes 6 and -1 becomes 0.
        mStartDay = Math.max(0, Math.min(DAYS_IN_WEEK - 1, mStartDay));

        Calendar calendar = Calendar.getInstance(Locale.US);
        // Without a date the week of the current day is used.
        calendar.setTime(DateUtils.getFirstDateOfWeek(date != null ? date : new Date()));
        calendar.set(Calendar.MILLISECOND, 0);
        mWeekStart = calendar.getTime();
        mDays.clear();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            mDays.add(calendar.getTime());
            // add rolls over month and year ends; e.g. a week starting Dec 29 continues Dec 30,
            // Dec 31, Jan 1 and so on.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_week, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setupDayTabs();

        // The adapter must be set before setCurrentItem, which has nothing to select without it.
        mViewPager.setAdapter(new DayPagerAdapter());
        // Keeps one page on each side, so the neighbours of the current day stay built.
        mViewPager.setOffscreenPageLimit(1);
        // Jumps straight to the start day without scrolling through the days before it.
        mViewPager.setCurrentItem(mStartDay, false);
        updateSelectedDayTab(mStartDay);
        // Added after the first selection, which needs no announcement.
        mViewPager.addOnPageChangeListener(this);

        // Called after the pager exists; pages it creates later bind whatever data has arrived by
        // then.
        loadData(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus refuses a second registration, so register only when it is not already; events
        // are received between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Pending runnables are dropped with the view they refer to.
        mHandler.removeCallbacksAndMessages(null);
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // The pages and tabs belong to the destroyed view; the loaded meetings stay, so a new view
        // shows them without a new request.
        mDayPages.clear();
        mDayViews.clear();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Requests the meetings from Sunday 00:00 to the next Sunday 00:00, unless they are loaded.
     * While offline the stored answer for the week is used.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        // After a successful answer the week is not requested again, even when the view is created
        // again.
        if (mMeetingsLoaded) {
            return;
        }
        Calendar end = Calendar.getInstance(Locale.US);
        end.setTime(mWeekStart);
        // The end is seven days after mWeekStart, the start of the following week.
        end.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK);
        CampusConfig.getInstance(getActivity()).getMeetings(mWeekStart, end.getTime(),
                new FragmentHandledDataRequestCallback<MeetingDTOWrapper>(this, this) {
                    @Override
                    public void onHandledResult(MeetingDTOWrapper result) {
                        // Set before setMeetings, so only a successful answer stops later
                        // requests.
                        mMeetingsLoaded = true;
                        setMeetings(result == null ? null : result.meetings);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // Shows the "no events" card on every day.
                        setMeetings(null);
                    }
                });
    }

    /**
     * Sorts the meetings into the days of the week, by start time.
     */
    private void setMeetings(@Nullable List<MeetingDTO> meetings) {
        List<List<MeetingDTO>> byDay = new ArrayList<>();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            byDay.add(new ArrayList<MeetingDTO>());
        }
        if (meetings != null) {
            for (MeetingDTO meeting : meetings) {
                // Meetings without a start time are left out, which also keeps the sort below from
                // comparing nulls.
                if (meeting == null || meeting.start_datetime == null) {
                    continue;
                }
                for (int i = 0; i < DAYS_IN_WEEK; i++) {
                    // A meeting goes to the first day with the same date; one that falls on no day
                    // of the week is dropped.
                    if (DateUtils.isSameDate(mDays.get(i), meeting.start_datetime)) {
                        byDay.get(i).add(meeting);
                        break;
                    }
                }
            }
        }
        for (List<MeetingDTO> day : byDay) {
            // Ascending by start; e.g. meetings at 14:00 and 9:00 on the same day are listed 9:00
            // then 14:00.
            Collections.sort(day, (first, second) -> first.start_datetime.compareTo(second.start_datetime));
        }
        mMeetingsByDay = byDay;
        // Only the pages the pager holds are refreshed; others take mMeetingsByDay when they are
        // created.
        for (int i = 0; i < mDayPages.size(); i++) {
            bindDayPage(mDayPages.valueAt(i), mDayPages.keyAt(i));
        }
    }

    //region Day tabs

    /**
     * MaterialTabs holds a row of DayViews, one per day; a tap shows that day.
     */
    private void setupDayTabs() {
        mMaterialTabView.removeAllViews();
        // The strip is stretched to the full width, and with weight 1 and width 0 each of the
        // seven tabs gets a seventh of it.
        mMaterialTabView.setFillViewport(true);
        mMaterialTabView.setHorizontalScrollBarEnabled(false);
        mDayViews.clear();

        LinearLayout strip = new LinearLayout(getActivity());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // A final copy of the loop index for the click lambda.
            final int index = i;
            DayView dayView = new DayView(getActivity());
            dayView.setSelected(i == mStartDay);
            dayView.bind(mDays.get(i));
            dayView.setOnClickListener(v -> {
                // The pager is null after onDestroyView, so a late click does nothing.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(index, true);
                }
            });
            strip.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mDayViews.add(dayView);
        }
        mMaterialTabView.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updateSelectedDayTab(int selectedDay) {
        for (int i = 0; i < mDayViews.size(); i++) {
            DayView dayView = mDayViews.get(i);
            // Every tab is reset, not just the old and new one, so exactly one shows as selected.
            dayView.setSelected(i == selectedDay);
            dayView.updateSelectedViewState();
        }
    }

    //endregion

    //region Day pager

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateSelectedDayTab(position);
        // Each change posts one runnable after DAY_SELECTION_DELAY_MS; quick swipes post several.
        mHandler.postDelayed(ScheduleWeekFragmentSelectedDayRunnable.newRunnable(this, position), DAY_SELECTION_DELAY_MS);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Announces the selected day, unless another day has been selected meanwhile.
     */
    void announceSelectedDay(int index) {
        // A call for a day that is no longer current, or after the fragment was detached or its
        // view destroyed, posts nothing.
        if (isAdded() && mViewPager != null && mViewPager.getCurrentItem() == index) {
            // This fragment receives its own event too; the check in onEventMainThread leaves its
            // pager alone because it is already on that day.
            EventBus.getDefault().post(new ScheduleDaySelectedEvent(index));
        }
    }

    /**
     * A day picked in another week (or by the week pager of ScheduleFragment) is shown here too.
     */
    public void onEventMainThread(ScheduleDaySelectedEvent event) {
        // Out-of-range days are ignored, and a pager already on the day is not moved, which ends
        // the round of events between the weeks.
        if (event != null && mViewPager != null && event.selectedDay >= 0 && event.selectedDay < DAYS_IN_WEEK
                && mViewPager.getCurrentItem() != event.selectedDay) {
            // A week hidden from the user jumps without animation; a visible one scrolls.
            mViewPager.setCurrentItem(event.selectedDay, isShownToUser());
        }
    }

    /**
     * Visible only when this fragment and each fragment above it have a visible hint; one false
     * hint on the way up gives false.
     */
    private boolean isShownToUser() {
        Fragment fragment = this;
        while (fragment != null) {
            if (!fragment.getUserVisibleHint()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    /**
     * A day page: the day's meetings, or a progress bar until they are loaded.
     */
    private void bindDayPage(View page, int day) {
        RecyclerView recyclerView = (RecyclerView) page.findViewById(R.id.recycler_view);
        ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.loading);
        // Before the first answer the page shows only the progress bar.
        if (mMeetingsByDay == null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);
        } else {
            progressBar.setVisibility(View.GONE);
            // A new adapter for each bind, made from that day's list.
            recyclerView.setAdapter(new ScheduleDayAdapter(getActivity(), mMeetingsByDay.get(day), this));
        }
    }

    private class DayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return DAYS_IN_WEEK;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are built in code; the ids let bindDayPage find the list and the progress bar.
            FrameLayout page = new FrameLayout(container.getContext());

            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setId(R.id.recycler_view);
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(container.getContext(), TAG));
            page.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ProgressBar progressBar = new ProgressBar(container.getContext());
            progressBar.setId(R.id.loading);
            progressBar.setIndeterminate(true);
            page.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            bindDayPage(page, position);
            container.addView(page);
            // Registered so setMeetings can refresh this page if the answer arrives later.
            mDayPages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Removed pages are no longer refreshed by setMeetings.
            mDayPages.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Short weekday and day of month of that page's date.
            return DateUtils.getFormattedDateTime(mDays.get(position), "EEE d");
        }
    }

    //endregion

    //region Meeting actions (ScheduleDayAdapter.Callback)

    /**
     * Opens the invitees of the meeting in the screen's content frame.
     */
    @Override
    public void onViewInviteesClick(MeetingDTO meetingDTO) {
        FragmentActivity activity = getActivity();
        // Does nothing when offline or when the activity has no content frame to put the list in.
        if (meetingDTO == null || activity == null || !Utils.isOnline(activity)
                || activity.findViewById(R.id.content_frame) == null) {
            return;
        }
        Fragment fragment = new ScheduleInviteesListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("meeting_id", meetingDTO.id);
        fragment.setArguments(arguments);
        // Added to the back stack, so Back returns to the schedule.
        ViewUtils.applyEnterExitAnimation(activity.getSupportFragmentManager().beginTransaction())
                .replace(R.id.content_frame, fragment, ScheduleInviteesListFragment.TAG)
                .addToBackStack(ScheduleInviteesListFragment.TAG)
                .commit();
    }

    /**
     * Joins the meeting in the Adobe Connect app.
     */
    @Override
    public void onJoinSessionClick(MeetingDTO meetingDTO) {
        if (meetingDTO == null || !isAdded()) {
            return;
        }
        // A meeting with no address shows a message instead of a join attempt.
        if (TextUtils.isEmpty(meetingDTO.url)) {
            Toast.makeText(getActivity(), R.string.schedule_join_session_no_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // One helper per meeting address, so a second tap during a join is ignored.
        if (mAdobeConnectHelper == null || !meetingDTO.url.equals(mAdobeConnectUrl)) {
            // A tap on another meeting makes a new helper; further taps on the same meeting reuse
            // it.
            mAdobeConnectUrl = meetingDTO.url;
            mAdobeConnectHelper = new AdobeConnectHelper(meetingDTO.url, getActivity(), new AdobeConnectHelper.Callback() {
                @Override
                public void onSuccess() {
                    CampusLogger.log(TAG, "Joined the live session");
                }

                @Override
                public void onError(Exception e) {
                    CampusLogger.logE(TAG, "Live session not joined: " + e);
                }
            });
        }
        mAdobeConnectHelper.join();
    }

    //endregion
}
