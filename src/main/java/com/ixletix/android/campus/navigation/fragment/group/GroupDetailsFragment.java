/*
 * Shows one group's details: a header with the group's name and icon, join or leave controls, and
 * four tabs (wall, live sessions, roster and info), all built from the GroupDTO passed in the
 * fragment arguments. Joining and leaving change the membership flag on that GroupDTO before the
 * server answers, and updateGroupMembershipState redraws the containers after each change. While
 * resumed, the fragment listens on the default EventBus for connection changes and enables or
 * disables the join and leave controls to match.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.navigation.fragment.course.CourseLiveSessionsFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseWallFragment;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.ui.base.fragment.EmptyFragment;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class GroupDetailsFragment extends BaseFragment {

    public static final String TAG = GroupDetailsFragment.class.getName();
    @Bind(R.id.pager_title)
    protected PagerSlidingTabStrip mPagerTitle;
    @Bind(R.id.pager)
    protected ViewPager mViewPager;
    @Bind(R.id.title)
    protected TextView mGroupTitleView;
    @Bind(R.id.join_description_view)
    protected TextView mJoinGroupDescriptionView;
    @Bind(R.id.icon)
    protected KalturaImage mGroupIconView;
    @Bind(R.id.join_button)
    protected View mGroupJoinButton;
    @Bind(R.id.bottom_join_button)
    protected View mGroupBottomJoinButton;
    @Bind(R.id.joined_msg_container)
    protected View mGroupJoinedContainerView;
    @Bind(R.id.join_group_top_container)
    protected View mGroupJoinTopContainerView;
    @Bind(R.id.join_group_bottom_container)
    protected View mGroupJoinBottomContainerView;
    @Bind(R.id.leave_group_view)
    protected TextView mLeaveGroupButton;
    /**
     * Set by GroupDetailsFragmentAutoBundle.bind in onCreate and read without null checks from
     * onViewCreated onward, so the fragment must be created with a group in its arguments.
     */
    @AutoBundleField
    public GroupDTO mGroup;
    /**
     * Tab order. getItem switches on these resource ids, so an id added here needs a matching case
     * or its tab shows an EmptyFragment.
     */
    private static final List<Integer> PAGES = Arrays.asList(
            R.string.menu_wall,
            R.string.menu_live_sessions,
            R.string.menu_roster,
            R.string.menu_info
    );

    @OnClick(R.id.join_button)
    protected void onJoinGroupClicked() {
        joinGroup();
    }

    @OnClick(R.id.bottom_join_button)
    protected void onJoinGroupBottomClicked() {
        joinGroup();
    }

    @OnClick(R.id.leave_group_view)
    protected void onLeaveGroupClicked() {
        leaveGroup();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GroupDetailsFragmentAutoBundle.bind(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mGroupTitleView.setText(mGroup.name);

        mJoinGroupDescriptionView.setText(String.format(getString(R.string.group_details_screen_join_description), mGroup.name));

        mGroupIconView.getImageThumbByEntryId(mGroup.picture, 32, 32);
        mGroupIconView.setErrorImageResId(R.drawable.icon_group);

        // Container visibility is set from the current membership before the pager is built, so
        // the header shows the right controls on first draw.
        updateGroupMembershipState();

        // One offscreen page on each side stays alive; tabs further away are destroyed and rebuilt
        // by the state adapter.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new GroupNavigationAdapter(this));
        mViewPager.setCurrentItem(0);

        mPagerTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "proxima_nova_regular.ttf"), Typeface.NORMAL);
        mPagerTitle.setViewPager(mViewPager);
        // Match the height of both join button containers to the join button
        mGroupJoinButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so the listener runs once
                // there; on older releases it stays registered and resizes the containers on every
                // layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGroupJoinButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                View joinButtonParent = (View) mGroupJoinButton.getParent();
                View bottomJoinButtonParent = (View) mGroupBottomJoinButton.getParent();
                ViewGroup.LayoutParams layoutParams = joinButtonParent.getLayoutParams();
                // Both parent containers take the height of the top join button. For example, a 48
                // px top button makes both containers 48 px tall, whatever the height of the
                // bottom button.
                layoutParams.height = mGroupJoinButton.getHeight();
                ViewGroup.LayoutParams bottomLayoutParams = bottomJoinButtonParent.getLayoutParams();
                bottomLayoutParams.height = mGroupJoinButton.getHeight();

                joinButtonParent.setLayoutParams(layoutParams);
                bottomJoinButtonParent.setLayoutParams(bottomLayoutParams);
            }
        });
        // Runs after binding so the leave control and the disabled popovers match the connection
        // state from the start, before any ConnectionStateChangeEvent arrives.
        updateButtonsState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check prevents a second registration, which EventBus rejects by
        // throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so connection events are handled only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * This screen shows no options menu, no toolbar buttons and no toolbar title; the group name
     * appears in the layout's own header.
     */
    @Override
    public boolean shouldHideOptionsMenu() {
        return true;
    }

    @Override
    public boolean shouldHideAllToolbarButtons() {
        return true;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData(Bundle savedData) {
    }

    /**
     * A member sees only the joined message, and a non-member sees both join containers but not
     * the message. All three visibilities are recomputed together so they cannot disagree.
     */
    private void updateGroupMembershipState() {
        mGroupJoinedContainerView.setVisibility(mGroup.isMember() ? View.VISIBLE : View.GONE);
        mGroupJoinTopContainerView.setVisibility(mGroup.isMember() ? View.GONE : View.VISIBLE);
        mGroupJoinBottomContainerView.setVisibility(!mGroup.isMember() ? View.VISIBLE : View.GONE);
    }

    private void joinGroup() {
        // When offline, nothing is sent and the flag is left unchanged; in that state the join
        // containers show their disabled popover.
        if (Utils.isOnline(getContext())) {
            CampusConfig.getInstance(getActivity()).joinGroup(mGroup.groupid, new FragmentHandledDataRequestCallback<BaseResponse<Void>>(this, this) {
                @Override
                public void onHandledResult(BaseResponse<Void> result) {
                }

                @Override
                public void onHandledException(Exception e) {
                    // Reverts the early change made after the call, so a failed join brings the
                    // join controls back.
                    mGroup.is_member = 0;
                    updateGroupMembershipState();
                }
            });
            // The flag changes as soon as the request is sent, and is set back if the request
            // fails.
            mGroup.is_member = 1;
            updateGroupMembershipState();
        }
    }

    private void leaveGroup() {
        // Mirrors joinGroup with the flag values swapped: offline does nothing, and otherwise the
        // flag goes to 0 at once and back to 1 if the request fails.
        if (Utils.isOnline(getContext())) {
            CampusConfig.getInstance(getActivity()).leaveGroup(mGroup.groupid, new FragmentHandledDataRequestCallback<BaseResponse<Void>>(this, this) {
                @Override
                public void onHandledResult(BaseResponse<Void> result) {
                }

                @Override
                public void onHandledException(Exception e) {
                    mGroup.is_member = 1;
                    updateGroupMembershipState();
                }
            });
            // The flag changes as soon as the request is sent, and is set back if the request
            // fails.
            mGroup.is_member = 0;
            updateGroupMembershipState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        {
            // Forwards the result to each added child fragment, including the tab pages held by
            // the child fragment manager, and skips null slots in the list.
            final List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Offline disables the leave control, gives it the disabled link colour and shows the
     * disabled_popover inside each join container; online reverses all three. Each container must
     * hold a view with the disabled_popover id, or findViewById returns null.
     */
    private void updateButtonsState() {
        boolean isOnline = Utils.isOnline(getContext());
        mLeaveGroupButton.setEnabled(isOnline);
        mLeaveGroupButton.setTextColor(ContextCompat.getColor(getContext(), isOnline ? R.color.app_theme : R.color.disabled_link_color));
        mGroupJoinTopContainerView.findViewById(R.id.disabled_popover).setVisibility(isOnline ? View.GONE : View.VISIBLE);
        mGroupJoinBottomContainerView.findViewById(R.id.disabled_popover).setVisibility(!isOnline ? View.VISIBLE : View.GONE);
    }

    /**
     * This EventBus calls subscriber methods named onEvent by parameter type. The isAdded check
     * stops the update when the fragment has no context for the connectivity and colour lookups.
     */
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        if (isAdded()) {
            updateButtonsState();
        }
    }

    private class GroupNavigationAdapter extends FragmentStatePagerAdapter {

        public GroupNavigationAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // The page is chosen by the resource id at this position rather than by index, so
            // reordering PAGES reorders the tabs without changing this switch.
            switch (PAGES.get(position)) {
                case R.string.menu_live_sessions:
                    fragment = new CourseLiveSessionsFragment();
                    Bundle data = new Bundle();
                    // The live sessions tab reuses the course fragment with course id 0 and this
                    // group's id; for example, group 42 gives course_id 0 and course_group_id 42.
                    data.putInt("course_id", 0);
                    data.putInt("course_group_id", mGroup.groupid);
                    fragment.setArguments(data);
                    return fragment;
                case R.string.menu_wall:
                    fragment = new CourseWallFragment();
                    Bundle wallData = new Bundle();
                    wallData.putInt("wall_tid", mGroup.groupid);
                    // The wall type is academic_group only when grouptype equals "academic"; any
                    // other value gives community_group.
                    wallData.putString("wall_type", mGroup.grouptype.equals("academic") ? "academic_group" : "community_group");
                    wallData.putString("order_by", "recent");
                    fragment.setArguments(wallData);
                    return fragment;
                case R.string.menu_roster:

                    // The roster tab receives only the group id, while the info tab below receives
                    // the whole GroupDTO.
                    fragment = GroupRosterFragmentAutoBundle.builder()
                            .mGroupId(mGroup.groupid)
                            .build();
                    return fragment;
                case R.string.menu_info:

                    fragment = GroupInfoFragmentAutoBundle.builder(mGroup)
                            .build();
                    return fragment;
                // Fallback for any id in PAGES that has no case above.
                default:
                    return new EmptyFragment();

            }
        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Unlike the coursework tabs, these titles keep the string resource's own case.
            return getActivity().getString(PAGES.get(position));
        }
    }
}
