/*
 * Shows a matching question as one SelectOptionView row per option, titled with the option's
 * label. Tapping a row opens a single shared NativeBltMatchingDialog whose choices are every
 * option's option string, and the picked name becomes that row's value. Rows in mViewList line up
 * by index with mOptions, so setData must run before setAnswers, showCorrectAnswers or the answer
 * checks. init inflates the layout and binds mContainerLayout in every constructor.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltMatchingKeyItem;
import com.ixletix.android.campus.model.native_blt.NativeBltOptionItem;
import com.ixletix.android.campus.ui.native_blt.dialog.NativeBltMatchingDialog;

import java.util.ArrayList;
import java.util.List;

public class MatchingQuestionView extends FrameLayout {
    /**
     * Index-aligned with mViewList; showCorrectAnswers reads each row's correctAnswer from here.
     */
    private List<NativeBltOptionItem> mOptions;
    private String[] mAllOptions;
    /**
     * One dialog is shared by all rows; each tap retargets its listener to the tapped row.
     */
    private NativeBltMatchingDialog mNativeBltMatchingDialog;

    private List<SelectOptionView> mViewList = new ArrayList<>();

    private OnMatchingQuestionListener mOnMatchingQuestionListener;

    @Bind(R.id.data_container)
    protected LinearLayout mContainerLayout;

    public MatchingQuestionView(@NonNull Context context) {
        super(context);
        init();
    }

    public MatchingQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatchingQuestionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Propagates enabled state and focusability to each row as well as to this view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (View view : mViewList) {
            view.setEnabled(enabled);
            view.setFocusable(enabled);
            view.setFocusableInTouchMode(enabled);
        }
    }

    public void setOnMatchingQuestionListener(OnMatchingQuestionListener l) {
        mOnMatchingQuestionListener = l;
    }

    public void setData(String description, List<NativeBltOptionItem> options) {
        setData(description, options, false);
    }

    /**
     * Replaces all rows and rebuilds the dialog from the given options. In view mode, rows get no
     * click listener, so they are read-only.
     */
    public void setData(String description, List<NativeBltOptionItem> options, boolean isViewMode) {
        mOptions = options;
        mViewList.clear();
        mContainerLayout.removeAllViews();

        // The dialog's choices are rebuilt from the given options on every setData.
        mAllOptions = null;
        if (mAllOptions == null) {
            mAllOptions = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                mAllOptions[i] = options.get(i).option;
            }
        }

        mNativeBltMatchingDialog = new NativeBltMatchingDialog(getContext(), mAllOptions);
        mNativeBltMatchingDialog.setTitle(description);
        for (int i = 0; i < options.size(); i++) {
            NativeBltOptionItem item = options.get(i);
            final SelectOptionView optionView = new SelectOptionView(getContext());
            optionView.setId(optionView.hashCode());
            optionView.setTitle(item.label);
            // The label is captured for the lambda and shown as the dialog's subtitle.
            final String subTitle = item.label;
            if (!isViewMode) {
                optionView.setOnClickListener((v) -> {
                    mNativeBltMatchingDialog.setSubTitle(subTitle);
                    // The listener is set again on every tap so the selection is written into the
                    // row just tapped, and only then is the listener notified.
                    mNativeBltMatchingDialog.setOnMatchingSelectListener((name) -> {
                        optionView.setValue(name);
                        if (mOnMatchingQuestionListener != null)
                            mOnMatchingQuestionListener.onSelected();
                    });
                    // Preselects the row's current value, if any, in the dialog.
                    mNativeBltMatchingDialog.setSelectedItemName(optionView.getValue());
                    mNativeBltMatchingDialog.show();
                });
            }
            mViewList.add(optionView);
            mContainerLayout.addView(optionView);
        }
    }

    /**
     * Ignored unless there is exactly one key per row: 3 rows with 2 keys changes nothing. Empty
     * answers leave their row untouched.
     */
    public void setAnswers(List<NativeBltMatchingKeyItem> matchingKeyList) {
        if (matchingKeyList == null || matchingKeyList.size() != mViewList.size()) {
            return;
        }
        for (int i = 0; i < mViewList.size(); i++) {
            SelectOptionView optionView = mViewList.get(i);
            if (!TextUtils.isEmpty(matchingKeyList.get(i).answer)) {
                optionView.setValue(matchingKeyList.get(i).answer);
            }
        }
    }

    /**
     * Passes true only for the last row.
     */
    public void setDiscussionView() {
        for (int i = 0; i < mViewList.size(); i++) {
            mViewList.get(i).setDiscussionView(i == mViewList.size() - 1);
        }
    }

    /**
     * Stops at the first empty row; with no rows, it returns true.
     */
    public boolean isHaveAllAnswers() {
        boolean isHave = true;
        for (SelectOptionView view : mViewList) {
            if (TextUtils.isEmpty(view.getValue())) {
                isHave = false;
                break;
            }
        }
        return isHave;
    }

    /**
     * Rows without a value are skipped. Answers match case-insensitively, and a wrong answer shows
     * a message formatted with the correct answer.
     */
    public void showCorrectAnswers() {
        for (int i = 0; i < mViewList.size(); i++) {
            SelectOptionView view = mViewList.get(i);
            final NativeBltOptionItem optionItem = mOptions.get(i);
            if (TextUtils.isEmpty(view.getValue()))
                continue;
            if (view.getValue().equalsIgnoreCase(optionItem.correctAnswer))
                view.setCorrectMode();
            else {
                view.setErrorModeWithText(getContext().getString(R.string.native_blt_choice_question_incorrect, optionItem.correctAnswer));
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SelectOptionView> getViewList() {
        return mViewList;
    }

    public String[] getAllOptions() {
        return mAllOptions;
    }

    /**
     * Empties the row list only; the rows stay in the container, so afterwards isHaveAllAnswers
     * returns true and setEnabled reaches no rows.
     */
    public void clear() {
        mViewList.clear();
    }

    /**
     * Inflates into this view and then binds, so mContainerLayout is ready before setData.
     */
    private void init() {
        inflate(getContext(), R.layout.view_matching_question, this);
        ButterKnife.bind(this);
    }

    /**
     * Fired after a dialog selection has been written into a row.
     */
    public interface OnMatchingQuestionListener {
        void onSelected();
    }
}
