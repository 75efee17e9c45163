/*
 * Holds one group member row and, on tap, posts a UserSelectedEvent with the member's userid to
 * the default EventBus. The member is read from the tag on the root view, which mRoot keeps after
 * the constructor.
 */
package com.ixletix.android.campus.view.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.UserSelectedEvent;
import com.ixletix.android.campus.network.dto.MemberDTO;
import com.ixletix.android.campus.util.KalturaImage;

import de.greenrobot.event.EventBus;

public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public View mRoot;

    @Bind(R.id.fullname) public TextView fullname;
    @Bind(R.id.avatar) public KalturaImage avatar;

    public GroupMemberViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        mRoot = view;
        mRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing is posted unless the root's tag is a MemberDTO. instanceof already rejects null,
        // so the null check does not change the result.
        if (mRoot.getTag() != null && mRoot.getTag() instanceof MemberDTO)
            EventBus.getDefault().post(new UserSelectedEvent(((MemberDTO) mRoot.getTag()).userid));
    }
}
