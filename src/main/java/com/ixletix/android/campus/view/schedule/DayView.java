/*
 * Shows one Date as a schedule cell: a short weekday name above the day of the month. Fonts depend
 * on a selected flag, and the title's background and colour depend on whether the date is today.
 * bind fills the views after ButterKnife has bound them in onViewInflated. The state is redrawn
 * only when bind or updateSelectedViewState runs.
 */
package com.ixletix.android.campus.view.schedule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.FontHelper;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayView extends BindableFrameLayout<Date> {

    @Bind(R.id.day_title)
    protected TextView mDayTitleView;
    @Bind(R.id.day_value)
    protected TextView mDayValueView;

    /**
     * Set only by setSelected; read when the fonts are next applied.
     */
    private boolean mIsSelected;
    private boolean mIsCurrentDate;

    private Date mDate;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only records the flag and does not call super. The fonts change when updateSelectedViewState
     * or bind runs next.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    @Override
    public void onViewInflated() {
        super.onViewInflated();

        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_schedule_day;
    }

    @Override
    public void bind(Date date) {
        // A null date is ignored, so the cell keeps its previous date, text and styling.
        if (date != null) {
            mDate = date;

            // Must be computed before updateSelectedViewState, which reads it for the title
            // background and colour.
            mIsCurrentDate = DateUtils.isToday(date.getTime());

            // Locale.US fixes the weekday names, so "EEE" yields a short English name such as
            // "Mon" for a Monday.
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);

            updateSelectedViewState();

            mDayTitleView.setText(dateFormat.format(date));
            // The day of the month has no padding, so the 5th shows as "5".
            mDayValueView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }

    public void updateSelectedViewState() {
        // The selected cell uses bold and semibold fonts; other cells use regular and light.
        if (mIsSelected) {
            FontHelper.setCustomFont(mDayTitleView, "proxima_nova_bold.ttf", getContext());
            FontHelper.setCustomFont(mDayValueView, "proxima_nova_semibold.ttf", getContext());
        } else {
            FontHelper.setCustomFont(mDayTitleView, "proxima_nova_regular.ttf", getContext());
            FontHelper.setCustomFont(mDayValueView, "proxima_nova_light.ttf", getContext());
        }

        // Today's date gets the current background with white text. Every other date gets the
        // normal background and the tab title colour.
        mDayTitleView.setBackgroundResource(mIsCurrentDate ?
                R.drawable.view_schedule_current_background : R.drawable.view_schedule_normal_background);
        mDayTitleView.setTextColor(ContextCompat.getColor(getContext(),
                mIsCurrentDate ? android.R.color.white : R.color.common_tab_title));
    }

    public Date getDate() {
        return mDate;
    }

}
