/*
 * Shows courses as expandable groups whose children are the course's groups, using the
 * advrecyclerview expandable adapter. A course lists children only when it has more than one
 * group, and its row then shows the group count. Tapping a course whose count is not shown, or
 * tapping any child row, builds a Bundle and replaces content_frame with a
 * CourseNavigationFragment on the back stack; tapping a course whose count is shown sets its
 * expand flag instead. Holders store their group and child positions at bind time so their click
 * handlers can find the course, and the context must be a FragmentActivity.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.network.dto.course.CourseGroupsDTO;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.util.ViewUtils;

import java.util.List;

public class CourseSelectionAdapter extends AbstractExpandableItemAdapter<CourseSelectionAdapter.CourseViewHolder, CourseSelectionAdapter.CourseGroupViewHolder> {

    public static final String TAG = "COURSE_SELECTION";
    private Context mContext;
    /**
     * Every position lookup in this class reads this list, so it must not change without the view
     * being notified.
     */
    private List<CoursesDTO> mCourses;

    public CourseSelectionAdapter(Context context, List<CoursesDTO> objects) {
        mContext = context;
        mCourses = objects;
        // expandable adapter requires stable IDs (see getGroupId()/getChildId())
        setHasStableIds(true);
    }

    /**
     * Only swaps the list reference and notifies nothing; the caller must refresh the view
     * afterwards.
     */
    public void setData(List<CoursesDTO> courses) {
        mCourses = courses;
    }

    /**
     * Delegates to setData, so it too replaces the list with no notification.
     */
    public void setDiffData(List<CoursesDTO> courses) {
        setData(courses);
    }

    @Override
    public CourseViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_list_item, parent, false);
        return new CourseViewHolder(v);
    }

    @Override
    public CourseGroupViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_groups_list, parent, false);
        return new CourseGroupViewHolder(v);
    }

    /**
     * True only for the last child of a group; for example, with 3 groups, pos 2 gives 3 == 2 + 1,
     * so that row gets the divider.
     */
    private boolean showDivider(int parent, int pos) {
        if((parent > -1 && parent <= mCourses.size())) {
            CourseGroupsDTO[] groups = mCourses.get(parent).groups;
            if(groups != null && groups.length > 0) {
                if(groups.length == pos + 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A course with exactly one group has no child rows; tapping it navigates with child 0, which
     * still passes that single group's id.
     */
    private boolean hasChilds(int position) {
        return mCourses.get(position).groups != null && mCourses.get(position).groups.length > 1;
    }

    @Override
    public int getGroupCount() {
        return mCourses.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Returns 0 unless the course has more than one group, so child binding only runs for
        // courses that hasChilds accepts.
        int result = 0;
        if(hasChilds(groupPosition)) {
            result = mCourses.get(groupPosition).groups.length;
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mCourses.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the group ids, which the stable-id setup relies on; -1 is returned
        // only for courses with at most one group.
        long result = -1;
        if(hasChilds(groupPosition)) {
            result = mCourses.get(groupPosition).groups[childPosition].id;
        }
        return result;
    }

    /**
     * Groups and children each use one view type, so every holder comes from the same layout.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    private CoursesDTO getGroup(int i) {
        return mCourses.get(i);
    }

    /**
     * Returns null when the course has at most one group; onBindChildViewHolder dereferences the
     * result, relying on getChildCount reporting no children in that case.
     */
    private CourseGroupsDTO getChild(int groupPosition, int childPosition) {
        CourseGroupsDTO courseGroupsDTO = null;
        if(hasChilds(groupPosition)) {
            courseGroupsDTO = mCourses.get(groupPosition).groups[childPosition];
        }
        return courseGroupsDTO;
    }

    @Override
    public void onBindGroupViewHolder(CourseViewHolder holder, int groupPosition, int viewType) {
        CoursesDTO item = getGroup(groupPosition);

        if(item != null) {
            holder.fullName.setText(item.fullname);
            holder.shortName.setText(item.shortname);
            // Stored so the click handler can find the course without asking the adapter for a
            // position.
            holder.parentPosition = groupPosition;
            if(hasChilds(groupPosition)) {
                // The counter shows the number of groups, which equals the child count here.
                holder.childCount.setText(String.valueOf(getChildCount(groupPosition)));
                holder.counterContainer.setVisibility(View.VISIBLE);
            } else {
                holder.counterContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(CourseGroupViewHolder holder, int groupPosition, int childPosition, int viewType) {
        CourseGroupsDTO courseGroupsDTO = getChild(groupPosition, childPosition);

        // Both positions are captured at bind time and read by onClick to pick the course and
        // group.
        holder.position = childPosition;
        holder.parentPosition = groupPosition;
        holder.name.setText(courseGroupsDTO.name);
        if(courseGroupsDTO.instructors != null && courseGroupsDTO.instructors.length > 0) {
            // With more than three instructors the course_instructors string is formatted with the
            // count; with one to three, each name is written as first name and last name, one per
            // line.
            if(courseGroupsDTO.instructors.length > 3) {
                holder.instructorsView.setText(String.format(mContext.getResources().getString(R.string.course_instructors),
                        courseGroupsDTO.instructors.length));
            } else {
                String instructors = "";
                for (CourseGroupsInstructorsDTO instructor : courseGroupsDTO.instructors) {
                    instructors += instructor.firstname + " " + instructor.lastname + "\n";
                }
                // Drops the trailing newline; for example, two instructors build "A B\nC D\n",
                // which becomes "A B\nC D". The array is non-empty here, so there is always one to
                // drop.
                instructors = instructors.substring(0, instructors.length() - 1);
                holder.instructorsView.setText(instructors);
            }
            holder.instructorsView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space for the instructors line, so rows without
            // instructors keep the same height.
            holder.instructorsView.setVisibility(View.INVISIBLE);
        }
        // Set on every bind because recycled child rows may still carry the divider of a previous
        // last child.
        holder.divider.setVisibility(showDivider(groupPosition, childPosition) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(CourseViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Expanding and collapsing are allowed wherever the row is touched.
        return true;
    }

    class CourseViewHolder extends AbstractExpandableItemViewHolder implements ExpandableItemViewHolder, View.OnClickListener {
        int parentPosition;
        TextView fullName;
        LinearLayout counterContainer;
        TextView shortName;
        TextView childCount;

        CourseViewHolder(View convertView) {
            super(convertView);
            fullName = (TextView) convertView.findViewById(R.id.course_fullname);
            counterContainer = (LinearLayout) convertView.findViewById(R.id.counter_container);
            shortName = (TextView) convertView.findViewById(R.id.course_shortname);
            childCount = (TextView) convertView.findViewById(R.id.child_count);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // isShown is false when the count view or any ancestor is hidden, as binding does for
            // courses with at most one group; such a course opens directly with child 0.
            if (!childCount.isShown()) {
                gotoSelectedCourse(parentPosition, 0);
            } else {
                // mark the group as expanded
                super.setExpandStateFlags(4);
            }
        }
    }

    class CourseGroupViewHolder extends AbstractExpandableItemViewHolder implements View.OnClickListener {
        int parentPosition;
        public int position;
        public TextView name;
        TextView instructorsView;
        public View divider;

        CourseGroupViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.group_name);
            instructorsView = (TextView) convertView.findViewById(R.id.group_instructors);
            divider = convertView.findViewById(R.id.last_divider);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A child row opens the course with the group at its own position.
            gotoSelectedCourse(parentPosition, position);
        }
    }

    /**
     * course_group_id is added only when groups is not null and has an entry at child; otherwise
     * it is left out.
     */
    private void gotoSelectedCourse(int group, int child) {
        CoursesDTO course = mCourses.get(group);
        Fragment fragment = new CourseNavigationFragment();
        Bundle args = new Bundle();
        args.putString("course_fullname", course.fullname);
        args.putString("course_shortname", course.shortname);
        args.putString("course_has_syllabus", course.has_syllabus);
        args.putInt("course_id", course.id);
        if( course.groups != null && course.groups.length > child) {
            args.putInt("course_group_id", course.groups[child].id);
        }
        fragment.setArguments(args);

        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        // The fragment is tagged "COURSE" and pushed under TAG so Back returns to this list;
        // commitAllowingStateLoss lets the commit run even after the activity state is saved, at
        // the cost of losing the transaction if that state is restored.
        ViewUtils.applyEnterExitAnimation(
                fragmentManager.beginTransaction())
                .replace(R.id.content_frame, fragment, "COURSE")
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
    }

}
