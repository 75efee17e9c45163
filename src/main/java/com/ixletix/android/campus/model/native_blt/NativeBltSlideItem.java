/*
 * Holds a slide description read from JSON and stores it as a Sugar ORM row under a guided
 * discussion. The JSON key "class" maps to className, since class is a Java keyword, and
 * "has_math" maps to hasMath.
 */
package com.ixletix.android.campus.model.native_blt;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltSlideItem extends SugarRecord {
    @JsonIgnore
    public Long id;

    public String action;
    public String colorscheme;
    @JsonProperty(value = "class")
    public String className;
    public int keyframe;
    public String slidetype;
    public int time;
    public String transparency;
    public String content;
    public String type;
    public String title;
    @JsonProperty(value = "has_math")
    public boolean hasMath;
    public int mask;
    public String offset;
    public String overlay;

    @JsonIgnore
    public long guidedDiscussionId;

    public NativeBltSlideItem() {
    }

    /**
     * Sets the parent discussion id, then returns the id from the ORM save.
     */
    public long save(long guidedDiscussionId) {
        this.guidedDiscussionId = guidedDiscussionId;
        return super.save();
    }
}
