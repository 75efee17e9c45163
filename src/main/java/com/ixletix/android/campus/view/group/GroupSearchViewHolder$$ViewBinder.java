/*
 * Connects a group search result row to its GroupSearchViewHolder. The check mark, title,
 * subtitle, member count and member icon views are found by id and stored on the holder, and
 * unbind sets all five back to null.
 */
package com.ixletix.android.campus.view.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class GroupSearchViewHolder$$ViewBinder<T extends GroupSearchViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.check_mark, "field 'checkMarkView'");
        // The check mark is stored as a plain View, so it needs no cast.
        target.checkMarkView = view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
        // title, subtitle and members are cast to TextView, and members_icon is cast to ImageView.
        // A view of another type fails here, and the message quotes the field name.
        target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitleView'");
        target.subtitleView = finder.castView(view, R.id.subtitle, "field 'subtitleView'");
        view = finder.findRequiredView(source, R.id.members, "field 'membersCountView'");
        target.membersCountView = finder.castView(view, R.id.members, "field 'membersCountView'");
        view = finder.findRequiredView(source, R.id.members_icon, "field 'membersIconView'");
        target.membersIconView = finder.castView(view, R.id.members_icon, "field 'membersIconView'");
    }

    @Override public void unbind(T target) {
        // After unbind, any use of these fields on the holder throws NullPointerException until
        // bind runs again.
        target.checkMarkView = null;
        target.titleView = null;
        target.subtitleView = null;
        target.membersCountView = null;
        target.membersIconView = null;
    }
}
