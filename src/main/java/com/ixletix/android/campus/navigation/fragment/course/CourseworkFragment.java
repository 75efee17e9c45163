/*
 * Shows a course's units as expandable groups of modules and lets the user open modules, toggle
 * their completion, and queue or delete downloads. Course data is loaded once in
 * onActivityCreated; setData and updateData build the list, creating the adapter and its
 * expandable wrapper the first time data arrives and refreshing them afterwards. While resumed,
 * the fragment listens to two sources: the EventBus for completion and connectivity events, and
 * the offline mode callback service for download and removal progress. Both feed back into
 * updateData or adapter refreshes. In offline-only mode the list is narrowed to units that have
 * stored content, so any change to stored content rebuilds the list instead of just redrawing it.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.CourseworkAdapter;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.coursework.ModuleCompletionStateChangeEvent;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseModuleCompletionStatusDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.helper.CallbackService;
import com.ixletix.android.campus.offlinemode.helper.OfflineContentPreparator;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.RecyclerViewGroupExpandListener;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.dialog.MaterialDialogWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CourseworkFragment extends BaseFragment
        implements CourseworkAdapter.Callback, CallbackService.Callback {

    /**
     * Bundle key under which the expandable item manager's expanded and collapsed group state
     * survives recreation.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    public static final String TAG = "COURSEWORK";

    /**
     * Created lazily by updateData on the first data set and kept across view recreation, so it
     * may be null until loading finishes.
     */
    private CourseworkAdapter mAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    /**
     * Full unit list from the last response; updateData filters it and also writes download flags
     * into its module objects.
     */
    private List<CourseworkDTO> mCourseworkList;
    /**
     * Expandable wrapper around mAdapter that is actually set on the RecyclerView; null until
     * mAdapter exists.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private int mCourseId;
    private int mGroupId;
    private String mCourseName;
    /**
     * When true, only units with stored offline content are listed and each is marked offlineOnly.
     */
    private boolean mOfflineContentOnly;
    private OfflineMode mOfflineMode;

    public static final String ARG_KEY_OFFLINE_ONLY = "key_offline_only";
    public static final String ARG_KEY_COMPLETION_CHANGED_MODULES = "key_modules_comletion_changed";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the ids at 0, the name null and offline-only false.
        if (getArguments() != null) {
            mCourseId = getArguments().getInt("course_id");
            mGroupId = getArguments().getInt("course_group_id");
            mCourseName = getArguments().getString("course_shortname");
            mOfflineContentOnly = getArguments().getBoolean(ARG_KEY_OFFLINE_ONLY, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration check prevents a double register, since EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // mOfflineMode is already set here because onActivityCreated runs before onResume in the
        // fragment lifecycle.
        mOfflineMode.getCallbackService().addObserver(this);

        // Downloads may have changed while paused. Offline-only mode must rebuild the filtered
        // list, while the full list only needs its download markers refreshed.
        if (mRecyclerView.getAdapter() != null && mAdapter != null) {
            if (mOfflineContentOnly) {
                updateData();
            } else {
                mAdapter.updateOfflineData();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with onResume, so completion and connectivity events are received only while the
        // fragment is in the foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();
        mOfflineMode.getCallbackService().removeObserver(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_screen, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));

        // A null saved state makes the item manager start with its default expansion state.
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        // On first creation mAdapter is still null; updateData installs the wrapped adapter once
        // data arrives. A recreated view wraps the surviving adapter with the new item manager.
        if (mAdapter != null) {
            mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
            mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
            mRecyclerViewExpandableItemManager.setOnGroupExpandListener(
                    new RecyclerViewGroupExpandListener(mRecyclerView, mRecyclerViewExpandableItemManager));
        }
        // On first creation this sets a null adapter, leaving the list empty until updateData
        // installs one.
        mRecyclerView.setAdapter(mWrappedAdapter);
        Answers.getInstance().logCustom(new CustomEvent("ui.coursework-controller").putCustomAttribute("course_id", mCourseId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOfflineMode = OfflineMode.getInstance(getActivity());
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_coursework);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // The spinner is cleared only through onHandledResult, which both cached and network
        // results reach.
        setLoading(true);
        CampusConfig.getInstance(getActivity())
                .getCourseworkRequest(mCourseId,
                        new FragmentHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(this, this) {
                            @Override
                            public void onHandledResult(BaseResponse<CourseworkDTO> result) {
                                setLoading(false);
                                setData(result);
                            }

                            @Override
                            public void onCacheResponse(@NonNull BaseResponse<CourseworkDTO> result) {
                                // A cached response is shown immediately when it has a body, and
                                // the network result later replaces it through onHandledResult.
                                super.onCacheResponse(result);
                                if (result.body != null) onHandledResult(result);
                            }

                            @Override
                            public void onHandledException(Exception e) {
                                // Failures are only logged; the list keeps whatever data it
                                // already shows.
                                CampusLogger.logE(TAG, e.toString());
                            }
                        });
    }

    private void setData(BaseResponse<CourseworkDTO> result) {
        // Each response replaces the whole list with a fixed-size view over the response array.
        mCourseworkList = Arrays.asList(result.body);
        updateData();
    }

    private boolean hasChilds(CourseworkDTO item) {
        // A unit with a null or empty module array has nothing to open, so gotoSelectedModule
        // rejects it.
        return item.modules != null && item.modules.length > 0;
    }

    private void updateData() {
        // Nothing is built before the first response arrives, so early offline callbacks are
        // ignored here.
        if (mCourseworkList != null) {
            List<CourseworkDTO> data = new ArrayList<>();
            if (!mOfflineContentOnly) {
                data.addAll(mCourseworkList);
            } else {
                OfflineMode offlineMode = OfflineMode.getInstance(getActivity());
                Map<Integer, List<Integer>> offlineContent = offlineMode.getContentController().loadAsIdMap(mCourseId);
                for (CourseworkDTO coursework : mCourseworkList) {
                    // Units are kept only if their section id is a key of the stored-content map
                    // and they have modules. For a map {5:[12]} and units 5 (modules 12, 13) and
                    // 6, only unit 5 is kept, with module 12 marked downloaded and 13 not.
                    if (offlineContent.containsKey(coursework.sectionid) && coursework.modules != null) {
                        for (CourseModulesDTO module : coursework.modules) {
                            module.isDownloaded = offlineContent.get(coursework.sectionid).contains(module.moduleid);
                        }

                        coursework.offlineOnly = true;
                        data.add(coursework);
                    }
                }
                // An existing adapter receives the filtered list here; the branch further down
                // only pushes data in online mode, so the two paths never both set courses.
                if (mAdapter != null) {
                    mAdapter.setCourses(data);
                    mAdapter.updateOfflineData(offlineContent);
                }
            }

            // First data: the adapter is created, wrapped for group expansion, and attached. The
            // callback and offline flag are set before the wrapper is put on the view.
            if (mAdapter == null) {
                mAdapter = new CourseworkAdapter(getActivity(), data, mCourseId);
                mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter); // wrap for expanding
                mAdapter.setCallback(this);
                mAdapter.setOfflineOnly(mOfflineContentOnly);
                mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewExpandableItemManager.setOnGroupExpandListener(
                        new RecyclerViewGroupExpandListener(mRecyclerView, mRecyclerViewExpandableItemManager));
                mRecyclerView.setAdapter(mWrappedAdapter);
            } else {
                if (!mOfflineContentOnly) {
                    mAdapter.setCourses(data);
                }
            }

            // Both the wrapper and the inner adapter are notified so the wrapper's group and child
            // positions are recomputed along with the content.
            mWrappedAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadModuleClick(int unitId, int moduleId) {
        CampusLogger.logE("onDownloadModuleClick", "unit: " + unitId + ", module: " + moduleId);
        // Offline taps do nothing, not even a refresh.
        if (Utils.isOnline(getContext())) {
            // Scans for the first unit with this section id, then its first module with this id.
            // Both loops break after a match, so at most one module is queued per tap.
            for (CourseworkDTO coursework : mCourseworkList) {
                if (coursework.sectionid == unitId) {
                    for (CourseModulesDTO module : coursework.modules) {
                        if (module.moduleid == moduleId) {
                            OfflineModule offlineModule = new OfflineModule.Builder(mCourseId, unitId, moduleId)
                                    .withModuleTitle(module.instancename)
                                    .withCourseTitle(mCourseName)
                                    .withCourseGroupId(mGroupId)
                                    .build();
                            mOfflineMode.add(offlineModule);
                            break;
                        }
                    }
                    break;
                }
            }
            // Redraws so the queued module shows its new download state right away.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onOfflineUnitDeleteClick(final CourseworkDTO courseworkDTO) {
        // Deletion of the whole unit's stored content for this course runs only when the dialog
        // invokes the callback; the list then updates through onOfflineContentRemoved.
        MaterialDialogWrapper.Builder.Callback callback = () ->
                mOfflineMode.getContentController().deleteOfflineContent(mCourseId, courseworkDTO.sectionid);

        // The short title variant is used when the unit has no summary text to fill in.
        int titleResId = TextUtils.isEmpty(courseworkDTO.summary) ?
                R.string.offline_mode_dialog_delete_unit_content_title_short :
                R.string.offline_mode_dialog_delete_unit_content_title;
        new MaterialDialogWrapper.Builder(getActivity())
                .withTitle(titleResId, courseworkDTO.name, courseworkDTO.summary)
                .withText(R.string.offline_mode_dialog_delete_unit_content_text,
                        FileUtils.humanReadableByteCount(mOfflineMode.getContentController().getUnitSize(courseworkDTO.sectionid, mCourseId)))
                .withNegativeButton(R.string.cancel)
                .withPositiveButton(R.string.delete)
                .withCallback(callback)
                .withAutoDismiss(true)
                .build()
                .show();
    }

    @Override
    public void onOfflineUnitDownloadClick(CourseworkDTO courseworkDTO) {
        if (courseworkDTO.modules != null && Utils.isOnline(getContext())) {
            List<OfflineModule> offlineModules = new ArrayList<>();
            for (CourseModulesDTO module : courseworkDTO.modules) {
                // Only available modules whose type supports download are queued. A unit with none
                // of them queues an empty list.
                if (ContentUtils.isContentTypeSupportedForDownload(module.moduletype) && module.isAvailable()) {
                    OfflineModule offlineModule = new OfflineModule.Builder(mCourseId, courseworkDTO.sectionid, module.moduleid)
                            .withModuleTitle(module.instancename)
                            .withCourseTitle(mCourseName)
                            .withCourseGroupId(mGroupId)
                            .build();
                    offlineModules.add(offlineModule);
                }
            }

            // The whole unit is handed to offline mode as one batch rather than module by module.
            mOfflineMode.addList(offlineModules);

            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCompleteIconClick(CourseModulesDTO modulesDTO) {
        // XOR with 1 flips a 0/1 status, for example 0 becomes 1 and 1 becomes 0.
        int newStatus = modulesDTO.completionstatus ^ 1;
        if (Utils.isOnline(getActivity())) {
            CampusConfig.getInstance(getActivity()).setCourseModuleCompletionStatus(mCourseId, modulesDTO.moduleid, newStatus,
                    new ActivityHandledDataRequestCallback<BaseResponse<CourseModuleCompletionStatusDTO>>(getActivity(), this) {
                        @Override
                        public void onHandledResult(BaseResponse<CourseModuleCompletionStatusDTO> result) {

                        }

                        @Override
                        public void onHandledException(Exception e) {
                            // Rolls the optimistic change back: newStatus ^ 1 is the status the
                            // module had before the tap.
                            notifyCompletionStatusChanged(modulesDTO, newStatus ^ 1);
                            CampusLogger.log(TAG, "Error changing completion status " + e.toString());
                        }

                    });
            // The event is posted right after sending the request, so the UI flips at once through
            // this fragment's own onEvent handler rather than waiting for the server.
            notifyCompletionStatusChanged(modulesDTO, newStatus);
        }
    }

    @Override
    public void onOfflineModeStateChanged(OfflineMode.State newState) {
        // Only IDLE and PAUSED trigger a redraw, so the queue's overall progress indicators settle
        // once downloading stops.
        if ((newState == OfflineMode.State.IDLE || newState == OfflineMode.State.PAUSED) && mWrappedAdapter != null) {
            mWrappedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOfflineModuleStateChanged(OfflineModule.State newState, OfflineModule module, @Nullable Exception exception) {
        // Events for other courses are ignored because the adapter holds only this course.
        if (module.getCourseId() == mCourseId) {
            if ((newState == OfflineModule.State.FINISHED) || newState == OfflineModule.State.LOADING) {
                // A finished download can add a unit to the offline-only list, so the list is
                // rebuilt. LOADING, or any state in online mode, only refreshes download markers.
                if (mOfflineContentOnly && newState == OfflineModule.State.FINISHED) {
                    updateData();
                } else {
                    if (mAdapter != null) {
                        mAdapter.updateOfflineData();
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mWrappedAdapter != null) {
                        mWrappedAdapter.notifyDataSetChanged();
                    }
                }
            } else if (newState == OfflineModule.State.ERROR && exception != null && exception instanceof OfflineContentPreparator.UnsupportedContentException) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onOfflineContentRemoved(int courseId, int unitId) {
        if (courseId == mCourseId) {
            // Removal can drop a unit from the offline-only list, so that list is rebuilt; the
            // full list only refreshes its markers.
            if (mOfflineContentOnly) {
                updateData();
            } else {
                if (mAdapter != null) {
                    mAdapter.updateOfflineData();
                }

                if (mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onGlobalError() {

    }

    private void notifyCompletionStatusChanged(CourseModulesDTO module, int newStatus) {
        // Goes through the EventBus so that this and any other registered subscribers apply the
        // same change.
        EventBus.getDefault().post(new ModuleCompletionStateChangeEvent(module.moduleid, module.sectionid, mCourseId, newStatus));
    }

    @Override
    public void gotoSelectedModule(int sectionId, int selectedItem, CourseModulesDTO prevModule) {

        CourseworkDTO coursework = null;
        // Looks up the unit by section id; an unknown id makes the call a no-op.
        for (CourseworkDTO courseworkDTO : mCourseworkList) {
            if (courseworkDTO.sectionid == sectionId) {
                coursework = courseworkDTO;
                break;
            }
        }

        if (coursework != null) {
            Intent intent = new Intent(getActivity(), CourseModuleContentActivity.class);
            // Navigation requires all of these: the unit has modules, the index lies within them,
            // the previous module (if given) and the selected module are available, and the device
            // is online or the target module is stored offline. The target is prevModule when
            // given, otherwise the selected module.
            if (hasChilds(coursework) && selectedItem >= 0 & selectedItem < coursework.modules.length
                    && (prevModule == null || prevModule.isAvailable()) && coursework.modules[selectedItem].isAvailable()
                    && (Utils.isOnline(getContext())
                    || mOfflineMode.getContentController().hasModule(mCourseId, coursework.sectionid, (prevModule == null) ? coursework.modules[selectedItem].moduleid : prevModule.moduleid))) {

                // When prevModule is given, its name, id and type are sent instead of the selected
                // item's.
                intent.putExtra("module_name", (prevModule == null) ? coursework.modules[selectedItem].instancename : prevModule.instancename);
                intent.putExtra("module_id", (prevModule == null) ? coursework.modules[selectedItem].moduleid : prevModule.moduleid);
                intent.putExtra("module_type", (prevModule == null) ? coursework.modules[selectedItem].moduletype : prevModule.moduletype);
                intent.putExtra("course_id", mCourseId);
                intent.putExtra("course_shortname", mCourseName);
                intent.putExtra("group_id", mGroupId);
                intent.putExtra("section_id", coursework.sectionid);
                intent.putExtra("offline_only", mOfflineContentOnly);

                // Started from the grandparent fragment with request code CHANGED_COMPLETION,
                // which onActivityResult below checks.
                getParentFragment().getParentFragment().startActivityForResult(intent, CampusConstants.ResultCode.CHANGED_COMPLETION);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CampusConstants.ResultCode.CHANGED_COMPLETION && resultCode == Activity.RESULT_OK) {
            // The result lists ids of modules whose completion was toggled while viewing content,
            // so each one is flipped locally rather than reloaded.
            List<Integer> changedModules = data.getIntegerArrayListExtra(ARG_KEY_COMPLETION_CHANGED_MODULES);
            if (changedModules != null && mAdapter != null) {
                for (int moduleId : changedModules) {
                    // Ids the adapter does not know are skipped.
                    CourseModulesDTO module = mAdapter.getModuleById(moduleId);
                    if (module != null) {
                        // Each listed module is flipped once, for example a status of 1 becomes 0.
                        updateModuleCompletionState(module, module.completionstatus ^ 1);
                    }
                }
            }
        }
    }

    private void updateModuleCompletionState(CourseModulesDTO module, int newState) {
        // If the view or its adapter is gone, the change is dropped, and the DTO is left unchanged
        // too.
        if (module != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            module.completionstatus = newState;
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onEvent(@NonNull ModuleCompletionStateChangeEvent event) {
        // Applies only while attached and fully set up, and only to events for this course.
        if (isAdded() && mRecyclerView != null && mAdapter != null && mRecyclerView.getAdapter() != null && mCourseId == event.courseId) {
            CourseModulesDTO module = mAdapter.getModuleById(event.moduleId);
            if (module != null) {
                updateModuleCompletionState(module, event.completionStatus);
            }
        }
    }

    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        // Redraws all rows on any connectivity change; the event's contents are not read.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
