/*
 * Pages through notifications with pull-to-refresh and endless scrolling. loadData asks for page 1
 * and loadMore for mPage + 1, both through loadPage, whose answers reach setPage unless a later
 * reload has raised mRequestGeneration. Page 1 rebuilds the list with the rows from
 * offlineLessonRows in front; later pages are appended through the adapter. mNotifications, mPage
 * and mCanLoadMore belong to the fragment, so a rebuilt view reuses them and requests only when
 * the list is empty, while mIsLoading and mFooterShown keep page loads and loading rows from
 * overlapping.
 */
package com.ixletix.android.campus.navigation.fragment.notifications;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.NotificationsAdapter;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.network.dto.notifications.NotificationDataDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationsDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationsWrapperDTO;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.helper.ContentController;
import com.ixletix.android.campus.ui.base.activity.BaseActivity;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.EndlessRecyclerOnScrollListener;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.CustomToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's notifications, newest first, page by page: the next page loads when the list is
 * scrolled near its end, with a loading row at the bottom meanwhile. Opening the page marks the
 * notifications as seen, which clears the count on the toolbar button.
 */
public class NotificationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also names the list's layout manager.
     */
    public static final String TAG = NotificationsFragment.class.getName();

    /**
     * Notifications per page, as asked for by CampusConfig.getNotifications. A shorter page is
     * the last one.
     */
    private static final int PAGE_SIZE = 20;

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private NotificationsAdapter mAdapter;
    private List<NotificationsDTO> mNotifications = new ArrayList<>();

    /**
     * Last page loaded; 0 before the first one.
     */
    private int mPage;
    /**
     * Set by setPage from the size of the last page; false until the first page arrives, so
     * scrolling earlier loads nothing.
     */
    private boolean mCanLoadMore;
    /**
     * True from loadPage until the current generation answers or fails; it blocks loadMore, so
     * only one next page is requested at a time.
     */
    private boolean mIsLoading;
    /**
     * Whether the adapter has the loading row, so showLoadingFooter and removeLoadingFooter each
     * act once per row.
     */
    private boolean mFooterShown;

    /**
     * Raised on every reload, so answers of requests made before it are dropped.
     */
    private int mRequestGeneration;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refreshable_list_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity(), TAG);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new NotificationsAdapter(getActivity());
        // the adapter works on this list itself; the loading row is a null entry in it
        mAdapter.setData(mNotifications);
        mRecyclerView.setAdapter(mAdapter);
        // The listener's page number is not used; loadMore takes the next page from mPage, which
        // only answers advance.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadMore();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // answers that came while the page was away were dropped, loading row included
        mNotifications.removeAll(Collections.singleton((NotificationsDTO) null));
        // Both flags start over with the view, since requests dropped while away will never clear
        // them.
        mFooterShown = false;
        mIsLoading = false;

        Answers.getInstance().logCustom(new CustomEvent("ui.notifications-controller"));
        // A list kept from before the view was rebuilt is shown as it is, without a request.
        if (mNotifications.isEmpty()) {
            loadData(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getTitle());
        // Runs on every resume, so coming back to the page marks newly arrived notifications as
        // seen as well.
        resetNotificationsCount();
    }

    @Override
    protected String getTitle() {
        // Null while not attached, since getString needs a context.
        return isAdded() ? getString(R.string.notifications_screen_title) : null;
    }

    /**
     * Loads the first page again; the list is replaced once it arrives.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        // With rows already shown, as on pull-to-refresh, they stay visible until page 1 replaces
        // them.
        if (mNotifications.isEmpty()) {
            setLoading(true);
        }
        loadPage(1);
    }

    private void loadMore() {
        // Only when the last page was full and no page is loading; the loading row is added before
        // the request so it shows while it runs.
        if (mCanLoadMore && !mIsLoading) {
            showLoadingFooter();
            loadPage(mPage + 1);
        }
    }

    private void loadPage(final int page) {
        // Page 1 starts a new generation and later pages join the current one. Example: page 2 is
        // in flight under generation 3, a pull-to-refresh raises it to 4, and when page 2 answers,
        // 3 no longer matches, so it cannot append to the new list.
        final int generation = page == 1 ? ++mRequestGeneration : mRequestGeneration;
        mIsLoading = true;
        CampusConfig.getInstance(getActivity()).getNotifications(page,
                new FragmentHandledDataRequestCallback<NotificationsWrapperDTO>(this, this) {
                    @Override
                    public void onHandledResult(NotificationsWrapperDTO result) {
                        if (generation == mRequestGeneration) {
                            setPage(page, result);
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // Stale failures are ignored too, so they neither stop the spinner nor
                        // clear mIsLoading for the newer request.
                        if (generation != mRequestGeneration) {
                            return;
                        }
                        CampusLogger.logE(TAG, e.toString());
                        // The shown list stays; mPage is not advanced, so while paging is allowed
                        // the next scroll asks for the same page again.
                        mIsLoading = false;
                        removeLoadingFooter();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mNotifications.isEmpty()) {
                            setEmptyResult(getString(R.string.notifications_screen_empty));
                        }
                    }
                });
    }

    /**
     * Reached only for answers of the current generation. Ends every loading indicator, the
     * loading row included, before any rows are placed.
     */
    private void setPage(int page, NotificationsWrapperDTO result) {
        mIsLoading = false;
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);
        removeLoadingFooter();

        List<NotificationsDTO> items = new ArrayList<>();
        if (result != null && result.notifications != null) {
            for (NotificationsDTO item : result.notifications) {
                // null entries would be drawn as loading rows
                if (item != null) {
                    items.add(item);
                }
            }
        }

        // Page 1 replaces everything, offline rows first and then the server's items, and redraws
        // the whole list; later pages go to mAdapter.addAll.
        if (page == 1) {
            mNotifications.clear();
            mNotifications.addAll(offlineLessonRows());
            mNotifications.addAll(items);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.addAll(items);
        }
        mPage = page;
        // A full page of 20 allows another request; a shorter one, say 7, ends paging until the
        // next reload. The count is taken after null entries are dropped.
        mCanLoadMore = items.size() >= PAGE_SIZE;
        // Offline rows alone make the list non-empty, so no empty text shows.
        setEmptyResult(mNotifications.isEmpty() ? getString(R.string.notifications_screen_empty) : null);
    }

    /**
     * Rows made here, first in the list: the user's stored lessons whose answers were saved
     * offline and are still to be submitted; a tap opens the stored lesson at its submit card.
     */
    private List<NotificationsDTO> offlineLessonRows() {
        List<NotificationsDTO> rows = new ArrayList<>();
        List<OfflineModule> modules;
        ContentController contentController = OfflineMode.getInstance(getActivity()).getContentController();
        // A failure while reading the stored modules gives no rows instead of stopping the page.
        try {
            modules = NativeBltHelper.getInstance().getOfflineModulesForSynchronization();
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot read the lessons saved offline: " + e);
            return rows;
        }
        for (OfflineModule module : modules) {
            // Only modules whose content the ContentController holds get a row.
            if (!contentController.hasModule(module.getCourseId(), module.getUnitId(), module.getModuleId())) {
                continue;
            }
            // The module's fields are copied into a notification payload; course_id gets the
            // course id and courseid the course group id.
            NotificationDataDTO data = new NotificationDataDTO();
            data.message_type = module.getBltId();
            data.message_name = module.getModuleTitle();
            data.cmid = module.getModuleId();
            data.course_id = module.getCourseId();
            data.courseid = module.getCourseGroupId();
            data.sectionnum = module.getUnitId();
            List<GuidedDiscussionDTO> cards = module.getBltCards();
            // assignment_cmid holds the index of the submit card, not a module id; with several
            // submit cards the last one wins. Example: cards [intro, question, submit] give 2.
            for (int position = 0; cards != null && position < cards.size(); position++) {
                if ("submit".equals(cards.get(position).cardType)) {
                    data.assignment_cmid = position;
                }
            }
            NotificationsDTO row = new NotificationsDTO();
            row.type = CampusConstants.NotificationTypes.OFFLINE_BLT_FOR_SYNC;
            // Each row carries a one-element data array.
            row.data = new NotificationDataDTO[]{data};
            rows.add(row);
        }
        return rows;
    }

    private void showLoadingFooter() {
        if (!mFooterShown) {
            mAdapter.showLoadingFooter();
            // The new row is the last item, so its index is the count after adding it minus one:
            // with 20 notifications it is inserted at 20.
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            mFooterShown = true;
        }
    }

    private void removeLoadingFooter() {
        // No-op when no row is shown, as when the first page fails.
        if (mFooterShown) {
            mAdapter.removeLoadingFooter();
            mFooterShown = false;
        }
    }

    /**
     * Marks all notifications as seen; the toolbar count of the host then shows none.
     */
    private void resetNotificationsCount() {
        CampusConfig.getInstance(getActivity()).resetNotificationsCount(
                new FragmentHandledDataRequestCallback<NotificationsWrapperDTO>(this, null) {
                    @Override
                    public void onHandledResult(NotificationsWrapperDTO result) {
                        // The toolbar count goes to 0 only after the server accepted the reset,
                        // and only in a BaseActivity host that has a toolbar.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            CustomToolbar toolbar = ((BaseActivity) activity).getToolbar();
                            if (toolbar != null) {
                                toolbar.changeNotificationsCount(0);
                            }
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // A failed reset is only logged; the toolbar count stays as it was.
                        CampusLogger.logE(TAG, "Could not reset the notifications count: " + e);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The loading row of an unfinished later page goes first; the new generation of the reload
        // makes that page's answer be ignored.
        removeLoadingFooter();
        loadData(null);
    }

    @Override
    public List<Integer> shouldHideToolbarButtons() {
        // Names the notifications button of the toolbar.
        return Collections.singletonList(R.id.toolbar_navigation_notifications);
    }
}
