/*
 * Stores a short-answer label with Sugar ORM and keeps its accepted keys as separate
 * ShortAnswerKeyItem rows linked by short_answer_id. save writes this row and then replaces its
 * key rows, and restore reloads the list from them.
 */
package com.ixletix.android.campus.model.native_blt;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltShortAnswerItem extends SugarRecord {
    @JsonIgnore
    public Long id;

    public String label;
    @Ignore
    public List<String> key;
    @JsonIgnore
    public long guidedDiscussionId;

    public NativeBltShortAnswerItem() {
    }

    public void restore() {
        // Matches rows on this item's id, so the item must already have been saved or loaded; key
        // ends up as an empty list, not null, when no rows match.
        List<ShortAnswerKeyItem> keyItems = ShortAnswerKeyItem.find(ShortAnswerKeyItem.class, "short_answer_id = ?", String.valueOf(getId()));
        key = new ArrayList<>();
        for (ShortAnswerKeyItem item : keyItems) {
            key.add(item.key);
        }
    }

    public long save(long guidedDiscussionId) {
        this.guidedDiscussionId = guidedDiscussionId;
        Class<ShortAnswerKeyItem> classType = ShortAnswerKeyItem.class;
        // This row is saved first so its id is known and can link the key rows.
        long id = super.save();
        // Old key rows are deleted before new ones are inserted, so saving again does not
        // duplicate keys, and a null key leaves the item with no key rows.
        ShortAnswerKeyItem.deleteAll(classType, "short_answer_id = ?", String.valueOf(id));

        if (key != null) {
            for (String keyAnswer : key) {
                new ShortAnswerKeyItem(keyAnswer).save(id);
            }
        }

        return id;
    }
}
