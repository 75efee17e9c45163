/*
 * A compound input widget: it inflates its layout, binds the child views, and wraps an edit field
 * with a word counter, answer-result modes and a discussion layout. Each text change goes through
 * one internal TextWatcher, which first recomputes the counter (if a minimum or maximum was set)
 * and then passes the event on to the optional caller watcher. updateCounter is the only method
 * that writes mCounterOverflowed. It recolours the count and, for single-line fields, the text
 * only when that flag flips. The limit setters must run before the counter does anything.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomEditText;
import com.ixletix.android.campus.view.CustomTextView;

public class CounterInputLayout extends LinearLayout {

    /**
     * The three mode setters store these values in mMode.
     */
    private static final int MODE_CORRECT = 0;
    private static final int MODE_ERROR = 1;
    private static final int MODE_ERROR_WITH_TEXT = 2;
    /**
     * Used as the "no maximum" value for mCounterMaxLength, and as the default when reading the
     * minimum height attribute.
     */
    private static final int INVALID_MAX_LENGTH = -1;
    @Bind(R.id.title) protected CustomTextView mTitleTextView;
    @Bind(R.id.title2) protected CustomTextView mTitle2TextView;
    @Bind(R.id.text) protected CustomEditText mEditText;
    @Bind(R.id.count) protected CustomTextView mCountTextView;
    @Bind(R.id.input_layout) protected RelativeLayout mInputLayout;
    @Bind(R.id.answer) protected LinearLayout mAnswerLayout;
    @Bind(R.id.answerText) protected TextView mAnswerTextView;
    @Bind(R.id.image_check) protected ImageView mImageCheck;
    @Bind(R.id.image_close) protected ImageView mImageClose;
    @Bind(R.id.line1) protected LinearLayout mLine1Layout;
    @Bind(R.id.line2) protected LinearLayout mLine2Layout;
    @Bind(R.id.line3) protected LinearLayout mLine3Layout;
    /**
     * The single caller watcher that receives forwarded text events; setting it again replaces the
     * old one, and null stops forwarding.
     */
    private TextWatcher mTextWatcher;
    /**
     * Starts at 0, which is not the no-maximum value, so a counter with only a minimum still
     * checks limits in the second branch of updateCounter.
     */
    private int mCounterMaxLength = 0;
    private int mCounterMinLength = 0;
    /**
     * True when the text is non-empty and its word count falls outside the enabled limits, as
     * computed by the latest updateCounter.
     */
    private boolean mCounterOverflowed;
    /**
     * Once set, neither limit flag is ever cleared, so the counter stays enabled for the life of
     * the view.
     */
    private boolean isMinLengthEnable = false;
    private boolean isMaxLengthEnable = false;

    private int mMode = -1;

    /**
     * Every constructor runs initView; this one passes null attributes, so no minimum height is
     * applied.
     */
    public CounterInputLayout(Context context) {
        super(context);
        initView(null);
    }

    public CounterInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CounterInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Both title views get the same text because hideTitle and setDiscussionView decide which one
     * is shown.
     */
    public void setTitle(CharSequence desc) {
        mTitleTextView.setText(desc);
        mTitle2TextView.setText(desc);
    }

    /**
     * Enabling puts back the touch handler that opens the keyboard, and disabling removes it. The
     * handler returns false so the touch still reaches the edit field.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        if (enabled) {
            mInputLayout.setOnTouchListener((v, event) -> {
                Utils.showKeyboard(getContext(), mEditText);
                return false;
            });
        } else {
            mInputLayout.setOnTouchListener(null);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setTextChangedListener(TextWatcher watcher) {
        mTextWatcher = watcher;
    }

    /**
     * Equal values return at once, so calling this with 0 on a fresh view leaves the counter
     * disabled and hidden. A non-positive value, for example -5, is stored as -1, and the counter
     * then shows a plain count with no limit check.
     */
    public void setCounterMaxLength(int maxLength) {

        if (mCounterMaxLength == maxLength) {
            return;
        }

        isMaxLengthEnable = true;
        if (maxLength > 0) {
            mCounterMaxLength = maxLength;
        } else {
            mCounterMaxLength = INVALID_MAX_LENGTH;
        }
        updateCounter(getWordsCount());
        mCountTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the maximum setter, this shows the count view even when the value is unchanged. A
     * non-positive value is stored as 0, which makes the minimum check pass for any non-empty
     * text.
     */
    public void setCounterMinLength(int minLength) {

        if (mCounterMinLength != minLength) {
            isMinLengthEnable = true;
            if (minLength > 0) {
                mCounterMinLength = minLength;
            } else {
                mCounterMinLength = 0;
            }
            updateCounter(getWordsCount());
        }

        mCountTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The counter uses this word count, not the character count of the text.
     */
    public int getWordsCount() {
        return Utils.getWordsCount(mEditText.getText().toString());
    }

    public boolean isCounterOverflowed() {
        return mCounterOverflowed;
    }

    public boolean isCounterEnabled() {
        return isMaxLengthEnable || isMinLengthEnable;
    }

    public void hideTitle() {
        mTitleTextView.setVisibility(View.GONE);
        mTitle2TextView.setVisibility(View.GONE);
    }

    /**
     * All three result modes hide the count view, so the counter stays hidden until a limit setter
     * shows it again.
     */
    public void setCorrectMode() {
        mMode = MODE_CORRECT;
        mImageCheck.setVisibility(View.VISIBLE);
        mImageClose.setVisibility(View.GONE);
        mCountTextView.setVisibility(View.GONE);
        mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_correct_answer));
    }

    public void setErrorMode() {
        mMode = MODE_ERROR;
        mImageCheck.setVisibility(View.GONE);
        mImageClose.setVisibility(View.VISIBLE);
        mCountTextView.setVisibility(View.GONE);
        mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
    }

    public void setErrorModeWithText(String text) {
        mMode = MODE_ERROR_WITH_TEXT;
        mAnswerLayout.setVisibility(View.VISIBLE);
        mLine2Layout.setVisibility(View.VISIBLE);
        mCountTextView.setVisibility(View.GONE);
        mImageCheck.setVisibility(View.GONE);
        mImageClose.setVisibility(View.VISIBLE);

        mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
        mAnswerTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
        mAnswerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_bg));
        mAnswerTextView.setText(text);
    }

    /**
     * Shows the second title instead of the first. The trailing line is hidden when isLastView is
     * true, for example for the last item in a list.
     */
    public void setDiscussionView(boolean isLastView) {
        mTitleTextView.setVisibility(View.GONE);
        mTitle2TextView.setVisibility(View.VISIBLE);

        mLine1Layout.setVisibility(View.VISIBLE);
        mLine3Layout.setVisibility(isLastView ? View.GONE : View.VISIBLE);
        mAnswerLayout.setVisibility(View.GONE);
        mCountTextView.setVisibility(View.GONE);
    }

    /**
     * Inflating must come before binding, and binding before any listener setup, because the bound
     * fields stay null until ButterKnife.bind runs. Attribute index 0 is the first attribute of
     * the CounterInputLayout styleable. It is read as a pixel size, and -1 means it was absent.
     */
    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_counter_input_layout, this);
        ButterKnife.bind(this);

        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CounterInputLayout);
        int minHeight = arr.getDimensionPixelSize(0, INVALID_MAX_LENGTH);
        arr.recycle();
        if (minHeight != INVALID_MAX_LENGTH) {
            mInputLayout.setMinimumHeight(minHeight);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextWatcher != null) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCounterEnabled()) {
                    updateCounter(getWordsCount());
                }

                if (mTextWatcher != null) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextWatcher != null) {
                    mTextWatcher.afterTextChanged(s);
                }
            }
        });
        // Gaining focus moves the caret to the end of the existing text.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mEditText.setSelection(((EditText) v).getText().length());
            }
        });

        mAnswerLayout.setVisibility(View.GONE);

        mInputLayout.setOnTouchListener((v, event) -> {
            Utils.showKeyboard(getContext(), mEditText);
            return false;
        });
    }

    /**
     * With min 3 and max 10: 0 words is never flagged; 2 words is flagged because it is below 3;
     * 11 words is flagged because it is above 10; 5 words shows "5 / 10". When the maximum is -1,
     * the first branch shows only the count and clears the flag, so the minimum is not checked.
     */
    private void updateCounter(int length) {
        boolean wasCounterOverflowed = mCounterOverflowed;

        if (mCounterMaxLength == INVALID_MAX_LENGTH) {
            // No maximum
            mCountTextView.setText(String.valueOf(length));
            mCounterOverflowed = false;
            // Colours are reset only when leaving the flagged state, which avoids repainting on
            // every keystroke.
            if (wasCounterOverflowed) {
                mCountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_discussion_date));
                if (mEditText.getMaxLines() == 1) {
                    mEditText.setTextColor(Color.BLACK);
                }
            }
        } else if (isMinLengthEnable || isMaxLengthEnable) {
            if (length == 0) {
                mCounterOverflowed = false;
            } else {
                if (isMinLengthEnable) {
                    mCounterOverflowed = (length < mCounterMinLength);
                    if (isMaxLengthEnable && !mCounterOverflowed) {
                        mCounterOverflowed = (length > mCounterMaxLength);
                    }
                } else {
                    mCounterOverflowed = (length > mCounterMaxLength);
                }
            }
            // Colours change only on a transition. A multi-line field keeps its text colour, and
            // only the count turns red.
            if (wasCounterOverflowed != mCounterOverflowed) {
                if (mCounterOverflowed) {
                    mCountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
                    if (mEditText.getMaxLines() == 1) {
                        mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
                    }
                } else {
                    mCountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_discussion_date));
                    if (mEditText.getMaxLines() == 1) {
                        mEditText.setTextColor(Color.BLACK);
                    }
                }
            }
            if (isMaxLengthEnable) {
                mCountTextView.setText(length + " / " + mCounterMaxLength);
            } else {
                mCountTextView.setText(length + "");
            }
        }
    }
}
