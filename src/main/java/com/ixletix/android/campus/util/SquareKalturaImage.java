/*
 * Loads images the same way as KalturaImage but forces a square size. After the normal measure
 * pass, the measured width is reused as the height.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link KalturaImage} that is always as tall as it is wide.
 */
public class SquareKalturaImage extends KalturaImage {

    public SquareKalturaImage(Context context) {
        super(context);
    }

    public SquareKalturaImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareKalturaImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Any height from the layout is discarded: a measured 120 x 80 becomes 120 x 120.
        setMeasuredDimension(width, width);
    }
}
