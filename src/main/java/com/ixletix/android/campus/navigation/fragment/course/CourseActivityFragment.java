package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseActivityDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Report tab of a course: its recent activity, newest first. An entry that names a module opens
 * that module's page.
 */
public class CourseActivityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = CourseActivityFragment.class.getSimpleName();

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    private int mGroupId;
    private ActivityAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
            mGroupId = getArguments().getInt(CourseNavigationFragment.ARG_GROUP_ID);
        }
        mAdapter = new ActivityAdapter(this);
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
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent("ui.report-controller").putCustomAttribute("course_id", mCourseId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(R.string.menu_report) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mAdapter.getItemCount() == 0) {
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getCourseActivityRequest(mCourseId,
                new FragmentHandledDataRequestCallback<BaseResponse<CourseActivityDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseActivityDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter.getItemCount() == 0) {
                            setEmptyResult(getString(R.string.course_activity_empty));
                        }
                    }
                });
    }

    private void setData(BaseResponse<CourseActivityDTO> result) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        List<CourseActivityDTO> entries = new ArrayList<>();
        if (result != null && result.body != null) {
            for (CourseActivityDTO entry : result.body) {
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        // newest first; entries of the same time keep the server's order
        Collections.sort(entries, (first, second) -> Long.compare(second.timemodified, first.timemodified));
        mAdapter.setEntries(entries);
        setEmptyResult(entries.isEmpty() ? getString(R.string.course_activity_empty) : null);
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    /**
     * Rows carry their entry in the tag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() instanceof CourseActivityDTO && isAdded()) {
            openModule((CourseActivityDTO) v.getTag());
        }
    }

    private void openModule(CourseActivityDTO entry) {
        if (entry.moduleid <= 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseModuleContentActivity.class);
        intent.putExtra(CourseModuleContentActivity.KEY_MODULE_ID, entry.moduleid);
        intent.putExtra(CourseModuleContentActivity.KEY_MODULE_TYPE, entry.moduletype);
        intent.putExtra(CourseModuleContentActivity.KEY_MODULE_NAME,
                entry.instancename == null ? null : Html.fromHtml(entry.instancename).toString());
        intent.putExtra(CourseModuleContentActivity.KEY_COURSE_ID, mCourseId);
        intent.putExtra(CourseModuleContentActivity.KEY_GROUP_ID, mGroupId);
        intent.putExtra(CourseModuleContentActivity.KEY_SECTION_ID, entry.sectionnum);
        ViewUtils.startActivityAnim(getActivity(), intent);
    }

    private static class ActivityAdapter extends BaseRecyclerAdapter<ActivityAdapter.ActivityViewHolder> {

        private final View.OnClickListener mClickListener;
        private List<CourseActivityDTO> mEntries = new ArrayList<>();

        ActivityAdapter(View.OnClickListener clickListener) {
            mClickListener = clickListener;
        }

        void setEntries(List<CourseActivityDTO> entries) {
            mEntries = entries;
            notifyDataSetChanged();
        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_activity_list_item, parent, false);
            return new ActivityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ActivityViewHolder holder, int position) {
            CourseActivityDTO entry = mEntries.get(position);
            goneIfNull(holder.moduleName, TextUtils.isEmpty(entry.instancename) ? null : Html.fromHtml(entry.instancename));
            goneIfNull(holder.text, TextUtils.isEmpty(entry.text) ? null : Html.fromHtml(entry.text));
            goneIfNull(holder.date, entry.timemodified > 0
                    ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(entry.timemodified * 1000L)) : null);
            holder.itemView.setTag(entry);
            holder.itemView.setOnClickListener(entry.moduleid > 0 ? mClickListener : null);
            holder.itemView.setClickable(entry.moduleid > 0);
        }

        @Override
        public int getItemCount() {
            return mEntries.size();
        }

        static class ActivityViewHolder extends RecyclerView.ViewHolder {
            final TextView moduleName;
            final TextView text;
            final TextView date;

            ActivityViewHolder(View itemView) {
                super(itemView);
                moduleName = (TextView) itemView.findViewById(R.id.module_name);
                text = (TextView) itemView.findViewById(R.id.text);
                date = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }
}
