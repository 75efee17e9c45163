/*
 * Shows one group in a list with an unread badge, a title and an icon. When the row is tapped, it
 * posts a GroupSelectedEvent to the default EventBus using the GroupDTO in the title view's tag.
 */
package com.ixletix.android.campus.view.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.GroupSelectedEvent;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.util.KalturaImage;

import de.greenrobot.event.EventBus;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Bind(R.id.unread_badge)public View mUnreadBadgeView;

    @Bind(R.id.title)public TextView title;
    @Bind(R.id.icon)public KalturaImage icon;
    
    public GroupViewHolder(View itemView) {
        super(itemView);
        // Binding comes first, so title is set before any tap can reach onClick.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A title whose tag is not a GroupDTO, including a null tag, makes the tap a no-op.
        if (title.getTag() != null && title.getTag() instanceof GroupDTO)
            EventBus.getDefault().post(new GroupSelectedEvent((GroupDTO) title.getTag()));
    }
}
