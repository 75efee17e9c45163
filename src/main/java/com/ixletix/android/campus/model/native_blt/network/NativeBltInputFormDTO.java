/*
 * Holds one question of an input form, with its choices and the given answer, read from JSON and
 * persisted with Sugar ORM under an input-form wrapper. The answer is an arbitrary JSON tree and
 * cannot be a column, so save() serializes it into answerValue and restore() parses it back.
 * Choices are rewritten and reloaded through the input_form_id key.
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
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltInputFormDTO extends SugarRecord {
    @JsonIgnore
    public Long id;
    public String _id;
    public String type;
    public String question;
    public boolean published;
    @JsonProperty(value = "shows_chart")
    public boolean isShowsChart;
    @JsonProperty(value = "show_previous_answer")
    public boolean isShowPreviousAnswer;
    @Ignore
    public List<NativeBltChoiceItem> choices;
    @Ignore
    public JsonNode answer;
    @JsonIgnore
    public String answerValue;
    @JsonIgnore
    public long inputFormWrapperId;

    public void restore() {
        choices = NativeBltChoiceItem.find(NativeBltChoiceItem.class, "input_form_id = ?", String.valueOf(getId()));
        for (NativeBltChoiceItem choice : choices) {
            choice.restore();
        }
        // A null or empty answerValue leaves answer as it is, so a question saved without an
        // answer is restored with answer null.
        if (!TextUtils.isEmpty(answerValue)) {
            answer = JsonMapper.object(answerValue, new TypeReference<JsonNode>() {
            });
        }
    }

    public long save(long inputFormWrapperId) {
        this.inputFormWrapperId = inputFormWrapperId;
        // This runs before super.save() so the string column holds the current answer; when answer
        // is null, the previous answerValue is kept and written again.
        if (answer != null) {
            answerValue = JsonMapper.string(answer);
        }
        long id = super.save();
        NativeBltChoiceItem.deleteAll(NativeBltChoiceItem.class, "input_form_id = ?", String.valueOf(id));
        if (choices != null) {
            for (NativeBltChoiceItem choice : choices) {
                choice.saveForInputForm(id);
            }
        }
        return id;
    }
}
