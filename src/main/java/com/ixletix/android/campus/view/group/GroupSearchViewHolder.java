/*
 * Shows one group in search results and posts a GroupSelectedEvent to the default EventBus when
 * the row is tapped. The group comes from the title view's tag rather than the row's. A row whose
 * title is untagged, or tagged with another type, posts nothing.
 */
package com.ixletix.android.campus.view.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.GroupSelectedEvent;
import com.ixletix.android.campus.network.dto.GroupDTO;

import de.greenrobot.event.EventBus;

public class GroupSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.subtitle) public TextView subtitleView;
    @Bind(R.id.title) public TextView titleView;
    @Bind(R.id.check_mark) public View checkMarkView;
    @Bind(R.id.members) public TextView membersCountView;
    @Bind(R.id.members_icon) public ImageView membersIconView;

    public GroupSearchViewHolder(View itemView) {
        super(itemView);
        // The fields are bound before the click listener is set, so onClick can read titleView.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener sits on itemView, so a tap anywhere in the row triggers this. The data is
        // still taken from titleView's tag.
        if (titleView.getTag() != null && titleView.getTag() instanceof GroupDTO) {
            GroupDTO groupDTO = (GroupDTO) titleView.getTag();
            EventBus.getDefault().post(new GroupSelectedEvent(groupDTO));
        }
    }
}
