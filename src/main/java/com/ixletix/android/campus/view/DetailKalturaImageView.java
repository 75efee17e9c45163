package com.ixletix.android.campus.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixletix.android.campus.util.KalturaImage;

/**
 * {@link KalturaImage} for a detail preview: it takes the width it is given and a height that
 * keeps the image's aspect ratio.
 */
public class DetailKalturaImageView extends KalturaImage {

    public DetailKalturaImageView(Context context) {
        super(context);
    }

    public DetailKalturaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailKalturaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = DetailImageView.getAspectHeight(getDrawable(), getMeasuredWidth(), widthMeasureSpec, heightMeasureSpec);
        if (height > 0) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
