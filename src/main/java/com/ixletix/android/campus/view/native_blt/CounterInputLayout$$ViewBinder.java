/*
 * Connects each view field of CounterInputLayout to the child view with the same resource id, and
 * clears those links again. bind looks up every id in the given source through the finder, then
 * casts the view it finds to the field's declared type. unbind sets the same twelve fields back to
 * null. Both methods list the same fields, so any field added to one must also go in the other, or
 * it would stay unbound or keep a view after unbinding.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomEditText;
import com.ixletix.android.campus.view.CustomTextView;

/**
 * The type parameter lets subclasses of CounterInputLayout use this binder; it writes their
 * protected fields directly, which works because it is in the same package.
 */
public class CounterInputLayout$$ViewBinder<T extends CounterInputLayout> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails, naming the quoted field, as soon as an id is missing from source, so
     * binding stops at the first missing view and the fields after it are not assigned. castView
     * then converts the plain View to the field's type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local variable holds each lookup result in turn before it is cast and stored.
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
        target.mTitleTextView = finder.castView(view, R.id.title, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.title2, "field 'mTitle2TextView'");
        target.mTitle2TextView = finder.castView(view, R.id.title2, "field 'mTitle2TextView'");
        view = finder.findRequiredView(source, R.id.text, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.text, "field 'mEditText'");
        view = finder.findRequiredView(source, R.id.count, "field 'mCountTextView'");
        target.mCountTextView = finder.castView(view, R.id.count, "field 'mCountTextView'");
        view = finder.findRequiredView(source, R.id.input_layout, "field 'mInputLayout'");
        target.mInputLayout = finder.castView(view, R.id.input_layout, "field 'mInputLayout'");
        view = finder.findRequiredView(source, R.id.answer, "field 'mAnswerLayout'");
        target.mAnswerLayout = finder.castView(view, R.id.answer, "field 'mAnswerLayout'");
        view = finder.findRequiredView(source, R.id.answerText, "field 'mAnswerTextView'");
        target.mAnswerTextView = finder.castView(view, R.id.answerText, "field 'mAnswerTextView'");
        view = finder.findRequiredView(source, R.id.image_check, "field 'mImageCheck'");
        target.mImageCheck = finder.castView(view, R.id.image_check, "field 'mImageCheck'");
        view = finder.findRequiredView(source, R.id.image_close, "field 'mImageClose'");
        target.mImageClose = finder.castView(view, R.id.image_close, "field 'mImageClose'");
        view = finder.findRequiredView(source, R.id.line1, "field 'mLine1Layout'");
        target.mLine1Layout = finder.castView(view, R.id.line1, "field 'mLine1Layout'");
        view = finder.findRequiredView(source, R.id.line2, "field 'mLine2Layout'");
        target.mLine2Layout = finder.castView(view, R.id.line2, "field 'mLine2Layout'");
        view = finder.findRequiredView(source, R.id.line3, "field 'mLine3Layout'");
        target.mLine3Layout = finder.castView(view, R.id.line3, "field 'mLine3Layout'");
    }

    /**
     * Only drops the view references held by the target; the views themselves and any listeners
     * set on them are left untouched.
     */
    @Override
    public void unbind(T target) {
        target.mTitleTextView = null;
        target.mTitle2TextView = null;
        target.mEditText = null;
        target.mCountTextView = null;
        target.mInputLayout = null;
        target.mAnswerLayout = null;
        target.mAnswerTextView = null;
        target.mImageCheck = null;
        target.mImageClose = null;
        target.mLine1Layout = null;
        target.mLine2Layout = null;
        target.mLine3Layout = null;
    }
}
