/*
 * Feeds an expandable RecyclerView with course units as groups and their modules as children, and
 * draws each module's download, completion and restriction state. Rows read the mCourses list plus
 * two maps that the OfflineMode content controller loads for mCourseId: section id to downloaded
 * module ids, and section id to downloaded byte size. Because binding reads these maps,
 * updateOfflineData has to be called again after downloads change. When mOfflineOnly is set, child
 * counts, child lookups, ids and percentages consider only downloaded modules. Child rows send
 * clicks to the Callback using the module stored as a view tag during bind, plus the section id
 * and position kept on the holder.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.web.WebConstants;
import com.ixletix.android.campus.view.RoundProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CourseworkAdapter extends AbstractExpandableItemAdapter<CourseworkAdapter.CourseworkParentViewHolder,
        CourseworkAdapter.GroupViewHolder> {

    public static final String TAG = CourseworkAdapter.class.getName();

    /**
     * Group list; a group position is an index into it. It is held by reference, and setCourses
     * swaps it without notifying the view.
     */
    private List<CourseworkDTO> mCourses;

    /**
     * Section id to the ids of modules stored offline. Bind uses it to choose the downloaded icon,
     * the percentage and the offline overlay.
     */
    private Map<Integer, List<Integer>> mUnitModuleMap;

    /**
     * Section id to the total downloaded bytes of that unit, shown in the delete row.
     */
    private Map<Integer, Long> mUnitsSizeMap;

    private Callback mCallback;

    private OfflineMode mOfflineMode;

    private int mCourseId;

    /**
     * Switches counting, lookups and ids to downloaded modules only. It can be written directly or
     * through setOfflineOnly.
     */
    public boolean mOfflineOnly;

    public CourseworkAdapter(Context context,
                             List<CourseworkDTO> objects, int courseId) {
        // Starts with no Callback, so child clicks do nothing until setCallback is called.
        this(context, objects, courseId, null);
    }

    public CourseworkAdapter(Context context,
                             List<CourseworkDTO> objects, int courseId, Callback callback) {
        mCourses = objects;
        mCourseId = courseId;
        mOfflineMode = OfflineMode.getInstance(context);
        mCallback = callback;
        // Stable ids come from section ids for groups and module ids for children, so these must
        // be unique within their level.
        setHasStableIds(true);
        // Loads both offline maps now so the first bind can read them.
        updateOfflineData();
    }

    public List<CourseworkDTO> getCourses() {
        return mCourses;
    }

    public void setCourses(List<CourseworkDTO> courses) {
        this.mCourses = courses;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setOfflineOnly(boolean offlineOnly) {
        this.mOfflineOnly = offlineOnly;
    }

    /**
     * Reloads both maps from the content controller for this course. Call it after a download or
     * delete and before refreshing rows, or icons and sizes stay stale.
     */
    public void updateOfflineData() {
        mUnitModuleMap = mOfflineMode.getContentController().loadAsIdMap(mCourseId);
        mUnitsSizeMap = mOfflineMode.getContentController().getUnitsSize(mCourseId);
    }

    /**
     * Uses a module map supplied by the caller, but still re-reads the sizes from the controller.
     */
    public void updateOfflineData(Map<Integer, List<Integer>> unitModuleMap) {
        mUnitModuleMap = unitModuleMap;
        mUnitsSizeMap = mOfflineMode.getContentController().getUnitsSize(mCourseId);
    }

    /**
     * Spins the view around its own centre, one full turn every 1500 ms, repeating until
     * cancelled. onBindChildViewHolder cancels any running animation first because holders are
     * reused.
     */
    private void animateLoadingBar(@NonNull View view) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotate);
    }


    public boolean hasChilds(CourseworkDTO item) {
        return item.modules != null && item.modules.length > 0;
    }

    public boolean hasChilds(int position) {
        return mCourses.get(position).modules != null &&
                mCourses.get(position).modules.length > 0;
    }

    /**
     * Scans every module of every unit and does not stop early, so when an id repeats the last
     * match wins. Returns null when no module matches.
     */
    public CourseModulesDTO getModuleById(int id) {
        CourseModulesDTO result = null;
        for (CourseworkDTO item : mCourses) {
            if (hasChilds(item)) {
                for (CourseModulesDTO module : item.modules) {
                    if (module.moduleid == id) {
                        result = module;
                    }
                }
            }
        }

        return result;
    }

    public CourseworkDTO getGroup(int groupPosition) {
        return mCourses.get(groupPosition);
    }

    /**
     * The raw array value is taken first. In offline-only mode the position indexes the filtered
     * list instead. Example: modules [A not downloaded, B downloaded] at position 0 give B. A
     * position past the filtered size keeps the raw value.
     */
    public CourseModulesDTO getChild(int groupPosition, int childPosition) {
        CourseModulesDTO result = null;
        if (hasChilds(groupPosition)) {
            result = mCourses.get(groupPosition).modules[childPosition];
        }

        if (mOfflineOnly) {
            if (childPosition < getChildCount(groupPosition)) {
                result = getChilds(groupPosition).get(childPosition);
            }
        }

        return result;
    }

    @Override
    public int getGroupCount() {
        return mCourses.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Offline-only counts downloaded modules; otherwise it counts the whole array, giving 0
        // when the array is null or empty.
        int result = 0;
        if (mOfflineOnly) {
            result = getChilds(groupPosition).size();
        } else {
            if (hasChilds(groupPosition)) {
                result = mCourses.get(groupPosition).modules.length;
            }
        }
        return result;
    }

    /**
     * Online, this returns a fixed-size list backed by the module array. Offline-only, it returns
     * a new list of modules flagged isDownloaded, in array order.
     */
    private List<CourseModulesDTO> getChilds(int groupPosition) {
        List<CourseModulesDTO> result;
        if (!mOfflineOnly) {
            result = Arrays.asList(mCourses.get(groupPosition).modules);
        } else {
            result = new ArrayList<>();
            for (CourseModulesDTO item : mCourses.get(groupPosition).modules) {
                if (item.isDownloaded) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mCourses.get(groupPosition).sectionid;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // -1 marks a unit without modules. In offline-only mode a position inside the filtered
        // range gives the id of the filtered module.
        long result = -1;
        if (mOfflineOnly && childPosition < getChildCount(groupPosition)) {
            result = getChilds(groupPosition).get(childPosition).moduleid;
        } else if (hasChilds(groupPosition)) {
            result = mCourses.get(groupPosition).modules[childPosition].moduleid;
        }
        return result;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // One group layout and one child layout, so both view types are constant.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public CourseworkParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coursework_list_item,
                parent,
                false);

        return new CourseworkParentViewHolder(view);
    }

    @Override
    public GroupViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coursework_unit_modules_list_item,
                parent,
                false);

        return new GroupViewHolder(view);
    }

    /**
     * Progress is shown only when percentage_complete is non-empty. The string itself is not used:
     * percent and count are recomputed from the modules.
     */
    @Override
    public void onBindGroupViewHolder(CourseworkParentViewHolder holder, int groupPosition, int viewType) {
        CourseworkDTO unit = getGroup(groupPosition);
        holder.unit.setText(unit.name);
        if (!TextUtils.isEmpty(unit.percentage_complete)) {
            holder.percentageView.setPercent(getPercentageComplete(unit));
            holder.percentageView.setNumber(getModuleCount(unit));
            holder.percentageView.setVisibility(View.VISIBLE);
        } else {
            holder.percentageView.setNumber(0);
            holder.percentageView.setPercent(0);
            holder.percentageView.setVisibility(View.GONE);

        }
    }

    /**
     * Integer percent of completed modules, truncated. Example: 3 of 7 gives 300 / 7 = 42. In
     * offline-only mode a completed module counts only if its id is in the unit's map entry, and
     * the denominator is that entry's size.
     */
    private int getPercentageComplete(CourseworkDTO unit) {
        int result = 0;
        int moduleCount = getModuleCount(unit);
        if (moduleCount != 0) {
            int completed = 0;
            if (unit.modules != null) {
                for (CourseModulesDTO item : unit.modules) {
                    if (item.isCompleted()) {
                        if (mOfflineOnly) {
                            if (mUnitModuleMap != null &&
                                    mUnitModuleMap.get(unit.sectionid).contains(item.moduleid)) {
                                completed++;
                            }
                        } else {
                            completed++;
                        }
                    }
                }
            }
            // Reached only when moduleCount is non-zero, so there is no division by zero.
            result = completed * 100 / moduleCount;
        }

        return result;
    }

    /**
     * Offline-only uses the number of stored module ids, or 0 when the unit has no map entry.
     * Otherwise it uses the array length.
     */
    private int getModuleCount(CourseworkDTO unit) {
        int result = 0;
        if (mOfflineOnly) {
            if (mUnitModuleMap != null && mUnitModuleMap.containsKey(unit.sectionid)) {
                result = mUnitModuleMap.get(unit.sectionid).size();
            }
        } else {
            if (unit.modules != null) {
                result = unit.modules.length;
            }
        }

        return result;
    }

    @SuppressWarnings("all")
    @Override
    public void onBindChildViewHolder(GroupViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final CourseModulesDTO item = getChild(groupPosition, childPosition);
        holder.mSectionId = getGroup(groupPosition).sectionid;
        holder.mPosition = childPosition;
        // Writes the unit's section id into the module, so OfflineMode lookups below and callbacks
        // that receive the tagged module carry their unit.
        item.sectionid = holder.mSectionId;

        holder.mTitle.setText(Html.fromHtml(item.instancename));
        holder.mDownloadIcon.setVisibility(View.VISIBLE);

        // Offline, completion icons switch to the disabled variants; completionstatus 1 means
        // completed.
        if (Utils.isOnline(holder.mCompleteIcon.getContext())) {
            holder.mCompleteIcon.setImageResource(item.completionstatus == 1 ? R.drawable.icon_course_module_completed :
                    R.drawable.icon_course_module_uncompleted);
        } else {
            holder.mCompleteIcon.setImageResource(item.completionstatus == 1 ? R.drawable.icon_course_module_completed_disabled :
                    R.drawable.icon_course_module_uncompleted_disabled);
        }

        // A reused holder may still be spinning from an earlier loading state.
        if (holder.mDownloadIcon.getAnimation() != null) {
            holder.mDownloadIcon.getAnimation().cancel();
        }

        // The first matching case picks the icon. Order: unsupported content type, module flagged
        // unsupported, loading (which spins), queued, not stored, and otherwise downloaded.
        if (!TextUtils.isEmpty(item.moduletype) &&
                WebConstants.OfflineMode.Content.UNSUPPORTED_CONTENT_TYPES
                        .contains(item.moduletype)) {

            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_online_only);
        } else if (mOfflineMode.isNotSupportedForDownload(item.moduleid)) {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_online_only);
        } else if (mOfflineMode
                .isLoading(mCourseId, item.sectionid, item.moduleid)) {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_loading);
            animateLoadingBar(holder.mDownloadIcon);
        } else if (mOfflineMode
                .isInQueue(mCourseId, item.sectionid, item.moduleid)) {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_in_queue);
        } else if (!mUnitModuleMap.containsKey(item.sectionid)) {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_download);
        } else if (!mUnitModuleMap.get(item.sectionid).contains(item.moduleid)) {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_download);
        } else {
            holder.mDownloadIcon.setImageResource(R.drawable.icon_course_module_downloaded);
        }

        // Size is 0 when the unit has nothing stored, and then the delete control is hidden.
        long downloadSize = 0;
        if (mUnitsSizeMap.containsKey(item.sectionid)) {
            downloadSize = mUnitsSizeMap.get(item.sectionid);
        }
        holder.mDownloadedSize.setText(FileUtils.humanReadableByteCount(downloadSize));
        holder.mDeleteDownloadContainer.setVisibility(downloadSize == 0 ? View.GONE : View.VISIBLE);

        // Only the first module of each unit shows the unit header.
        holder.mHeader.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);

        holder.mDivider.setVisibility(showDivider(groupPosition, childPosition) ? View.VISIBLE : View.GONE);
        // Every clickable control carries the module as its tag so onClick can cast getTag back to
        // a CourseModulesDTO.
        holder.mDownloadIcon.setTag(item);
        holder.mDownloadButton.setTag(item);
        holder.mDeleteDownloadContainer.setTag(item);
        holder.mDownloadAllContainer.setTag(item);
        holder.mCompleteContainer.setTag(item);
        holder.mHeaderBox.setTag(item);
        // Download-all is hidden in offline-only mode.
        holder.mDownloadAllContainer.setVisibility(mOfflineOnly ? View.GONE : View.VISIBLE);

        // Restricted content
        holder.mRestrictedContentText.setVisibility(item.isAvailable() ? View.GONE : View.VISIBLE);
        // A null or empty availability text gives an empty label instead of parsed HTML.
        holder.mRestrictedContentText.setText(TextUtils.isEmpty(item.availabilityinfo) ? "" :
                Html.fromHtml(item.availabilityinfo));
        holder.mTextContainer.setBackgroundResource(item.isAvailable() ? R.drawable.allowed_content_background :
                R.drawable.restricted_content_background);
        // INVISIBLE keeps the icons' space in the layout, so restricted rows line up with
        // available ones.
        if (item.isAvailable()) {
            holder.mDownloadIcon.setVisibility(View.VISIBLE);
            holder.mCompleteIcon.setVisibility(View.VISIBLE);
            holder.mRestrictedIcon.setVisibility(View.GONE);
        } else {
            holder.mDownloadIcon.setVisibility(View.INVISIBLE);
            holder.mCompleteIcon.setVisibility(View.INVISIBLE);
            holder.mRestrictedIcon.setVisibility(View.VISIBLE);
        }

        // The overlay and greyed download-all apply only when the device is offline and the full
        // list is shown.
        if (mOfflineOnly || Utils.isOnline(holder.mDisabledPopOverView.getContext())) {
            holder.mDisabledPopOverView.setVisibility(View.GONE);

            holder.mDownloadAllLabel
                    .setTextColor(ContextCompat.getColor(holder.mDownloadAllLabel.getContext(), R.color.course_name_text));
            // Removes any tint left by the offline branch on a reused holder.
            holder.mDownloadAllIcon.getDrawable().clearColorFilter();
        } else {
            // Offline, a stored module stays usable; any other module is covered by the disabled
            // overlay.
            if (mUnitModuleMap.containsKey(item.sectionid) &&
                    mUnitModuleMap.get(item.sectionid).contains(item.moduleid)) {
                holder.mDisabledPopOverView.setVisibility(View.GONE);
            } else {
                holder.mDisabledPopOverView.setVisibility(View.VISIBLE);
            }

            holder.mDownloadAllLabel
                    .setTextColor(ContextCompat.getColor(holder.mDownloadAllLabel.getContext(), R.color.disabled_button_color));
            // SRC_IN paints the icon's shape entirely in the disabled color.
            holder.mDownloadAllIcon.getDrawable()
                    .setColorFilter(ContextCompat.getColor(holder.mDownloadAllIcon.getContext(), R.color
                            .disabled_button_color), PorterDuff.Mode.SRC_IN);

        }

    }

    /**
     * True only for the last visible module of the unit, counted against its child count. An
     * out-of-range unit or empty modules gives no divider.
     */
    private boolean showDivider(int parent, int pos) {
        if (parent > -1 && parent < mCourses.size()) {
            CourseModulesDTO[] childs = mCourses.get(parent).modules;
            if (childs != null && childs.length > 0) {
                // Example: a unit with 3 visible children shows the divider only at pos 2.
                return getChildCount(parent) == pos + 1;
            }
        }
        return false;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(CourseworkParentViewHolder holder, int groupPosition, int x, int y,
                                                   boolean expand) {
        // Every group may be expanded or collapsed from any touch point.
        return true;
    }

    /**
     * Actions a child row can request. Every method is called from GroupViewHolder.onClick.
     */
    public interface Callback {

        void onDownloadModuleClick(int sectionId, int moduleId);

        void onOfflineUnitDownloadClick(CourseworkDTO unit);

        void onOfflineUnitDeleteClick(CourseworkDTO unit);

        void onCompleteIconClick(CourseModulesDTO module);

        void gotoSelectedModule(int sectionId, int position, CourseModulesDTO module);
    }

    /**
     * Group row with the unit name and its progress circle, with views found directly by id.
     */
    public class CourseworkParentViewHolder extends AbstractExpandableItemViewHolder implements ExpandableItemViewHolder {

        public TextView unit;

        public RoundProgressView percentageView;

        public CourseworkParentViewHolder(View itemView) {
            super(itemView);
            unit = (TextView) itemView.findViewById(R.id.course_unit);
            percentageView = (RoundProgressView) itemView.findViewById(R.id.percentage);
        }
    }

    /**
     * Holder used for module rows, the children in this adapter. It is refreshed by
     * onBindChildViewHolder and handles the clicks on its row and controls.
     */
    public class GroupViewHolder extends AbstractExpandableItemViewHolder implements View.OnClickListener {

        @Bind(R.id.module_title)
        protected TextView mTitle;

        @Bind(R.id.download_icon)
        protected ImageView mDownloadIcon;

        @Bind(R.id.restricted_icon)
        protected View mRestrictedIcon;

        @Bind(R.id.restricted_text)
        protected TextView mRestrictedContentText;

        @Bind(R.id.module_text_container)
        protected View mTextContainer;

        @Bind(R.id.icon_download_all)
        protected ImageView mDownloadAllIcon;

        @Bind(R.id.download_all_text)
        protected TextView mDownloadAllLabel;

        @Bind(R.id.download_all_container)
        protected View mDownloadAllContainer;

        @Bind(R.id.delete_downloads_container)
        protected View mDeleteDownloadContainer;

        @Bind(R.id.downloaded_size)
        protected TextView mDownloadedSize;

        @Bind(R.id.last_divider)
        protected View mDivider;

        @Bind(R.id.disabled_popover)
        protected View mDisabledPopOverView;

        @Bind(R.id.header_view)
        protected View mHeader;

        @Bind(R.id.complete_icon)
        protected ImageView mCompleteIcon;

        @Bind(R.id.download_container)
        protected View mDownloadButton;

        @Bind(R.id.header_box)
        protected View mHeaderBox;

        @Bind(R.id.complete_container)
        protected View mCompleteContainer;

        @Bind(R.id.module_content_container)
        protected View mContentContainer;

        /**
         * Child position from the last bind, passed to gotoSelectedModule.
         */
        protected int mPosition;

        /**
         * Section id from the last bind; it selects the unit for delete and download-all clicks.
         */
        protected int mSectionId;

        protected View mRootView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            // Must run before the listeners below are attached, because it fills the fields they
            // use.
            ButterKnife.bind(this, itemView);
            mRootView = itemView;
            // The whole row and five controls share this listener, and onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            mDownloadButton.setOnClickListener(this);
            mDeleteDownloadContainer.setOnClickListener(this);
            mDownloadAllContainer.setOnClickListener(this);
            mCompleteContainer.setOnClickListener(this);
            mHeaderBox.setOnClickListener(this);

        }

        /**
         * Every branch needs a Callback, and the four control branches also need a tag set by
         * bind. Download fires only when the content type is supported and the module id is not
         * flagged. Delete and download-all pass the first unit in mCourses whose section id
         * matches. header_box and module_text_container clicks do nothing; any other click, such
         * as the row itself, opens the module.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.download_container && mCallback != null && v.getTag() != null) {
                if (ContentUtils.isContentTypeSupportedForDownload(((CourseModulesDTO) v.getTag()).moduletype) &&
                        !mOfflineMode.isNotSupportedForDownload(((CourseModulesDTO) v.getTag()).moduleid)) {
                    mCallback.onDownloadModuleClick(mSectionId, ((CourseModulesDTO) v.getTag()).moduleid);
                }
            } else if (v.getId() == R.id.delete_downloads_container && mCallback != null && v.getTag() != null) {
                for (CourseworkDTO item : mCourses) {
                    if (item.sectionid == mSectionId) {
                        mCallback.onOfflineUnitDeleteClick(item);
                        break;
                    }
                }
            } else if (v.getId() == R.id.download_all_container && mCallback != null && v.getTag() != null) {
                for (CourseworkDTO item : mCourses) {
                    if (item.sectionid == mSectionId) {
                        mCallback.onOfflineUnitDownloadClick(item);
                        break;
                    }
                }
            } else if (v.getId() == R.id.complete_container && mCallback != null && v.getTag() != null) {
                mCallback.onCompleteIconClick((CourseModulesDTO) v.getTag());
            } else if (mCallback != null && v.getId() != R.id.header_box && v.getId() != R.id.module_text_container) {
                // findViewById searches the clicked view and its descendants. For a row click it
                // finds the download icon, whose tag is the bound module.
                mCallback.gotoSelectedModule(mSectionId, mPosition, (CourseModulesDTO) v.findViewById(R.id.download_icon).getTag());
            }
        }
    }

}
