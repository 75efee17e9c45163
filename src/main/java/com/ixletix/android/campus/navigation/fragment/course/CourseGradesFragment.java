package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.CourseGradesAdapter;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseGradesDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Grades tab of a course: the user's graded items with their grade.
 */
public class CourseGradesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = CourseGradesFragment.class.getSimpleName();

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    private CourseGradesAdapter mAdapter;
    private List<CourseGradesDTO> mGrades = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
        }
    }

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
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new CourseGradesAdapter(getActivity(), mGrades);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent("ui.grades-controller").putCustomAttribute("course_id", mCourseId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(R.string.menu_grades) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mGrades.isEmpty()) {
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getCourseGradesRequest(mCourseId,
                new FragmentHandledDataRequestCallback<BaseResponse<CourseGradesDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseGradesDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mGrades.isEmpty()) {
                            setEmptyResult(getString(R.string.course_grades_empty));
                        }
                    }
                });
    }

    private void setData(BaseResponse<CourseGradesDTO> result) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        List<CourseGradesDTO> grades = new ArrayList<>();
        if (result != null && result.body != null) {
            for (CourseGradesDTO grade : result.body) {
                if (grade != null) {
                    grades.add(grade);
                }
            }
        }
        mGrades = grades;
        // the adapter keeps the list it is given, so each answer gets a list of its own
        mAdapter.addAll(mGrades);
        setEmptyResult(mGrades.isEmpty() ? getString(R.string.course_grades_empty) : null);
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }
}
