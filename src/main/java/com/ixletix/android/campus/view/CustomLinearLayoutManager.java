package com.ixletix.android.campus.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager that survives the RecyclerView "inconsistency detected" crash, which happens
 * when an adapter's data changes without the matching notify call. The error is logged under the
 * owner's tag and the layout pass is skipped.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private final String mTag;

    /**
     * @param tag log tag of the screen that owns the list.
     */
    public CustomLinearLayoutManager(Context context, String tag) {
        super(context);
        mTag = tag;
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, String tag) {
        super(context, orientation, reverseLayout);
        mTag = tag;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(mTag, "RecyclerView inconsistency in onLayoutChildren", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive animations are where the inconsistency shows up most.
        return false;
    }
}
