/*
 * Lets the user choose weekdays and a from/to time for a profile Availability. init inflates and
 * binds the layout, then setupFields wires day clicks, reads XML attributes, fills both spinners
 * with time labels and tags each day view with a day value. The count of selected days,
 * mSelectedDays, decides whether the spinners are usable, and onClick, deselectAllWeek and
 * setAvailability keep it current. setAvailability loads an Availability into the views, and
 * getAvailability builds one back from them.
 */
package com.ixletix.android.campus.view.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.SpinnerAdapter;
import com.ixletix.android.campus.model.profile.Availability;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekDaySelectView extends LinearLayout implements View.OnClickListener {
    private static final float ALPHA_ENABLED = 1f;
    private static final float ALPHA_DISABLED = 0.4f;
    /**
     * Minutes after midnight: 360 gives a first label of 6:00 AM and 1080 is an exclusive end at
     * 6:00 PM, stepped every 15 minutes.
     */
    private static final int DEFAULT_MIN_TIME = 360;
    private static final int DEFAULT_MAX_TIME = 1080;
    private static final int DEFAULT_INTERVAL = 15;

    @Bind(R.id.from_spinner)
    protected Spinner mFromSpinner;
    @Bind(R.id.to_spinner)
    protected Spinner mToSpinner;
    @Bind(R.id.day_container)
    protected ViewGroup mDayContainer;

    private ViewGroup mRootContainer;

    private List<String> mTimeFromList;
    private List<String> mTimeToList;
    /**
     * Number of selected DaySelectView children; it must match their states, since onClick moves
     * it by one per tap.
     */
    private int mSelectedDays;
    private OnDaySelectionStateChangeListener mDaySelectionStateChangeListener;

    public interface OnDaySelectionStateChangeListener {
        void onDaySelectionStateChanged(int size);
    }

    public WeekDaySelectView(Context context) {
        super(context);
        init(context, null);
    }

    public WeekDaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WeekDaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnDaySelectionStateChangeListener(
            OnDaySelectionStateChangeListener daySelectionStateChangeListener) {
        mDaySelectionStateChangeListener = daySelectionStateChangeListener;
    }

    private void init(Context context, AttributeSet attrs) {
        mRootContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_week_day_select, this);
        ButterKnife.bind(this, this);
        setupFields(context, attrs);
    }

    private void setupFields(Context context, AttributeSet attrs) {
        // Clicks are attached first, searching nested groups too, so every DaySelectView in the
        // layout reports to onClick.
        setupClickListener(this);

        int timeFrom = DEFAULT_MIN_TIME;
        int timeTo = DEFAULT_MAX_TIME;
        int timeFromLimit = DEFAULT_MIN_TIME;
        int timeToLimit = DEFAULT_MAX_TIME;
        int timeInterval = DEFAULT_INTERVAL;
        boolean enabled = false;

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WeekDaySelectView);
            // Attribute indexes 0 to 5 are from, to, from limit, to limit, interval and enabled,
            // and each falls back to the defaults.
            timeFrom = arr.getInt(0, DEFAULT_MIN_TIME);
            timeTo = arr.getInt(1, DEFAULT_MAX_TIME);
            timeFromLimit = arr.getInt(2, DEFAULT_MIN_TIME);
            timeToLimit = arr.getInt(3, DEFAULT_MAX_TIME);
            timeInterval = arr.getInt(4, DEFAULT_INTERVAL);
            enabled = arr.getBoolean(5, false);
            arr.recycle();
        }

        // The from spinner spans timeFrom to timeTo and the to spinner spans the two limits; both
        // lists hold the "-" placeholder at index 0.
        mTimeFromList = getTimeList(timeFrom, timeTo, timeInterval);
        mTimeToList = getTimeList(timeFromLimit, timeToLimit, timeInterval);

        mFromSpinner.setAdapter(new SpinnerAdapter(context, R.layout.view_profile_time_spinner_item, mTimeFromList.toArray(new String[mTimeFromList.size()])));
        mToSpinner.setAdapter(new SpinnerAdapter(context, R.layout.view_profile_time_spinner_item, mTimeToList.toArray(new String[mTimeToList.size()])));

        // This runs the overridden setEnabled, so with the default false the week starts
        // deselected, unclickable and dimmed.
        setEnabled(enabled);

        // Child i is tagged with entry i of the day list, so setAvailability can find a day view
        // by tag and getAvailability can map an index back to a day; the container must not have
        // more children than that list.
        for (int i = 0; i < mDayContainer.getChildCount(); i++) {
            mDayContainer.getChildAt(i).setTag(Availability.Day.asList().get(i));
        }
    }

    public void setAvailability(Availability availability) {
        // A null availability, or one with no days, clears the week and disables both spinners and
        // resets them.
        if (availability == null || availability.getDays() == null || availability.getDays().size() == 0) {
            deselectAllWeek();
            setTimeSelectEnabled(false);
        } else {
            // starts from an empty week: called again, it counted the days twice
            deselectAllWeek();
            // Enabling comes before the spinner selections, because with no day selected yet it
            // resets both spinners to index 0 and would undo them.
            setEnabled(true);

            // A missing time, or one not in the list, falls back to the "-" entry at index 0.
            if (TextUtils.isEmpty(availability.getTimeStart()) || !mTimeFromList.contains(availability.getTimeStart())) {
                mFromSpinner.setSelection(0);
            } else {
                mFromSpinner.setSelection(mTimeFromList.indexOf(availability.getTimeStart()));
            }

            if (TextUtils.isEmpty(availability.getTimeEnd()) || !mTimeToList.contains(availability.getTimeEnd())) {
                mToSpinner.setSelection(0);
            } else {
                mToSpinner.setSelection(mTimeToList.indexOf(availability.getTimeEnd()));
            }

            // Days without a matching tag are skipped and not counted; if none match, the final
            // call disables the spinners and resets them again.
            for (String day : availability.getDays()) {
                DaySelectView daySelectView = (DaySelectView) mDayContainer.findViewWithTag(day);
                if (daySelectView != null) {
                    daySelectView.setStateSelected(true);
                    mSelectedDays++;
                }
            }
            setTimeSelectEnabled(mSelectedDays > 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mDayContainer.setEnabled(enabled);
        mDayContainer.setClickable(enabled);
        setWeekClickable(enabled);
        // Disabling clears all days and the count, so the next call also disables and resets the
        // spinners; enabling keeps the current selections.
        if (!enabled) {
            deselectAllWeek();
        }
        setTimeSelectEnabled(mSelectedDays > 0);
        setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    private void setTimeSelectEnabled(boolean enabled) {
        // The null check makes this do nothing if it is called before the spinners are bound.
        if (mToSpinner != null) {
            setSpinnerEnabled(mToSpinner, enabled);
            setSpinnerEnabled(mFromSpinner, enabled);
            if (!enabled) {
                mToSpinner.setSelection(0);
                mFromSpinner.setSelection(0);
            }
        }
    }

    private void setSpinnerEnabled(Spinner spinner, boolean enabled) {
        spinner.setEnabled(enabled);
        spinner.setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    /**
     * Returns "-" followed by one "h:mm a" label per step, from the from value up to but not
     * including to. With 360, 1080 and 15, the calendar starts at today's midnight and moves to
     * 6:00 AM, and the loop adds (1080 - 360) / 15 = 48 labels ending at 5:45 PM. If to is not
     * above from, only "-" remains; interval must be positive or the loop never ends.
     */
    private List<String> getTimeList(int from, int to, int interval) {
        List<String> values = new ArrayList<String>();
        values.add("-");
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.add(Calendar.MINUTE, from);
        DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        for (int i = from; i < to; i += interval) {
            values.add(timeFormat.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, interval);
        }
        return values;
    }

    private void setupClickListener(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof DaySelectView) {
                layout.getChildAt(i).setOnClickListener(this);
            } else if (layout.getChildAt(i) instanceof ViewGroup) {
                setupClickListener((ViewGroup) layout.getChildAt(i));
            }
        }
    }

    private void setWeekClickable(boolean clickable) {
        for (int i = 0; i < mDayContainer.getChildCount(); i++) {
            if (mDayContainer.getChildAt(i) instanceof DaySelectView) {
                mDayContainer.getChildAt(i).setClickable(clickable);
            }
        }
    }

    private void deselectAllWeek() {
        for (int i = 0; i < mDayContainer.getChildCount(); i++) {
            if (mDayContainer.getChildAt(i) instanceof DaySelectView) {
                ((DaySelectView) mDayContainer.getChildAt(i)).setStateSelected(false);
            }
        }
        mSelectedDays = 0;
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            // The count is changed from the state before the toggle. With two days selected,
            // tapping a selected one leaves 1 and the spinners stay on; tapping the last one
            // leaves 0, so they are disabled and reset to "-". Taps while the view is disabled do
            // nothing.
            mSelectedDays += ((DaySelectView)v).isStateSelected() ? -1 : 1;
            ((DaySelectView)v).setStateSelected(!((DaySelectView)v).isStateSelected());
            setTimeSelectEnabled(mSelectedDays > 0);
            if (mDaySelectionStateChangeListener != null) {
                mDaySelectionStateChangeListener.onDaySelectionStateChanged(mSelectedDays);
            }
        }
    }

    public Availability getAvailability() {
        Availability availability = new Availability();
        // Days are read by child index through the same day list that was used for tagging.
        for (int i = 0; i < mDayContainer.getChildCount(); i++) {
            if (mDayContainer.getChildAt(i) instanceof DaySelectView && ((DaySelectView) mDayContainer.getChildAt(i)).isStateSelected()) {
                availability.addDay(Availability.Day.asList().get(i));
            }
        }
        // With no day selected the result is null. Otherwise the labels shown in the spinners
        // become the times, which is "-" for a spinner left at index 0.
        if (availability.getDays() == null || availability.getDays().size() == 0) {
            availability = null;
        } else {
            availability.setTimeStart(mFromSpinner.getSelectedItem().toString());
            availability.setTimeEnd(mToSpinner.getSelectedItem().toString());
        }
        return availability;
    }
}
