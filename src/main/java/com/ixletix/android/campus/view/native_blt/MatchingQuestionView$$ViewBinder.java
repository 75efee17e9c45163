/*
 * ButterKnife binder for MatchingQuestionView: bind looks up the data_container view in the source
 * and assigns it, cast to LinearLayout, to mContainerLayout, and unbind sets that field back to
 * null.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class MatchingQuestionView$$ViewBinder<T extends com.ixletix.android.campus.view.native_blt.MatchingQuestionView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is only used in the message if the view is missing or of the wrong
        // type.
        view = (View) finder.findRequiredView(source, R.id.data_container, "field 'mContainerLayout'");
        target.mContainerLayout = (LinearLayout) finder.castView(view, R.id.data_container, "field 'mContainerLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mContainerLayout = null;
    }
}
