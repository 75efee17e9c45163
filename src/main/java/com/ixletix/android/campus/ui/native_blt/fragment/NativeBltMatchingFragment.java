/*
 * Shows one matching card of a guided discussion and records the learner's matches. onCreate reads
 * the card position from the arguments and takes the card and its saved answer from the shared
 * NativeBltHelper data. onViewCreated builds a MatchingQuestionView from the card's options and
 * prefills it from the stored answer. Each change in that view re-checks whether submit can be
 * enabled. A submit packs one key item per option into the answer, reports it to the listener and
 * re-checks completion. A card that is completed, or one whose whole answer set was submitted, is
 * shown read-only with the correct answers.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltMatchingKeyItem;
import com.ixletix.android.campus.model.native_blt.NativeBltOptionItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.view.native_blt.MatchingQuestionView;
import com.ixletix.android.campus.view.native_blt.SelectOptionView;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;

public class NativeBltMatchingFragment extends NativeBltBaseFragment {
//region Fields
    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    /**
     * The answer being edited is the first entry of the saved answer list, or a new empty item
     * when that list is null or empty, so later code can write to it without a null check.
     */
    private NativeBltAnswerItem mAnswerItem;
    private MatchingQuestionView mQuestionView;

    @AutoBundleField
    protected int cardPosition;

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
//endregion

//region BaseFragment implementation
    @Override
    public void onCreate() {
        // This call must come before the lookups below, because cardPosition is only set here;
        // bind throws IllegalStateException when the arguments lack the position.
        NativeBltMatchingFragmentAutoBundle.bind(this, this.getArguments());

        // The card list and the answer list are read at the same index, so both must hold an entry
        // for this position.
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData()
                .get(cardPosition);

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
        return R.layout.fragment_native_blt_matching;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view is built; the null checks skip the refresh until
        // initView has created the question view.
        if (isVisibleToUser && mSubmitButton != null && mQuestionView != null) {
            checkCardComplete();
        }
    }

    @Override
    protected View getViewForFirstComment() {
        // Instead of returning a view, this hides the question, shows the spacer in its place and
        // stops children of the scroll layout from taking focus.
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
    public void onDestroyView() {
        // initView makes no question view for a card without options
        if (mQuestionView != null) {
            mQuestionView.clear();
        }

        super.onDestroyView();
    }
//endregion

//region Butterknife callbacks
    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        // Select views are paired with options by index, so view i must belong to option i.
        // Example: with three options and the values "B", "A", "C" picked, keyList holds ("B",
        // option 0), ("A", option 1) and ("C", option 2), and that list is serialized into the
        // answer's value.
        List<NativeBltOptionItem> options = mGuidedDiscussion.options;

        if (mOnNativeBltListener != null && options != null) {
            List<NativeBltMatchingKeyItem> keyList = new ArrayList<>();

            List<SelectOptionView> viewList = mQuestionView.getViewList();

            for (int i = 0; i < viewList.size(); i++) {
                SelectOptionView view = viewList.get(i);
                String answer = view.getValue();
                NativeBltOptionItem item = options.get(i);

                keyList.add(new NativeBltMatchingKeyItem(answer, item.option, item.label));
            }

            mAnswerItem.value = JsonMapper.getNodeFromObject(keyList);
            mAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();
            // The next button is enabled and the answer pushed before checkCardComplete runs, and
            // that check then locks the card if it now counts as completed.
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, mAnswerItem, true);

            checkCardComplete();
        }
    }
//endregion

//region Inner methods
    private void initView() {
        if (mGuidedDiscussion != null) {
            List<NativeBltOptionItem> options = mGuidedDiscussion.options;

            if (NativeBltUtils.isContainsHtml(mGuidedDiscussion.question)) {
                replaceTextViewWithWebView(mDescriptionText, mGuidedDiscussion.question);
            } else {
                mDescriptionText.setText(mGuidedDiscussion.question);
            }

            if (options != null) {
                List<NativeBltMatchingKeyItem> matchingKeyList = null;

                // Any failure to read the stored value, such as an empty or malformed answer,
                // leaves matchingKeyList null, and setAnswers then receives null.
                try {
                    matchingKeyList = JsonMapper.getListFromNode(mAnswerItem.value, NativeBltMatchingKeyItem.class);
                } catch (Exception ignored) {
                }

                mQuestionView = new MatchingQuestionView(mContext);
                mQuestionView.setData(mGuidedDiscussion.question, options);
                mQuestionView.setAnswers(matchingKeyList);
                // Runs on each change inside the question view, so the submit button tracks
                // whether every option has an answer.
                mQuestionView.setOnMatchingQuestionListener(this::checkSubmitAvailable);
                mContainerLayout.addView(mQuestionView);

                // Applies the locked or editable state once the question view exists.
                checkCardComplete();
            }
        }
    }

    final void checkSubmitAvailable() {
        // Submit is enabled only while the question view reports an answer for every option.
        mSubmitButton.setEnabled(mQuestionView.isHaveAllAnswers());
    }

    private void checkCardComplete() {
        if (isCardCompleted()) {
            mQuestionView.setEnabled(false);
            mSubmitButton.setVisibility(View.GONE);
            mQuestionView.showCorrectAnswers();
        } else {
            checkSubmitAvailable();
        }
    }

    private boolean isCardCompleted() {
        // The card is treated as done when the whole answer set was submitted or this card's own
        // answer is marked completed; in either case it is shown locked with the correct answers.
        return NativeBltHelper.getInstance().getAnswerWrapper().submitted || mGuidedDiscussionAnswer.completed;
    }
//endregion
}
