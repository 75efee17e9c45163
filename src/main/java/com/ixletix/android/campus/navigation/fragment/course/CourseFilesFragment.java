package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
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
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseFilesDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.FileDownloadHandler;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Files tab of a course: the files of the course section. A tap downloads the file and opens it
 * in a viewer app.
 */
public class CourseFilesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = CourseFilesFragment.class.getSimpleName();

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    private int mGroupId;
    private CourseFilesAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
            mGroupId = getArguments().getInt(CourseNavigationFragment.ARG_GROUP_ID);
        }
        mAdapter = new CourseFilesAdapter(this);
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

        Answers.getInstance().logCustom(new CustomEvent("ui.files-controller").putCustomAttribute("course_id", mCourseId));
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return isAdded() ? getString(R.string.menu_files) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mAdapter.getItemCount() == 0) {
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getCourseFiles(mCourseId, mGroupId,
                new FragmentHandledDataRequestCallback<BaseResponse<CourseFilesDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseFilesDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter.getItemCount() == 0) {
                            setEmptyResult(getString(R.string.course_files_empty));
                        }
                    }
                });
    }

    private void setData(BaseResponse<CourseFilesDTO> result) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        List<CourseFilesDTO> files = new ArrayList<>();
        if (result != null && result.body != null) {
            for (CourseFilesDTO file : result.body) {
                if (file != null && !TextUtils.isEmpty(file.fileurl)) {
                    files.add(file);
                }
            }
        }
        mAdapter.setFiles(files);
        setEmptyResult(files.isEmpty() ? getString(R.string.course_files_empty) : null);
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }

    /**
     * Rows carry their file in the tag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() instanceof CourseFilesDTO && isAdded()) {
            openFile((CourseFilesDTO) v.getTag());
        }
    }

    /**
     * Files of a known type are downloaded and opened; for the others the browser takes the
     * address.
     */
    private void openFile(CourseFilesDTO file) {
        Answers.getInstance().logCustom(new CustomEvent("course.file-open").putCustomAttribute("course_id", mCourseId));
        String name = TextUtils.isEmpty(file.filename) ? null : file.filename;
        FileDownloadHandler fileDownloadHandler = name == null
                ? new FileDownloadHandler(file.mimetype, getActivity(), file.fileurl)
                : new FileDownloadHandler(null, getActivity(), file.fileurl, name);
        if (fileDownloadHandler.canResolveFileUrl()) {
            fileDownloadHandler.load();
        } else {
            RoutingManager.openExternalBrowser(getActivity(), file.fileurl);
        }
    }

    private static class CourseFilesAdapter extends BaseRecyclerAdapter<CourseFilesAdapter.FileViewHolder> {

        private final View.OnClickListener mClickListener;
        private List<CourseFilesDTO> mFiles = new ArrayList<>();

        CourseFilesAdapter(View.OnClickListener clickListener) {
            mClickListener = clickListener;
        }

        void setFiles(List<CourseFilesDTO> files) {
            mFiles = files;
            notifyDataSetChanged();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_files_list_item, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            CourseFilesDTO file = mFiles.get(position);
            String name = TextUtils.isEmpty(file.filename) ? file.fileurl : file.filename;
            holder.name.setText(name);
            goneIfNull(holder.details, getDetails(holder.itemView.getContext(), file));
            holder.itemView.setTag(file);
            holder.itemView.setOnClickListener(mClickListener);
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        /**
         * "size · date", or whichever of the two is known.
         */
        private String getDetails(Context context, CourseFilesDTO file) {
            String size = file.filesize > 0 ? Formatter.formatShortFileSize(context, file.filesize) : null;
            String date = file.timemodified > 0
                    ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(file.timemodified * 1000L)) : null;
            if (size != null && date != null) {
                return context.getString(R.string.course_files_details, size, date);
            }
            return size != null ? size : date;
        }

        static class FileViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView details;

            FileViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.file_name);
                details = (TextView) itemView.findViewById(R.id.file_details);
            }
        }
    }
}
