package com.ixletix.android.campus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view for a detail preview: it takes the width it is given and a height that keeps the
 * image's aspect ratio.
 */
public class DetailImageView extends AppCompatImageView {

    public DetailImageView(Context context) {
        super(context);
    }

    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getAspectHeight(getDrawable(), getMeasuredWidth(), widthMeasureSpec, heightMeasureSpec);
        if (height > 0) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * @return the height that gives the drawable's aspect ratio at the measured width, within the
     * height limit of the spec; 0 when the height is fixed by the parent or the drawable has no
     * size.
     */
    static int getAspectHeight(Drawable drawable, int measuredWidth, int widthMeasureSpec, int heightMeasureSpec) {
        if (drawable == null || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return 0;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0 || measuredWidth <= 0) {
            return 0;
        }
        int height = (int) ((long) measuredWidth * drawableHeight / drawableWidth);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        return height;
    }
}
