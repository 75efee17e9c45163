/*
 * Groups the questions of one input form for an offline module and persists them with Sugar ORM,
 * together with a free-form JSON context. save() writes context as text into contextValue, stores
 * the row, then replaces its NativeBltInputFormDTO questions, and each question saves its own
 * choices. restore() reverses this: it reloads questions by input_form_wrapper_id and parses
 * context back from the text.
 */
package com.ixletix.android.campus.model.native_blt.network;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltInputFormWrapperDTO extends SugarRecord {
    @JsonIgnore
    public Long id;
    public String _id;

    public String name;
    @JsonProperty(value = "answers_are_editable")
    public boolean isEditable;
    @JsonProperty(value = "answered")
    public boolean isAnswered;
    @Ignore
    public List<NativeBltInputFormDTO> questions;
    @Ignore
    public JsonNode context;
    @JsonIgnore
    public String contextValue;
    @JsonIgnore
    public long offlineModuleId;

    public void restore() {
        questions = NativeBltInputFormDTO.find(NativeBltInputFormDTO.class, "input_form_wrapper_id = ?", String.valueOf(getId()));
        for (NativeBltInputFormDTO question : questions) {
            question.restore();
        }
        if (!TextUtils.isEmpty(contextValue)) {
            context = JsonMapper.object(contextValue, new TypeReference<JsonNode>() {
            });
        }
    }

    public long save(long offlineModuleId) {
        this.offlineModuleId = offlineModuleId;
        // Serializing before super.save() puts the current context into the saved row; a null
        // context keeps whatever contextValue already held.
        if (context != null) {
            contextValue = JsonMapper.string(context);
        }
        long id = super.save();
        // Earlier questions under this row's id are removed before the current list is saved, so
        // repeated saves do not duplicate them.
        NativeBltInputFormDTO.deleteAll(NativeBltInputFormDTO.class, "input_form_wrapper_id = ?", String.valueOf(id));
        if (questions != null) {
            for (NativeBltInputFormDTO question : questions) {
                question.save(id);
            }
        }
        return id;
    }
}
