/*
 * Each of the three constructors ends in init, which passes the field to FontHelper.applyAppFont,
 * whether it was made in code or inflated from a layout.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.ixletix.android.campus.util.FontHelper;

/**
 * AppCompatEditText in the app font (regular, or bold for bold text).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called only after super returns, so attributes given in XML are in place before the font
     * helper runs.
     */
    private void init() {
        FontHelper.applyAppFont(this);
    }
}
