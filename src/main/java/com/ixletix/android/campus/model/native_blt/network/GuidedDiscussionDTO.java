/*
 * Describes one guided-discussion card as received from JSON (question, video reference, word
 * limits, attempts and its choice, short-answer, option and slide lists) and stores it offline in
 * the guided_discussion_dto table through Sugar ORM. The four child lists and the raw subtitles
 * node are @Ignore. save() writes the card row and then replaces each child set under that row's
 * id, and restore() reloads them by the same key. The @JsonIgnore path fields and offlineModuleId
 * are never read from JSON and hold only what code and the database give them.
 */
package com.ixletix.android.campus.model.native_blt.network;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.model.native_blt.NativeBltOptionItem;
import com.ixletix.android.campus.model.native_blt.NativeBltShortAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltSlideItem;
import com.ixletix.android.campus.model.native_blt.NativeBltVideoSubtitlesItem;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "guided_discussion_dto")
public class GuidedDiscussionDTO extends SugarRecord {
    @JsonIgnore
    public Long id;
    @JsonProperty(value = "card_id")
    public int cardId;
    @JsonProperty(value = "card_type")
    public String cardType;
    public String title;
    public String question;
    public String reference;
    public String description;
    @JsonProperty(value = "sub_title")
    public String subTitle;
    @JsonProperty(value = "video_ref")
    public String videoRef;
    public boolean comments;
    @JsonProperty(value = "max_words")
    public int maxWordsCount;
    @JsonProperty(value = "min_words")
    public int minWordsCount;
    @JsonProperty(value = "allowed_attempts")
    public String allowedAttempts;
    @JsonProperty(value = "inputform_id")
    public String inputFormId;
    @JsonProperty(value = "edit_once")
    public boolean isEditOnce;
    @Ignore
    public JsonNode subtitles;
    @Ignore
    @JsonProperty(value = "short_answers")
    public List<NativeBltShortAnswerItem> shortAnswers;
    @Ignore
    public List<NativeBltChoiceItem> choices;
    @Ignore
    public List<NativeBltOptionItem> options;
    @Ignore
    public List<NativeBltSlideItem> slides;
    @JsonIgnore
    public String videoPath;
    @JsonIgnore
    public String subtitlesPath;
    @JsonIgnore
    public String previewPath;
    @JsonIgnore
    public long offlineModuleId;

    /**
     * Turns the tree back into JSON text and maps it to a list of NativeBltVideoSubtitlesItem. It
     * returns null both when subtitles is absent and when mapping throws, so callers cannot tell
     * the two cases apart.
     */
    public List<NativeBltVideoSubtitlesItem> getSubtitles() {
        if (subtitles != null) {
            try {
                return JsonMapper.objectOrThrow(subtitles.toString(), new TypeReference<ArrayList<NativeBltVideoSubtitlesItem>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void restore() {
        // Each child query matches this row's own id, the same value save() handed to the
        // children; choices and short answers then restore their own nested data.
        choices = NativeBltChoiceItem.find(NativeBltChoiceItem.class, "guided_discussion_id = ?", String.valueOf(getId()));
        for (NativeBltChoiceItem choice : choices) {
            choice.restore();
        }
        shortAnswers = NativeBltShortAnswerItem.find(NativeBltShortAnswerItem.class, "guided_discussion_id = ?", String.valueOf(getId()));
        for (NativeBltShortAnswerItem answer : shortAnswers) {
            answer.restore();
        }
        options = NativeBltOptionItem.find(NativeBltOptionItem.class, "guided_discussion_id = ?", String.valueOf(getId()));
        slides = NativeBltSlideItem.find(NativeBltSlideItem.class, "guided_discussion_id = ?", String.valueOf(getId()));
    }

    public long save(long offlineModuleId) {
        this.offlineModuleId = offlineModuleId;
        // Saving the row first yields the id that every child set below is keyed by.
        long id = super.save();
        // Each child set is deleted before it is rewritten, so saving the same row again leaves no
        // stale or duplicate children; a null list simply leaves that set empty.
        NativeBltChoiceItem.deleteAll(NativeBltChoiceItem.class, "guided_discussion_id = ?", String.valueOf(id));
        if (choices != null) {
            for (NativeBltChoiceItem choice : choices) {
                // Choices go through a separate method because NativeBltChoiceItem rows are also
                // linked to input forms, by input_form_id.
                choice.saveForGuidedDiscussion(id);
            }
        }
        NativeBltShortAnswerItem.deleteAll(NativeBltShortAnswerItem.class, "guided_discussion_id = ?", String.valueOf(id));
        if (shortAnswers != null) {
            for (NativeBltShortAnswerItem answer : shortAnswers) {
                answer.save(id);
            }
        }
        NativeBltOptionItem.deleteAll(NativeBltOptionItem.class, "guided_discussion_id = ?", String.valueOf(id));
        if (options != null) {
            for (NativeBltOptionItem option : options) {
                option.save(id);
            }
        }
        NativeBltSlideItem.deleteAll(NativeBltSlideItem.class, "guided_discussion_id = ?", String.valueOf(id));
        if (slides != null) {
            for (NativeBltSlideItem slide : slides) {
                slide.save(id);
            }
        }
        return id;
    }
}
