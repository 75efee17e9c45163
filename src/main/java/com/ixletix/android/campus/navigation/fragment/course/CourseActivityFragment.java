/*
 * Lists a course's activity entries in a RecyclerView tab and opens a module screen when a linked
 * row is tapped. requestData fetches the entries, sorts them and hands them to the private
 * adapter. The adapter binds each row and stores its entry in the row's tag, and onClick reads
 * that tag back to build the Intent in openModule. Rows whose entry has no positive moduleid get
 * no click listener.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.network.dto.course.CourseActivityDTO;
import com.ixletix.android.campus.util.ViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Report tab of a course: its recent activity, newest first. An entry that names a module opens
 * that module's page.
 */
public class CourseActivityFragment extends CourseTabListFragment {

    public static final String TAG = CourseActivityFragment.class.getSimpleName();

    private ActivityAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets this fragment as its click listener, so row taps reach onClick.
        mAdapter = new ActivityAdapter(this);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.menu_report;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.course_activity_empty;
    }

    @Override
    protected String getScreenEvent() {
        return "ui.report-controller";
    }

    /**
     * Newest first; entries of the same time keep the server's order.
     */
    @Override
    protected void requestData() {
        CampusConfig.getInstance(getActivity()).getCourseActivityRequest(mCourseId, listCallback(entries -> {
            // Comparing second to first sorts in descending order: for times 100 and 200,
            // Long.compare(200, 100) is 1, so 200 comes first. The list is sorted in place, and
            // the same list object becomes the adapter's data.
            Collections.sort(entries, (first, second) -> Long.compare(second.timemodified, first.timemodified));
            mAdapter.setEntries(entries);
        }));
    }

    /**
     * Rows carry their entry in the tag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // isAdded is checked because openModule needs getActivity, which returns null once the
        // fragment is detached.
        if (v.getTag() instanceof CourseActivityDTO && isAdded()) {
            openModule((CourseActivityDTO) v.getTag());
        }
    }

    private void openModule(CourseActivityDTO entry) {
        // A moduleid of 0 or less names no module, so nothing opens; rows bound with such ids are
        // not clickable anyway.
        if (entry.moduleid <= 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseModuleContentActivity.class);
        intent.putExtra(CourseModuleContentActivity.KEY_MODULE_ID, entry.moduleid);
        intent.putExtra(CourseModuleContentActivity.KEY_MODULE_TYPE, entry.moduletype);
        // instancename may hold HTML, so it is turned into plain text for the title; null stays
        // null.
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
            // The list is kept by reference, not copied.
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
            // Empty or null text is turned into null before goneIfNull, so blank fields are
            // treated like missing ones.
            goneIfNull(holder.moduleName, TextUtils.isEmpty(entry.instancename) ? null : Html.fromHtml(entry.instancename));
            goneIfNull(holder.text, TextUtils.isEmpty(entry.text) ? null : Html.fromHtml(entry.text));
            // timemodified is multiplied by 1000L to get milliseconds, so 1500000000 becomes
            // 1500000000000. A value of 0 or less shows no date.
            goneIfNull(holder.date, entry.timemodified > 0
                    ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(entry.timemodified * 1000L)) : null);
            holder.itemView.setTag(entry);
            // The listener and the clickable state are set on every bind, in both directions, so a
            // recycled row from a linked entry does not stay clickable for an entry without a
            // module.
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
