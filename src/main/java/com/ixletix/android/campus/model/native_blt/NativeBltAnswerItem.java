/*
 * Stores an answer through Sugar ORM while keeping its free-form JSON value. save writes value
 * into the string column answerValue, and restore parses it back after loading. The JSON "id" goes
 * into _id, which is not stored, while answerId is set only by save.
 */
package com.ixletix.android.campus.model.native_blt;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.ixletix.android.campus.network.json.JsonMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltAnswerItem extends SugarRecord {
    @JsonIgnore
    public Long id;
    @JsonProperty("id")
    @Ignore
    public String _id;
    @JsonIgnore
    public long answerId;
    @JsonIgnore
    public String answerValue;
    /**
     * The ORM skips this field, so only its string form in answerValue reaches the table.
     */
    @Ignore
    public JsonNode value;
    public String timestamp;

    public NativeBltAnswerItem() {
    }

    public void restore() {
        if(!TextUtils.isEmpty(answerValue)) {
            value = JsonMapper.object(answerValue, new TypeReference<JsonNode>() {});
        }
    }

    public long save(long answerId) {
        this.answerId = answerId;
        // When value is null, answerValue keeps its earlier content rather than being cleared.
        if(value != null) {
            answerValue = JsonMapper.string(value);
        }

        return super.save();
    }
}
