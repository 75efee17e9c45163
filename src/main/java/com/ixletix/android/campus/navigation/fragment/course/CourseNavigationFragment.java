/*
 * Reads the course ids, names, a requested tab and a syllabus flag from the arguments in onCreate.
 * From the flag it builds the ordered list of page title ids, then turns the requested tab into a
 * page index. onViewCreated shows the names in the header, attaches the adapter, selects that
 * index and hooks up the tab strip. The adapter maps each title id to a child fragment that
 * receives the course and group ids, and results from other activities are passed on to the added
 * pages.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingScreenLayout;
import com.ixletix.android.campus.ui.base.activity.AbstractToolbarActivity;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.ui.base.fragment.EmptyFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Container for the course screen. It holds a header with the course names and
 * a pager with one page per course section (wall, coursework, grades, files and so on).
 */

@LoadingScreenLayout(skipAttachLoader = true)
public class CourseNavigationFragment extends BaseFragment {

    public static final String TAG = "COURSE";

    /**
     * Page title resource ids in display order. The adapter reads this list for its count, its
     * titles and its page types, so it must be built in onCreate before onViewCreated attaches the
     * adapter.
     */
    private List<Integer> PAGES;

    /**
     * Filled from ARG_GROUP_ID. It serves as the group id for most pages and as the wall id for
     * the wall page.
     */
    private int mModuleId;
    private int mCourseId;
    /**
     * Holds the requested title resource id until onCreate replaces it with a page index.
     */
    private int mActiveTab;
    private String mCourseFullName;
    private String mCourseShortName;
    /**
     * Any value other than "false" or "0", ignoring case, adds the syllabus page.
     */
    private String mHasSyllabus = "false";


    public static final String ARG_ACTIVE_TAB = "active_tab";
    public static final String ARG_MEETING_ID = "meeting_id";
    public static final String ARG_GROUP_ID = "course_group_id";
    public static final String ARG_COURSE_ID = "course_id";
    public static final String ARG_WALL_ID = "wall_tid";
    public static final String ARG_COURSE_FULLNAME = "course_fullname";
    public static final String ARG_COURSE_SHORTNAME = "course_shortname";
    public static final String ARG_COURSE_GROUPS = "course_groups";
    public static final String ARG_COURSE_HAS_SYLLABUS = "course_has_syllabus";

    @Bind(R.id.header)
    protected View mHeaderView;

    @Bind(R.id.course_fullname)
    protected TextView mCourseFullNameView;

    @Bind(R.id.course_shortname)
    protected TextView mCourseShortNameView;

    @Bind(R.id.pager)
    protected ViewPager mViewPager;

    @Bind(R.id.pager_title)
    PagerSlidingTabStrip mPagerTitle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments at all, the ids stay 0, the names stay null and the flag keeps
            // "false".
            mCourseId = getArguments().getInt(ARG_COURSE_ID, -1);
            mModuleId = getArguments().getInt(ARG_GROUP_ID, -1);
            mActiveTab = getArguments().getInt(ARG_ACTIVE_TAB, -1);
            mCourseFullName = getArguments().getString(ARG_COURSE_FULLNAME, "Course");
            mCourseShortName = getArguments().getString(ARG_COURSE_SHORTNAME, "Course");
            mHasSyllabus = getArguments().getString(ARG_COURSE_HAS_SYLLABUS, "false");

        }
        //Add style to the toolbar
        if (getActivity() instanceof AbstractToolbarActivity) {
            ((AbstractToolbarActivity) getActivity()).setToolbarTextStyle(R.style.CourseUnitModules_TextAppearance_Widget_Event_Toolbar_Subtitle);
            ((AbstractToolbarActivity) getActivity()).setTitle(mCourseFullName);
        }


        // Example: "0" or "FALSE" gives six pages, with grades at index 2. "true" or "1" gives
        // seven pages, with the syllabus at index 2 and grades moved to index 3.
        if(mHasSyllabus.equalsIgnoreCase("false") || mHasSyllabus.equalsIgnoreCase("0")) {
            PAGES = Arrays.asList(R.string.menu_wall,
                    R.string.menu_coursework,
                    R.string.menu_grades,
                    R.string.menu_report,
                    R.string.menu_files,
                    R.string.menu_roster);
        }else{
            PAGES = Arrays.asList(R.string.menu_wall,
                    R.string.menu_coursework,
                    R.string.menu_syllabus,
                    R.string.menu_grades,
                    R.string.menu_report,
                    R.string.menu_files,
                    R.string.menu_roster);
        }

        // The active tab argument is a page title resource id; turn it into a page index
        if (mActiveTab > 0) {
            // Example: with the syllabus present, an active tab of R.string.menu_grades becomes
            // index 3.
            mActiveTab = PAGES.indexOf(mActiveTab);
        } else {
            // 0 or the default -1 means no tab was requested, so the wall page at index 0 is
            // selected.
            mActiveTab = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_navigation_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mCourseFullNameView.setText(mCourseFullName);
        mCourseShortNameView.setText(mCourseShortName);

        // Only the pages next to the current one stay alive. The state adapter saves the state of
        // pages further away, destroys them, and later rebuilds them through getItem.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new CourseNavigationAdapter(this));

        mPagerTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "proxima_nova_regular.ttf"), Typeface.NORMAL);

        // Called after setAdapter, because the pager skips a selection while it has no adapter or
        // no pages.
        mViewPager.setCurrentItem(mActiveTab);
        mPagerTitle.setViewPager(mViewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Update the toolbar title
        getActivity().setTitle(R.string.menu_courses);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_courses);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        // Returns the courses navigation button id as the only entry to hide.
        return Collections.singletonList(R.id.toolbar_navigation_courses);
    }

    /**
     * The Adapter for the course pager, where each page has a fragment
     */
    private class CourseNavigationAdapter extends FragmentStatePagerAdapter {

        CourseNavigationAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle data;

            //Pick a fragment for the page's menu entry
            switch (PAGES.get(position)) {

                // Unlike the other pages, the wall receives the group id under the wall id key
                // with type "course_group", and it gets no course id.
                case R.string.menu_wall: {

                    fragment = new CourseWallFragment();
                    Bundle wall_data = new Bundle();
                    wall_data.putInt("wall_tid", mModuleId);
                    wall_data.putString("wall_type", "course_group");
                    wall_data.putString("order_by", "recent");

                    fragment.setArguments(wall_data);
                    break;
                }

                case R.string.menu_syllabus: {
                    fragment = new CourseSyllabusFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_report: {
                    fragment = new CourseActivityFragment();
                    data = new Bundle();
                    // These literal keys equal the values of ARG_COURSE_ID and ARG_GROUP_ID.
                    data.putInt("course_id", mCourseId);
                    data.putInt("course_group_id", mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_grades: {
                    fragment = new CourseGradesFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_coursework: {
                    fragment = new CourseworkListFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    // Coursework is the only page that also receives the course short name.
                    data.putString(ARG_COURSE_SHORTNAME, mCourseShortName);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_live_sessions: {
                    fragment = new CourseLiveSessionsFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_files: {
                    fragment = new CourseFilesFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                case R.string.menu_roster: {
                    fragment = new CourseRosterFragment();
                    data = new Bundle();
                    data.putInt(ARG_COURSE_ID, mCourseId);
                    data.putInt(ARG_GROUP_ID, mModuleId);
                    fragment.setArguments(data);
                    break;
                }

                default:
                    // Any title id without its own case falls back to an empty page.
                    fragment = new EmptyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // Resolves the title string from the same list that getItem switches on, so each tab's
            // title matches its page.
            return getActivity().getString(PAGES.get(index));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs on every resume, not only when the view is first created.
        Answers.getInstance().logCustom(new CustomEvent("ui.course-controller"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to each added, non-null page so that pages that started an activity
        // can handle its result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
