/*
 * Shows two group pages in a view pager, with a tab strip above it that spreads the tabs evenly.
 * Each page is a new GroupFragment whose "type" argument is "academic" at position 0 and
 * "community" otherwise. Tab titles are the PAGES strings in upper case. The fragment loads no
 * data of its own and sets its title on resume.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.view.CustomViewPager;
import com.ixletix.android.campus.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GroupsFragment extends BaseFragment {

    public final static String TAG = GroupsFragment.class.getName();

    /**
     * This list's order fixes the tab titles and the page count, and must match getItem, which
     * treats position 0 as academic.
     */
    private final static List<Integer> PAGES = Arrays.asList(R.string.group_screen_page_working, R.string.group_screen_page_social);

    @Bind(R.id.pager)
    protected CustomViewPager mViewPager;

    @Bind(R.id.pager_title)
    SlidingTabLayout mPagerTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_view_pager_with_custom_sliding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        mViewPager.setAdapter(new GroupsAdapter(this));
        // With a limit equal to the page count of two, both pages stay alive while the other one
        // is shown.
        mViewPager.setOffscreenPageLimit(PAGES.size());

        mPagerTitle.setDistributeEvenly(true);
        // The tab strip reads titles and count from the pager, so the adapter must be set before
        // this call.
        mPagerTitle.setViewPager(mViewPager);

        Answers.getInstance().logCustom(new CustomEvent("ui.groups-controller"));
    }

    @Override
    protected String getTitle() {
        return getString(R.string.group_screen_title);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getTitle());
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        return Collections.singletonList(R.id.toolbar_navigation_friends);
    }

    private class GroupsAdapter extends FragmentStatePagerAdapter {

        public GroupsAdapter(Fragment parent) {
            // The child fragment manager ties the page fragments to this fragment rather than to
            // the activity.
            super(parent.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new GroupFragment();

            Bundle args = new Bundle();

            // Any position other than 0 gets "community".
            args.putString("type", position == 0 ? "academic" : "community");

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title string is looked up and upper-cased on every call.
            return getActivity().getString(PAGES.get(position)).toUpperCase();
        }
    }
}
