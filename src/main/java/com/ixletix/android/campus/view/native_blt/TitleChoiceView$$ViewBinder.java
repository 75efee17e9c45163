/*
 * Connects a TitleChoiceView to its layout. Each required child is found by id and cast into its
 * field, and the row root R.id.main also gets a click listener that calls the view's onItemClick.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class TitleChoiceView$$ViewBinder<T extends TitleChoiceView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the method, because this one id serves both.
        view = finder.findRequiredView(source, R.id.main, "field 'mClickLayout' and method 'onItemClick'");
        target.mClickLayout = finder.castView(view, R.id.main, "field 'mClickLayout'");
        // DebouncingOnClickListener drops further clicks until a reset it posts to the main thread
        // has run, which keeps rapid repeat taps from each reaching onItemClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick();
            }
        });
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
        target.mTitleTextView = finder.castView(view, R.id.title, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionTextView'");
        target.mDescriptionTextView = finder.castView(view, R.id.description, "field 'mDescriptionTextView'");
        view = finder.findRequiredView(source, R.id.radio_button, "field 'mRadioButton'");
        target.mRadioButton = finder.castView(view, R.id.radio_button, "field 'mRadioButton'");
        view = finder.findRequiredView(source, R.id.check_box, "field 'mCheckBox'");
        target.mCheckBox = finder.castView(view, R.id.check_box, "field 'mCheckBox'");
        view = finder.findRequiredView(source, R.id.image_check, "field 'mImageCheck'");
        target.mImageCheck = finder.castView(view, R.id.image_check, "field 'mImageCheck'");
        view = finder.findRequiredView(source, R.id.image_close, "field 'mImageClose'");
        target.mImageClose = finder.castView(view, R.id.image_close, "field 'mImageClose'");
        view = finder.findRequiredView(source, R.id.line, "field 'mLineLayout'");
        target.mLineLayout = finder.castView(view, R.id.line, "field 'mLineLayout'");
    }

    /**
     * After this, any field access on the target fails until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.mClickLayout = null;
        target.mTitleTextView = null;
        target.mDescriptionTextView = null;
        target.mRadioButton = null;
        target.mCheckBox = null;
        target.mImageCheck = null;
        target.mImageClose = null;
        target.mLineLayout = null;
    }
}
