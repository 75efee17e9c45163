/*
 * Compound row that shows a title and a chosen value and, once graded, marks it right or wrong.
 * init inflates the layout into this FrameLayout and binds the child fields, so every constructor
 * goes through it before any other call. Clicks and enabled state are routed to the inner
 * clickable layout. getValue treats the placeholder option text as no value.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class SelectOptionView extends FrameLayout {
    @Bind(R.id.title)
    protected CustomTextView mTitleTextView;
    @Bind(R.id.value)
    protected CustomTextView mValueTextView;
    @Bind(R.id.answer)
    protected LinearLayout mAnswerLayout;
    @Bind(R.id.answerText)
    protected TextView mAnswerTextView;
    @Bind(R.id.image_check)
    protected ImageView mImageCheck;
    @Bind(R.id.image_close)
    protected ImageView mImageClose;
    @Bind(R.id.line2)
    protected LinearLayout mLine2Layout;
    @Bind(R.id.layout_click)
    protected LinearLayout mLayoutClick;

    public SelectOptionView(@NonNull Context context) {
        super(context);
        init();
    }

    public SelectOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectOptionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Also disables the inner layout that holds the click listener, so a disabled row stops
     * reacting to taps.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mLayoutClick.setEnabled(enabled);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Resets the colour to black on every call, overwriting any colour set by setCorrectMode or
     * setErrorModeWithText.
     */
    public void setValue(String value) {
        mValueTextView.setText(value);
        mValueTextView.setTextColor(Color.BLACK);
    }

    /**
     * A case-insensitive match against the placeholder string resource maps to an empty string, so
     * callers get "" while the view still shows that text.
     */
    public String getValue() {
        String value = mValueTextView.getText().toString();
        if (value.equalsIgnoreCase(getContext().getString(R.string.native_blt_matching_select_option))) {
            value = "";
        }
        return value;
    }

    /**
     * The listener goes on the inner layout rather than on this view, which is why setEnabled has
     * to pass the flag down to that layout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mLayoutClick.setOnClickListener(l);
    }

    /**
     * Leaves mAnswerLayout as it is; only the icons and the value colour change.
     */
    public void setCorrectMode() {
        mImageCheck.setVisibility(VISIBLE);
        mImageClose.setVisibility(GONE);
        mValueTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_correct_answer));
    }

    /**
     * Shows the answer strip that init hides, switches the icon to the cross, and colours the
     * value, the answer text and the strip background as incorrect.
     */
    public void setErrorModeWithText(String answer) {
        mAnswerLayout.setVisibility(VISIBLE);
        mImageCheck.setVisibility(GONE);
        mImageClose.setVisibility(VISIBLE);
        mValueTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
        mAnswerTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
        mAnswerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_bg));
        mAnswerTextView.setText(answer);
    }

    public void setDiscussionView(boolean isLast) {
        mLine2Layout.setVisibility(isLast ? GONE : VISIBLE);
    }

    private void init() {
        inflate(getContext(), R.layout.view_select_option, this);
        ButterKnife.bind(this);

        // The answer strip starts hidden, and only setErrorModeWithText shows it.
        mAnswerLayout.setVisibility(GONE);
    }
}
