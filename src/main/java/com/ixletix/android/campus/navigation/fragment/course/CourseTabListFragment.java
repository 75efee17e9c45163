package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a course (or group) that lists what the server answers: grades, files, report,
 * roster, live sessions. It reads the course and section ids of its arguments, shows the list with
 * pull-to-refresh, the loading view while the list is empty, and its empty text when an answer
 * holds nothing or the first request fails.
 */
public abstract class CourseTabListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected int mCourseId;
    protected int mGroupId;

    /**
     * The list's adapter, made once in onCreate.
     */
    protected abstract RecyclerView.Adapter<?> getAdapter();

    @StringRes
    protected abstract int getTitleRes();

    @StringRes
    protected abstract int getEmptyTextRes();

    /**
     * Name of the Answers event logged when the tab is shown.
     */
    protected abstract String getScreenEvent();

    /**
     * Asks the server for the list; the answer goes to {@link #onAnswer(boolean)}, a failure to
     * {@link #onFailure(Exception)} (or both through {@link #listCallback(ItemsCallback)}).
     */
    protected abstract void requestData();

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

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), getClass().getSimpleName()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(getAdapter());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent(getScreenEvent())
                .putCustomAttribute("course_id", mCourseId)
                .putCustomAttribute("group_id", mGroupId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(getTitleRes()) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (getAdapter().getItemCount() == 0) {
            setLoading(true);
        }
        requestData();
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    /**
     * An answer has been shown; an empty one shows the empty text.
     */
    protected void onAnswer(boolean isEmpty) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);
        setEmptyResult(isEmpty ? getString(getEmptyTextRes()) : null);
    }

    /**
     * A failed request: an earlier answer stays; with none the empty text shows.
     */
    protected void onFailure(Exception e) {
        CampusLogger.logE(getClass().getSimpleName(), e.toString());
        mSwipeRefreshLayout.setRefreshing(false);
        if (getAdapter().getItemCount() == 0) {
            setEmptyResult(getString(getEmptyTextRes()));
        }
    }

    /**
     * The items of an answer, without empty slots; a list of its own each time, as the adapters
     * keep the list they are given.
     */
    protected static <T> List<T> items(@Nullable T[] body) {
        List<T> items = new ArrayList<>();
        if (body != null) {
            for (T item : body) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * A callback for a BaseResponse answer: its items go to {@code show}, then the empty text is
     * shown or hidden; failures go to {@link #onFailure(Exception)}.
     */
    protected <T> FragmentHandledDataRequestCallback<BaseResponse<T>> listCallback(final ItemsCallback<T> show) {
        return new FragmentHandledDataRequestCallback<BaseResponse<T>>(this, this) {
            @Override
            public void onHandledResult(BaseResponse<T> result) {
                List<T> items = items(result == null ? null : result.body);
                show.onItems(items);
                onAnswer(items.isEmpty());
            }

            @Override
            public void onHandledException(Exception e) {
                onFailure(e);
            }
        };
    }

    protected interface ItemsCallback<T> {
        void onItems(List<T> items);
    }
}
