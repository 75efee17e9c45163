/*
 * Shows a group's members in a pager with two tabs, a list and a grid, with swiping turned off.
 * onCreate reads the group id through AutoBundle, and onViewCreated binds views, logs an Answers
 * event and loads members. loadData calls getGroupMembers, stores the result and then builds a new
 * pager adapter whose child pages read the members through getMemberList. Between onResume and
 * onPause the fragment is subscribed to EventBus, and a UserSelectedEvent opens that user's
 * profile.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.UserSelectedEvent;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.MemberDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.view.CustomViewPager;
import com.ixletix.android.campus.view.SlidingTabLayout;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GroupRosterFragment extends BaseFragment {

    @Bind(R.id.pager_title)
    protected SlidingTabLayout mPagerTitle;

    @Bind(R.id.pager)
    protected CustomViewPager mViewPager;

    /**
     * Not required, so it stays 0 when the argument is absent.
     */
    @AutoBundleField(required = false)
    public int mGroupId;

    /**
     * Titles of the two tabs; its size gives the page count, and its order matches imageResId.
     */
    private static final List<Integer> PAGES = Arrays.asList(R.string.courses_screen_tab_list, R.string.courses_screen_tab_grid);

    /**
     * Set to -1 when the pager has no adapter yet, which means no tab needs to be restored.
     */
    private int mSelectedPage;

    /**
     * Stays null until a load succeeds; onResume uses null to decide whether to load again.
     */
    protected List<MemberDTO> mMemberList;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupRosterFragmentAutoBundle.bind(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_view_pager_with_custom_sliding, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Answers.getInstance().logCustom(new CustomEvent("ui.groups-rosters-controller"));
        loadData(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads again when no request has stored a list yet, for example after an earlier failure.
        if (mMemberList == null) {
            loadData(null);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData(final Bundle savedInstanceState) {
        setLoading(true);
        // Remembers the open tab before the adapter is replaced; for example, a reload while the
        // grid tab is showing stores 1, and that tab is selected again afterwards.
        mSelectedPage = mViewPager.getAdapter() != null ? mViewPager.getCurrentItem() : -1;
        CampusConfig.getInstance(getActivity()).getGroupMembers(mGroupId, new FragmentHandledDataRequestCallback<BaseResponse<MemberDTO>>(this, this) {
            @Override
            public void onHandledResult(final BaseResponse<MemberDTO> result) {
                // A fresh ArrayList is built for each response, so earlier members never mix with
                // the new ones.
                mMemberList = new ArrayList<>();
                mMemberList.addAll(Arrays.asList(result.body));

                // A new adapter makes the pager create its child pages again, so they read the new
                // member list.
                mViewPager.setAdapter(new GroupRosterAdapter(GroupRosterFragment.this));
                mViewPager.setOffscreenPageLimit(2); // do not destroy opened pages
                mViewPager.setSwipeEnabled(false); // disable swiping
                mPagerTitle.setDistributeEvenly(true);
                // The tab strip must be attached after the adapter is set, because it builds its
                // tabs from the adapter's page titles.
                mPagerTitle.setViewPager(mViewPager);

                if (mSelectedPage >= 0) {
                    mViewPager.setCurrentItem(mSelectedPage);
                }
                setLoading(false);
            }

            @Override
            public void onHandledException(final Exception e) {
                setLoading(false);
            }
        });
    }

    /**
     * Callers get a read-only view, or a new empty list before the first successful load, so they
     * can never change the stored members.
     */
    public List<MemberDTO> getMemberList() {
        return mMemberList == null ? new ArrayList<MemberDTO>() : Collections.unmodifiableList(mMemberList);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(final UserSelectedEvent event) {
        // Ignores negative user ids. Cancelling the event keeps other subscribers from also
        // opening a profile.
        if (event != null && event.userId >= 0 && isAdded()) {
            EventBus.getDefault().cancelEventDelivery(event);
            RoutingManager.openProfile(getActivity(), event.userId);
        }
    }


    /**
     * Uses the child fragment manager, so the member pages are nested inside this fragment's own
     * lifecycle.
     */
    public class GroupRosterAdapter extends FragmentStatePagerAdapter {
        private int[] imageResId = {R.drawable.icon_list, R.drawable.icon_grid};

        public GroupRosterAdapter(final Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(final int position) {
            // Position 0 gives mode 0, and any other position gives mode 1.
            return GroupMembersFragmentAutoBundle.builder(position == 0 ? 0 : 1).build();
        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            final Drawable image = ContextCompat.getDrawable(getActivity(), imageResId[position]);
            final CharSequence sequence;
            if (image != null) {
                // An ImageSpan needs bounds to be set; the intrinsic size draws the icon at its
                // natural size.
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                // Four leading spaces go before the uppercased title; the span below replaces only
                // the first one with the icon, and the other three keep a gap before the text.
                SpannableString sb = new SpannableString("    " + getActivity().getString(PAGES.get(position)).toUpperCase());
                sequence = sb;
                ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
                sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without a drawable the title is returned plain and not uppercased.
                sequence = getActivity().getString(PAGES.get(position));
            }
            return sequence;
        }
    }
}
