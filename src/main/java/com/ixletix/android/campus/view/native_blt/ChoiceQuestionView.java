/*
 * Renders one choice question as a title over a vertical list of TitleChoiceView rows, with an
 * answer panel and a data container. setData builds the rows and wires each row's toggle callback.
 * On a toggle, the callback records the position, unchecks the other rows in radio mode, notifies
 * the listener and recolours every title. The result methods mark rows correct, incorrect or
 * reset, and may show the correct answer. Every position-based method indexes viewList, so setData
 * must run first.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class ChoiceQuestionView extends FrameLayout{

    //region UIs
    @Bind(R.id.choice_title)
    protected TextView mTitleTextView;
    @Bind(R.id.choice_container)
    protected LinearLayout mContainerLayout;
    @Bind(R.id.answer)
    protected LinearLayout mLayoutAnswer;
    @Bind(R.id.answerText)
    protected TextView mAnswerText;
    @Bind(R.id.data_container)
    protected LinearLayout mDataLayout;
    @Bind(R.id.main)
    protected LinearLayout mMainLayout;
    @Bind(R.id.line)
    protected LinearLayout mLineLayout;
    //endregion

    //region Data
    private List<TitleChoiceView> viewList = new ArrayList<>();
    /**
     * Each row's callback reads this at click time, so a mode change also affects rows already
     * built.
     */
    private boolean isRadioMode = true;
    private OnChoiceQuestionListener mOnChoiceQuestionListener;
    /**
     * Holds the last position reported by a row callback. It stays -1 until the first toggle and
     * is not reset by setData or the result methods.
     */
    private int mLastCheckedPosition = -1;
    //endregion

    //region Constructors
    public ChoiceQuestionView(Context context) {
        // Only a Context constructor exists. init inflates and binds immediately, so the bound
        // fields are non-null once construction returns.
        super(context);
        init();
    }
    //endregion

    //Interface
    //region Title & Choices
    public void setTitle(@StringRes int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setTitle(String title) {
        // A null title becomes an empty string, which clears the text.
        mTitleTextView.setText(title == null? "" : title);
    }

    public void setTitle(Spanned title) {
        mTitleTextView.setText(title);
    }

    /**
     * Removes the data container from the main layout, hides the divider line
     * and returns the removed container.
     */
    public View getDataViewAndRemove() {
        // Once detached, the returned container can be added to another parent, since a view may
        // have only one parent.
        mMainLayout.removeView(mDataLayout);
        mLineLayout.setVisibility(GONE);
        return mDataLayout;
    }

    //set choices
    public void setData(List<NativeBltChoiceItem> choiceItems) {
        // Rows are appended to viewList and the container without clearing earlier ones, and an
        // empty list adds nothing.
        TitleChoiceView view;
        for (int i = 0; i < choiceItems.size(); i++) {
            NativeBltChoiceItem item = choiceItems.get(i);
            view = new TitleChoiceView(getContext());
            view.setTitle(item.label);
            if (i == choiceItems.size() - 1) {
                //最后一个，底部灰线去掉。
                view.hideLine();
            }
            viewList.add(view);
            // The loop index is what the row hands back on each toggle: with three items, tapping
            // the second reports 1.
            view.setOnCheckedChangeListener(i, position -> {
                mLastCheckedPosition = position;
                if (isRadioMode) {// 单选状态下，点选则其他全部取消选择
                    for (int j = 0; j < viewList.size(); j++) {
                        if (j != position) {
                            viewList.get(j).setChecked(false);
                        }
                    }
                }
                // The listener is notified after the other rows are unchecked, so it sees the
                // final radio state.
                if (mOnChoiceQuestionListener != null) {
                    mOnChoiceQuestionListener.onChoiceChanged(position);
                }
                //选中的文字颜色
                for (int j = 0; j < viewList.size(); j++) {
                    // Recolouring covers all rows, so rows unchecked just above also lose the
                    // highlight colour.
                    if (viewList.get(j).isChecked()) {
                        viewList.get(j).mTitleTextView.
                                setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_main_color));
                    } else {
                        viewList.get(j).mTitleTextView.
                                setTextColor(ContextCompat.getColor(getContext(), R.color.course_name_text));
                    }
                }
            });
            mContainerLayout.addView(view);
        }
    }
    //endregion

    //region Choices, cancel or select programmatically
    //Choices
    public void setChecked(int position, boolean value) {
        // Positions outside the list, including -1, are ignored.
        if (position >= 0 && position < viewList.size()) {
            viewList.get(position).setChecked(value);
        }
    }

    public boolean isChecked(int position) {
        if (position >= 0 && position < viewList.size()) {
            return viewList.get(position).isChecked();
        }
        return false;
    }
    //endregion

    //region result rendering
    // Correctness
    /**
     * 选择正确
     */
    public void setCorrectChoicePosition(int position) {
        // Marks the row correct, resets all others and hides the answer panel. An out-of-range
        // position just resets every row.
        setCorrect(position, true);
        mLayoutAnswer.setVisibility(View.GONE);
    }

    /**
     * 选择错误
     */
    public void setIncorrectChoicePosition(int position) {
        setCorrect(position, false);
        mLayoutAnswer.setVisibility(View.GONE);
    }

    /**
     * 错误且显示正确答案
     */
    public void setIncorrectChoicePositionWithCorrectAnswer(int position, int correctPosition) {
        TitleChoiceView view;
        for (int i = 0; i < viewList.size(); i++) {
            view = viewList.get(i);
            // The incorrect check comes first, so when position equals correctPosition that row
            // shows as incorrect. With four rows, position 1 and correctPosition 2, rows 0 and 3
            // are reset, row 1 is incorrect and row 2 is correct.
            if (i == position) {
                view.setIncorrect();
            } else if (i == correctPosition) {
                view.setCorrect();
            } else {
                view.reset();
            }
        }

        // An out-of-range correctPosition leaves the panel as it was, which keeps the label lookup
        // inside the list.
        if (correctPosition >= 0 && correctPosition < viewList.size()) {
            mLayoutAnswer.setVisibility(View.VISIBLE);
            mAnswerText.setTextColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_answer));
            mLayoutAnswer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.native_blt_incorrect_bg));
            // The message is the formatted string resource with the correct row's current title
            // text inserted.
            SpannableStringBuilder sb = new SpannableStringBuilder(
                    getContext().getString(R.string.native_blt_choice_question_incorrect,
                            viewList.get(correctPosition).mTitleTextView.getText().toString()));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            sb.setSpan(boldSpan, 25, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mAnswerText.setText(sb);
        }
    }
    //endregion

    //region result checking callback
    public int getCheckedPosition() {
        // Returns the most recent toggle only. In check mode this is not the full set of checked
        // rows, and it is -1 before any toggle.
        return mLastCheckedPosition;
    }
    //endregion

    //region Others
    @Override
    public void setEnabled(boolean isEnabled) {
        for (TitleChoiceView view : viewList) {
            view.setEnabled(isEnabled);
        }
    }

    public void setRadioMode () {
        isRadioMode = true;
        // Only existing rows are switched, so call this after setData.
        for (TitleChoiceView view : viewList) {
            view.setRadioMode();
        }
    }

    public void setCheckMode() {
        isRadioMode = false;
        for (TitleChoiceView view : viewList) {
            view.setCheckMode();
        }
    }

    public boolean isRadioMode() {
        return isRadioMode;
    }
    //endregion

    //Callbacks
    public void setOnChoiceQuestionListener(OnChoiceQuestionListener onChoiceQuestionListener) {
        mOnChoiceQuestionListener = onChoiceQuestionListener;
    }

    public TextView getTextView() {
        return mTitleTextView;
    }

    //region Internal functions
    private void init() {
        // Inflating must come before binding, because bind looks the ids up among the children
        // just added.
        inflate(getContext(), R.layout.view_choice_question, this);
        ButterKnife.bind(this);
        // hidden until the correct answer is shown
        mLayoutAnswer.setVisibility(View.GONE);
    }

    private void setCorrect(int position, boolean isCorrect) {
        TitleChoiceView view;
        // At most one row gets a result mark, and every other row is reset, clearing earlier
        // marks.
        for (int i = 0; i < viewList.size(); i++) {
            view = viewList.get(i);
            if (i == position) {
                if (isCorrect) {
                    view.setCorrect();
                } else {
                    view.setIncorrect();
                }
            } else {
                view.reset();
            }
        }
    }
    //endregion

    //region Nested Types
    /**
     *  Callback interface when a choice is clicked/toggled.
     */
    public interface OnChoiceQuestionListener {
        void onChoiceChanged(int position);
    }
    //endregion
}
