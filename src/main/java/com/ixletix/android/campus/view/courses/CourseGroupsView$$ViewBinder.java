/*
 * Looks up the group name and instructors text views in a row layout and stores them on a
 * CourseGroupsView; unbind sets both references back to null.
 */
package com.ixletix.android.campus.view.courses;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class CourseGroupsView$$ViewBinder<T extends CourseGroupsView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the layout, and the quoted field name
        // appears in that failure message.
        view = finder.findRequiredView(source, R.id.group_name, "field 'mName'");
        target.mName = finder.castView(view, R.id.group_name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.group_instructors, "field 'mInstructors'");
        target.mInstructors = finder.castView(view, R.id.group_instructors, "field 'mInstructors'");
    }

    @Override public void unbind(T target) {
        target.mName = null;
        target.mInstructors = null;
    }
}
