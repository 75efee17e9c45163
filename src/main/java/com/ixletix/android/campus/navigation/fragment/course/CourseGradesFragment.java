/*
 * Shows the user's grades for one course in a CourseGradesAdapter. The adapter starts with an
 * empty list in onCreate. requestData fetches the grades by course id only, not by section, and
 * passes the items of each answer to addAll through listCallback, which then shows or hides the
 * empty text.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.CourseGradesAdapter;
import com.ixletix.android.campus.network.dto.course.CourseGradesDTO;

import java.util.ArrayList;

/**
 * Grades tab of a course: the user's graded items with their grade.
 */
public class CourseGradesFragment extends CourseTabListFragment {

    public static final String TAG = CourseGradesFragment.class.getSimpleName();

    private CourseGradesAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available in onCreate, so the adapter gets its context before the base
        // class attaches it in onViewCreated.
        mAdapter = new CourseGradesAdapter(getActivity(), new ArrayList<CourseGradesDTO>());
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_grades;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.course_grades_empty;
    }

    @Override
    protected String getScreenEvent() {
        return "ui.grades-controller";
    }

    @Override
    protected void requestData() {
        CampusConfig.getInstance(getActivity()).getCourseGradesRequest(mCourseId,
                listCallback(grades -> mAdapter.addAll(grades)));
    }
}
