/*
 * Stores a choice with Sugar ORM and links it to either a guided discussion or an input form. Its
 * arbitrary JSON value is written to choiceValue on save and parsed back in restore, which must be
 * called after loading for value to be filled.
 */
package com.ixletix.android.campus.model.native_blt;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.ixletix.android.campus.network.json.JsonMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltChoiceItem extends SugarRecord {
    @JsonIgnore
    public Long id;
    public String label;
    public boolean correct;
    /**
     * The ORM skips this field, so only its string form in choiceValue is kept in the table.
     */
    @Ignore
    public JsonNode value;
    @JsonIgnore
    public String choiceValue;
    @JsonIgnore
    public long inputFormId;
    @JsonIgnore
    public long guidedDiscussionId;

    public NativeBltChoiceItem() {
    }

    public void restore() {
        if(!TextUtils.isEmpty(choiceValue)) {
            value = JsonMapper.object(choiceValue, new TypeReference<JsonNode>() {});//JsonNode to embed any json structure in value
        }
    }

    /**
     * Sets only guidedDiscussionId, and inputFormId keeps whatever it already held, 0 on a new
     * object.
     */
    public long saveForGuidedDiscussion(long guidedDiscussionId) {
        this.guidedDiscussionId = guidedDiscussionId;
        if(value != null) {
            choiceValue = JsonMapper.string(value);
        }

        return super.save();
    }

    /**
     * The two save methods differ only in which parent id they set before writing the row.
     */
    public long saveForInputForm(long inputFormId) {
        this.inputFormId = inputFormId;
        if(value != null) {
            choiceValue = JsonMapper.string(value);
        }

        return super.save();
    }
}
