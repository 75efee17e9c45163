/*
 * Shows one year as a horizontal pager with one ScheduleWeekFragment page per week, plus labels
 * naming the month or months the current week covers. The optional target date is read in
 * onCreate, views are bound in onViewCreated, and setup in onActivityCreated derives the year's
 * start date, week count, selected week and day, then builds the adapter. Each page change updates
 * the month labels and, for arrow or top-area swipes, posts a delayed ScheduleDaySelectedEvent.
 * The fragment also receives those events on the EventBus between onStart and onStop, so
 * mCurrentDay follows the chosen day and is handed to each newly built page.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.ScheduleDaySelectedEvent;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.view.MoveActionInterceptViewPager;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = ScheduleFragment.class.getName();

    @Bind(R.id.start_month)
    protected TextView mStartMonthView;
    @Bind(R.id.end_month)
    protected TextView mEndMonthView;
    /**
     * Filled from arguments by ScheduleFragmentAutoBundle.bind in onCreate; when it stays null,
     * setup uses today's date instead.
     */
    @AutoBundleField(required = false)
    public Date mTargetDate;
    @Bind(R.id.pager)
    protected MoveActionInterceptViewPager mViewPager;

    /**
     * First date of the shown year; page n starts n weeks after it, and month titles resolve weeks
     * against it.
     */
    private Date mStartDate;

    /**
     * Page count returned by the adapter, set in setup before the adapter is created.
     */
    private int mWeeksNumber;
    /**
     * 0-based day within the week, given to each page built by the adapter as its starting day.
     */
    private int mCurrentDay;
    /**
     * Index of the last selected page; onPageSelected reads the old value before overwriting it to
     * tell back from forward.
     */
    private int mSelectedWeek;

    @OnClick(R.id.left_arrow)
    protected void onNavigateBackClicked() {
        navigateBack();
    }

    @OnClick(R.id.right_arrow)
    protected void onNavigateForwardClicked() {
        navigateForward();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated, because setup branches on mTargetDate.
        ScheduleFragmentAutoBundle.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.schedule_screen_title);
    }

    @Override protected String getTitle() {
        if (!isAdded()) return null;
        return getString(R.string.schedule_screen_title);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Answers.getInstance().logCustom(new CustomEvent("ui.schedule-controller"));
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated, after the bound views exist and the arguments
        // have been read.
        setup();
    }

    @Override public void loadData(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // onStart from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering on stop means events posted while the fragment is stopped do not change
        // mCurrentDay.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEvent(ScheduleDaySelectedEvent event) {
        // This also receives the events this fragment posts itself from onPageSelected, so arrow
        // and swipe moves update the day handed to new pages.
        mCurrentDay = event.selectedDay;
    }

    /**
     * DateUtils numbers are 1-based and are turned into 0-based indices. The page count is the
     * year's week count, so 52 weeks give pages 0 to 51.
     */
    private void setup() {
        if (mTargetDate == null) {
            mWeeksNumber = DateUtils.getCurrentYearWeeksNumber();
            mCurrentDay = DateUtils.getCurrentDayOfWeekNumber() - 1;
            mSelectedWeek = DateUtils.getCurrentWeekNumber() - 1;
            mStartDate = DateUtils.getFirstDateOfCurrentYear();
        } else {
            mCurrentDay = DateUtils.getDayOfWeekNumber(mTargetDate) - 1;
            mSelectedWeek = DateUtils.getWeekNumber(mTargetDate) - 1;
            mWeeksNumber = DateUtils.getYearWeeksNumber(mTargetDate);
            mStartDate = DateUtils.getFirstDateOfYear(mTargetDate);
        }

        // Keeps one neighbouring week alive on each side of the shown one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new SchedulePagerAdapter(this));
        // For a non-zero index this fires onPageSelected with position equal to mSelectedWeek,
        // which sets the labels but posts no day event.
        mViewPager.setCurrentItem(mSelectedWeek);
        // The pager reports no selection for item zero, so the labels are set here.
        if (mSelectedWeek == 0) {
            updateMonthTitle(0, 0);
        }
    }

    /**
     * Week indices are 0-based pages, while Calendar.WEEK_OF_YEAR is 1-based, hence the +1. The
     * calendar starts from mStartDate, so the weeks are resolved in the shown year.
     */
    private void updateMonthTitle(int oldWeek, int newWeek) {
        // A US-locale calendar is used for every date here, so week numbering follows that
        // locale's rules throughout.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(mStartDate);
        cal.set(Calendar.WEEK_OF_YEAR, newWeek + 1);
        Calendar newStartDateCal = Calendar.getInstance(Locale.US);
        // The week's first date is taken from DateUtils rather than cal itself, so the label
        // starts at the day that DateUtils treats as the week's start.
        newStartDateCal.setTime(DateUtils.getFirstDateOfWeek(cal.getTime()));
        Calendar newEndDateCal = Calendar.getInstance(Locale.US);
        newEndDateCal.setTime(newStartDateCal.getTime());
        // A week spans its first day plus 6 more; for a week starting on 29 March the end is 4
        // April, so the labels show March and April.
        newEndDateCal.add(Calendar.DAY_OF_MONTH, 6);

        // cal is reused for the old week after the new week's dates have been copied out, so the
        // overwrite does not disturb them.
        cal.set(Calendar.WEEK_OF_YEAR, oldWeek + 1);
        Calendar oldStartDateCal = Calendar.getInstance(Locale.US);
        oldStartDateCal.setTime(DateUtils.getFirstDateOfWeek(cal.getTime()));
        Calendar oldEndDateCal = Calendar.getInstance(Locale.US);
        oldEndDateCal.setTime(oldStartDateCal.getTime());
        oldEndDateCal.add(Calendar.DAY_OF_MONTH, 6);

        // The first label always shows the month of the week's first day as a full English month
        // name.
        mStartMonthView.setText(new SimpleDateFormat("MMMM", Locale.US).format(newStartDateCal.getTime()));
        if (newStartDateCal.get(Calendar.MONTH) != newEndDateCal.get(Calendar.MONTH)) {
            // When the week stays in one month the second label keeps its old text, and only the
            // slide-out below moves it away.
            mEndMonthView.setText(new SimpleDateFormat("MMMM", Locale.US).format(newEndDateCal.getTime()));
        }

        // Slide the second month label in when the new week spans two months, out when the old one did
        if (newStartDateCal.get(Calendar.MONTH) != newEndDateCal.get(Calendar.MONTH)) {
            mEndMonthView.setVisibility(View.VISIBLE);
            // Starts 2000 pixels to the right and slides to its place in 450 ms; fillBefore keeps
            // it at the start point until the animation begins.
            TranslateAnimation animate = new TranslateAnimation(2000, 0, 0, 0);
            animate.setDuration(450);
            animate.setFillBefore(true);
            mEndMonthView.startAnimation(animate);
        } else if (oldStartDateCal.get(Calendar.MONTH) != oldEndDateCal.get(Calendar.MONTH)) {
            TranslateAnimation animate = new TranslateAnimation(0, 2000, 0, 0);
            animate.setDuration(450);
            // fillAfter leaves the label off to the right once the slide ends, which hides it
            // without changing its visibility.
            animate.setFillAfter(true);
            mEndMonthView.startAnimation(animate);
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        updateMonthTitle(mSelectedWeek, position);
        // Swipes made in the pager's bottom area leave the selected day alone, and so does the
        // first placement on the selected week (setup), which is no move back or forward.
        if (!mViewPager.isBottomAreaSwipe() && position != mSelectedWeek) {
            // Going back selects the last day of the week, going forward the first
            int dayToSelect = position < mSelectedWeek ? 6 : 0;
            // The delay lets the newly selected week page come up before the day event is handled;
            // dayToSelect is fixed before the lambda captures it. For a move from page 10 to 9 the
            // event carries day 6.
            new Handler().postDelayed(() -> EventBus.getDefault().post(new ScheduleDaySelectedEvent(dayToSelect)), 200);
        }
        // Updated last, because the title update and the direction check above both need the
        // previous page.
        mSelectedWeek = position;
    }

    @Override public void onPageScrollStateChanged(int state) { }

    public void setCurrentDay(int currentDay) {
        if (mCurrentDay != currentDay) {
            mCurrentDay = currentDay;
        }
    }

    private void navigateBack() {
        // Stops at page 0; the animated move fires onPageSelected, which updates the titles and
        // posts the day event.
        if (isAdded() && mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }

    private void navigateForward() {
        // Stops at the last page, getCount() - 1, so a year of 52 weeks ends at page 51.
        if (isAdded() && mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getCurrentItem() != mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Pages are built on demand through the child fragment manager, because the week fragments
     * live inside this fragment.
     */
    private class SchedulePagerAdapter extends FragmentStatePagerAdapter {

        public SchedulePagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override public Fragment getItem(int position) {
            ScheduleWeekFragment fragment = new ScheduleWeekFragment();
            Bundle bundle = new Bundle();

            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(mStartDate);
            // Page position is an offset in weeks from mStartDate, so position 3 starts three
            // weeks after the year's first date.
            calendar.add(Calendar.WEEK_OF_YEAR, position);
            // The day passed is the one current when the page is built, so pages made later pick
            // up any day chosen since.
            bundle.putInt("arg_start_day", mCurrentDay);
            bundle.putSerializable("arg_start_date", calendar.getTime());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override public int getCount() {
            // Zero until setup has run.
            return mWeeksNumber;
        }
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        // Hides the schedule navigation button while this screen is shown.
        return Collections.singletonList(R.id.toolbar_navigation_schedule);
    }
}
