/*
 * Extends the framework TextView, not the AppCompat one; each constructor finishes by calling
 * init, so text views from code and from layouts both pass through FontHelper.applyAppFont.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.widget.TextView;
import android.util.AttributeSet;

import com.ixletix.android.campus.util.FontHelper;

/**
 * TextView in the app font (regular, or bold for bold text).
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor has applied any XML attributes, such as the text
     * style.
     */
    private void init() {
        FontHelper.applyAppFont(this);
    }
}
