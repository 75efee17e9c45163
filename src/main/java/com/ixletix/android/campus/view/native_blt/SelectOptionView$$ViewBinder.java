/*
 * Looks up each required child of a SelectOptionView by resource id and stores it, cast to the
 * field's type, into the matching field, and unbind clears those fields again. bind must run
 * before the view's methods touch any field. A missing id makes findRequiredView throw rather than
 * leave a field null.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class SelectOptionView$$ViewBinder<T extends SelectOptionView> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the root that is searched. For SelectOptionView it is the view itself, because
     * ButterKnife.bind(this) runs right after the layout is inflated into it.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
        target.mTitleTextView = finder.castView(view, R.id.title, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.value, "field 'mValueTextView'");
        target.mValueTextView = finder.castView(view, R.id.value, "field 'mValueTextView'");
        view = finder.findRequiredView(source, R.id.answer, "field 'mAnswerLayout'");
        target.mAnswerLayout = finder.castView(view, R.id.answer, "field 'mAnswerLayout'");
        view = finder.findRequiredView(source, R.id.answerText, "field 'mAnswerTextView'");
        target.mAnswerTextView = finder.castView(view, R.id.answerText, "field 'mAnswerTextView'");
        view = finder.findRequiredView(source, R.id.image_check, "field 'mImageCheck'");
        target.mImageCheck = finder.castView(view, R.id.image_check, "field 'mImageCheck'");
        view = finder.findRequiredView(source, R.id.image_close, "field 'mImageClose'");
        target.mImageClose = finder.castView(view, R.id.image_close, "field 'mImageClose'");
        view = finder.findRequiredView(source, R.id.line2, "field 'mLine2Layout'");
        target.mLine2Layout = finder.castView(view, R.id.line2, "field 'mLine2Layout'");
        view = finder.findRequiredView(source, R.id.layout_click, "field 'mLayoutClick'");
        target.mLayoutClick = finder.castView(view, R.id.layout_click, "field 'mLayoutClick'");
    }

    /**
     * Drops every child reference so the target no longer holds its views; any SelectOptionView
     * method called afterwards would fail on a null field.
     */
    @Override
    public void unbind(T target) {
        target.mTitleTextView = null;
        target.mValueTextView = null;
        target.mAnswerLayout = null;
        target.mAnswerTextView = null;
        target.mImageCheck = null;
        target.mImageClose = null;
        target.mLine2Layout = null;
        target.mLayoutClick = null;
    }
}
