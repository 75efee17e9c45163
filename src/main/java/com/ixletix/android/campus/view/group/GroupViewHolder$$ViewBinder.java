/*
 * Finds a group row's unread badge, title and icon views and stores them on a GroupViewHolder.
 * unbind sets all three back to null.
 */
package com.ixletix.android.campus.view.group;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.KalturaImage;

public class GroupViewHolder$$ViewBinder<T extends GroupViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.unread_badge, "field 'mUnreadBadgeView'");
        // The badge stays an untyped View, so any view type satisfies it. title must be a TextView
        // and icon must match the holder's icon field type, or castView fails.
        target.mUnreadBadgeView = view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    }

    @Override public void unbind(T target) {
        target.mUnreadBadgeView = null;
        target.title = null;
        target.icon = null;
    }
}
