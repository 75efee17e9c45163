/*
 * setInformation rebuilds the children as a label and an EditText per non-null field and records
 * each field and its input at the same index in two parallel lists. getInformation reads those
 * lists back by index into a new Information whose fields carry the edited text. Both lists and
 * the children are cleared on every set, which keeps the indices aligned. The objects passed in
 * are only read.
 */
package com.ixletix.android.campus.view.profile;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.view.CustomEditText;
import com.ixletix.android.campus.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for one block of profile information: a label and a text field for each of its fields,
 * one below the other.
 */
public class MultiSectionInformationView extends LinearLayout {

    private static final int LABEL_TEXT_SIZE_SP = 12;
    private static final int SECTION_SPACING_DP = 8;

    private BasicInformationDTO.Information mInformation;
    /**
     * Parallel to mValueInputs: mFields.get(i) is edited through mValueInputs.get(i).
     */
    private final List<BasicInformationDTO.Information.Field> mFields = new ArrayList<>();
    private final List<EditText> mValueInputs = new ArrayList<>();

    public MultiSectionInformationView(Context context) {
        super(context);
        init();
    }

    public MultiSectionInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiSectionInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Shows the fields of the information, replacing what was shown before.
     */
    public void setInformation(BasicInformationDTO.Information information) {
        mInformation = information;
        // Cleared before the null check, so a null information empties the view and getInformation
        // then returns null.
        removeAllViews();
        mFields.clear();
        mValueInputs.clear();
        if (information == null || information.fields == null) {
            return;
        }
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SECTION_SPACING_DP,
                getResources().getDisplayMetrics());
        for (BasicInformationDTO.Information.Field field : information.fields) {
            // Null entries get no row and are left out of the result: three fields with one null
            // give two rows and two fields.
            if (field == null) {
                continue;
            }
            TextView labelView = new CustomTextView(getContext());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
            // Falls back to the field's name when its title is null or empty.
            labelView.setText(!TextUtils.isEmpty(field.title) ? field.title : field.name);
            LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Only labels after the first row get a top margin, since getChildCount counts the
            // rows already added.
            labelParams.topMargin = getChildCount() > 0 ? spacing : 0;
            addView(labelView, labelParams);

            EditText valueInput = new CustomEditText(getContext());
            valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            valueInput.setText(field.value);
            addView(valueInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mFields.add(field);
            mValueInputs.add(valueInput);
        }
    }

    /**
     * @return a copy of the information last set, with the values as edited, or null if none was
     * set.
     */
    public BasicInformationDTO.Information getInformation() {
        if (mInformation == null) {
            return null;
        }
        BasicInformationDTO.Information result = new BasicInformationDTO.Information();
        result.category = mInformation.category;
        result.title = mInformation.title;
        // When the source had no fields array, the result's fields are not set at all.
        if (mInformation.fields != null) {
            BasicInformationDTO.Information.Field[] fields = new BasicInformationDTO.Information.Field[mFields.size()];
            for (int i = 0; i < fields.length; i++) {
                BasicInformationDTO.Information.Field field = mFields.get(i);
                fields[i] = new BasicInformationDTO.Information.Field();
                fields[i].name = field.name;
                fields[i].title = field.title;
                // Takes the text as typed; a cleared field yields an empty string.
                fields[i].value = mValueInputs.get(i).getText().toString();
            }
            result.fields = fields;
        }
        return result;
    }
}
