/*
 * A TextInputLayout whose counter counts whitespace-separated words rather than characters, with
 * an optional minimum and maximum. When the count leaves those bounds, the counter turns the error
 * colour and a single-space error is set, so the EditText background is tinted without showing a
 * message. addView hooks the EditText child with a TextWatcher, and from then on every text change
 * runs updateCounter, which drives setError, updateLabelState and updateEditTextBackground. The
 * error and counter TextViews are built here but attached and detached through reflection into the
 * superclass's private addIndicator and removeIndicator. The superclass's updateLabelState,
 * updateEditTextBackground and mCounterTextAppearance are reached the same way, and any reflection
 * failure is printed and ignored.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletix.android.campus.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomTextInputLayout extends TextInputLayout {

    /**
     * Set by addView when an EditText child arrives; null until then, and counts fall back to 0
     * while it is null.
     */
    protected EditText mEditText;

    /**
     * Exists only while errors are enabled: created by setErrorEnabled(true) and nulled by
     * setErrorEnabled(false).
     */
    protected TextView mErrorView;

    /**
     * Exists only while the counter is enabled; updateCounter writes to it without a null check,
     * so it must only run after setCounterEnabled(true) has built it.
     */
    protected TextView mCounterView;

    // Changing colors of error textView and EditText's background when counter is overflowed
    private boolean mCounterOverflowed;

    /**
     * True while a non-empty error text (including the " " placeholder) is set;
     * updateEditTextBackground uses it to pick the error tint first.
     */
    private boolean mErrorShown;

    /**
     * Marker for a non-positive maximum: updateCounter then just prints the number and never flags
     * a bound, not even the minimum.
     */
    private static final int INVALID_MAX_LENGTH = -1;
    /**
     * Fade duration in milliseconds for the error view's alpha animations.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Bounds are in words, not characters; 0 initially.
     */
    private int mCounterMaxLength = 0;
    private int mCounterMinLength = 0;

    /**
     * Both flags turn true on the first setter call that changes the value and are never reset.
     * Calling setCounterMaxLength(0) on a fresh view changes nothing, so isMaxLengthEnable stays
     * false.
     */
    private boolean isMinLengthEnable = false;
    private boolean isMaxLengthEnable = false;
    /**
     * Kept here instead of relying on the superclass state, because the overrides below replace
     * the superclass behaviour.
     */
    private boolean mErrorEnabled;
    private boolean mCounterEnabled;

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTextInputLayout(Context context) {
        this(context, null);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only EditText children are hooked. Each one gets its own watcher, and mEditText keeps
        // the most recent one.
        if (child instanceof EditText) {
            mEditText = (EditText) child;
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Counts the new text on every keystroke, but only while the counter is
                    // enabled.
                    if (mCounterEnabled)
                        updateCounter(getWordsCount(charSequence.toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Overrides the superclass so the maximum is a word count. A non-positive value is stored as
     * INVALID_MAX_LENGTH: for example, -5 stores -1. An unchanged value returns without touching
     * the flag or the counter.
     */
    @Override
    public void setCounterMaxLength(int maxLength) {
        if (mCounterMaxLength != maxLength) {
            isMaxLengthEnable = true;
            if (maxLength > 0) {
                mCounterMaxLength = maxLength;
            } else {
                mCounterMaxLength = INVALID_MAX_LENGTH;
            }
            if (mCounterEnabled) {
                updateCounter(getWordsCount());
            }
        }
    }

    /**
     * A non-positive value is clamped to 0, and the flag is still set. With a minimum of 0, no
     * count is ever below it.
     */
    public void setCounterMinLength(int minLength) {
        if (mCounterMinLength != minLength) {
            isMinLengthEnable = true;
            if (minLength > 0) {
                mCounterMinLength = minLength;
            } else {
                mCounterMinLength = 0;
            }
            if (mCounterEnabled) {
                updateCounter(getWordsCount());
            }
        }
    }

    /**
     * Counts the EditText's current text, or returns 0 before an EditText is attached.
     */
    public int getWordsCount() {
        return mEditText == null ? 0 : getWordsCount(mEditText.getText().toString());
    }

    /**
     * Runs of whitespace count as one separator. "a  b c" gives 3 and whitespace-only text gives
     * 0, and leading or trailing whitespace is ignored: " a b" gives 2.
     */
    public int getWordsCount(String text) {
        // The empty check is needed because splitting an empty string still yields one element.
        // Trimming first stops " a" from producing a leading empty token.
        return text.trim().isEmpty()
                ? 0
                : text.trim().split("\\s+").length; // separate string around spaces
    }

    @Override
    public boolean isCounterEnabled() {
        return mCounterEnabled;
    }

    /**
     * Enabling replaces any old counter view with a fresh single-line TextView, styled from the
     * superclass's counter appearance. If applying that style throws, it falls back to the caption
     * style in the error colour. The view is appended with index -1 and then filled with the
     * current count. Disabling first clears any overflow placeholder error and then detaches the
     * view. The flag is updated last.
     */
    @Override
    public void setCounterEnabled(boolean enabled) {
        if (mCounterEnabled != enabled) {
            if (enabled) {
                if (mCounterView != null) {
                    removeIndicator(mCounterView);
                }
                mCounterView = new TextView(getContext());
                mCounterView.setMaxLines(1);
                try {
                    mCounterView.setTextAppearance(getContext(), getCounterTextAppearance());
                } catch (Exception e) {
                    mCounterView.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Caption);
                    mCounterView.setTextColor(ContextCompat.getColor(getContext(), R.color.design_textinput_error_color_light));
                }
                addIndicator(mCounterView, -1);
                if (mEditText == null) {
                    updateCounter(0);
                } else {
                    updateCounter(getWordsCount(mEditText.getText().toString()));
                }
            } else {
                if (mCounterOverflowed) {
                    mCounterOverflowed = false;
                    setError("");
                }
                removeIndicator(mCounterView);
                mCounterView = null;
            }
            mCounterEnabled = enabled;
        }
    }

    public boolean isCounterOverflowed() {
        return mCounterOverflowed;
    }

    /**
     * No-op while errors are disabled. Reapplies the caption style before the colour, so the
     * colour is not overridden by the style.
     */
    public void setErrorColor(@ColorRes int colorRes) {
        if (mErrorView != null) {
            try {
                TextViewCompat.setTextAppearance(mErrorView, R.style.TextAppearance_AppCompat_Caption);
                mErrorView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetErrorColor() {
        setErrorColor(R.color.design_textinput_error_color_light);
    }
    /**
     * Sets whether the error should be displayed or not.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        // Enabling builds a fresh, invisible error view at indicator index 0, ahead of the
        // counter. It is a polite accessibility live region, so text changes are announced.
        // Disabling clears mErrorShown and refreshes the background tint before detaching the
        // view.
        if (mErrorEnabled != enabled) {
            if (mErrorView != null) {
                ViewCompat.animate(mErrorView).cancel();
            }
            if (enabled) {
                if (mErrorView != null) {
                    removeIndicator(mErrorView);
                }
                mErrorView = new TextView(getContext());
                try {
                    TextViewCompat.setTextAppearance(mErrorView, R.style.TextAppearance_AppCompat_Caption);
                    mErrorView.setTextColor(ContextCompat.getColor(getContext(), R.color.design_textinput_error_color_light));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mErrorView.setVisibility(INVISIBLE);
                ViewCompat.setAccessibilityLiveRegion(mErrorView,
                        ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
                addIndicator(mErrorView, 0);
            } else {
                mErrorShown = false;
                updateEditTextBackground();
                removeIndicator(mErrorView);
                mErrorView = null;
            }
            mErrorEnabled = enabled;
        }
    }

    /**
     * Sets an error message that will be displayed below our {@link EditText}. If the
     * {@code error} is {@code null}, the error message will be cleared.
     * <p>
     * If the error is non-empty, then this view's error display will be enabled.
     *
     * @param error Error message to display.
     */
    @Override
    public void setError(@Nullable final CharSequence error) {
        // Animates only when the layout has been laid out, is enabled, and the text actually
        // differs from what the error view already shows (or no error view exists yet).
        setError(
                error,
                ViewCompat.isLaidOut(CustomTextInputLayout.this) && isEnabled()
                        && (mErrorView == null
                        || !TextUtils.equals(mErrorView.getText(), error)));
    }

    /**
     * With errors disabled, an empty error returns at once and a non-empty one turns errors on
     * first. On show, the text is set before the fade-in. A fully opaque view is reset to alpha 0
     * so the fade is visible. On hide, the text is cleared only after the fade-out ends, so the
     * message stays readable while it fades. Hiding is skipped unless the view is currently
     * visible.
     */
    private void setError(final CharSequence error, final boolean animate) {
        if (!mErrorEnabled) {
            if (TextUtils.isEmpty(error)) {
                return;
            }
            setErrorEnabled(true);
        }

        mErrorShown = !TextUtils.isEmpty(error);

        // If we're showing the Error
        ViewCompat.animate(mErrorView).cancel();
        if (mErrorShown) {
            mErrorView.setText(error);
            mErrorView.setVisibility(VISIBLE);

            if (animate) {
                if (ViewCompat.getAlpha(mErrorView) == 1f) {
                    ViewCompat.setAlpha(mErrorView, 0f);
                }
                ViewCompat.animate(mErrorView)
                        .alpha(1f)
                        .setDuration(ANIMATION_DURATION)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(View view) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }).start();
            } else {
                ViewCompat.setAlpha(mErrorView, 1f);
            }
        } else {
            // Otherwise we're hiding the Error
            if (mErrorView.getVisibility() == VISIBLE) {
                if (animate) {
                    ViewCompat.animate(mErrorView)
                            .alpha(0f)
                            .setDuration(ANIMATION_DURATION)
                            .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(View view) {
                                    mErrorView.setText(error);
                                    view.setVisibility(INVISIBLE);
                                }
                            }).start();
                } else {
                    mErrorView.setText(error);
                    mErrorView.setVisibility(INVISIBLE);
                }
            }
        }
        // Update EditText view after setting Error's visibility
        updateEditTextBackground();
        updateLabelState(animate);
    }

    /**
     * Calls the superclass's private addIndicator by reflection. On failure the view is simply not
     * attached.
     */
    private void addIndicator(TextView counterView, int index) {
        try {
            Method method = getClass().getSuperclass().getDeclaredMethod("addIndicator", TextView.class, int.class);
            method.setAccessible(true);
            method.invoke(CustomTextInputLayout.this, counterView, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with min 3 and max 10: 0 words is not flagged, 2 is flagged as below the minimum, 5
     * passes and 11 is flagged. With only a maximum, just count > max is flagged. With neither
     * bound ever set, the method returns without changing the counter text.
     */
    private void updateCounter(int length) {
        boolean wasCounterOverflowed = mCounterOverflowed;
        if (mCounterMaxLength == INVALID_MAX_LENGTH) {
            mCounterView.setText(String.valueOf(length));
            mCounterOverflowed = false;
        } else {
            if (!isMinLengthEnable && !isMaxLengthEnable) {
                return;
            }
            if (length == 0) {
                mCounterOverflowed = false;
            } else if (isMinLengthEnable) {
                mCounterOverflowed = length < mCounterMinLength;
                if (isMaxLengthEnable && !mCounterOverflowed) {
                    mCounterOverflowed = length > mCounterMaxLength;
                }
            } else {
                mCounterOverflowed = length > mCounterMaxLength;
            }
            // On entering overflow, the counter takes the error colour and error " " is set. That
            // single space is non-empty, so mErrorShown turns true and the background is tinted
            // without a visible message. On leaving overflow, the counter style is restored and
            // the error is cleared.
            if (wasCounterOverflowed != mCounterOverflowed) {
                if (mCounterOverflowed) {
                    mCounterView.setTextColor(ContextCompat.getColor(getContext(), R.color.design_textinput_error_color_light));
                    setError(" ");
                } else {
                    mCounterView.setTextAppearance(getContext(), getCounterTextAppearance());
                    setError("");
                }
            } else {
                // While within bounds, every update clears the error, including any message set by
                // other callers.
                if (!mCounterOverflowed)
                    setError("");
            }
            // Formats the count and maximum with the character_counter_pattern resource; with only
            // a minimum, the bare count is shown.
            if (isMaxLengthEnable) {
                mCounterView.setText(getContext().getString(R.string.character_counter_pattern, length,
                        mCounterMaxLength));
            } else {
                mCounterView.setText("" + length);
            }
        }
        // Label and background are refreshed only when the overflow state flipped.
        if (mEditText != null && wasCounterOverflowed != mCounterOverflowed) {
            updateLabelState(false);
            updateEditTextBackground();
        }
    }

    /**
     * Reflection call into the superclass's private removeIndicator; failures are printed and the
     * view stays attached.
     */
    private void removeIndicator(TextView counterView) {
        try {
            Method method = getClass().getSuperclass().getDeclaredMethod("removeIndicator", TextView.class);
            method.setAccessible(true);
            method.invoke(CustomTextInputLayout.this, counterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflection call into the superclass's private updateLabelState; failures are printed and
     * ignored.
     */
    private void updateLabelState(boolean animate) {
        try {
            Method method = getClass().getSuperclass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            method.invoke(CustomTextInputLayout.this, animate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The superclass refresh runs first so the tint applied afterwards wins. An error shown takes
     * precedence over counter overflow, and with neither case the superclass result stands.
     */
    private void updateEditTextBackground() {
        try {
            Method method = getClass().getSuperclass().getDeclaredMethod("updateEditTextBackground");
            method.setAccessible(true);
            method.invoke(CustomTextInputLayout.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isEnabled() && mEditText != null) {
            if (mErrorShown && mErrorView != null) {
                mEditText.getBackground().setColorFilter(
                        AppCompatDrawableManager.getPorterDuffColorFilter(mErrorView.getCurrentTextColor(),
                                PorterDuff.Mode.SRC_IN));
            } else if (mCounterOverflowed && mCounterView != null) {
                mEditText.getBackground().setColorFilter(
                        AppCompatDrawableManager.getPorterDuffColorFilter(mCounterView.getCurrentTextColor(),
                                PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Reads the superclass's private counter style id; returns 0 if reflection fails.
     */
    private int getCounterTextAppearance() {
        Field field = null;
        int mCounterTextAppearance = 0;
        try {
            field = getClass().getSuperclass().getDeclaredField("mCounterTextAppearance");
            field.setAccessible(true);
            mCounterTextAppearance = field.getInt(CustomTextInputLayout.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCounterTextAppearance;
    }
}
