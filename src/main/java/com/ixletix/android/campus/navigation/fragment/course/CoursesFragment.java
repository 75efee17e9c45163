/*
 * Shows the courses as an expandable list with pull-to-refresh. onViewCreated builds a
 * RecyclerViewExpandableItemManager from any saved expanded state, wraps CourseSelectionAdapter in
 * it and starts loadData, whose callback fills the list through setData, first from the cache and
 * then from the network. GroupClickBinder hooks every attached course row so that toggleGroup
 * expands a course with several sections and any other row keeps its own click. mAdapter also
 * marks a live view: onDestroyView nulls it, and setData and the cache callback then drop answers
 * that arrive late.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.ixletix.android.campus.adapters.CourseSelectionAdapter;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's courses (with their sections), opened from the toolbar of the home screen. A course
 * with one section opens directly; a course with several expands to them and a section opens the
 * course for that section.
 */
public class CoursesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also names the list's layout manager.
     */
    public static final String TAG = CoursesFragment.class.getName();

    /**
     * Bundle key for the expanded groups; written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerViewExpandableItemManager mExpandableItemManager;
    private CourseSelectionAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    /**
     * Replaced, not changed in place, by setData; toggleGroup looks up group positions in it and
     * loadData shows the loading state only while it is empty.
     */
    private List<CoursesDTO> mCourses = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refreshable_list_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        // On first creation there is no saved Bundle and the manager gets null; after a restore
        // the same course positions are expanded again.
        Parcelable managerState = savedInstanceState != null
                ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mExpandableItemManager = new RecyclerViewExpandableItemManager(managerState);

        // The item manager is not attached to the list: its own tap handling would swallow the
        // row clicks that open a course. Courses with several sections expand here instead.
        mRecyclerView.addOnChildAttachStateChangeListener(new GroupClickBinder());

        // The adapter starts with the current list; later lists reach it through setDiffData.
        mAdapter = new CourseSelectionAdapter(getActivity(), mCourses);
        // The list gets the wrapped adapter, not mAdapter: it maps flat positions to course and
        // section rows, and toggleGroup turns flat positions back into packed group and child
        // positions.
        mWrappedAdapter = mExpandableItemManager.createWrappedAdapter(mAdapter);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Logged each time the view is created, including when the fragment's view is rebuilt.
        Answers.getInstance().logCustom(new CustomEvent("ui.courses-controller"));
        loadData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, not only on the first.
        setTitle(getTitle());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager is null once the view is gone while the state of a fragment kept in memory
        // can still be saved; nothing is written then.
        if (mExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onDestroyView() {
        // Released before it is dropped; with mAdapter null as well, late answers are ignored by
        // setData and onCacheResponse.
        if (mExpandableItemManager != null) {
            mExpandableItemManager.release();
            mExpandableItemManager = null;
        }
        mWrappedAdapter = null;
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        // getString needs an attached fragment, so null is returned before attach and after
        // detach.
        return isAdded() ? getString(R.string.menu_courses) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // With courses already shown, as on pull-to-refresh, the list stays visible instead of the
        // loading state.
        if (mCourses.isEmpty()) {
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getMyCoursesRequest(true, "all",
                new FragmentHandledDataRequestCallback<BaseResponse<CoursesDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CoursesDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onCacheResponse(@NonNull BaseResponse<CoursesDTO> result) {
                        super.onCacheResponse(result);
                        // the stored list shows until the network answers
                        if (isAdded() && mAdapter != null && result.body != null) {
                            setData(result);
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        // A failure keeps whatever list is shown; only the spinner stops, and the
                        // empty text appears just when nothing was loaded before.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mCourses.isEmpty()) {
                            setEmptyResult(getString(R.string.courses_screen_empty));
                        }
                    }
                });
    }

    /**
     * Shows the non-null entries of result.body; a null result or body gives an empty list and the
     * empty text. Example: a body of [A, null, B] shows A and B.
     */
    private void setData(BaseResponse<CoursesDTO> result) {
        // Null after onDestroyView, so an answer for a destroyed view changes nothing.
        if (mAdapter == null) {
            return;
        }
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        List<CoursesDTO> courses = new ArrayList<>();
        if (result != null && result.body != null) {
            for (CoursesDTO course : result.body) {
                if (course != null) {
                    courses.add(course);
                }
            }
        }
        mCourses = courses;
        mAdapter.setDiffData(mCourses);
        // the wrapper rebuilds its rows when the wrapped adapter reports the change
        mAdapter.notifyDataSetChanged();
        // setEmptyResult gets the empty text when no course remains and null otherwise.
        setEmptyResult(mCourses.isEmpty() ? getString(R.string.courses_screen_empty) : null);
    }

    @Override
    public void onRefresh() {
        // Reloads without saved state; the spinner stops in setData or onHandledException.
        loadData(null);
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        // Names the courses button of the toolbar.
        return Collections.singletonList(R.id.toolbar_navigation_courses);
    }

    /**
     * Course rows with several sections expand and collapse on a click; the other course rows
     * keep the adapter's own click, which opens the course.
     */
    private class GroupClickBinder implements RecyclerView.OnChildAttachStateChangeListener {

        /**
         * Runs every time a row is attached, so a recycled row gets the listener again; the
         * adapter position is read at click time, not at attach time. Only group rows whose holder
         * is itself an OnClickListener are wrapped, and that onClick stays the fallback.
         */
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Without the list there is no holder to look up.
            if (mRecyclerView == null) {
                return;
            }
            final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
            if (holder == null || !RecyclerViewExpandableItemManager.isGroupViewType(holder.getItemViewType())
                    || !(holder instanceof View.OnClickListener)) {
                return;
            }
            // Replaces the row's click listener; when toggleGroup returns false, as for a course
            // with one section, the holder's own onClick opens the course.
            view.setOnClickListener(v -> {
                if (!toggleGroup(holder.getAdapterPosition())) {
                    ((View.OnClickListener) holder).onClick(v);
                }
            });
        }

        /**
         * Nothing to undo: the listener belongs to the view and is set again on the next attach.
         */
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    }

    /**
     * Expands or collapses the course at this list position when it has several sections.
     *
     * @return false when the position is not such a course
     */
    private boolean toggleGroup(int flatPosition) {
        // NO_POSITION is reported while a row is removed or the data is changing; nothing is
        // toggled then.
        if (flatPosition == RecyclerView.NO_POSITION || mExpandableItemManager == null) {
            return false;
        }
        // Example: course 0 expanded with two sections and course 1 collapsed give flat rows
        // course 0, section, section, course 1; flat 3 maps to group 1 with a negative child, flat
        // 1 to group 0 child 0, which returns false so the section's own click runs.
        long expandablePosition = mExpandableItemManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);
        if (childPosition >= 0 || groupPosition < 0 || groupPosition >= mCourses.size()) {
            return false;
        }
        CoursesDTO course = mCourses.get(groupPosition);
        // A course without sections or with just one is not toggled; the caller falls back to
        // opening it.
        if (course.groups == null || course.groups.length <= 1) {
            return false;
        }
        if (mExpandableItemManager.isGroupExpanded(groupPosition)) {
            mExpandableItemManager.collapseGroup(groupPosition);
        } else {
            mExpandableItemManager.expandGroup(groupPosition);
        }
        return true;
    }
}
