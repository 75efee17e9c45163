/*
 * Shows one free-text question card and reports the typed answer to the listener on submit.
 * onCreate binds cardPosition and reads that card and its stored answer from the NativeBltHelper
 * singleton. initView then fills the question, sets the word-count range, restores a saved answer
 * and installs a watcher that recomputes the submit button's state on each edit. Card completion
 * and module submission, both read from shared answer data, decide whether the input and the
 * button stay usable.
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

import butterknife.Bind;
import butterknife.OnClick;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.native_blt.CounterInputLayout;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.List;

public class NativeBltInputQuestionFragment extends NativeBltBaseFragment {

    @AutoBundleField
    protected int cardPosition;

    @Bind(R.id.container)
    protected LinearLayout mContainerLayout;

    @Bind(R.id.description)
    protected CustomTextView mDescriptionTextView;

    @Bind(R.id.edit_text)
    protected CounterInputLayout mInputLayout;

    @Bind(R.id.submit_button)
    protected Button mSubmitButton;

    @Bind(R.id.scroll_layout)
    protected LinearLayout mScrollLayout;

    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    private NativeBltAnswerItem mAnswerItem;

    @Override
    public void onCreate() {
        // Sets cardPosition from the arguments and throws when the key is absent; every lookup
        // below indexes by this value.
        NativeBltInputQuestionFragmentAutoBundle.bind(this, getArguments());

        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData()
                .get(cardPosition);
        // Only the first answer item is used; with a null or empty list a fresh item is created,
        // so mAnswerItem is never null after onCreate.
        List<NativeBltAnswerItem> answerList = mGuidedDiscussionAnswer.answers;
        if (answerList != null && answerList.size() > 0) {
            mAnswerItem = answerList.get(0);
        }
        if (mAnswerItem == null) {
            mAnswerItem = new NativeBltAnswerItem();
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_input_question;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    protected int getCardPosition() {
        return cardPosition;
    }

    /**
     * Hides the input controls and blocks focus inside the scroll layout; no view is provided.
     */
    @Override
    protected View getViewForFirstComment() {
        mSubmitButton.setVisibility(View.GONE);
        mContainerLayout.setVisibility(View.GONE);
        mScrollLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return null;
    }


    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        // With no listener attached, a tap does nothing: the item is not updated and the card is
        // not rechecked.
        if (mOnNativeBltListener != null) {
            // The typed text becomes a JSON node written into mAnswerItem, which for an existing
            // answer is the same object held in the stored answer list.
            mAnswerItem.value = JsonMapper.getNodeFromObject(mInputLayout.getText());
            mAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();

            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, mAnswerItem, true);
            // Runs after the listener update, so the button ends disabled after submit until the
            // next edit re-enables it through the text watcher.
            checkCardComplete();
        }
    }

    private void initView() {
        if (mGuidedDiscussion != null) {

            if (NativeBltUtils.isContainsHtml(mGuidedDiscussion.question)) {
                replaceTextViewWithWebView(mDescriptionTextView, mGuidedDiscussion.question);
            } else {
                mDescriptionTextView.setText(mGuidedDiscussion.question);
            }
            mInputLayout.hideTitle();

            // Non-positive counts fall back to defaults: minWordsCount 0 gives a minimum of 10,
            // maxWordsCount 300 keeps 300, and maxWordsCount -1 gives 500.
            int minLength = mGuidedDiscussion.minWordsCount > 0 ? mGuidedDiscussion.minWordsCount : 10;
            int maxLength = mGuidedDiscussion.maxWordsCount > 0 ? mGuidedDiscussion.maxWordsCount : 500;
            mInputLayout.setCounterMinLength(minLength);
            mInputLayout.setCounterMaxLength(maxLength);
            if (mGuidedDiscussionAnswer.answers != null && mGuidedDiscussionAnswer.answers.size() > 0) {
                mInputLayout.setText(mGuidedDiscussionAnswer.answers.get(0).value.asText());
            }
            mInputLayout.setTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing.
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing.
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    checkSubmitButtonEnable();
                }
            });
            mInputLayout.clearFocus();
            // Runs last so the read-only and submitted rules override the state set above; while
            // the module is unsubmitted this leaves the button disabled until the text changes.
            checkCardComplete();
        }
    }

    /**
     * Enables submit only for non-blank text that does not overflow the counter, on a card that is
     * not completed. For example, "   " trims to empty and disables the button, and any text does
     * the same once the module is submitted.
     */
    private void checkSubmitButtonEnable() {
        String inputString = mInputLayout.getText();
        boolean enable = true;

        if (inputString.trim().isEmpty()) {
            enable = false;
        } else if (mInputLayout.isCounterEnabled()) {
            if (mInputLayout.isCounterOverflowed()) {
                enable = false;
            }
        }
        enable &= !isCardCompleted();
        mSubmitButton.setEnabled(enable);
    }

    /**
     * If card should be readonly it is marked completed or submitted.
     */
    private void checkCardComplete() {
        if (isCardCompleted()) {
            mInputLayout.setEnabled(false);
            mSubmitButton.setEnabled(false);
        }

        if (isModuleSubmitted()) {
            mSubmitButton.setVisibility(View.GONE);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    private boolean isCardCompleted() {
        // A completed answer locks the card only when the question allows one edit: completed true
        // with isEditOnce false stays editable, while a submitted module locks every card.
        return (mGuidedDiscussionAnswer.completed && mGuidedDiscussion.isEditOnce) || isModuleSubmitted();
    }

    private boolean isModuleSubmitted() {
        return NativeBltHelper.getInstance().getAnswerWrapper().submitted;
    }

}
