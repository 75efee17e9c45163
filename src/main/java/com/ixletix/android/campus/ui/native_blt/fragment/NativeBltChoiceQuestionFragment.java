/*
 * Shows one multiple-choice card whose question, choices and saved answer come from the
 * NativeBltHelper singleton at cardPosition. onCreate reads that data and turns allowedAttempts
 * into a limit. onViewCreated builds a ChoiceQuestionView into mContainerLayout and restores the
 * saved choice with right or wrong marks. Each tap goes through onAnswerWasChosen, which updates
 * the answer item and reports it to mOnNativeBltListener. The card locks once the answer set is
 * submitted, or once it is done and attempts are limited.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.view.native_blt.ChoiceQuestionView;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.List;

public class NativeBltChoiceQuestionFragment extends NativeBltBaseFragment {
    /**
     * Filled from the arguments by the generated AutoBundle class; it indexes both the cards list
     * and the answers list.
     */
    @AutoBundleField
    protected int cardPosition;
    @Bind(R.id.container)
    protected LinearLayout mContainerLayout;
    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    private ChoiceQuestionView mChoiceQuestionView;
    /**
     * A null value means attempts are not tracked, so every choice counts as a completed answer;
     * Integer.MAX_VALUE stands for unlimited.
     */
    private Integer mAllowedAttemptsCount;
    private List<NativeBltChoiceItem> mChoicesList;
    /**
     * Holds the first saved answer, or a new one created on the first tap; its value is read back
     * as a choice index.
     */
    private NativeBltAnswerItem mNativeBltAnswerItem;

    @Override
    public void onCreate() {
        // The arguments are bound first because cardPosition is needed for both lookups below.
        NativeBltChoiceQuestionFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData()
                .get(cardPosition);

        if (mGuidedDiscussion != null) {
            mChoicesList = mGuidedDiscussion.choices;
            if (mGuidedDiscussion.allowedAttempts == null) {
                mAllowedAttemptsCount = null;
            } else if (mGuidedDiscussion.allowedAttempts.equals("INFINITE")) {
                mAllowedAttemptsCount = Integer.MAX_VALUE;
            } else {
                try {
                    mAllowedAttemptsCount = Integer.valueOf(mGuidedDiscussion.allowedAttempts);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mAllowedAttemptsCount = null;
                }
            }
        }

    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_choice_question;
    }

    @Override
    protected int getCardPosition() {
        return cardPosition;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The submitted flag is shared across cards and can change while this card is hidden, so
        // it is checked again when the card is shown, but only once the view exists.
        if (isVisibleToUser && mChoiceQuestionView != null) {
            checkCardSubmit();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    protected View getViewForFirstComment() {
        if (mChoiceQuestionView == null) {
            initView();
        }
        // Returns null when the card data or choices are missing and no view could be built.
        return mChoiceQuestionView == null ? null : mChoiceQuestionView.getDataViewAndRemove();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view lets the next onViewCreated build a fresh view into the new container
        // instead of treating the old one as already built.
        mChoiceQuestionView = null;
    }

    private void initView() {
        // The view is built once per fragment view, and later calls do nothing.
        if (mChoiceQuestionView == null) {
            if (mGuidedDiscussion != null && mChoicesList != null) {
                List<NativeBltAnswerItem> answerList = mGuidedDiscussionAnswer.answers;
                if (answerList != null && answerList.size() > 0) {
                    mNativeBltAnswerItem = answerList.get(0);
                }

                // Stays -1 when there is no saved answer or its value can't be read as an int.
                int answerIndex = getAnswerIndex();

                mChoiceQuestionView = new ChoiceQuestionView(mContext);


                if (NativeBltUtils.isContainsHtml(mGuidedDiscussion.question)) {
                    replaceTextViewWithWebView(mChoiceQuestionView.getTextView(), mGuidedDiscussion.question);
                } else {
                    mChoiceQuestionView.setTitle(mGuidedDiscussion.question);
                }

                mChoiceQuestionView.setData(mChoicesList);
                mChoiceQuestionView.setChecked(answerIndex, true);
                // The null check matters because onAnswerWasChosen calls the listener without
                // checking it.
                mChoiceQuestionView.setOnChoiceQuestionListener(position -> {
                    if (mOnNativeBltListener != null) {
                        onAnswerWasChosen(position);
                    }
                });
                mContainerLayout.addView(mChoiceQuestionView);
                boolean isCardCompleted = false;

                // The saved choice is marked only when attempts are limited and at least one
                // attempt is recorded. With a limit of 2 and 2 attempts, a wrong saved choice is
                // shown next to the correct one and the card counts as complete; with 1 attempt it
                // is only marked wrong.
                if (mAllowedAttemptsCount != null && mGuidedDiscussionAnswer.attempts != 0) {

                    if (answerIndex != -1) {
                        boolean isAnswerCorrect = mChoicesList.get(answerIndex).correct;

                        isCardCompleted = isAnswerCorrect || mGuidedDiscussionAnswer.attempts >= mAllowedAttemptsCount;

                        if (isAnswerCorrect) {
                            mChoiceQuestionView.setCorrectChoicePosition(answerIndex);
                        } else if (mGuidedDiscussionAnswer.attempts >= mAllowedAttemptsCount) {
                            // The first choice flagged correct wins; if none is flagged, nothing
                            // is marked.
                            int correctPosition = -1;
                            for (int i = 0; i < mChoicesList.size(); i++) {
                                if (mChoicesList.get(i).correct) {
                                    correctPosition = i;
                                    break;
                                }
                            }

                            if (correctPosition != -1) {
                                mChoiceQuestionView.setIncorrectChoicePositionWithCorrectAnswer(answerIndex, correctPosition);
                            }

                        } else {
                            mChoiceQuestionView.setIncorrectChoicePosition(answerIndex);
                        }
                    }
                }
                checkCardComplete(isCardCompleted);
                checkCardSubmit();
            }
        }
    }

    private void onAnswerWasChosen(int position) {
        if (mNativeBltAnswerItem == null) {
            mNativeBltAnswerItem = new NativeBltAnswerItem();
        }
        mNativeBltAnswerItem.value = mChoicesList.get(position).value;
        mNativeBltAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();

        // A missing limit makes every choice count as correct, which also skips the marking below.
        boolean isAnswerCorrect = mAllowedAttemptsCount == null ? true : false;

        // With a limit of 3, a wrong tap at 0 or 1 attempts is only marked wrong, while at 2
        // attempts it also reveals the correct choice. Once attempts already reach the limit, this
        // whole block is skipped.
        if (!isAnswerCorrect && mGuidedDiscussionAnswer.attempts < mAllowedAttemptsCount) {
            isAnswerCorrect = mChoicesList.get(position).correct;

            if (isAnswerCorrect) {
                mChoiceQuestionView.setCorrectChoicePosition(position);

            } else if (mGuidedDiscussionAnswer.attempts >= mAllowedAttemptsCount - 1) {
                int correctPosition = -1;
                for (int i = 0; i < mChoicesList.size(); i++) {
                    if (mChoicesList.get(i).correct) {
                        correctPosition = i;
                        break;
                    }
                }

                if (correctPosition != -1) {
                    mChoiceQuestionView.setIncorrectChoicePositionWithCorrectAnswer(position,
                                                                                    correctPosition);
                }
            } else {
                mChoiceQuestionView.setIncorrectChoicePosition(position);
            }
        }

        // When the limit is null, isAnswerCorrect is true and the short-circuit keeps the null
        // limit from being unboxed. A limit of Integer.MAX_VALUE minus 1 does not overflow.
        boolean isCardCompleted = isAnswerCorrect || mGuidedDiscussionAnswer.attempts >= mAllowedAttemptsCount - 1;
        if (isCardCompleted) {
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
        }
        mOnNativeBltListener.onAnswerUpdated(cardPosition, mNativeBltAnswerItem, isCardCompleted);
        checkCardComplete(isCardCompleted);

    }

    private void checkCardComplete(boolean isCardCompleted) {
        // && binds tighter than ||, so the view locks if the whole answer set is submitted. It
        // also locks if this answer is completed, attempts are limited and the card is complete.
        if (NativeBltHelper.getInstance().getAnswerWrapper().submitted ||
                mGuidedDiscussionAnswer.completed && mAllowedAttemptsCount != null && isCardCompleted) {

            mChoiceQuestionView.setEnabled(false);
        }
    }

    private void checkCardSubmit() {
        // After submission the saved choice is shown as right, or as wrong beside the first
        // correct choice. The view is disabled even when nothing was chosen.
        if (NativeBltHelper.getInstance().getAnswerWrapper().submitted) {
            int answerIndex = getAnswerIndex();
            if (answerIndex != -1) {

                //check if answer isn't correct
                if (!mChoicesList.get(answerIndex).correct) {

                    //find correct choice position
                    int correctIndex = -1;
                    for (int i = 0; i < mChoicesList.size(); i++) {
                        if (mChoicesList.get(i).correct) {
                            correctIndex = i;
                            break;
                        }
                    }

                    if (correctIndex != -1) {
                        mChoiceQuestionView.setIncorrectChoicePositionWithCorrectAnswer(answerIndex,
                                                                                        correctIndex);
                    }
                } else {
                    mChoiceQuestionView.setCorrectChoicePosition(answerIndex);
                }

            }
            mChoiceQuestionView.setEnabled(false);
        }
    }

    private int getAnswerIndex() {
        int answerIndex = -1;
        if (mNativeBltAnswerItem != null && mNativeBltAnswerItem.value != null) {
            try {
                // Any failure reading the value leaves -1, which callers treat as no answer.
                answerIndex = mNativeBltAnswerItem.value.asInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return answerIndex;
    }
}
