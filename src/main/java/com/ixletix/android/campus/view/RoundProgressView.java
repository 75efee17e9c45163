/*
 * Draws a small pie of progress with a completed/total label below it, using a percent and a total
 * count set by callers. Sizes are fixed in dp at construction, and each setter stores its value
 * and invalidates so onDraw repaints. Only the percent is saved and restored with the view state;
 * the total count is not.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.FontHelper;

/**
 * A custom view which represents the pie chart of completed rest work
 */
public class RoundProgressView extends View {

    private static final String INSTANCE_STATE = "saved_instance";
    private static final String INSTANCE_PROGRESS = "progress";

    private Paint mPaint;
    private Paint mSpinner;
    private Paint mText;
    private RectF mRect;
    /**
     * Pie radius and spacing in pixels, set in init from 10 dp and 2 dp.
     */
    private int mRadius = 0;
    private int mOffset;

    /**
     * onDraw treats this as 0..100 and multiplies it by 3.6 to get degrees. Nothing here clamps
     * it.
     */
    private int mPercent = 0;
    private int mNumber = 0;

    public RoundProgressView(Context context) {
        super(context);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setPercent(int percent) {
        mPercent = percent;
        invalidate();
    }

    public void setNumber(int number) {
        mNumber = number;
        invalidate();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        mOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

        mSpinner = new Paint();
        mSpinner.setStyle(Paint.Style.FILL);
        mSpinner.setColor(Color.WHITE);
        mSpinner.setAntiAlias(true);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF006900);
        mPaint.setAntiAlias(true);

        mRect = new RectF();

        // Paint to draw rest work number
        mText = new Paint();
        mText.setTextSize(getResources().getDimension(R.dimen.main_text_size_small));
        FontHelper.setCustomFont(mText, "proxima_nova_light.ttf", getContext());
        mText.setColor(ContextCompat.getColor(getContext(), R.color.course_name_text));
        mText.setAntiAlias(true);
        mText.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x_pos = getPaddingLeft();
        // The text baseline sits below the pie: with a 10 dp radius and a 2 dp offset it is 36 dp
        // down.
        int y_pos = mRadius * 3 + mOffset * 3;
        int x1 = x_pos + mOffset * 3;
        mRect.set(x1, mOffset, x1 + mRadius * 2, mOffset + mRadius * 2);
        canvas.drawOval(mRect, mPaint);
        // Inset by one offset on every side of the outer disc, so a band of the disc colour stays
        // around the white wedge.
        mRect.set(x1 + mOffset, mOffset * 2, x1 + mRadius * 2 - mOffset, mRadius * 2);
        // The start angle counts from 12 o'clock (-90) and the sweep covers the rest of the
        // circle, so white marks the unfinished part. At 25% the wedge starts at 3 o'clock and
        // sweeps 270 degrees, which leaves the top-right quarter coloured.
        canvas.drawArc(mRect, mPercent * 3.6f - 90, 360 - mPercent * 3.6f, true, mSpinner);
        String completed = Integer
                .toString(Math.round(mNumber * (float) mPercent / 100));
        String total = Integer.toString(mNumber);
        String rest_number = completed + "/" + total;
        // The x position is the disc's horizontal centre (left padding + 3 offsets + radius), and
        // centre alignment places the label under it.
        canvas.drawText(rest_number, x_pos + mRadius * 2 / 2 + mOffset * 3, y_pos, mText);
    }

    /**
     * Return the current state, the result Parcelable includes the
     * current progress.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt(INSTANCE_PROGRESS, mPercent);
        // The parent state is wrapped under its own key so onRestoreInstanceState can unpack it.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Restore inner state of the view.
     *
     * @param state Frozen view state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A non-Bundle state goes to super unchanged. setPercent also triggers a redraw.
        if (state instanceof Bundle) {
            setPercent(((Bundle) state).getInt(INSTANCE_PROGRESS));
            state = ((Bundle) state).getParcelable(INSTANCE_STATE);
        }

        super.onRestoreInstanceState(state);
    }

}
