/*
 * Fills each row of a list of guided-discussion cards, one row per card, with a title chosen by
 * card type, a number, connector lines, discussion icons and a click state. onBindViewHolder
 * combines several inputs to decide whether a row is highlighted, marked right or wrong, and
 * clickable. These inputs are the card list, the user's answer list (matched to cards by index),
 * the submitted flag, the completed position and the unsupported-cards flag. After submission,
 * question rows are graded locally by helpers that read the first answer item of a card as a
 * choice index, short-answer strings or matching keys. Clicks reach the listener given at
 * construction as row positions.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.model.native_blt.NativeBltMatchingKeyItem;
import com.ixletix.android.campus.model.native_blt.NativeBltOptionItem;
import com.ixletix.android.campus.model.native_blt.NativeBltShortAnswerItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusConstants;

import java.util.List;

public class NativeBltModuleAdapter extends RecyclerView.Adapter<NativeBltModuleAdapter.ViewHolder> {
    private Context mContext;
    /**
     * When true, no row gets the main or answer color, a grade mark or a click listener, because
     * every one of those branches requires this flag to be false.
     */
    private boolean isHasUnsupportedCards;
    private List<GuidedDiscussionDTO> mDiscussions;
    /**
     * User answers, matched to cards by list index. The list may be null or shorter than
     * mDiscussions, so every read checks the bounds first.
     */
    private List<GuidedDiscussionAnswerDTO> mDiscussionAnswers;
    /**
     * Highest card position the user may open. Rows after it stay plain and unclickable, and the
     * row at exactly this position is shown in bold until the module is submitted.
     */
    private int mCompletedPosition;
    /**
     * Submission turns on grading of question rows, the enabled discussion icon and clickability
     * of the submit row.
     */
    private final boolean isSubmitted;
    /**
     * May be null, in which case clicks are ignored.
     */
    private OnNativeBltCardClickListener mOnNativeBltCardClickListener;

    public NativeBltModuleAdapter(Context context, boolean isHasUnsupportedCards, List<GuidedDiscussionDTO> discussions, GuidedDiscussionAnswerWrapperDTO answersDTO, int completedPosition, OnNativeBltCardClickListener onNativeBltCardClickListener) {
        this.mContext = context;
        this.isHasUnsupportedCards = isHasUnsupportedCards;
        this.mDiscussions = discussions;
        // A null wrapper means there are no answers and the module is treated as not submitted.
        this.mDiscussionAnswers = answersDTO != null ? answersDTO.cards : null;
        this.isSubmitted = answersDTO != null ? answersDTO.submitted : false;
        this.mCompletedPosition = completedPosition;
        this.mOnNativeBltCardClickListener = onNativeBltCardClickListener;
    }

    @Override
    public NativeBltModuleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_native_blt_module, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NativeBltModuleAdapter.ViewHolder holder, int position) {
        GuidedDiscussionDTO discussion = mDiscussions.get(position);
        holder.textTitle.setText(getTitleByType(discussion.cardType));

        GuidedDiscussionAnswerDTO answerDTO = null;
        // Cards past the end of the answer list are treated as unanswered, so answerDTO stays null
        // for them.
        if (mDiscussionAnswers != null && position < mDiscussionAnswers.size()) {
            answerDTO = mDiscussionAnswers.get(position);
        }

        // Only the last row swaps line for line2. For example, with five cards, row 4 hides line
        // and shows line2, while rows 0 to 3 do the reverse.
        holder.lineLayout.setVisibility(position == mDiscussions.size() - 1 ? View.GONE : View.VISIBLE);
        holder.line2Layout.setVisibility(position == mDiscussions.size() - 1 ? View.VISIBLE : View.GONE);

        boolean isActive = false;
        // Rows are recycled, so the icons, the number and the title color are reset here before
        // the type-specific branches. Without this, a row could keep the check mark or color of a
        // card bound to it earlier.
        holder.imageCheck.setVisibility(View.GONE);
        holder.imageClose.setVisibility(View.GONE);
        holder.textNum.setVisibility(View.VISIBLE);
        // The number is the raw adapter position, so row 3 shows "3". Intro and submit rows hide
        // it below.
        holder.textNum.setText(position + "");
        holder.textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_card_title));

        boolean isHaveDiscussion = false;
        // Case-insensitive linear search of the allowed discussion types. A row gets a discussion
        // icon only when its card type is in that list.
        for (int i = 0; i < CampusConstants.NativeBlt.ALLOWED_NATIVE_BLT_DISCUSSIONS.length; i++) {
            String discussionType = CampusConstants.NativeBlt.ALLOWED_NATIVE_BLT_DISCUSSIONS[i];
            if (discussionType.equalsIgnoreCase(discussion.cardType)) {
                isHaveDiscussion = true;
                break;
            }
        }
        if (isHaveDiscussion) {
            if (isSubmitted) {
                holder.imageDiscussionDisabled.setVisibility(View.GONE);
                holder.imageDiscussionEnabled.setVisibility(View.VISIBLE);
            } else {
                holder.imageDiscussionDisabled.setVisibility(View.VISIBLE);
                holder.imageDiscussionEnabled.setVisibility(View.GONE);
            }
        } else {
            holder.imageDiscussionDisabled.setVisibility(View.GONE);
            holder.imageDiscussionEnabled.setVisibility(View.GONE);
        }

        if (position == mCompletedPosition && !isSubmitted) {
            holder.textTitle.setTypeface(null, Typeface.BOLD);
        } else {
            holder.textTitle.setTypeface(null, Typeface.NORMAL);
        }

        // клик
        switch (discussion.cardType) {
            // Each case either finishes the row through makeHolderActiveComplete and returns, or
            // breaks out to the shared active check at the end of the method.
            case "intro":
                holder.textNum.setVisibility(View.INVISIBLE);

                // The intro row counts as active while the card after it has an answer that is
                // neither completed nor viewed.
                if (mDiscussionAnswers != null && (position + 1) < mDiscussionAnswers.size()) {
                    GuidedDiscussionAnswerDTO nextAnswerDTO = mDiscussionAnswers.get(position + 1);
                    isActive = !nextAnswerDTO.completed && !nextAnswerDTO.viewed;
                }

                // Example: with mCompletedPosition 2 and no unsupported cards, an intro at row 0
                // whose next answer is already viewed becomes clickable in the main color here.
                if (!isActive && !isHasUnsupportedCards && position <= mCompletedPosition) {
                    makeHolderActiveComplete(holder, position, R.color.native_blt_main_color);
                    return;
                }

                break;
            case "submit":
                holder.textNum.setVisibility(View.INVISIBLE);

                // The submit row becomes clickable here only after the module has been submitted.
                if (isSubmitted && !isHasUnsupportedCards && position <= mCompletedPosition) {
                    makeHolderActiveComplete(holder, position, R.color.native_blt_main_color);
                    return;
                }

                break;
            case "choice-question":
                // Grading applies only after submission, and only to rows up to
                // mCompletedPosition.
                if (isSubmitted && !isHasUnsupportedCards && position <= mCompletedPosition) {
                    int answerIndex = getAnswerIndexForChoiceQuestion(answerDTO);

                    // An index of -1 means no readable choice, so the row falls back to
                    // completed-or-plain handling through makeHolderDefault.
                    if (answerIndex != -1) {
                        if (isAnswerForChoiceQuestionCorrect(discussion, answerIndex)) {
                            holder.imageCheck.setVisibility(View.VISIBLE);
                            makeHolderActiveComplete(holder, position, R.color.native_blt_correct_answer);
                            return;
                        } else {
                            holder.imageClose.setVisibility(View.VISIBLE);
                            makeHolderActiveComplete(holder, position, R.color.native_blt_incorrect_answer);
                            return;
                        }
                    }

                    if (makeHolderDefault(holder, answerDTO, position)) return;
                } else {
                    if (makeHolderDefault(holder, answerDTO, position)) return;
                }
                break;
            case "matching-question":
                if (isSubmitted && !isHasUnsupportedCards && position <= mCompletedPosition) {
                    List<NativeBltMatchingKeyItem> matchingKeyList = getAnswerForMatchingQuestion(answerDTO);

                    // A null list means the answer could not be read, so the row falls back to
                    // makeHolderDefault.
                    if (matchingKeyList != null) {
                        if (isAnswerForMatchingQuestionCorrect(discussion, matchingKeyList)) {
                            holder.imageCheck.setVisibility(View.VISIBLE);
                            makeHolderActiveComplete(holder, position, R.color.native_blt_correct_answer);
                            return;
                        } else {
                            holder.imageClose.setVisibility(View.VISIBLE);
                            makeHolderActiveComplete(holder, position, R.color.native_blt_incorrect_answer);
                            return;
                        }
                    }

                    if (makeHolderDefault(holder, answerDTO, position)) return;
                } else {
                    if (makeHolderDefault(holder, answerDTO, position)) return;
                }
                break;
            case "short-question":
                if (isSubmitted && !isHasUnsupportedCards && position <= mCompletedPosition) {
                    List<NativeBltShortAnswerItem> shortAnswers = discussion.shortAnswers;
                    if (shortAnswers != null) {
                        ShortQuestionAnswer answer = isAnswerForShortQuestionCorrect(shortAnswers, answerDTO);

                        // An invalid result, caused by missing, unparseable or wrongly sized
                        // answers, is not shown as wrong. The row falls back to makeHolderDefault
                        // instead.
                        if (answer.isQuestionValid) {
                            if (answer.isAnswerCorrect) {
                                holder.imageCheck.setVisibility(View.VISIBLE);
                                makeHolderActiveComplete(holder, position, R.color.native_blt_correct_answer);
                                return;
                            } else {
                                holder.imageClose.setVisibility(View.VISIBLE);
                                makeHolderActiveComplete(holder, position, R.color.native_blt_incorrect_answer);
                                return;
                            }
                        } else {
                            if (makeHolderDefault(holder, answerDTO, position)) return;
                        }
                    } else {
                        if (makeHolderDefault(holder, answerDTO, position)) return;
                    }
                } else {
                    if (makeHolderDefault(holder, answerDTO, position)) return;
                }
                break;
            default:
                if (makeHolderDefault(holder, answerDTO, position)) return;
                break;
        }

        // Only rows not already finished above reach this point. With position above 0, a non-null
        // answerDTO means position lies inside the answer list, so position - 1 does too. A card
        // after an intro is active once it has been viewed; any other card is active once the
        // previous card's answer is completed. Example: an uncompleted row 2 after a completed
        // choice question at row 1, with mCompletedPosition of at least 2, becomes clickable in
        // the main color.
        if (answerDTO != null && !isActive && position > 0 && !isHasUnsupportedCards && position <= mCompletedPosition) {
            GuidedDiscussionAnswerDTO prevAnswerDTO = mDiscussionAnswers.get(position - 1);
            GuidedDiscussionDTO prevDiscussion = mDiscussions.get(position - 1);
            if (prevDiscussion.cardType.equals("intro")) {
                isActive = answerDTO.viewed;
            } else {
                isActive = prevAnswerDTO.completed;
            }
        }
        // Every bind path ends in either makeHolderActiveComplete or this call, so a recycled row
        // always has its click listener replaced or cleared.
        makeHolderIncomplete(holder, position, isActive && !isHasUnsupportedCards && position <= mCompletedPosition);
    }

    @Override
    public int getItemCount() {
        return mDiscussions.size();
    }

    /**
     * Returns true when it has finished the row, so the caller can return at once. This needs a
     * completed answer, no unsupported cards and a row not past mCompletedPosition.
     */
    private boolean makeHolderDefault(ViewHolder holder, GuidedDiscussionAnswerDTO answerDTO, int position) {
        if (answerDTO != null && answerDTO.completed && !isHasUnsupportedCards && position <= mCompletedPosition) {
            makeHolderActiveComplete(holder, position, R.color.native_blt_main_color);
            return true;
        }
        return false;
    }

    /**
     * The color arrives as a color resource id. The click lambda captures the bound position, and
     * that position is what the listener receives.
     */
    private void makeHolderActiveComplete(ViewHolder holder, int position, int color) {
        holder.clickLayout.setOnClickListener(v -> {
            if (mOnNativeBltCardClickListener != null) {
                mOnNativeBltCardClickListener.onNativeBltCardClick(position);
            }
        });
        holder.textTitle.setTextColor(ContextCompat.getColor(mContext, color));
    }

    /**
     * The flag decides clickability: true sets the listener and the main color, while false
     * removes the listener and restores the default title color.
     */
    private void makeHolderIncomplete(ViewHolder holder, int position, boolean isCompleted) {
        if (isCompleted) {
            holder.clickLayout.setOnClickListener(v -> {
                if (mOnNativeBltCardClickListener != null) {
                    mOnNativeBltCardClickListener.onNativeBltCardClick(position);
                }
            });
            holder.textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_main_color));
        } else {
            holder.clickLayout.setOnClickListener(null);
            holder.textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_card_title));
        }
    }

    /**
     * Unknown card types get an empty title rather than an error.
     */
    private String getTitleByType(String cardType) {
        String cardTitle = "";
        switch (cardType) {
            case "intro":
                cardTitle = mContext.getString(R.string.native_blt_type_intro);
                break;
            case "video-info":
                cardTitle = mContext.getString(R.string.native_blt_type_video_info);
                break;
            case "html-info":
                cardTitle = mContext.getString(R.string.native_blt_type_html_info);
                break;
            case "choice-question":
                cardTitle = mContext.getString(R.string.native_blt_type_choice_question);
                break;
            case "input-question":
                cardTitle = mContext.getString(R.string.native_blt_type_input_question);
                break;
            case "short-question":
                cardTitle = mContext.getString(R.string.native_blt_type_short_question);
                break;
            case "matching-question":
                cardTitle = mContext.getString(R.string.native_blt_type_matching_question);
                break;
            case "video-response-question":
                cardTitle = mContext.getString(R.string.native_blt_type_video_response_question);
                break;
            case "file-upload-question":
                cardTitle = mContext.getString(R.string.native_blt_type_file_upload_question);
                break;
            case "oyster":
                cardTitle = mContext.getString(R.string.native_blt_type_oyster);
                break;
            case "inputform":
                cardTitle = mContext.getString(R.string.native_blt_type_input_form);
                break;
            case "submit":
                cardTitle = mContext.getString(R.string.native_blt_type_submit);
                break;
        }
        return cardTitle;
    }

    /**
     * Получить индекс выбранного ответа
     *
     * @param answerDTO DTO с ответами на вопросы
     * @return index - индекс выбранного ответа, -1 - ответ не выбран
     */
    private int getAnswerIndexForChoiceQuestion(GuidedDiscussionAnswerDTO answerDTO) {
        // Only the first answer item is read. A null or empty list, a null value or a failure
        // inside asInt leaves the result at -1, and the exception is only printed. For example, a
        // value of 2 gives index 2.
        int index = -1;
        NativeBltAnswerItem answerItem = null;
        if (answerDTO != null) {
            List<NativeBltAnswerItem> answers = answerDTO.answers;
            if (answers != null && answers.size() > 0) {
                answerItem = answers.get(0);
            }

            if (answerItem != null && answerItem.value != null) {
                try {
                    index = answerItem.value.asInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return index;
    }

    /**
     * Проверить, является ли ответ на вопрос правильным
     *
     * @param discussion DTO вопроса
     * @param answer     Индекс выбранного ответа
     * @return true - ответ верный, false - ответ не верный
     */
    private boolean isAnswerForChoiceQuestionCorrect(GuidedDiscussionDTO discussion, int answer) {
        List<NativeBltChoiceItem> choices = discussion.choices;
        // The bounds check turns an index past the list into a wrong answer, so index 3 with three
        // choices returns false. Otherwise the result is the chosen entry's correct flag.
        if (choices != null && answer < choices.size()) {
            NativeBltChoiceItem choiceCorrect = choices.get(answer);
            return choiceCorrect.correct;
        }
        return false;
    }

    /**
     * Проверить, является ли ответ на вопрос правильным
     *
     * @param shortAnswers DTO правильных ответов на вопрос
     * @param answerDTO    ответы пользователя на вопрос
     * @return результат проверки: верен ли ответ и удалось ли проверить вопрос
     */
    private ShortQuestionAnswer isAnswerForShortQuestionCorrect(List<NativeBltShortAnswerItem> shortAnswers, GuidedDiscussionAnswerDTO answerDTO) {
        ShortQuestionAnswer shortQuestionAnswer;
        if (answerDTO != null && answerDTO.answers != null) {
            List<String> answers = null;
            if (answerDTO.answers.size() > 0) {
                try {
                    // The first answer item holds the whole list of typed strings, one per blank.
                    answers = JsonMapper.getListFromNode(answerDTO.answers.get(0).value, String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Answers are matched to blanks by index, so the counts must be equal, or the check is
            // reported as invalid. Example: keys [["Paris", "paris "], ["4"]] and answers
            // ["PARIS", " 4"] give two correct blanks out of two, so the result is correct and
            // valid.
            if (answers != null && answers.size() == shortAnswers.size()) {
                int correctItemsCount = 0;
                for (int i = 0; i < shortAnswers.size(); i++) {
                    NativeBltShortAnswerItem shortAnswer = shortAnswers.get(i);
                    List<String> shAnswers = shortAnswer.key;
                    // A blank with a null key list can never count as correct, so the whole answer
                    // is then graded wrong.
                    if (shAnswers != null) {
                        for (String answ : shAnswers) {
                            // Key and answer are trimmed before the case-insensitive comparison,
                            // as on the card, and one matching key is enough for a blank.
                            if (answ.trim().equalsIgnoreCase(answers.get(i).trim())) {
                                correctItemsCount++;
                                break;
                            }
                        }
                    }
                }

                shortQuestionAnswer = new ShortQuestionAnswer(
                        correctItemsCount == shortAnswers.size(),
                        true
                );
            } else {
                shortQuestionAnswer = new ShortQuestionAnswer(false, false);
            }
        } else {
            shortQuestionAnswer = new ShortQuestionAnswer(false, false);
        }
        return shortQuestionAnswer;
    }

    /**
     * Returns null when there is no first answer item or its value cannot be parsed, and callers
     * treat that as unanswered.
     */
    private List<NativeBltMatchingKeyItem> getAnswerForMatchingQuestion(GuidedDiscussionAnswerDTO answerDTO) {
        List<NativeBltMatchingKeyItem> answers = null;
        if (answerDTO != null && answerDTO.answers != null && !answerDTO.answers.isEmpty()) {
            try {
                answers = JsonMapper.getListFromNode(answerDTO.answers.get(0).value, NativeBltMatchingKeyItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return answers;
    }

    /**
     * Проверить, является ли ответ на вопрос правильным
     *
     * @param discussion      DTO вопроса
     * @param matchingKeyList Ответы пользователя на вопрос
     * @return true - ответ верный, false - ответ не верный
     */
    private boolean isAnswerForMatchingQuestionCorrect(GuidedDiscussionDTO discussion, List<NativeBltMatchingKeyItem> matchingKeyList) {
        List<NativeBltOptionItem> options = discussion.options;
        // Each user key is compared with the option at the same index, ignoring case, and the
        // first mismatch returns false. Different sizes or a null option list give false, while
        // two empty lists give true.
        if (options != null && matchingKeyList.size() == options.size()) {
            for (int i = 0; i < options.size(); i++) {
                NativeBltOptionItem option = options.get(i);
                if (!option.correctAnswer.equalsIgnoreCase(matchingKeyList.get(i).answer)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Result of short-answer grading: isQuestionValid says whether the answers could be compared
     * at all, and isAnswerCorrect matters only when it is true.
     */
    public static class ShortQuestionAnswer {
        boolean isAnswerCorrect;
        boolean isQuestionValid;

        public ShortQuestionAnswer(boolean isAnswerCorrect, boolean isQuestionValid) {
            this.isAnswerCorrect = isAnswerCorrect;
            this.isQuestionValid = isQuestionValid;
        }
    }

    /**
     * ButterKnife.bind in the constructor fills every annotated field, so the fields are ready
     * before onBindViewHolder uses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.click_layout)
        RelativeLayout clickLayout;
        @Bind(R.id.text_title)
        TextView textTitle;
        @Bind(R.id.circle_layout)
        FrameLayout circleLayout;
        @Bind(R.id.line)
        LinearLayout lineLayout;
        @Bind(R.id.line2)
        LinearLayout line2Layout;
        @Bind(R.id.text_num)
        TextView textNum;
        @Bind(R.id.image_check)
        ImageView imageCheck;
        @Bind(R.id.image_close)
        ImageView imageClose;
        @Bind(R.id.image_discussion_enabled)
        ImageView imageDiscussionEnabled;
        @Bind(R.id.image_discussion_disabled)
        ImageView imageDiscussionDisabled;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Receives the adapter position of a tapped card row. Only rows put in the completed or active
     * state have a listener, so only those rows report clicks.
     */
    public interface OnNativeBltCardClickListener {
        void onNativeBltCardClick(int position);
    }
}
