package com.ixletix.android.campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's RecyclerView adapters, with helpers shared by their bind code.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Shows the text in the view, or hides the view when the text is null or empty. Views that are
     * not TextViews are only shown or hidden.
     */
    protected void goneIfNull(View view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            view.setVisibility(View.VISIBLE);
        }
    }
}
