/*
 * Lists a course section's downloadable files and opens one on tap. onCreate builds the adapter
 * with the fragment as its click listener. requestData asks CampusConfig for the files through the
 * shared listCallback, drops entries without an address and hands the rest to the adapter. Each
 * bound row stores its CourseFilesDTO as the view tag, so onClick can read the file back, and
 * openFile then either downloads it or hands its address to the browser.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.dto.course.CourseFilesDTO;
import com.ixletix.android.campus.util.FileDownloadHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Files tab of a course: the files of the course section. A tap downloads the file and opens it
 * in a viewer app.
 */
public class CourseFilesFragment extends CourseTabListFragment {

    public static final String TAG = CourseFilesFragment.class.getSimpleName();

    private CourseFilesAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once here and kept while the view is re-created; the base class's onViewCreated and
        // loadData both call getAdapter, so it must exist before the view is built.
        mAdapter = new CourseFilesAdapter(this);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_files;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.course_files_empty;
    }

    @Override
    protected String getScreenEvent() {
        return "ui.files-controller";
    }

    /**
     * Files without an address are left out.
     */
    @Override
    protected void requestData() {
        CampusConfig.getInstance(getActivity()).getCourseFiles(mCourseId, mGroupId, listCallback(files -> {
            // The list comes from items(), which returns a fresh ArrayList, so removing through
            // the iterator is allowed. Filtering happens before onAnswer checks emptiness, so an
            // answer whose files all lack an address (for example two files with empty fileurl)
            // shows the empty text.
            for (Iterator<CourseFilesDTO> it = files.iterator(); it.hasNext(); ) {
                if (TextUtils.isEmpty(it.next().fileurl)) {
                    it.remove();
                }
            }
            mAdapter.setFiles(files);
        }));
    }

    /**
     * Rows carry their file in the tag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // isAdded guards the getActivity calls in openFile, since a click can arrive after the
        // fragment is detached.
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
        // An empty file name becomes null so the choice below has a single test. With a name, the
        // handler is built from the name and a null mime type; without one, it is built from the
        // mime type alone.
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
        /**
         * Starts empty so getItemCount works before the first answer; setFiles replaces this
         * reference with the caller's list rather than copying it.
         */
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
            // A file without a name shows its address instead, so no row is left blank.
            String name = TextUtils.isEmpty(file.filename) ? file.fileurl : file.filename;
            holder.name.setText(name);
            goneIfNull(holder.details, getDetails(holder.itemView.getContext(), file));
            // The tag and the fragment as listener let onClick find the file without the adapter
            // tracking positions.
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
            // A size or time of zero or below counts as unknown. timemodified is read as seconds
            // and multiplied by 1000L in long arithmetic to get the milliseconds Date expects. For
            // example, filesize 2048 with timemodified 0 gives only the formatted size, and both
            // unknown give null, which goneIfNull receives.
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
