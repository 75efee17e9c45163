/*
 * Binds the single required container view of a ShortQuestionView to mContainerLayout, throwing if
 * the layout lacks that id; unbind clears the field again.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class ShortQuestionView$$ViewBinder<T extends ShortQuestionView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.data_container, "field 'mContainerLayout'");
        target.mContainerLayout = finder.castView(view, R.id.data_container, "field 'mContainerLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mContainerLayout = null;
    }
}
