/*
 * Stores one downloaded course module as a Sugar ORM row in the offline_module table, keyed in
 * practice by course, unit and module ids. Fields marked @Ignore live only in memory: resource
 * URLs and the HTML are lost when a row is reloaded. Guided discussion cards, the answer wrapper
 * and input forms live in their own tables, linked by offline_module_id; their getters load them
 * lazily from this record's id, and save() rewrites them after the module row. Because the child
 * queries use getId(), the module must have been saved before these getters can find its rows.
 * Builder offers a fluent way to set the ids and titles.
 */
package com.ixletix.android.campus.model.offlinemode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@Table(name = "offline_module")
public class OfflineModule extends SugarRecord {
    private int moduleId;
    private int unitId;
    private int courseId;
    private String filePath;
    private String moduleTitle;
    private String courseTitle;
    private boolean isDownloaded;
    private String contentType;
    private String moduleType;
    private long size;
    private int userId;
    private int completionStatus;
    private int courseGroupId;
    /**
     * Filled through addResource; null until the first non-empty URL arrives.
     */
    @Ignore
    private Set<String> resourceUrls;
    @Ignore
    private String html;
    @Ignore
    private String initialHtml;
    private String bltId;
    @Ignore
    private List<GuidedDiscussionDTO> bltCards;
    @Ignore
    private GuidedDiscussionAnswerWrapperDTO bltAnswerWrapper;
    @Ignore
    private List<NativeBltInputFormWrapperDTO> inputFormList;

    public OfflineModule() {
    }

    public OfflineModule(int courseId, int unitId, int moduleId) {
        this.moduleId = moduleId;
        this.unitId = unitId;
        this.courseId = courseId;
    }

    public Set<String> getResourceUrls() {
        return resourceUrls;
    }

    public void setResourceUrls(Set<String> resourceUrls) {
        this.resourceUrls = resourceUrls;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public int getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(int completionStatus) {
        this.completionStatus = completionStatus;
    }

    public int getCourseGroupId() {
        return courseGroupId;
    }

    public void setCourseGroupId(int courseGroupId) {
        this.courseGroupId = courseGroupId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean hasResources() {
        return resourceUrls != null && resourceUrls.size() > 0;
    }

    /**
     * A module counts as ready once it has HTML or a bltId; either one alone is enough.
     */
    public boolean isPrepared() {
        return !TextUtils.isEmpty(html) || !TextUtils.isEmpty(bltId);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getInitialHtml() {
        return initialHtml;
    }

    public void setInitialHtml(String initialHtml) {
        this.initialHtml = initialHtml;
    }

    public boolean isBltModule() {
        return !TextUtils.isEmpty(bltId);
    }

    public String getBltId() {
        return bltId;
    }

    public void setBltId(String bltId) {
        this.bltId = bltId;
    }

    /**
     * Loads from the database only when bltId is set and nothing is cached; without a bltId it
     * returns whatever was last set, possibly null.
     */
    public List<GuidedDiscussionDTO> getBltCards() {
        if (!TextUtils.isEmpty(bltId)) {
            if (bltCards == null) {
                bltCards = getBltCards(true);
            }
        }
        return bltCards;
    }

    /**
     * Always queries and replaces the cache, whatever bltId is; passing false skips restore() on
     * each card.
     */
    public List<GuidedDiscussionDTO> getBltCards(boolean reloadOptions) {
        bltCards = GuidedDiscussionDTO.find(GuidedDiscussionDTO.class, "offline_module_id = ?", String.valueOf(getId()));
        if (reloadOptions) {
            for (GuidedDiscussionDTO card : bltCards) {
                card.restore();
            }
        }
        return bltCards;
    }

    public void setBltCards(List<GuidedDiscussionDTO> bltCards) {
        this.bltCards = bltCards;
    }

    /**
     * The newest stored row is used (the lesson screen saves its answers as a row of its own).
     * When no row exists the field stays null, so every later call queries again.
     */
    public GuidedDiscussionAnswerWrapperDTO getBltAnswerWrapper() {
        if (!TextUtils.isEmpty(bltId)) {
            if (bltAnswerWrapper == null) {
                List<GuidedDiscussionAnswerWrapperDTO> lst = GuidedDiscussionAnswerWrapperDTO.find(GuidedDiscussionAnswerWrapperDTO.class, "offline_module_id = ?", String.valueOf(getId()));
                if (lst.size() > 0) {
                    bltAnswerWrapper = lst.get(lst.size() - 1);
                    bltAnswerWrapper.restore();
                } else {
                    bltAnswerWrapper = null;
                }
            }
        }
        return bltAnswerWrapper;
    }

    public void setBltAnswerWrapper(GuidedDiscussionAnswerWrapperDTO bltAnswerWrapper) {
        // Moves the current wrapper's saved value onto the replacement; when either one is null,
        // nothing is carried over.
        if (this.bltAnswerWrapper != null && bltAnswerWrapper != null) {
            bltAnswerWrapper.saved = this.bltAnswerWrapper.saved;
        }
        this.bltAnswerWrapper = bltAnswerWrapper;
    }

    public List<NativeBltInputFormWrapperDTO> getInputFormList() {
        if (!TextUtils.isEmpty(bltId)) {
            // An empty result is cached as an empty list, so unlike the answer wrapper, later
            // calls do not query again.
            if (inputFormList == null) {
                List<NativeBltInputFormWrapperDTO> lst = NativeBltInputFormWrapperDTO.find(NativeBltInputFormWrapperDTO.class, "offline_module_id = ?", String.valueOf(getId()));
                for (NativeBltInputFormWrapperDTO item : lst) {
                    item.restore();
                }
                inputFormList = lst;
            }
        }
        return inputFormList;
    }

    public void setInputFormList(List<NativeBltInputFormWrapperDTO> inputFormList) {
        this.inputFormList = inputFormList;
    }

    /**
     * Null or empty URLs are ignored, and a URL already held is stored once.
     */
    public void addResource(@Nullable String url) {
        if (!TextUtils.isEmpty(url)) {
            if (resourceUrls == null) {
                resourceUrls = new HashSet<>();
            }
            if (!resourceUrls.contains(url)) {
                resourceUrls.add(url);
            }
        }
    }

    public void applyScript(@NonNull String script) {
        // Acts only on a prepared module with initial HTML; the script markup is appended inside
        // the first head element.
        if (isPrepared() && initialHtml != null) {
            Document document = Jsoup.parse(initialHtml);
            Elements heads = document.getElementsByTag("head");
            if (heads != null) {
                if (heads.size() > 0) {
                    heads.get(0).append(script);
                }
            }
            // Re-serialized through Jsoup, so formatting can differ from the input even when
            // nothing was appended.
            initialHtml = document.html();
        }
    }

    /**
     * A null filePath gives "null/index.html".
     */
    public String getStartPagePath() {
        return filePath + "/" + "index.html";
    }

    /**
     * Matches on the three ids only, while equals also compares userId and isDownloaded.
     */
    public boolean equalsTo(int courseId, int unitId, int moduleId) {
        return this.courseId == courseId && this.unitId == unitId && this.moduleId == moduleId;
    }

    public boolean equalsTo(@NonNull OfflineModule module) {
        return equalsTo(module.getCourseId(), module.getUnitId(), module.getModuleId());
    }

    /**
     * Leaves out the target's ids, isDownloaded, size and contentType. The getters used here
     * trigger the lazy BLT loads on this module. Collections and the wrapper are handed over by
     * reference, so both modules share them afterward. setBltAnswerWrapper also writes the
     * target's old saved value into that shared wrapper.
     */
    public void copyTo(@NonNull OfflineModule module) {
        module.setResourceUrls(getResourceUrls());
        module.setHtml(getHtml());
        module.setUserId(getUserId());
        module.setFilePath(getFilePath());
        module.setCourseTitle(getCourseTitle());
        module.setCompletionStatus(getCompletionStatus());
        module.setModuleTitle(getModuleTitle());
        module.setModuleType(getModuleType());
        module.setInitialHtml(getInitialHtml());
        module.setBltId(getBltId());
        module.setBltCards(getBltCards());
        module.setBltAnswerWrapper(getBltAnswerWrapper());
        module.setInputFormList(getInputFormList());
        module.setCourseGroupId(getCourseGroupId());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Two modules with the same ids but different download state are not equal; hashCode
        // leaves out isDownloaded, which keeps equal modules hashing alike.
        if (o == null || getClass() != o.getClass()) return false;

        final OfflineModule that = (OfflineModule) o;

        if (isDownloaded != that.isDownloaded) return false;
        if (moduleId != that.moduleId) return false;
        if (unitId != that.unitId) return false;
        if (userId != that.userId) return false;
        return courseId == that.courseId;

    }

    @Override
    public int hashCode() {
        int result = moduleId;
        result = 31 * result + unitId;
        result = 31 * result + userId;
        result = 31 * result + courseId;
        return result;
    }

    @Override
    public long save() {
        // The module row is saved first because its id is the key for the child rows.
        long id = super.save();
        // Each child group is rewritten only when it is held in memory: a null field leaves its
        // stored rows untouched, while an empty list deletes them all and saves none.
        if (bltCards != null) {
            GuidedDiscussionDTO.deleteAll(GuidedDiscussionDTO.class, "offline_module_id = ?", String.valueOf(id));
            for (GuidedDiscussionDTO card : bltCards) {
                card.save(id);
            }
        }
        if (bltAnswerWrapper != null) {
            GuidedDiscussionAnswerWrapperDTO.deleteAll(GuidedDiscussionAnswerWrapperDTO.class, "offline_module_id = ?", String.valueOf(id));
            bltAnswerWrapper.save(id);
        }
        if (inputFormList != null) {
            NativeBltInputFormWrapperDTO.deleteAll(NativeBltInputFormWrapperDTO.class, "offline_module_id = ?", String.valueOf(id));
            for (NativeBltInputFormWrapperDTO inputForm : inputFormList) {
                inputForm.save(id);
            }
        }
        return id;
    }

    /**
     * Not used within this class.
     */
    public enum State {
        IN_QUEUE,
        LOADING,
        ON_HOLD,
        FINISHED,
        CANCELED,
        ERROR
    }

    public static final class Builder {
        private OfflineModule mOfflineModule;

        public Builder(int courseId, int unitId, int moduleId) {
            mOfflineModule = new OfflineModule(courseId, unitId, moduleId);
        }

        public Builder withModuleTitle(String moduleTitle) {
            mOfflineModule.setModuleTitle(moduleTitle);
            return this;
        }

        public Builder withModuleType(String moduleType) {
            mOfflineModule.setModuleType(moduleType);
            return this;
        }

        public Builder withCourseTitle(String courseTitle) {
            mOfflineModule.setCourseTitle(courseTitle);
            return this;
        }

        public Builder withCourseGroupId(int courseGroupId) {
            mOfflineModule.setCourseGroupId(courseGroupId);
            return this;
        }

        /**
         * Returns the same instance each time, so calling with-methods after build still changes
         * the built module.
         */
        public OfflineModule build() {
            return mOfflineModule;
        }
    }
}
