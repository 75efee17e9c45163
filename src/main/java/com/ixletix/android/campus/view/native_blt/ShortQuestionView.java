/*
 * Builds a list of short text inputs, one CounterInputLayout per answer item, inside a container
 * from the inflated layout, and grades them later. setData creates the inputs and records them in
 * mCounterList. setAnswers, showCorrectAnswers, setTextChangedListener and setDiscussionView all
 * walk that list by position, so they affect only inputs added before the call. Grading disables
 * each input and applies its correct or incorrect look after a short delay.
 */
package com.ixletix.android.campus.view.native_blt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltShortAnswerItem;

import java.util.ArrayList;
import java.util.List;

public class ShortQuestionView extends FrameLayout {
    @Bind(R.id.data_container)
    protected LinearLayout mContainerLayout;

    /**
     * Kept in the order of the items passed to setData, so its positions line up with the answer
     * and key lists.
     */
    private List<CounterInputLayout> mCounterList = new ArrayList<>();

    public ShortQuestionView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Appends to any existing inputs rather than replacing them; a null list adds nothing.
     */
    public void setData(List<NativeBltShortAnswerItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                NativeBltShortAnswerItem item = list.get(i);

                CounterInputLayout layout = new CounterInputLayout(getContext());
                layout.setId(layout.hashCode());
                layout.setTitle(item.label);
                mCounterList.add(layout);

                EditText editText = layout.getEditText();
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setMaxLines(1);
                // The last input gets Done and the rest get Next; with three items that gives
                // Next, Next, Done.
                editText.setImeOptions(i == list.size() - 1 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);

                mContainerLayout.addView(layout);
                editText.clearFocus();
            }
        }
    }

    public void setAnswers(List<String> answerList) {
        // Answers are applied only when the counts match; a null list, or one of a different
        // length, leaves every input unchanged.
        if (answerList != null && answerList.size() == mCounterList.size()) {
            for (int i = 0; i < answerList.size(); i++) {
                CounterInputLayout layout = mCounterList.get(i);
                String answer = answerList.get(i);
                layout.setText(answer);
            }
        }
    }

    public void showCorrectAnswers(List<NativeBltShortAnswerItem> keyList, boolean isComplete) {
        for (int i = 0; i < mCounterList.size(); i++) {
            CounterInputLayout layout = mCounterList.get(i);

            String userAnswer = layout.getEditText().getText().toString();
            layout.setEnabled(false);
            // keyList is indexed by input position, so it needs at least as many entries as
            // mCounterList. An entry whose key list is null leaves that input disabled but
            // unmarked.
            List<String> answerList = keyList.get(i).key;
            if (answerList != null) {
                boolean isCorrect = false;
                String correctAnswer = "";
                for (String trueAnswer : answerList) {
                    // Ignores surrounding spaces and case, so the key " Cat" accepts the input
                    // "cat ".
                    if (trueAnswer.trim().equalsIgnoreCase(userAnswer.trim())) {
                        isCorrect = true;
                        break;
                    }
                }

                // An empty key list counts as wrong, and the correct answer stays "".
                if (!isCorrect && answerList.size() > 0) {
                    correctAnswer = answerList.get(0);
                }

                setAnswerCorrect(layout, isCorrect, correctAnswer, isComplete);
            }
        }
    }

    /**
     * Styling is posted to the layout 300 ms later. isComplete chooses between the error mode that
     * names the first accepted answer and the plain error mode.
     */
    public void setAnswerCorrect(final CounterInputLayout layout, boolean isCorrect, final String correctAnswer, final boolean isComplete) {
        if (isCorrect) {
            layout.postDelayed(() -> {
                if (layout != null) {
                    layout.setCorrectMode();
                }
            }, 300);
        } else {
            layout.postDelayed(() -> {
                if (layout != null) {
                    if (isComplete) {
                        layout.setErrorModeWithText(getContext().getString(R.string.native_blt_choice_question_incorrect, correctAnswer));
                    } else {
                        layout.setErrorMode();
                    }
                }
            }, 300);
        }
    }

    /**
     * Attaches the watcher only to inputs that already exist, so call this after setData.
     */
    public void setTextChangedListener(TextWatcher watcher) {
        if (mCounterList != null) {
            for (CounterInputLayout layout : mCounterList) {
                layout.setTextChangedListener(watcher);
            }
        }
    }

    public void setDiscussionView() {
        for (int i = 0; i < mCounterList.size(); i++) {
            mCounterList.get(i).setDiscussionView(i == mCounterList.size() - 1);
        }
    }

    public List<CounterInputLayout> getCounterList() {
        return mCounterList;
    }

    /**
     * Only the tracking list is emptied; views already added to the container stay in place.
     */
    public void clear() {
        mCounterList.clear();
    }

    private void init() {
        inflate(getContext(), R.layout.view_short_question, this);
        ButterKnife.bind(this);
    }
}
