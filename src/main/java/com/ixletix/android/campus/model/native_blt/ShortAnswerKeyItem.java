package com.ixletix.android.campus.model.native_blt;

import com.orm.SugarRecord;

/**
 * One accepted answer of a short-answer field, stored offline as a row linked to its
 * NativeBltShortAnswerItem through short_answer_id.
 */
public class ShortAnswerKeyItem extends SugarRecord {
    public String key;
    public long shortAnswerId;

    public ShortAnswerKeyItem() {
    }

    public ShortAnswerKeyItem(String key) {
        this.key = key;
    }

    /**
     * Links the key to the short answer row shortAnswerId and saves it.
     */
    public long save(long shortAnswerId) {
        this.shortAnswerId = shortAnswerId;
        return super.save();
    }
}
