package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.CourseLiveSessionsAdapter;
import com.ixletix.android.campus.domain.misc.AdapterButtonClick;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseLiveSessionsDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.helper.AdobeConnectHelper;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Live sessions (and their recordings) of a course section or of a group (course id 0). A session
 * that runs now, or starts within 15 minutes, can be joined in the Adobe Connect app.
 */
public class CourseLiveSessionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterButtonClick<CourseLiveSessionsDTO> {

    public static final String TAG = CourseLiveSessionsFragment.class.getSimpleName();

    /**
     * recording_flag value that lists the recordings together with the sessions.
     */
    private static final int WITH_RECORDINGS = 1;

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    private int mGroupId;
    private CourseLiveSessionsAdapter mAdapter;
    private List<CourseLiveSessionsDTO> mSessions = new ArrayList<>();
    private boolean mIsJoining;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
            mGroupId = getArguments().getInt(CourseNavigationFragment.ARG_GROUP_ID);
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
        mAdapter = new CourseLiveSessionsAdapter(mSessions, getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent("ui.live-sessions-controller")
                .putCustomAttribute("course_id", mCourseId)
                .putCustomAttribute("group_id", mGroupId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(R.string.menu_live_sessions) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mSessions.isEmpty()) {
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getLiveSessions(mCourseId, mGroupId, WITH_RECORDINGS,
                new FragmentHandledDataRequestCallback<BaseResponse<CourseLiveSessionsDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseLiveSessionsDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mSessions.isEmpty()) {
                            setEmptyResult(getString(R.string.course_live_sessions_empty));
                        }
                    }
                });
    }

    private void setData(BaseResponse<CourseLiveSessionsDTO> result) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        List<CourseLiveSessionsDTO> sessions = new ArrayList<>();
        if (result != null && result.body != null) {
            for (CourseLiveSessionsDTO session : result.body) {
                if (session != null) {
                    sessions.add(session);
                }
            }
        }
        mSessions = sessions;
        mAdapter.addAll(mSessions);
        setEmptyResult(mSessions.isEmpty() ? getString(R.string.course_live_sessions_empty) : null);
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    /**
     * Join button of a session: signs in to Adobe Connect and opens the meeting in its app. One join
     * at a time; the page shows its loading view meanwhile.
     */
    @Override
    public void onAdapterButtonClickListener(CourseLiveSessionsDTO item, View v) {
        if (mIsJoining || item == null || !isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(item.url)) {
            Toast.makeText(getActivity(), R.string.adobe_connect_helper_error_empty_meeting, Toast.LENGTH_LONG).show();
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("live-session.join").putCustomAttribute("name", String.valueOf(item.name)));
        mIsJoining = true;
        setLoading(true);
        new AdobeConnectHelper(item.url, getActivity(), new AdobeConnectHelper.Callback() {
            @Override
            public void onSuccess() {
                onJoinFinished();
            }

            @Override
            public void onError(Exception e) {
                CampusLogger.logE(TAG, "Join failed: " + e);
                onJoinFinished();
            }
        }).join();
    }

    private void onJoinFinished() {
        mIsJoining = false;
        if (isAdded()) {
            setLoading(false);
        }
    }
}
