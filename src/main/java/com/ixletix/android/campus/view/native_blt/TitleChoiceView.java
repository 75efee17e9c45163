/*
 * Choice row with a title, an optional description, and either a radio button or a check box in
 * front, plus icons for grading. isRadioMode decides which button isChecked, setChecked and row
 * clicks act on. setCheckMode and setRadioMode switch that flag and swap which button is visible.
 * The grading methods show the check or cross icon and recolour the title, and reset undoes both.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.R;

public class TitleChoiceView extends FrameLayout {
    @Bind(R.id.main)
    protected RelativeLayout mClickLayout;
    @Bind(R.id.title)
    protected TextView mTitleTextView;
    @Bind(R.id.description)
    protected TextView mDescriptionTextView;
    @Bind(R.id.radio_button)
    protected RadioButton mRadioButton;
    @Bind(R.id.check_box)
    protected CheckBox mCheckBox;
    @Bind(R.id.image_check)
    protected ImageView mImageCheck;
    @Bind(R.id.image_close)
    protected ImageView mImageClose;
    @Bind(R.id.line)
    protected LinearLayout mLineLayout;

    /**
     * Starts true, which matches init hiding the check box.
     */
    private boolean isRadioMode = true;

    public TitleChoiceView(Context context) {
        super(context);
        init();
    }

    /**
     * Both buttons share one listener, which fires only when a button becomes checked and reports
     * the caller's id rather than the button; unchecking is never reported.
     */
    public void setOnCheckedChangeListener(int id, OnCheckedChangeListener listener) {
        mRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                listener.onCheckedChanged(id);
            }
        });

        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                listener.onCheckedChanged(id);
            }
        });
    }

    public void setTitle(@StringRes int id) {
        setTitle(getContext().getString(id));
    }

    public void setTitle(String title) {
        if(title == null) title = "";
        mTitleTextView.setText(title);
    }

    public void setDescription(@StringRes int id) {
        setDescription(getContext().getString(id));
    }

    /**
     * Empty text hides the description line entirely; a null would fail on isEmpty.
     */
    public void setDescription(@NonNull String result) {
        mDescriptionTextView.setText(result);
        mDescriptionTextView.setVisibility(result.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Disables both buttons and the clickable row, so tapping the row or either button no longer
     * changes the selection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mRadioButton.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
        mClickLayout.setEnabled(enabled);
    }

    public void setCheckMode() {
        isRadioMode = false;
        mRadioButton.setVisibility(GONE);
        mCheckBox.setVisibility(VISIBLE);
    }

    public boolean isChecked() {
        return isRadioMode ? mRadioButton.isChecked() : mCheckBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        if (isRadioMode) {
            mRadioButton.setChecked(isChecked);
        } else {
            mCheckBox.setChecked(isChecked);
        }
    }

    public void setRadioMode() {
        isRadioMode = true;
        mRadioButton.setVisibility(VISIBLE);
        mCheckBox.setVisibility(GONE);
    }

    /**
     * In radio mode a tap always checks, so tapping an already checked radio keeps it checked; in
     * check mode a tap toggles, so a checked box becomes unchecked.
     */
    @OnClick(R.id.main)
    protected void onItemClick() {
        setChecked(isRadioMode || !mCheckBox.isChecked());
    }

    public void setCorrect() {
        mImageCheck.setVisibility(VISIBLE);
        mImageClose.setVisibility(GONE);
        mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_correct_answer));
    }

    public void setIncorrect() {
        mImageCheck.setVisibility(GONE);
        mImageClose.setVisibility(VISIBLE);
        mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
    }

    public void reset() {
        mImageCheck.setVisibility(GONE);
        mImageClose.setVisibility(GONE);
        mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.course_name_text));
    }

    /**
     * INVISIBLE keeps the line's space, so the row keeps its height.
     */
    public void hideLine() {
        mLineLayout.setVisibility(INVISIBLE);
    }

    private void init() {
        inflate(getContext(), R.layout.view_title_choice, this);

        ButterKnife.bind(this);

        // Every inflated row would carry the same R.id.radio_button, so this swaps in a per-object
        // value taken from hashCode.
        mRadioButton.setId(mRadioButton.hashCode());
        // Start in radio mode with no grading icon shown.
        mCheckBox.setVisibility(GONE);
        mImageCheck.setVisibility(GONE);
        mImageClose.setVisibility(GONE);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int id);
    }
}
