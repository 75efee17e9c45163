/*
 * A day toggle for the profile week picker: a LinearLayout that inflates view_day_select into
 * itself, binds its single TextView and keeps its own selected flag, apart from the View selected
 * state. Every constructor runs init, which binds before reading XML attributes because applying
 * them touches mText. setStateSelected recolours the text and background, and WeekDaySelectView
 * reads isStateSelected to count the chosen days.
 */
package com.ixletix.android.campus.view.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class DaySelectView extends LinearLayout {
    private boolean mSelected;

    @Bind(R.id.text)
    protected TextView mText;

    public DaySelectView(Context context) {
        super(context);
        init(context, null);
    }

    public DaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.view_day_select, this);
        ButterKnife.bind(this, this);

        checkArguments(context, attrs);
    }

    private void checkArguments(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attribute index 0 is the label and index 1 the initial selection, which defaults to
            // unselected; the array is recycled once read.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DaySelectView);
            setText(arr.getString(0));
            setStateSelected(arr.getBoolean(1, false));
            arr.recycle();
        }
    }

    public boolean isStateSelected() {
        return mSelected;
    }

    public void setStateSelected(boolean state) {
        this.mSelected = state;
        // Selected days show white text on app_theme, and unselected ones show indicator_color
        // text on profile_day_check_background.
        mText.setTextColor(ContextCompat.getColor(getContext(), state ? android.R.color.white : R.color.indicator_color));
        setBackgroundColor(ContextCompat.getColor(getContext(), state ? R.color.app_theme : R.color.profile_day_check_background));
    }

    public void setText(@StringRes int res) {
        mText.setText(res);
    }

    public void setText(String res) {
        mText.setText(res);
    }


}
