package com.ixletix.android.campus.util;

import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

/**
 * Scrolls an expandable list so that a group the user expands shows as many of its children as
 * fit on screen.
 */
public class RecyclerViewGroupExpandListener implements RecyclerViewExpandableItemManager.OnGroupExpandListener {

    /**
     * Space kept above the group and below its last child, in dp.
     */
    private static final int MARGIN_DP = 16;

    private final RecyclerView mRecyclerView;
    private final RecyclerViewExpandableItemManager mExpandableItemManager;

    public RecyclerViewGroupExpandListener(RecyclerView recyclerView, RecyclerViewExpandableItemManager expandableItemManager) {
        mRecyclerView = recyclerView;
        mExpandableItemManager = expandableItemManager;
    }

    @Override
    public void onGroupExpand(final int groupPosition, boolean fromUser, Object payload) {
        if (!fromUser) {
            return;
        }
        // Waits for the layout that adds the children, so their heights can be measured.
        mRecyclerView.post(() -> adjustScrollPosition(groupPosition));
    }

    private void adjustScrollPosition(int groupPosition) {
        if (groupPosition >= mExpandableItemManager.getGroupCount()
                || !mExpandableItemManager.isGroupExpanded(groupPosition)) {
            return;
        }
        int childItemHeight = getChildItemHeight(groupPosition);
        if (childItemHeight <= 0) {
            return;
        }
        int margin = (int) (mRecyclerView.getResources().getDisplayMetrics().density * MARGIN_DP);
        mExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, margin, margin);
    }

    /**
     * Height of the group's first child, or of the group row when no child is laid out.
     */
    private int getChildItemHeight(int groupPosition) {
        int groupFlatPosition = mExpandableItemManager.getFlatPosition(
                RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition));
        if (groupFlatPosition == RecyclerView.NO_POSITION) {
            return 0;
        }
        RecyclerView.ViewHolder holder = null;
        if (mExpandableItemManager.getChildCount(groupPosition) > 0) {
            holder = mRecyclerView.findViewHolderForLayoutPosition(groupFlatPosition + 1);
        }
        if (holder == null) {
            holder = mRecyclerView.findViewHolderForLayoutPosition(groupFlatPosition);
        }
        return holder != null ? holder.itemView.getHeight() : 0;
    }
}
