package com.ixletix.android.campus.adapters.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.view.EmptyViewHolder;
import com.ixletix.android.campus.view.group.GroupViewHolder;

import java.util.List;

/**
 * Shows one card per group, or a single no-data card when there are no groups.
 */
public class GroupListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private final static int VIEW_OBJECT = 0;
    private final static int VIEW_EMPTY = 1;

    private Context mContext;
    private List<GroupDTO> mGroups;

    public GroupListAdapter(List<GroupDTO> groups, Context context) {
        mGroups = groups;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        if (viewType == VIEW_OBJECT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
            viewHolder = new GroupViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_data_card, parent, false);
            viewHolder = new EmptyViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof GroupViewHolder) {
            // A null or empty list never gets here, because it produces only the no-data type.
            if (mGroups.size() > position) {

                final GroupViewHolder holder = (GroupViewHolder) viewHolder;

                final GroupDTO group = mGroups.get(position);

                holder.icon.getImageThumbByEntryId(group.picture, 64, 64);
                holder.icon.setErrorImageResId(R.drawable.icon_group);
                holder.title.setText(group.name);
                holder.title.setTag(group);

            }
        } else if (viewHolder instanceof EmptyViewHolder) {

            ((EmptyViewHolder) viewHolder).textView.setText(mContext.getText(R.string.no_data_groups));
        }

    }

    /**
     * Worked counts: null or empty gives 1 (the no-data card), one group gives 1, three groups
     * give 3.
     */
    @Override
    public int getItemCount() {
        // Need to return at least 1 item for no data card
        return mGroups == null || mGroups.isEmpty() ? 1 : mGroups.size();
    }

    /**
     * The type depends on the list, not on the position. Every row is a group row when there are
     * groups; otherwise the single row is the no-data card.
     */
    @Override
    public int getItemViewType(int position) {
        return mGroups == null || mGroups.isEmpty() ? VIEW_EMPTY : VIEW_OBJECT;
    }

}
