/*
 * Lists the invitees of one meeting in an expandable RecyclerView. The meeting id comes from
 * arguments in onCreate; onViewCreated binds the list and builds an expandable item manager from
 * any saved state, and onActivityCreated calls loadData to request the invitees for that id. The
 * request's callback passes the array to setResult, which builds the adapter, its expandable
 * wrapper and the group-expand listener on the first result after each view creation.
 * onSaveInstanceState writes the manager's state under a fixed key so expanded groups survive
 * re-creation.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.MeetingMembersAdapter;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.meeting.MeetingInviteesDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.RecyclerViewGroupExpandListener;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class ScheduleInviteesListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "SCHEDULE_INVITEES";

    /**
     * Bundle key for the expandable manager's state, read back in onViewCreated.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerSCHEDULE_INVITEESExpandableItemManager";

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    /**
     * Wrapper made by the expandable manager around mAdapter; this, not mAdapter, is what the
     * RecyclerView displays.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private MeetingMembersAdapter mAdapter;

    private String mCourseName;
    private String mShortName;

    /**
     * Meeting whose invitees are requested; stays 0 when there are no arguments or the key is
     * absent.
     */
    private int mId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));

        // Restores the expanded groups saved earlier, or starts with none when there is no saved
        // state.
        final Parcelable eimSavedState = (savedInstanceState != null) ?
                savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        // The adapter and its wrapper are built for this view and manager with the next result
        // (a view re-created from the back stack must not keep those of the old one).
        mAdapter = null;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
        // The request is started only after the view and manager exist, because setResult uses
        // both.
        loadData(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCourseName = getArguments().getString("course_fullname");
            mShortName = getArguments().getString("course_shortname");
            mId = getArguments().getInt("meeting_id");
        }
    }

    @Override protected String getTitle() {
        if (!isAdded()) return null;
        return getString(R.string.schedule_invitees_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.schedule_invitees_title);
    }

    @Override public void loadData(Bundle savedInstanceState) {
        getActivity().setTitle(R.string.schedule_invitees_title);
        // Loading stays on until the callback reports either a result or an error.
        setLoading(true);
        CampusConfig.getInstance(getActivity())
                .getMeetingInvitees(mId, new HandledDataRequestCallback<MeetingInviteesDTO[]>() {
            @Override public void onSuccess(MeetingInviteesDTO[] result) {ScheduleInviteesListFragment.this.setResult(result);}

            // On error only the loading state is cleared; the list keeps whatever it showed
            // before.
            @Override public void onErrorResponse(VolleyError error) {ScheduleInviteesListFragment.this.setLoading(false);}
        });
    }

    private void setResult(MeetingInviteesDTO[] result) {
        setLoading(false);
        // The list is detached before any result check, so a null result leaves it empty with
        // loading turned off.
        mRecyclerView.setAdapter(null);
        if (result != null) {
            List<MeetingInviteesDTO> meetings = Arrays.asList(result);
            // The adapter and its expandable wrapper are built once per view. The
            // wrapper is created and the manager attached before the wrapper goes to the
            // RecyclerView.
            if (mAdapter == null) {
                mAdapter = new MeetingMembersAdapter(getActivity(), meetings);
                mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
                // The manager must be attached to this RecyclerView before the group-expand
                // listener, which holds both, is set.
                mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewExpandableItemManager.setOnGroupExpandListener(
                    new RecyclerViewGroupExpandListener(mRecyclerView, mRecyclerViewExpandableItemManager));
                mRecyclerView.setAdapter(mWrappedAdapter);
            }
            mWrappedAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager is null if no view was ever created, and then nothing is saved.
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Hides every toolbar button on this screen.
     */
    @Override public boolean shouldHideAllToolbarButtons() {return true;}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
