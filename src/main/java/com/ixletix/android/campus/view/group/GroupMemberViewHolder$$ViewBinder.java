/*
 * Looks up a group member row's name text view and avatar view and casts each to the holder's
 * field type. unbind sets both back to null.
 */
package com.ixletix.android.campus.view.group;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.KalturaImage;

public class GroupMemberViewHolder$$ViewBinder<T extends GroupMemberViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fullname, "field 'fullname'");
        target.fullname = finder.castView(view, R.id.fullname, "field 'fullname'");
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        // castView converts the view to the avatar field's image type. It fails with a message
        // naming avatar if the layout holds a view of another type.
        target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    }

    @Override public void unbind(T target) {
        target.fullname = null;
        target.avatar = null;
    }
}
