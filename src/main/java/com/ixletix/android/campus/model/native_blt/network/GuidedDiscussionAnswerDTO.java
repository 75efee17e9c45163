/*
 * Stores the answers for one card, read from JSON and kept in the local database through Sugar
 * ORM. The answers list is @Ignore and has no column. save() writes this row and then rewrites its
 * NativeBltAnswerItem children under its row id, and restore() reads them back by that same key
 * once the row is loaded.
 */
package com.ixletix.android.campus.model.native_blt.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidedDiscussionAnswerDTO extends SugarRecord {
    @JsonIgnore
    public Long id;
    @Ignore
    @JsonProperty(value = "id")
    public String _id;
    @JsonProperty(value = "card_id")
    public int cardId;
    public int attempts;
    public boolean completed = false;
    public boolean viewed = false;
    @Ignore
    public List<NativeBltAnswerItem> answers;
    @JsonIgnore
    public long answerWrapperId;

    public void restore() {
        answers = NativeBltAnswerItem.find(NativeBltAnswerItem.class, "answer_id = ?", String.valueOf(getId()));
        for (NativeBltAnswerItem item : answers) {
            item.restore();
        }
    }

    public long save(long answerWrapperId) {
        this.answerWrapperId = answerWrapperId;
        // The row is saved first because its id is the key for the children; deleteAll then drops
        // children left by an earlier save, so saving again replaces them instead of duplicating
        // them.
        long id = super.save();
        NativeBltAnswerItem.deleteAll(NativeBltAnswerItem.class, "answer_id = ?", String.valueOf(id));
        if (answers != null) {
            for (NativeBltAnswerItem answer : answers) {
                answer.save(id);
            }
        }
        return id;
    }
}
