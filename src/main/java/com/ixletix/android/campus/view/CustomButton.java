/*
 * Each constructor hands the finished button to FontHelper.applyAppFont through init, so buttons
 * made in code and buttons inflated from layouts get the same step.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.ixletix.android.campus.util.FontHelper;

/**
 * AppCompatButton in the app font (regular, or bold for bold text).
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs last in every constructor, after the superclass has already read any XML attributes
     * such as the text style.
     */
    private void init() {
        FontHelper.applyAppFont(this);
    }
}
