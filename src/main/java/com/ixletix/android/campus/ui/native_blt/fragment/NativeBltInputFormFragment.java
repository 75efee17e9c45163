/*
 * Shows one guided-discussion card's input form, a list of essay, dropdown, single-choice and
 * multiple-choice questions prefilled with saved answers, and posts the answers back when
 * submitted. On creation the card position picks the discussion and its answer record from
 * NativeBltHelper. Once the view exists, the form comes from the offline module's list if a
 * matching id is found, otherwise from the network, and initView then builds one view per
 * question. Submitting walks those views in question order, writes each answer into the form's
 * question objects, posts the whole form, saves it offline and notifies the listener.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.SpinnerAdapter;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.view.native_blt.ChoiceQuestionView;
import com.yatatsu.autobundle.AutoBundleField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeBltInputFormFragment extends NativeBltBaseFragment implements LoadingInterface {

    @Bind(R.id.container)
    protected LinearLayout mContainerLayout;
    @Bind(R.id.description)
    protected TextView mDescriptionText;
    @Bind(R.id.submit_button)
    protected Button mSubmitButton;
    @Bind(R.id.loading_screen)
    protected View mLoadingScreen;

    /**
     * Card data and its answer record, both looked up by cardPosition in onCreate; the answer's
     * completed flag feeds isCardCompleted.
     */
    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    /**
     * Form being shown; null until it is found offline or loaded from the network, and its
     * question objects receive the answers on submit.
     */
    private NativeBltInputFormWrapperDTO mNativeBltInputFormWrapperDTO;
    /**
     * Holds one entry per question, in the same order as the form's questions, so index i here
     * matches questions.get(i) on submit.
     */
    private List<View> mInputFormViewList = new ArrayList<>();

    /**
     * Filled from the fragment arguments by NativeBltInputFormFragmentAutoBundle.bind;
     * cardPosition indexes the helper's card and answer lists.
     */
    @AutoBundleField
    protected int cardPosition;
    @AutoBundleField
    protected int mCourseId;

    @Override
    public void onCreate() {
        // Throws IllegalStateException if either argument key is missing, so the fragment must be
        // created through the AutoBundle builder or otherwise given both keys.
        NativeBltInputFormFragmentAutoBundle.bind(this, getArguments());

        // Card and answer lists are read at the same index, so both must hold an entry for this
        // card position.
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_input_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If OfflineModule exists, load input form from it
        if (mOnNativeBltListener != null && mOnNativeBltListener.getOfflineModule() != null) {
            List<NativeBltInputFormWrapperDTO> inputFormList = mOnNativeBltListener.getOfflineModule().getInputFormList();
            if (inputFormList != null) {
                for (NativeBltInputFormWrapperDTO i : inputFormList) {
                    // Ids match ignoring case and the first match wins; if none matches the field
                    // stays null and the form is fetched instead.
                    if (i._id.equalsIgnoreCase(mGuidedDiscussion.inputFormId)) {
                        mNativeBltInputFormWrapperDTO = i;
                        break;
                    }
                }
            }
        }

        // An offline form builds the view at once; otherwise loadInputForm fetches it and builds
        // the view from its callback.
        if (mNativeBltInputFormWrapperDTO == null) {
            loadInputForm();
        } else {
            initView();
        }
    }

    /**
     * Copies what the user entered into each question's answer, locking inputs when the form is
     * not editable, then posts the form. Example: for a multiple-selection question with choice
     * values a, b and c where the first and third are checked, the answer becomes the JSON object
     * {"a":true,"c":true}, which getViewForChoiceType reads back to restore those checks.
     */
    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        if (mOnNativeBltListener != null) {
            for (int i = 0; i < mInputFormViewList.size(); i++) {
                View view = mInputFormViewList.get(i);
                // A null entry means no view was built for this question, so its stored answer is
                // left as it was.
                if (view != null) {
                    NativeBltInputFormDTO question = mNativeBltInputFormWrapperDTO.questions.get(i);

                    switch (mNativeBltInputFormWrapperDTO.questions.get(i).type) {
                        case "essay":
                            EditText editText = getEditTextForEssayType(view);

                            // Essay text is stored as a JSON node built from the plain string.
                            question.answer =  JsonMapper.getNodeFromObject(editText.getText().toString());

                            if (!isEditable()) {
                                editText.setEnabled(false);
                            }
                            break;
                        case "select":
                            Spinner spinner = getSpinnerForSelectType(view);

                            // Spinner positions follow the choice order because
                            // getViewForSelectType builds the labels from the choices in order.
                            int selectPos = spinner.getSelectedItemPosition();
                            question.answer = question.choices.get(selectPos).value;

                            if (!isEditable()) {
                                spinner.setEnabled(false);
                            }
                            break;
                        case "choice":
                            ChoiceQuestionView questionView = (ChoiceQuestionView) view;

                            int choicePos = questionView.getCheckedPosition();
                            // -1 means nothing is checked; the question then keeps its previous
                            // answer.
                            if (choicePos != -1) {
                                question.answer = question.choices.get(choicePos).value;
                            }

                            if (!isEditable()) {
                                questionView.setEnabled(false);
                            }
                            break;
                        case "multiple-selection":
                            ChoiceQuestionView checkView = (ChoiceQuestionView) view;

                            // Only checked choices get a key; unchecked ones are left out rather
                            // than set to false.
                            JSONObject jo = new JSONObject();
                            for (int j = 0; j < question.choices.size(); j++) {
                                if (checkView.isChecked(j)) {
                                    try {
                                        jo.put(question.choices.get(j).value.asText(), true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                question.answer = JsonMapper.getNodeFromJsonString(jo.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (!isEditable()) {
                                checkView.setEnabled(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Shows the loading overlay while the form is posted; the result and error handlers
            // below do nothing.
            setLoading(true);
            CampusConfig.getInstance(mContext).postInputFormData(mGuidedDiscussion.inputFormId, mCourseId, mNativeBltInputFormWrapperDTO, new FragmentHandledDataRequestCallback<Object>(this, this) {
                @Override
                public void onHandledResult(Object result) {

                }

                @Override
                public void onHandledException(Exception error) {

                }
            });

            // Update OfflineModule
            OfflineModule offlineModule = mOnNativeBltListener.getOfflineModule();
            // The offline copy is written right after the post call is made, not from its
            // callback, passing the module id as a long.
            if (offlineModule != null) {
                mNativeBltInputFormWrapperDTO.save((long) offlineModule.getId());
            }

            // Tells the listener this card may advance and that its answer changed, passing a null
            // answer item.
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, (NativeBltAnswerItem) null, true);

            // Disables submit if the card now counts as completed.
            checkCardComplete();
        }
    }

    /********************************************
     * Private
     ********************************************/

    private void loadInputForm() {
        // With no discussion data nothing is requested and the submit button keeps its layout
        // state.
        if (mGuidedDiscussion != null) {
            // Submit stays hidden until initView runs with the loaded form.
            mSubmitButton.setVisibility(View.GONE);
            setLoading(true);
            CampusConfig.getInstance(mContext).getInputFormData(mGuidedDiscussion.inputFormId, mCourseId, new FragmentHandledDataRequestCallback<NativeBltInputFormWrapperDTO>(this, this) {
                @Override
                public void onHandledResult(NativeBltInputFormWrapperDTO result) {
                    mNativeBltInputFormWrapperDTO = result;
                    initView();
                }

                @Override
                public void onHandledException(Exception error) {

                }
            });
        }
    }

    /**
     * Builds one input view per question and adds it to the container; runs once the form is
     * available from either source.
     */
    private void initView() {
        // Submit is shown even when the form or its question list is null, in which case nothing
        // else is built.
        mSubmitButton.setVisibility(View.VISIBLE);
        if (mNativeBltInputFormWrapperDTO != null && mNativeBltInputFormWrapperDTO.questions != null) {
            mDescriptionText.setText(mNativeBltInputFormWrapperDTO.name == null ? "" : mNativeBltInputFormWrapperDTO.name);
            List<NativeBltInputFormDTO> questions = mNativeBltInputFormWrapperDTO.questions;
            mInputFormViewList.clear();
            for (NativeBltInputFormDTO question: questions) {
                View view = null;
                // Unknown types, and questions missing their text or choices, get no view.
                switch (question.type) {
                    case "essay":
                        if (question.question != null) {
                            view = getViewForEssayType(question);
                        }
                        break;
                    case "select":
                        if (question.choices != null) {
                            view = getViewForSelectType(question);
                        }
                        break;
                    case "choice":
                        if (question.choices != null) {
                            view = getViewForChoiceType(question, true);
                        }
                        break;
                    case "multiple-selection":
                        if (question.choices != null) {
                            view = getViewForChoiceType(question, false);
                        }
                        break;
                }

                // Keep list positions aligned with questions, even without a view
                mInputFormViewList.add(view);
                if (view != null) {
                    mContainerLayout.addView(view);
                }
            }

            checkCardComplete();
        }
    }

    /**
     * Builds a single-choice (radio) or multiple-choice (check) question view. Radio mode checks
     * the first choice whose value text equals the answer text ignoring case, passing -1 when none
     * matches; check mode reads the answer as a JSON object of value to boolean and checks each
     * choice mapped to true.
     */
    private ChoiceQuestionView getViewForChoiceType(NativeBltInputFormDTO question, boolean isRadioMode) {
        ChoiceQuestionView view = new ChoiceQuestionView(mContext);

        // HTML question text is shown in a web view put in place of the title TextView; plain text
        // goes straight into the title.
        if (NativeBltUtils.isContainsHtml(question.question)) {
            replaceTextViewWithWebView(view.getTextView(), question.question);
        } else {
            view.setTitle(question.question);
        }
        view.setData(question.choices);

        if (isRadioMode) { // Radio mode
            view.setRadioMode();

            int answerIndex = -1;
            if (question.answer != null) {
                for (int i = 0; i < question.choices.size(); i++) {
                    NativeBltChoiceItem item = question.choices.get(i);
                    if (item != null) {
                        if (item.value.asText().equalsIgnoreCase(question.answer.asText())) {
                            answerIndex = i;
                            break;
                        }
                    }
                }
            }

            view.setChecked(answerIndex, true);
        } else { // Check mode
            view.setCheckMode();

            if (question.answer != null) {
                for (int i = 0; i < question.choices.size(); i++) {
                    NativeBltChoiceItem item = question.choices.get(i);
                    String value = item.value.asText();
                    if (question.answer.has(value) && question.answer.get(value).asBoolean()) {
                        view.setChecked(i, true);
                    }
                }
            }
        }

        // Completed cards are shown read-only.
        if (isCardCompleted()) {
            view.setEnabled(false);
        }

        return view;
    }

    private View getViewForEssayType(NativeBltInputFormDTO question) {
        // Inflated against the container for its layout params but not attached; initView adds it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_native_blt_essay, mContainerLayout, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        if (NativeBltUtils.isContainsHtml(question.question)) {
            replaceTextViewWithWebView(title, question.question);
        } else {
            title.setText(question.question);
        }

        TextInputEditText editText = getEditTextForEssayType(view);
        // Existing answer text prefills the field; the focus listener moves the cursor to its end.
        editText.setText(question.answer == null ? "" : question.answer.asText());
        editText.setOnFocusChangeListener(onFocusChangeListener);

        if (isCardCompleted()) {
            editText.setEnabled(false);
        }

        return view;
    }

    private TextInputEditText getEditTextForEssayType(View view) {
        return (TextInputEditText) view.findViewById(R.id.edit_text);
    }

    private View getViewForSelectType(NativeBltInputFormDTO question) {
        // Inflated without a parent; initView attaches it to the container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_native_blt_option, null, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        if (NativeBltUtils.isContainsHtml(question.question)) {
            replaceTextViewWithWebView(title, question.question);
        } else {
            title.setText(question.question);
        }

        Spinner spinner = getSpinnerForSelectType(view);
        // Labels keep the choice order, so spinner position i is choice i.
        String[] labels = new String[question.choices.size()];
        for (int i = 0; i < question.choices.size(); i++) {
            labels[i] = question.choices.get(i).label;
        }
        SpinnerAdapter adapter = new SpinnerAdapter(mContext, labels);
        adapter.setDropDownViewResource(R.layout.view_native_blt_spinner_item);
        spinner.setAdapter(adapter);

        int selectPos = -1;
        if (question.answer != null) {
            for (int i = 0; i < question.choices.size(); i++) {
                NativeBltChoiceItem item = question.choices.get(i);
                if (item != null) {
                    if (item.value.asText().equalsIgnoreCase(question.answer.asText())) {
                        selectPos = i;
                        break;
                    }
                }
            }
        }
        // Without a matching answer the spinner keeps its default selection.
        if (selectPos != -1) {
            spinner.setSelection(selectPos);
        }

        if (isCardCompleted()) {
            spinner.setEnabled(false);
        }

        return view;
    }

    private Spinner getSpinnerForSelectType(View view) {
        return (Spinner) view.findViewById(R.id.spinner);
    }

    /**
     * Only ever disables submit; nothing in this class turns it back on.
     */
    private void checkCardComplete() {
        if (isCardCompleted()) {
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * Reads the loaded form's flag, so the form must be loaded before this is called.
     */
    private boolean isEditable() {
        return mNativeBltInputFormWrapperDTO.isEditable;
    }

    /**
     * A card counts as completed only when the form cannot be edited and the answer record is
     * marked completed, so an editable form is never locked.
     */
    private boolean isCardCompleted() {
        return !isEditable() && mGuidedDiscussionAnswer.completed;
    }

    /********************************************
     * Listener
     ********************************************/
    @Override
    public void setLoading(boolean loading) {
        // Only the loading overlay's visibility changes; other views are left as they are.
        mLoadingScreen.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyView(String text) {

    }

    /**
     * Puts the cursor after the last character when an essay field gains focus.
     */
    private View.OnFocusChangeListener onFocusChangeListener = (View view, boolean hasFocus) -> {
        if (hasFocus) {
            ((EditText) view).setSelection(((EditText) view).getText().length());
        }
    };
}
