/*
 * Shows a home screen of two tabbed pages, each a WallFragment on the current user's home wall,
 * one sorted by recent posts and one by top posts. onCreateView inflates the pager layout.
 * onViewCreated binds the views, attaches the adapter and tab strip, and logs an analytics event.
 * onActivityResult passes results on to the pages added under this fragment.
 */
package com.ixletix.android.campus.navigation.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment {

    public static final String TAG = HomeFragment.class.getName();
    @Bind(R.id.pager_title)
    PagerSlidingTabStrip mPagerTitle;

    @Bind(R.id.pager)
    protected ViewPager mViewPager;


    /**
     * Tab title string ids, whose size sets the page count. getItem picks the sort order by
     * position alone, so reordering these titles would not reorder the pages.
     */
    private static final List<Integer> PAGES = Arrays.asList(R.string.home_screen_tab_upcoming,
            R.string.home_screen_tab_news_feed);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_view_pager_with_sliding,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // With only two pages, a limit of 3 keeps both pages alive once they are created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new HomePagerAdapter(this));
        mPagerTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "proxima_nova_regular.ttf"), Typeface.NORMAL);
        // The tab strip reads its titles from the adapter, so the adapter has to be set before
        // this call.
        mPagerTitle.setViewPager(mViewPager);

        Answers.getInstance().logCustom(new CustomEvent("ui.home-controller"));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("");
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }


    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(Fragment fragment) {
            // The child fragment manager makes the pages children of this fragment, so they are
            // saved and restored along with it.
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new WallFragment();

            Bundle data = new Bundle();
            // Position 0 is the first tab, upcoming, and sorts by "recent". Every other position
            // sorts by "top".
            final String sort_order = (position == 0) ? "recent" : "top";
            // The user id string is parsed as an int. A null or non-numeric id makes
            // Integer.valueOf throw NumberFormatException.
            data.putInt("wall_tid", Integer.valueOf(CampusConfig.getInstance(getActivity()).getUserIdString()));
            data.putString("wall_type", "home");
            data.putString("order_by", sort_order);
            fragment.setArguments(data);

            return fragment;

        }

        @Override
        public int getCount() {
            return PAGES.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return getActivity().getString(PAGES.get(index));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list may be null or hold null slots, so both are checked. Only pages that are still
        // added receive the result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
