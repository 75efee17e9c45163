/*
 * Finds the full name, title and avatar views in a roster row and stores them on a
 * CourseRosterViewHolder as plain View references with no cast. unbind sets all three back to
 * null.
 */
package com.ixletix.android.campus.view.courses;

import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class CourseRosterViewHolder$$ViewBinder<T extends CourseRosterViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails if its id is missing from the row layout.
        view = finder.findRequiredView(source, R.id.fullname, "field 'fullname'");
        target.fullname = view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = view;
    }

    @Override public void unbind(T target) {
        target.fullname = null;
        target.title = null;
        target.avatar = null;
    }
}
