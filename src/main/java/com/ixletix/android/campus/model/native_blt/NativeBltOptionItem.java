/*
 * Holds an option with a label and its correct answer, read from the JSON key "correct_answer",
 * and stores it with Sugar ORM under a guided discussion.
 */
package com.ixletix.android.campus.model.native_blt;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltOptionItem extends SugarRecord {
    @JsonIgnore
    public Long id;

    public String option;
    public String label;

    @JsonProperty(value = "correct_answer")
    public String correctAnswer;

    @JsonIgnore
    public long guidedDiscussionId;

    public NativeBltOptionItem() {
    }

    /**
     * Records the parent discussion id first, then returns the row id from the ORM's save.
     */
    public long save(long guidedDiscussionId) {
        this.guidedDiscussionId = guidedDiscussionId;
        return super.save();
    }
}
