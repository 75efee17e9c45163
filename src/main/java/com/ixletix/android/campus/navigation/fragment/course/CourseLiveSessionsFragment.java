package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.CourseLiveSessionsAdapter;
import com.ixletix.android.campus.domain.misc.AdapterButtonClick;
import com.ixletix.android.campus.network.dto.course.CourseLiveSessionsDTO;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.helper.AdobeConnectHelper;

import java.util.ArrayList;

/**
 * Live sessions (and their recordings) of a course section or of a group (course id 0). A session
 * that runs now, or starts within 15 minutes, can be joined in the Adobe Connect app.
 */
public class CourseLiveSessionsFragment extends CourseTabListFragment implements AdapterButtonClick<CourseLiveSessionsDTO> {

    public static final String TAG = CourseLiveSessionsFragment.class.getSimpleName();

    /**
     * recording_flag value that lists the recordings together with the sessions.
     */
    private static final int WITH_RECORDINGS = 1;

    private CourseLiveSessionsAdapter mAdapter;
    private boolean mIsJoining;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new CourseLiveSessionsAdapter(new ArrayList<CourseLiveSessionsDTO>(), getActivity(), this);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_live_sessions;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.course_live_sessions_empty;
    }

    @Override
    protected String getScreenEvent() {
        return "ui.live-sessions-controller";
    }

    @Override
    protected void requestData() {
        CampusConfig.getInstance(getActivity()).getLiveSessions(mCourseId, mGroupId, WITH_RECORDINGS,
                listCallback(sessions -> mAdapter.addAll(sessions)));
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
