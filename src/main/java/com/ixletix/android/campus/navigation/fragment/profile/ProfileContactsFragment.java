/*
 * Shows one user's contacts in the group roster's paged layout, reusing the parent fragment's
 * member list, pager and tab strip. onCreate reads the user id from the fragment arguments, and
 * loadData then requests the first page of contacts for that user. On success it fills the list
 * and then builds the pager; on failure it only hides the loading state.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.navigation.fragment.group.GroupRosterFragment;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.profile.ProfileContactsWrapper;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;

@SuppressWarnings("Convert2Diamond")
public class ProfileContactsFragment extends GroupRosterFragment {

    /**
     * Only a single request of this size is made, at offset 0, so at most 40 contacts are ever
     * shown; there is no paging here.
     */
    private static final int LIMIT = 40;

    @AutoBundleField
    public int mUserId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before loadData, since mUserId is still zero until the arguments are copied
        // into it.
        ProfileContactsFragmentAutoBundle.bind(this);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        setLoading(true);

        CampusConfig.getInstance(getActivity()).getProfileContacts(mUserId, 0, LIMIT, new FragmentHandledDataRequestCallback<BaseResponse<ProfileContactsWrapper>>(this, this) {
            @Override
            public void onHandledResult(BaseResponse<ProfileContactsWrapper> data) {
                // A fresh list on every load means a second load replaces the contacts instead of
                // appending to the old ones. When the response reports no contacts the list stays
                // empty, and the pager is still built around it.
                mMemberList = new ArrayList<>();

                if (data.body[0].hasContacts()) {
                    mMemberList.addAll(data.body[0].getContacts());
                }

                mViewPager.setAdapter(new GroupRosterAdapter(ProfileContactsFragment.this));
                // Keeps two pages on each side of the current page alive. Swiping is turned off,
                // so pages only change through the tab strip.
                mViewPager.setOffscreenPageLimit(2);
                mViewPager.setSwipeEnabled(false);
                mPagerTitle.setDistributeEvenly(true);
                mPagerTitle.setViewPager(mViewPager);
                setLoading(false);
            }

            @Override
            public void onHandledException(Exception e) {
                setLoading(false);
            }
        });


    }
}
