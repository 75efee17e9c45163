/*
 * Shows the parent roster's members as a list or a grid without a request of its own. onCreate
 * binds mMode from the arguments; onViewCreated picks a linear or grid layout manager, sets a
 * MembersAdapter and calls loadData, which copies the non-null members of the parent
 * GroupRosterFragment into mMembers and redraws. loadData runs again on each resume, so the page
 * shows a list the parent reloaded meanwhile. MembersAdapter uses mMode both for the row layout
 * and for the picture size.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.MemberDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.group.GroupMemberViewHolder;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a roster (group members or a user's contacts): the members of the parent
 * GroupRosterFragment as a list (mode 0) or a grid (mode 1). A tap posts a UserSelectedEvent,
 * which the roster turns into the member's profile.
 */
public class GroupMembersFragment extends BaseFragment {

    public static final String TAG = GroupMembersFragment.class.getSimpleName();

    /**
     * Any other value of mMode, not only 1, gives the grid.
     */
    private static final int MODE_LIST = 0;
    /**
     * Approximate width of a grid cell; the column count follows the screen width.
     */
    private static final int GRID_CELL_WIDTH_DP = 110;

    /**
     * 0 list, 1 grid.
     */
    @AutoBundleField
    public int mMode;

    /**
     * Looked up by id in onViewCreated; null outside the view's lifetime, and loadData does
     * nothing then.
     */
    private RecyclerView mRecyclerView;
    /**
     * One list for the fragment's whole life: the adapter reads it, and loadData clears and
     * refills it rather than replacing it.
     */
    private final List<MemberDTO> mMembers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupMembersFragmentAutoBundle.bind(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        if (mMode == MODE_LIST) {
            mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        } else {
            // Column count is the width in dp divided by 110, at least 2. Example: 1080 px at
            // density 3 is 360 dp, 360 / 110 = 3 columns; a 600 dp width gives 5; a 200 dp width
            // gives 2 instead of 1.
            float density = getResources().getDisplayMetrics().density;
            int widthDp = (int) (getResources().getDisplayMetrics().widthPixels / density);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Math.max(2, widthDp / GRID_CELL_WIDTH_DP)));
        }
        // A new adapter for each view; it reads mMembers and mMode from the fragment.
        mRecyclerView.setAdapter(new MembersAdapter());
        loadData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The roster may have been reloaded while this page was away.
        loadData(null);
    }

    @Override
    public void onDestroyView() {
        // Without the list, loadData is a no-op until the next onViewCreated.
        mRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Takes the members the parent roster has loaded.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mRecyclerView == null) {
            return;
        }
        // When this page is not nested in a GroupRosterFragment it gets an empty list and shows
        // the no-data text.
        Fragment parent = getParentFragment();
        List<MemberDTO> members = parent instanceof GroupRosterFragment
                ? ((GroupRosterFragment) parent).getMemberList() : new ArrayList<MemberDTO>();
        mMembers.clear();
        for (MemberDTO member : members) {
            if (member != null) {
                mMembers.add(member);
            }
        }
        // Every row is redrawn, since the list may have changed anywhere.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        setEmptyResult(mMembers.isEmpty() ? getString(R.string.no_data) : null);
    }

    /**
     * Joins the trimmed first and last names with one space, leaving out an empty part, then
     * decodes HTML. Example: " Ann " and "Lee" give "Ann Lee"; an empty first name gives "Lee"
     * with no leading space; an entity such as "&amp;" becomes "&".
     */
    private static String getName(MemberDTO member) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(member.firstname)) {
            name.append(member.firstname.trim());
        }
        if (!TextUtils.isEmpty(member.lastname)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(member.lastname.trim());
        }
        return Html.fromHtml(name.toString()).toString();
    }

    private class MembersAdapter extends RecyclerView.Adapter<GroupMemberViewHolder> {

        @Override
        public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is not used; every row takes the layout of the current mode.
            int layout = mMode == MODE_LIST ? R.layout.group_member_list_item : R.layout.group_member_grid_item;
            return new GroupMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupMemberViewHolder holder, int position) {
            MemberDTO member = mMembers.get(position);
            String name = getName(member);
            holder.fullname.setText(name);
            // 50 for list rows, 150 for grid cells, used as both width and height.
            int size = mMode == MODE_LIST ? 50 : 150;
            // The thumbnail URL is used when present, otherwise the picture field.
            holder.avatar.getImageThumbByEntryIdWithPosterName(
                    !TextUtils.isEmpty(member.picture_thumbnail_url) ? member.picture_thumbnail_url : member.picture,
                    size, size, name);
            // GroupMemberViewHolder reads the member from the row's tag when tapped.
            holder.mRoot.setTag(member);
        }

        @Override
        public int getItemCount() {
            return mMembers.size();
        }
    }
}
