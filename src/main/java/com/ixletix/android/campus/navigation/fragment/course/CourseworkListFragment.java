/*
 * Shows a course's coursework in two tabs, one with all items and one with downloaded items only,
 * and each tab is a CourseworkFragment built from the course arguments this fragment received.
 * While resumed it observes the offline download service and recomputes the download queue bar on
 * each offline-mode or module state change. Activity results reach the nested tab fragments
 * because onActivityResult forwards them.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.helper.CallbackService;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.view.CustomViewPager;
import com.ixletix.android.campus.view.DownloadQueueToolbar;
import com.ixletix.android.campus.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link BaseFragment} which holds the List of {@link CourseworkFragment}
 */
public class CourseworkListFragment extends BaseFragment implements CallbackService.Callback {

    public static final String TAG = CourseworkListFragment.class.getName();

    /**
     * Tab titles in display order; getItem also relies on the position here, treating index 1 as
     * the offline-only tab.
     */
    private static final List<Integer> PAGES = Arrays.asList(
            R.string.courses_screen_tab_all,
            R.string.courses_screen_tab_downloaded
    );
    @Bind(R.id.pager)
    protected CustomViewPager mViewPager;
    @Bind(R.id.pager_title)
    SlidingTabLayout mPagerTitle;
    @Bind(R.id.download_queue_bar)
    DownloadQueueToolbar mDownloadQueueToolbar;
    /**
     * Copied from the arguments in onCreate and passed unchanged to every tab; keys missing from
     * the Bundle read as 0 or null.
     */
    private int mCourseId;
    private int mGroupId;
    private String mCourseName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCourseId = getArguments().getInt("course_id");
            mGroupId = getArguments().getInt("course_group_id");
            mCourseName = getArguments().getString("course_shortname");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.toolbar_item_courses);
        // The observer is registered on every resume and the bar is refreshed straight after, so
        // queue changes made while the fragment was paused show when it returns.
        OfflineMode.getInstance(getActivity()).getCallbackService().addObserver(this);
        updateDownloadQueueToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so state callbacks stop reaching this fragment
        // while it is paused.
        CallbackService.getInstance().removeObserver(this);
    }

    /**
     * The download queue bar shows while modules wait or download: the state of the queue and its
     * size; tapping it opens the queue.
     */
    private void updateDownloadQueueToolbar() {
        // State callbacks arrive while the observer is registered, so the update is skipped when
        // the views are not bound or there is no activity to get OfflineMode from.
        if (mDownloadQueueToolbar == null || getActivity() == null) {
            return;
        }
        OfflineMode offlineMode = OfflineMode.getInstance(getActivity());
        int queueSize = offlineMode.getQueueModules().size();
        // The bar hides when the service is idle or nothing is queued. Otherwise IN_PROGRESS shows
        // as loading and every other state as paused; for example, a paused service with 3 queued
        // modules shows the paused bar with size 3.
        if (offlineMode.getState() == OfflineMode.State.IDLE || queueSize == 0) {
            mDownloadQueueToolbar.hide();
        } else {
            mDownloadQueueToolbar.setState(offlineMode.getState() == OfflineMode.State.IN_PROGRESS
                    ? DownloadQueueToolbar.State.LOADING : DownloadQueueToolbar.State.PAUSED);
            mDownloadQueueToolbar.setQueueSize(queueSize);
            mDownloadQueueToolbar.show();
        }
    }

    @Override
    public void onOfflineModeStateChanged(OfflineMode.State newState) {
        updateDownloadQueueToolbar();
    }

    @Override
    public void onOfflineModuleStateChanged(OfflineModule.State newState, OfflineModule module, @Nullable Exception exception) {
        updateDownloadQueueToolbar();
    }

    /**
     * Only state changes affect the bar, so removed content and global errors need no handling
     * here.
     */
    @Override
    public void onOfflineContentRemoved(int courseId, int unitId) {
    }

    @Override
    public void onGlobalError() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_view_pager_with_custom_sliding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mViewPager.setAdapter(new CourseAdapter(this));
        // A limit of 3 is above the two pages, so both tabs stay created while switching between
        // them.
        mViewPager.setOffscreenPageLimit(3);
        // With swiping turned off, the tab strip is the only way to change pages.
        mViewPager.setSwipeEnabled(false);

        mPagerTitle.setDistributeEvenly(true);
        mPagerTitle.setViewPager(mViewPager);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_courses);
    }

    @Override
    public void loadData(Bundle savedData) {
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        return Collections.singletonList(R.id.toolbar_navigation_courses);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        {
            // Forwards the result to every added child fragment, and the tab pages are among them
            // because the adapter uses the child fragment manager. The list can contain null
            // slots, which is why each entry is checked.
            final List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand and may destroy and restore them, so each
     * getItem call returns a new fragment with its full arguments.
     */
    private class CourseAdapter extends FragmentStatePagerAdapter {

        public CourseAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment = new CourseworkFragment();
            final Bundle data = new Bundle();
            data.putInt("course_id", mCourseId);
            data.putInt("course_group_id", mGroupId);
            data.putString("course_shortname", mCourseName);
            // Position 1 adds key_offline_only to otherwise identical arguments, and this flag is
            // the only difference between the two tabs.
            if (position == 1) {
                data.putBoolean("key_offline_only", true);
            }
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the string resource upper-cased using the default locale.
            return getActivity().getString(PAGES.get(position)).toUpperCase();
        }


    }
}
