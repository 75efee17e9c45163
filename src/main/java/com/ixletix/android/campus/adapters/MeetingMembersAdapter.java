/*
 * Feeds an expandable RecyclerView list of meeting invitees. Each entry of mList is a group row,
 * and the entry's members array supplies its child rows. Stable ids are turned on, and both group
 * and child ids come from invitee_id. hasChilds guards every access to members, so a null or empty
 * array gives zero children. Group rows use MeetingTypeViewHolder with a type icon and a member
 * count. Child rows reuse CourseRosterViewHolder and load their avatar through KalturaImage.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.meeting.MeetingInviteesDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingMembersDTO;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.courses.CourseRosterViewHolder;

import java.util.List;

public class MeetingMembersAdapter extends AbstractExpandableItemAdapter<MeetingMembersAdapter.MeetingTypeViewHolder, CourseRosterViewHolder> {

    /**
     * Every count, id and bind method reads this list. The constructor and addAll store the given
     * reference directly and replace it as a whole.
     */
    private List<MeetingInviteesDTO> mList;
    private Context mContext;

    /**
     * The inner holder's fields are filled by ButterKnife in its constructor. fullname, title and
     * avatar are declared as View and cast to TextView or ImageView when bound.
     */
    public class MeetingTypeViewHolder extends AbstractExpandableItemViewHolder {

        @Bind(R.id.fullname)
        public View fullname;

        @Bind(R.id.title)
        public View title;

        @Bind(R.id.avatar)
        public View avatar;

        @Bind(R.id.invites_count_layout)
        public View invitesCountLayout;

        @Bind(R.id.invites_count)
        public CustomTextView invitesCountText;

        public MeetingTypeViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }

    public MeetingMembersAdapter(Context context, List<MeetingInviteesDTO> items) {
        mList = items;
        mContext = context;
        notifyDataSetChanged();
        // Stable ids make RecyclerView key rows by getGroupId and getChildId rather than by
        // position.
        setHasStableIds(true);

    }

    public void addAll(List<MeetingInviteesDTO> items) {
        mList = items;
        notifyDataSetChanged();
    }

    /**
     * Returns true only when members is non-null and has at least one entry. For example, a null
     * array gives false, so getChildCount reports 0.
     */
    public boolean hasChilds(int groupPosition) {
        return ((mList.get(groupPosition).members != null) && (mList.get(groupPosition).members.length > 0));
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        int result = 0;
        if (hasChilds(groupPosition)) {
            result = mList.get(groupPosition).members.length;
        }
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mList.get(groupPosition).invitee_id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // -1 is returned only when the group has no members, in which case getChildCount reports
        // zero children.
        long result = -1;
        if (hasChilds(groupPosition)) {
            result = mList.get(groupPosition).members[childPosition].invitee_id;
        }
        return result;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Groups and children each use a single view type, so the viewType arguments of the create
        // and bind methods are always 0.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public MeetingMembersDTO getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no members. childPosition is not range-checked here
        // beyond the array access itself.
        MeetingMembersDTO membersDTO = null;
        if (hasChilds(groupPosition)) {
            membersDTO = mList.get(groupPosition).members[childPosition];
        }
        return membersDTO;
    }

    public MeetingInviteesDTO getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public MeetingTypeViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invitees_group_list_item, parent, false);
        return new MeetingTypeViewHolder(v);
    }

    @Override
    public CourseRosterViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invitees_child_list_item, parent, false);
        return new CourseRosterViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(MeetingTypeViewHolder holder, int groupPosition, int viewType) {
        MeetingInviteesDTO item = getGroup(groupPosition);
        if (item.name != null) {
            ((TextView) holder.fullname).setText(item.name);
            holder.fullname.setVisibility(View.VISIBLE);
        } else {
            holder.fullname.setVisibility(View.GONE);
        }
        // Group rows never show a title, so it is hidden on every bind.
        holder.title.setVisibility(View.GONE);
        // A "group" or "section" invitee gets its matching icon. Any other type hides the avatar.
        switch (item.invitee_type) {
            case "group":
                ((ImageView) holder.avatar).setImageResource(R.drawable.icon_group);
                holder.avatar.setVisibility(View.VISIBLE);
                break;
            case "section":
                ((ImageView) holder.avatar).setImageResource(R.drawable.icon_course_section);
                holder.avatar.setVisibility(View.VISIBLE);
                break;
            default:
                holder.avatar.setVisibility(View.GONE);
                break;
        }
        if (hasChilds(groupPosition)) {
            holder.invitesCountLayout.setVisibility(View.VISIBLE);
            // The count is converted to text by string concatenation. For example, 3 members shows
            // "3".
            holder.invitesCountText.setText(getChildCount(groupPosition) + "");
        } else {
            holder.invitesCountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindChildViewHolder(CourseRosterViewHolder holder, int groupPosition, int childPosition, int viewType) {
        MeetingMembersDTO item = getChild(groupPosition, childPosition);

        // Only the first child gets a top margin of schedule_expanded_padding. The other children
        // reset the margin to zero, because a recycled holder keeps whatever margin it was given
        // last.
        if (childPosition == 0) {
            int size = (int) (mContext.getResources().getDimension(R.dimen.schedule_expanded_padding));
            ViewUtils.setMargins(holder.itemView, 0, size, 0, 0);
        } else {
            ViewUtils.setMargins(holder.itemView, 0, 0, 0, 0);
        }

        ((TextView) holder.fullname).setText(item.name);

        // A "user" invitee has no title. Every other type shows the instructor string.
        if (item.invitee_type.equals("user")) {
            holder.title.setVisibility(View.GONE);
        } else {
            ((TextView) holder.title).setText(R.string.instructor);
            holder.title.setVisibility(View.VISIBLE);
        }

        // Uses a non-null thumbnail URL that does not contain "kaltura" at 50x50. Otherwise it
        // falls back to picture_entry_id at 64x64. For example, a null URL takes the entry-id
        // branch.
        if (item.picture_thumbnail_url != null && !item.picture_thumbnail_url.contains("kaltura")) {
            ((KalturaImage) holder.avatar).getImageThumbByEntryIdWithPosterName(item.picture_thumbnail_url, 50, 50, item.name);
        } else
            ((KalturaImage) holder.avatar).getImageThumbByEntryIdWithPosterName(item.picture_entry_id, 64, 64, item.name);
        // Stores the member DTO on the container view so it can be read back from that view later.
        holder.container.setTag(item);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MeetingTypeViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return true;
    }
}
