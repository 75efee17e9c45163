/*
 * Shows one short-answer card: a description plus one text input per expected answer. It restores
 * saved answers, grades them on submit and reports the result to the listener. onCreate loads the
 * card and its answer record from the NativeBltHelper singleton by cardPosition, decodes the saved
 * texts and derives the attempt limit; onViewCreated then builds the question view, and a posted
 * task fills in the saved text. The text watcher keeps the submit button's enabled state in step
 * with the inputs, while checkCardComplete reveals correct answers and hides or disables the
 * button. Grading, storing the typed text and telling the listener whether the card may advance
 * all happen in checkAnswersCorrect.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltShortAnswerItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.view.native_blt.CounterInputLayout;
import com.ixletix.android.campus.view.native_blt.ShortQuestionView;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;

public class NativeBltShortQuestionFragment extends NativeBltBaseFragment {
    @Bind(R.id.container)
    protected LinearLayout mContainerLayout;
    @Bind(R.id.description)
    protected TextView mDescriptionText;
    @Bind(R.id.submit_button)
    protected Button mSubmitButton;
    @Bind(R.id.scroll_layout)
    protected LinearLayout mScrollLayout;
    @Bind(R.id.space)
    protected Space mSpace;
    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    @AutoBundleField
    protected int cardPosition;
    /**
     * Saved answer texts, padded with empty strings so there is at least one entry per short
     * answer of the card.
     */
    private List<String> mAnswerList;
    /**
     * Null when the card has no allowedAttempts value, 0 for edit-once cards or unparsable values,
     * Integer.MAX_VALUE for "INFINITE", else the parsed number; it drives both grading and
     * completion.
     */
    private Integer mAllowedAttemptsCount;
    /**
     * The first stored answer item, or a new one; checkAnswersCorrect overwrites its value and
     * timestamp and passes this same object to the listener.
     */
    private NativeBltAnswerItem mAnswerItem;
    private ShortQuestionView mQuestionView;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitButtonEnable();
        }
    };

    @Override
    public void onCreate() {
        // Must run first, because cardPosition comes from the arguments and indexes both helper
        // lists below; a missing key throws IllegalStateException.
        NativeBltShortQuestionFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
        if (mGuidedDiscussion != null) {
            List<NativeBltAnswerItem> answerList = mGuidedDiscussionAnswer.answers;
            if (answerList != null && answerList.size() > 0) {
                mAnswerItem = answerList.get(0);
                // The first item's value holds a JSON list of strings; if parsing fails the list
                // stays null and is replaced by an empty list below.
                try {
                    mAnswerList = JsonMapper.getListFromNode((answerList.get(0)).value, String.class);
                } catch (JsonProcessingException e1) {
                    e1.printStackTrace();
                }
            }
            if (mAnswerItem == null) {
                mAnswerItem = new NativeBltAnswerItem();
            }
            if (mAnswerList == null) {
                mAnswerList = new ArrayList<>();
            }
            // Example: a card with 3 short answers and 1 saved text gets 2 empty strings appended,
            // giving 3, so setAnswers has a value for every input.
            if (mGuidedDiscussion.shortAnswers != null && mAnswerList.size() < mGuidedDiscussion.shortAnswers.size()) {
                int size = mGuidedDiscussion.shortAnswers.size() - mAnswerList.size();
                for (int i = 0; i < size; i++) {
                    mAnswerList.add("");
                }
            }

            // The edit-once check comes before parsing, so such a card gets 0 even when
            // allowedAttempts holds a number.
            if (mGuidedDiscussion.allowedAttempts == null) {
                mAllowedAttemptsCount = null;
            } else if (mGuidedDiscussion.isEditOnce) {
                mAllowedAttemptsCount = 0;
            } else {
                if (mGuidedDiscussion.allowedAttempts.equals("INFINITE")) {
                    mAllowedAttemptsCount = Integer.MAX_VALUE;
                } else {
                    try {
                        mAllowedAttemptsCount = Integer.valueOf(mGuidedDiscussion.allowedAttempts);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        mAllowedAttemptsCount = 0;
                    }
                }
            }

        }

    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_short_question;
    }

    /**
     * Hides the answer inputs, shows the spacer and stops focus from reaching the scroll layout's
     * children; it supplies no view of its own, hence null.
     */
    @Override
    protected View getViewForFirstComment() {
        mContainerLayout.setVisibility(View.GONE);
        mSpace.setVisibility(View.VISIBLE);
        mScrollLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return null;
    }

    @Override
    protected int getCardPosition() {
        return cardPosition;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mGuidedDiscussion != null) {
                checkCardComplete();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onDestroyView() {
        // initView makes no question view for a card without short answers
        if (mQuestionView != null) {
            mQuestionView.clear();
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        // Without a listener nothing is graded or saved. After grading, checkCardComplete disables
        // the button, or hides it once the module is submitted, and the next edit re-enables it
        // through the watcher.
        if (mOnNativeBltListener != null) {
            checkAnswersCorrect();
            checkCardComplete();
        }
    }

    private void initView() {
        if (mGuidedDiscussion != null) {
            List<NativeBltShortAnswerItem> shortAnswers = mGuidedDiscussion.shortAnswers;
            if (NativeBltUtils.isContainsHtml(mGuidedDiscussion.description)) {
                replaceTextViewWithWebView(mDescriptionText, mGuidedDiscussion.description);
            } else {
                mDescriptionText.setText(mGuidedDiscussion.description);
            }

            // Without short answers no inputs are built and the posted restore below never runs.
            if (shortAnswers != null) {
                mQuestionView = new ShortQuestionView(mContext);
                mQuestionView.setData(shortAnswers);
                mQuestionView.setTextChangedListener(mTextWatcher);
                mContainerLayout.addView(mQuestionView);

                // Apply saved answers after the question view is added
                mContainerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mQuestionView.setAnswers(mAnswerList);

                        checkSubmitButtonEnable();
                        checkCardComplete();
                    }
                });

            }
        }
    }

    /**
     * Enabled only when every input has non-blank text and no input whose counter is on has
     * overflowed; the first failing input ends the scan. With no inputs the button stays enabled.
     */
    private void checkSubmitButtonEnable() {
        boolean isEnable = true;
        List<CounterInputLayout> counterList = mQuestionView.getCounterList();
        for (CounterInputLayout counterInputLayout : counterList) {
            String text = counterInputLayout.getText();
            if (text.trim().isEmpty()) {
                isEnable = false;
                break;
            }
            if (counterInputLayout.isCounterEnabled()) {
                if (counterInputLayout.isCounterOverflowed()) {
                    isEnable = false;
                    break;
                }
            }
        }
        mSubmitButton.setEnabled(isEnable);
    }

    private void checkCardComplete() {
        // Correct answers appear only when the card is complete and inputs exist. The button is
        // hidden for a submitted module; otherwise it is disabled here and returns only through
        // the text watcher.
        if (isCardComplete() && mQuestionView != null) {
            List<NativeBltShortAnswerItem> shortAnswers = mGuidedDiscussion.shortAnswers;
            mQuestionView.showCorrectAnswers(shortAnswers, isCardComplete());
        }

        if (isModuleSubmitted()) {
            mSubmitButton.setVisibility(View.GONE);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    private boolean isCardComplete() {
        // && binds tighter than ||, so this reads: the module is submitted, or the card is marked
        // completed and has an attempt limit.
        return isModuleSubmitted() || mGuidedDiscussionAnswer.completed && mAllowedAttemptsCount != null;
    }

    private boolean isModuleSubmitted() {
        return NativeBltHelper.getInstance().getAnswerWrapper().submitted;
    }

    private void checkAnswersCorrect() {
        List<NativeBltShortAnswerItem> shortAnswers = mGuidedDiscussion.shortAnswers;

        List<CounterInputLayout> counterList = mQuestionView.getCounterList();
        int correctAnswersCount = 0;
        String[] answers = new String[counterList.size()];
        for (int shortAnswerIndex = 0; shortAnswerIndex < counterList.size(); shortAnswerIndex++) {
            CounterInputLayout counterInputLayout = counterList.get(shortAnswerIndex);
            String answerText = counterInputLayout.getText();
            answers[shortAnswerIndex] = answerText;
            //if answers left for check
            if (mAllowedAttemptsCount == null || mGuidedDiscussionAnswer.attempts < mAllowedAttemptsCount) {
                List<String> correctAnswerList = shortAnswers.get(shortAnswerIndex).key;
                if (correctAnswerList != null) {
                    boolean isAnswerCorrect = false;
                    String correctAnswer = "";
                    for (String answer : correctAnswerList) {
                        // Trimmed, case-insensitive match: a typed " Paris " matches the key
                        // "paris". The first match counts once, then the scan stops.
                        if (answer.trim().equalsIgnoreCase(answerText.trim())) {
                            isAnswerCorrect = true;
                            correctAnswer = answer;
                            correctAnswersCount++;
                            break;
                        }
                    }

                    //when the answer is wrong, show the first accepted answer
                    if (!isAnswerCorrect && correctAnswerList.size() > 0) {
                        correctAnswer = correctAnswerList.get(0);
                    }

                    boolean answerWasSubmitted =
                            (NativeBltHelper.getInstance().getAnswerWrapper().submitted || mAllowedAttemptsCount != null);
                    // Marks appear when the module is submitted or a limit exists, and then only
                    // with no limit or before the last attempt: with a limit of 3, at attempts 0
                    // and 1 but not 2.
                    if (answerWasSubmitted && (mAllowedAttemptsCount == null
                            || mGuidedDiscussionAnswer.attempts < mAllowedAttemptsCount - 1)) {
                        mQuestionView.setAnswerCorrect(counterInputLayout, isAnswerCorrect, correctAnswer,
                                isCardComplete());
                    }
                }
            }
        }

        // Every typed text is stored, graded or not, as a JSON node with a fresh timestamp.
        mAnswerItem.value = JsonMapper.getNodeFromObject(answers);
        mAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();

        boolean isCardCompleted = false;
        //if all answers correct
        if (correctAnswersCount == counterList.size() ||
                //or no more attempts
                mAllowedAttemptsCount == null || mGuidedDiscussionAnswer.attempts >= mAllowedAttemptsCount - 1) {
            isCardCompleted = true;
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
        }

        // Always reported with the completion flag; the next button is only ever enabled here,
        // never disabled.
        mOnNativeBltListener.onAnswerUpdated(cardPosition, mAnswerItem, isCardCompleted);
    }

}
