/*
 * Renders one course group as a list row. getLayoutId supplies the row layout, onViewInflated
 * binds the two text views, and bind then fills them from a CourseGroupsDTO. The instructors view
 * is shown only when the group has at least one instructor.
 */
package com.ixletix.android.campus.view.courses;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.course.CourseGroupsDTO;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;

import io.nlopez.smartadapters.views.BindableFrameLayout;

public class CourseGroupsView extends BindableFrameLayout<CourseGroupsDTO> {

    @Bind(R.id.group_name)
    TextView mName;

    @Bind(R.id.group_instructors)
    TextView mInstructors;

    public CourseGroupsView(Context context) {
        super(context);
    }

    @Override
    public void onViewInflated() {
        // mName and mInstructors stay null until this runs, so bind works only after inflation.
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_groups_list;
    }

    @Override
    public void bind(@NonNull CourseGroupsDTO groupDTO) {

        mName.setText(groupDTO.name);

        // A null or empty instructors array hides the view with INVISIBLE, which keeps its space
        // in the row instead of collapsing it.
        if (groupDTO.instructors != null && groupDTO.instructors.length > 0) {
            String insString = "";
            for (CourseGroupsInstructorsDTO insDTO : groupDTO.instructors) {
                // Each instructor adds a first name and a last name, each followed by a newline,
                // so two instructors give four lines and the text ends with a newline.
                insString += insDTO.firstname + "\n" + insDTO.lastname + "\n";
            }
            mInstructors.setText(insString);
            mInstructors.setVisibility(View.VISIBLE);
        } else {
            mInstructors.setVisibility(View.INVISIBLE);
        }
    }
}
