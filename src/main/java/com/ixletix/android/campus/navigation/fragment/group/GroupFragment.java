/*
 * Lists the signed-in user's groups of one type, read from the "type" argument, in a
 * swipe-to-refresh RecyclerView, and navigates from there to group search or group details.
 * onCreate reads the type, and onViewCreated binds views, sets up the browse-all row and starts
 * loadData. loadData asks CampusConfig.getMyGroups, and setData turns the response into a
 * GroupListAdapter. Between onResume and onPause the fragment is subscribed to the default
 * EventBus, and it opens details for any GroupSelectedEvent whose group type equals its own type.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.group.GroupListAdapter;
import com.ixletix.android.campus.model.event.GroupSelectedEvent;
import com.ixletix.android.campus.navigation.fragment.course.CoursesFragment;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = GroupFragment.class.getSimpleName();

    /**
     * Argument key for the group type, which is sent to getMyGroups and compared with
     * groupDTO.grouptype in onEvent.
     */
    public static final String BUNDLE_KEY_TYPE = "type";

    /**
     * Stays null when there are no arguments or the key is absent; then the browse-all row is
     * hidden and every GroupSelectedEvent is ignored.
     */
    private String mType;

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind((R.id.browse_all_text))
    protected TextView mBrowseAllTextView;

    @Bind(R.id.browse_all_icon)
    protected ImageView mBrowseAllIconView;

    @Bind(R.id.browse_all_container)
    protected View mBrowseAllContainerView;

    @OnClick(R.id.browse_all_container)
    protected void onBrowseAllClicked() {
        // Reuses this fragment's own arguments, so the search screen receives the same type key.
        final Fragment fragment = new GroupSearchFragment();
        fragment.setArguments(getArguments());
        // Replaces content_frame and adds the change to the back stack, so Back returns to this
        // list.
        ViewUtils.applyEnterExitAnimation(getActivity().getSupportFragmentManager().beginTransaction())
                .replace(R.id.content_frame, fragment, CoursesFragment.TAG)
                .addToBackStack(CoursesFragment.TAG)
                .commit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mType = getArguments().getString(BUNDLE_KEY_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so events only arrive while this fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The row is hidden for an empty type or "academic"; for any other type the label is built
        // from the browse-all format string.
        if (TextUtils.isEmpty(mType) || mType.equals("academic")) {
            mBrowseAllContainerView.setVisibility(View.GONE);
        } else {
            mBrowseAllTextView.setText(String.format(getString(R.string.group_screen_browse_all_groups),
                    getString(mType.equals("academic") ? R.string.group_screen_page_working : R.string.group_screen_page_social)));
        }

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        // SRC_ATOP paints the link color only where the icon has pixels, so the icon's shape stays
        // the same.
        mBrowseAllIconView.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.link_color), PorterDuff.Mode.SRC_ATOP);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Runs on every view creation, including a return from the back stack, so the list is
        // always fetched again.
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void loadData(final Bundle savedInstanceState) {
        setLoading(true);
        // Both outcomes end in setData; a failure passes null, which shows an empty list rather
        // than leaving the spinner running.
        CampusConfig.getInstance(getActivity()).getMyGroups(
                mType,
                new FragmentHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
                    @Override
                    public void onHandledResult(final BaseResponse<GroupDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(final Exception e) {
                        setData(null);
                    }
                });
    }

    /**
     * Does nothing once the fragment is detached, because the views and context may be gone. The
     * list is filled only when the body is non-null and non-empty and its first item is non-null;
     * otherwise the adapter gets an empty list. For example, a body of three groups gives three
     * rows, each with is_member set to 1.
     */
    private void setData(final BaseResponse<GroupDTO> baseResponse) {
        if (isAdded()) {
            List<GroupDTO> list = new ArrayList<>();
            setLoading(false);
            if (baseResponse != null && baseResponse.body != null && baseResponse.body.length > 0
                    && baseResponse.body[0] != null) {
                for (GroupDTO groupDTO : baseResponse.body) {
                    groupDTO.is_member = 1;
                }
                // Arrays.asList gives a fixed-size list backed by the body array.
                list = Arrays.asList(baseResponse.body);
            }
            mRecyclerView.setAdapter(new GroupListAdapter(list, getContext()));
        }
    }

    /**
     * EventBus calls this method by its name, onEvent. cancelEventDelivery stops later subscribers
     * from also handling the same selection.
     */
    public void onEvent(final GroupSelectedEvent event) {
        if (event != null && event.groupDTO != null && isAdded() && mType != null && mType.equals(event.groupDTO.grouptype)) { // do not add group details from another 'type'
            EventBus.getDefault().cancelEventDelivery(event);

            final Fragment fragment = GroupDetailsFragmentAutoBundle.builder(event.groupDTO).build();
            ViewUtils.applyEnterExitAnimation(getActivity().getSupportFragmentManager().beginTransaction())
                    .replace(R.id.content_frame, fragment, GroupDetailsFragment.TAG)
                    .addToBackStack(GroupDetailsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onRefresh() {
        // A null bundle means there is no saved state for the reload.
        loadData(null);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The swipe spinner is always turned off, even when loading starts, so only
        // super.setLoading controls the loading display.
        mSwipeRefreshLayout.setRefreshing(false);
        super.setLoading(isLoading);
    }
}
