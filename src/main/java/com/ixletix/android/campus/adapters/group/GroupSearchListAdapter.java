/*
 * Shows group search results in a RecyclerView from the adapter's own copy of the groups, with
 * null entries dropped. The constructor and setData both fill that copy through setItems, and only
 * setData asks the RecyclerView to rebind. Each bind turns the HTML of the name and description
 * into plain text, hides the subtitle through goneIfNull when there is no description, prints a
 * plural member count and shows the check mark from the membership flag.
 */
package com.ixletix.android.campus.adapters.group;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.BaseRecyclerAdapter;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.view.group.GroupSearchViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Group search results: name, description, member count and a check mark on groups the user
 * belongs to. A tap opens the group (GroupSearchViewHolder reads the group from the title's tag).
 */
public class GroupSearchListAdapter extends BaseRecyclerAdapter<GroupSearchViewHolder> {

    /**
     * Owned by the adapter: the caller's list is copied, so later changes to it show only after
     * setData.
     */
    private final List<GroupDTO> mGroups = new ArrayList<>();

    public GroupSearchListAdapter(List<GroupDTO> groups) {
        setItems(groups);
    }

    /**
     * Replaces the shown groups.
     */
    public void setData(List<GroupDTO> groups) {
        setItems(groups);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the adapter empty, and skipped null entries mean onBindViewHolder never
     * gets a null group.
     */
    private void setItems(List<GroupDTO> groups) {
        mGroups.clear();
        if (groups != null) {
            for (GroupDTO group : groups) {
                if (group != null) {
                    mGroups.add(group);
                }
            }
        }
    }

    @Override
    public GroupSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_search_list_item, parent, false);
        return new GroupSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupSearchViewHolder holder, int position) {
        GroupDTO group = mGroups.get(position);

        holder.titleView.setText(group.name == null ? "" : Html.fromHtml(group.name).toString());
        // Set on every bind, so a recycled holder carries the group it now shows rather than an
        // earlier one.
        holder.titleView.setTag(group);

        // A description that is only markup or whitespace ends up as an empty string, which
        // goneIfNull hides just like null.
        String description = TextUtils.isEmpty(group.description) ? null : Html.fromHtml(group.description).toString().trim();
        goneIfNull(holder.subtitleView, description);

        // Negative counts are shown as zero. For example, -3 becomes 0, and both the plural form
        // and the printed number use 0.
        int members = Math.max(0, group.members_count);
        holder.membersCountView.setText(holder.itemView.getResources()
                .getQuantityString(R.plurals.group_search_members_count, members, members));

        holder.checkMarkView.setVisibility(group.isMember() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }
}
