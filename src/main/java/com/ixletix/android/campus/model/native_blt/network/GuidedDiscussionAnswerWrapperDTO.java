/*
 * Groups the card answers of one offline module and persists them with Sugar ORM as a two-level
 * tree: the wrapper row, then each GuidedDiscussionAnswerDTO with its own answer items.
 * save(offlineModuleId) and restore() walk that tree from the top down, and each level passes its
 * row id to the next as the answer_wrapper_id key.
 */
package com.ixletix.android.campus.model.native_blt.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidedDiscussionAnswerWrapperDTO extends SugarRecord {
    @JsonIgnore
    public Long id;
    public boolean submitted;
    @JsonIgnore
    public boolean saved;
    @Ignore
    public List<GuidedDiscussionAnswerDTO> cards;
    @JsonIgnore
    public long offlineModuleId;
    @JsonIgnore
    public boolean isNeedSyncForBlt;

    public void restore() {
        cards = GuidedDiscussionAnswerDTO.find(GuidedDiscussionAnswerDTO.class, "answer_wrapper_id = ?", String.valueOf(getId()));
        for (GuidedDiscussionAnswerDTO card : cards) {
            card.restore();
        }
    }

    public long save(long offlineModuleId) {
        this.offlineModuleId = offlineModuleId;
        long id = super.save();
        // Card rows from a previous save of this row are removed before the current list is added,
        // so a null cards list leaves no cards under this wrapper.
        GuidedDiscussionAnswerDTO.deleteAll(GuidedDiscussionAnswerDTO.class, "answer_wrapper_id = ?", String.valueOf(id));
        if (cards != null) {
            for (GuidedDiscussionAnswerDTO card : cards) {
                card.save(id);
            }
        }
        return id;
    }
}
