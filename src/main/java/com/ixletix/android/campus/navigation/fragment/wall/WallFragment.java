/*
 * Shows a wall of posts in a RecyclerView, fetched page by page through
 * CampusConfig.getWallRequest and merged into the adapter's list. That list also holds posts
 * written here that the server has not confirmed yet (feed item id ≤ 0) and a trailing null entry
 * that stands for the loading row. Each page request gets a generation number so that answers to
 * superseded requests are dropped, and a cached first page is shown while the network answer is
 * awaited. A post returned by NewWallPostActivity goes to the top at once, is created on the
 * server, and is announced on EventBus as a WallPostCreatedEvent. Post actions arrive through the
 * adapter callbacks, comment events are acted on only by the wall the user sees, and in-app links
 * are opened by static helpers that parse the query string and fetch the target first.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.WallPostAdapter;
import com.ixletix.android.campus.model.LinkRoutingContainer;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.wall.WallCommentRecommendUnrecommendEvent;
import com.ixletix.android.campus.model.event.wall.WallCommentRemoveEvent;
import com.ixletix.android.campus.model.event.wall.WallPostCreatedEvent;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseRoutingDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.wall.NewPostResultDTO;
import com.ixletix.android.campus.network.dto.wall.WallDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.wall.WallUtils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A wall: the posts of the home feed, a profile, a course section or a group, 20 at a time with
 * more loaded on scrolling, under a header row that opens NewWallPostActivity. With the arguments
 * "wall_feed" and "wall_context_id" it shows that single post only.
 * <p>
 * Arguments: "wall_tid" (wall id: user, course section or group), "wall_type"
 * (CampusConstants.Wall), "order_by" ("recent"/"top"), or "wall_type", "wall_feed" and
 * "wall_context_id" for one post.
 */
public class WallFragment extends BaseFragment implements WallPostAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the log tag and passed to the layout manager and RoutingManager as the caller's
     * name.
     */
    public static final String TAG = WallFragment.class.getSimpleName();

    /**
     * The argument keys read in onCreate. "wall_type" is also used by EXTRA_WALL_TYPE, but that
     * one is read from the result intent, not from the arguments.
     */
    private static final String ARG_WALL_ID = "wall_tid";
    private static final String ARG_WALL_TYPE = "wall_type";
    private static final String ARG_ORDER_BY = "order_by";
    private static final String ARG_WALL_FEED = "wall_feed";
    private static final String ARG_WALL_CONTEXT_ID = "wall_context_id";

    /**
     * Saved-state key that keeps mAwaitingNewPost across re-creation while NewWallPostActivity is
     * open.
     */
    private static final String STATE_AWAITING_NEW_POST = "state_awaiting_new_post";

    // Result extras of NewWallPostActivity.
    private static final String EXTRA_POST_TEXT = "wall_post_text";
    private static final String EXTRA_POST_TIME = "wall_post_time";
    private static final String EXTRA_WALL_TYPE = "wall_type";
    /**
     * addNewPost reads this with a default of true. When it is false, the post is only shown here
     * and no server call is made.
     */
    private static final String EXTRA_REQUEST_TO_POST = "wall_request_to_post";
    private static final String EXTRA_ATTACHMENT_ENTRY_ID = "wall_post_attachment_entry_id";
    private static final String EXTRA_ATTACHMENT_TITLE = "wall_post_attachment_title";
    private static final String EXTRA_ATTACHMENT_TYPE = "wall_post_attachment_type";

    /**
     * Used both as the request limit and as the test for more pages: an answer shorter than this
     * ends paging.
     */
    private static final int PAGE_SIZE = CampusConstants.Application.Parameters.WALL_DEFAULT_ITEMS_LIMIT;
    /**
     * The next page is asked for when the last visible row is this close to the end.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    /**
     * Sent with every wall request and every new post. In single-post mode the adapter is given
     * mWallContextId instead.
     */
    protected int mWallId;
    protected String mWallType;
    protected String mOrderBy;
    /**
     * A value above zero switches to single-post mode. A missing argument reads as 0.
     */
    protected int mWallFeedId;
    protected int mWallContextId;
    /**
     * In single-post mode, paging and the header row are off, and notifyPostChanged uses list
     * indexes without the header offset.
     */
    protected boolean mSinglePost;

    /**
     * The view fields are nulled in onDestroyView while the fragment and mAdapter live on, so
     * asynchronous callbacks check them before use.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created once per fragment instance and kept across view re-creation. Its list holds server
     * posts, local posts and at most one null loading row at the end.
     */
    private WallPostAdapter mAdapter;

    /**
     * True from the start of a page request until a network answer or a failure. A cached first
     * page does not clear it.
     */
    private boolean mIsLoadingPage;
    /**
     * Cleared in single-post mode, after a page shorter than PAGE_SIZE, and after a failed next
     * page. Only a finished page sets it again.
     */
    private boolean mHasMorePages = true;
    /**
     * Increased with every page request; answers of older requests are dropped.
     */
    private int mRequestGeneration;
    /**
     * Set while NewWallPostActivity, started by this wall, is open. Other walls that get the
     * result passed on by their parent ignore it.
     */
    private boolean mAwaitingNewPost;

    /**
     * Reads the wall description from the arguments and restores the new-post flag. Views are not
     * touched here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mWallId = args.getInt(ARG_WALL_ID);
            mWallType = args.getString(ARG_WALL_TYPE);
            // With no arguments at all this line is skipped and mOrderBy stays null, so the check
            // below supplies the same default.
            mOrderBy = args.getString(ARG_ORDER_BY, CampusConstants.Wall.RECENT);
            mWallFeedId = args.getInt(ARG_WALL_FEED);
            mWallContextId = args.getInt(ARG_WALL_CONTEXT_ID);
        }
        // No arguments or no "wall_type" key gives the home wall, which is also the only type that
        // includes announcements.
        if (mWallType == null) {
            mWallType = CampusConstants.Wall.HOME;
        }
        if (mOrderBy == null) {
            mOrderBy = CampusConstants.Wall.RECENT;
        }
        // For example, arguments with wall_feed 42 give a single-post wall, while a wall without
        // that key gets 0 and pages normally.
        mSinglePost = mWallFeedId > 0;
        // Without this, a result that arrives after re-creation would fail the mAwaitingNewPost
        // check in onActivityResult and be ignored.
        if (savedInstanceState != null) {
            mAwaitingNewPost = savedInstanceState.getBoolean(STATE_AWAITING_NEW_POST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain swipe_refresh_layout and recycler_view, which onViewCreated
        // looks up and casts.
        return inflater.inflate(R.layout.fragment_wall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups run again for each new view. Only the adapter is reused.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // A new layout manager is needed for each view, because a layout manager cannot serve two
        // RecyclerViews.
        mLayoutManager = new CustomLinearLayoutManager(getActivity(), TAG);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter outlives a re-created view (pager pages), so loaded posts stay.
        if (mAdapter == null) {
            // The last two arguments select what the adapter shows: the post's context id and
            // single-post mode, or the wall id and the paged list.
            mAdapter = new WallPostAdapter(new ArrayList<WallPostDTO>(), getActivity(), this, mWallType,
                    mSinglePost ? mWallContextId : mWallId, mSinglePost);
            mAdapter.setEmptyViewText(getString(R.string.wall_post_empty));
            // An own profile wall is a profile wall whose id equals the logged-in user's id from
            // CampusConfig.
            if (isOwnProfileWall()) {
                mAdapter.setOwner();
            }
        }
        // The kept adapter is pointed at the current RecyclerView each time the view is
        // re-created.
        mAdapter.setParentRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Paging is driven by scrolling. Only downward movement (dy > 0) is checked, so scrolling
        // back up never asks for a page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && shouldLoadNextPage()) {
                    // The adapter must not change inside a scroll callback.
                    recyclerView.post(() -> loadPage(false));
                }
            }
        });

        // The pull-to-refresh gesture ends up in onRefresh, which reloads the first page.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_theme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // On a re-created view with posts already in the kept adapter, loadData does nothing, so
        // the list is not fetched again.
        loadData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaches the scroll listener and the adapter so the discarded RecyclerView no longer
        // holds the kept adapter or posts page loads.
        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setAdapter(null);
        }
        // From here on, the null views tell callbacks (onPageLoaded, addNewPost, setLoading) that
        // there is no view to update.
        mRecyclerView = null;
        mSwipeRefreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same subscriber must not be registered twice, and onResume can run repeatedly
        // without an onPause in between on some paths.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Sticky: a post created while this wall was paused still reaches it.
            EventBus.getDefault().registerSticky(this);
        }
        // Connection state and counters may have changed while away (comments screen).
        if (mAdapter != null) {
            // Redraws every row so that connection state and counters changed elsewhere are shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Events posted while paused are missed. Comment events need isResumed() anyway.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that a result arriving after re-creation is still recognised as this wall's
        // own.
        outState.putBoolean(STATE_AWAITING_NEW_POST, mAwaitingNewPost);
    }

    @Override
    protected String getTitle() {
        // This fragment supplies no title of its own.
        return null;
    }

    /**
     * Loads the first page unless posts are already shown.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        // For example, a re-created view with 20 loaded posts skips this, and a request already in
        // flight is not duplicated. Local posts alone do not count as loaded.
        if (mAdapter != null && getLoadedPostsCount() == 0 && !mIsLoadingPage) {
            loadPage(true);
        }
    }

    /**
     * Pull-to-refresh: the first page again (from the cache while offline).
     */
    @Override
    public void onRefresh() {
        // Even while a next page is loading, this starts a first-page request. The generation
        // counter then discards the older answer.
        loadPage(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The swipe spinner is stopped only when loading ends. Starting a load never turns it on
        // from here.
        super.setLoading(isLoading);
        if (!isLoading && mSwipeRefreshLayout != null) {
            // Covers every path that ends loading: finished pages, failures and the base class's
            // own calls.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The text goes into the empty view of the header row (null restores the default text).
     */
    @Override
    public void setEmptyView(String emptyText) {
        // isAdded is required because getString needs an attached context.
        if (mAdapter != null && isAdded()) {
            // An empty or null text falls back to the default empty message. A finished page
            // restores that default as well.
            mAdapter.setEmptyViewText(TextUtils.isEmpty(emptyText) ? getString(R.string.wall_post_empty) : emptyText);
            mAdapter.notifyDataSetChanged();
        }
    }

    //region Loading

    /**
     * Announcements are shown on the home feed only.
     */
    protected boolean includeAnnouncements() {
        // Passed as the first argument of getWallRequest. Case is ignored when comparing the type.
        return CampusConstants.Wall.HOME.equalsIgnoreCase(mWallType);
    }

    /**
     * True only when paging is on, nothing is loading, more pages may exist, and at least one
     * server post is shown. For example, with getItemCount() at 25, position 20 or later must be
     * visible.
     */
    private boolean shouldLoadNextPage() {
        return !mSinglePost && !mIsLoadingPage && mHasMorePages && mAdapter != null
                && getLoadedPostsCount() > 0
                && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - LOAD_MORE_THRESHOLD;
    }

    /**
     * @param firstPage true to (re)load from the first post, false for the page after the loaded
     *                  posts.
     */
    private void loadPage(final boolean firstPage) {
        // A first page always proceeds and supersedes any request in flight. A next page is
        // refused while loading or after paging has ended.
        if (!isAdded() || mAdapter == null || (!firstPage && (mIsLoadingPage || !mHasMorePages))) {
            return;
        }
        // Captured by each callback below. Example: a next page sent as generation 3 and a refresh
        // as 4 means the answer to 3 is dropped.
        final int generation = ++mRequestGeneration;
        // The offset counts server posts only, so local posts and the loading row are not counted.
        // For example, 40 server posts and 1 local post give offset 40.
        final int offset = firstPage ? 0 : getLoadedPostsCount();
        // Set before the request, so that scrolling during the wait cannot start a second one
        // through shouldLoadNextPage.
        mIsLoadingPage = true;

        // A pull-to-refresh shows its own spinner; otherwise the loading row is at the end.
        boolean refreshing = mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
        // When the pull-to-refresh spinner is visible over existing posts, no footer is added. In
        // every other case the loading row marks the wait.
        if (!refreshing || getLoadedPostsCount() == 0) {
            showLoadingFooter();
        }

        // The wall is described by all its fields at once. In paged mode mWallFeedId is 0, and the
        // offset and PAGE_SIZE pick the slice.
        CampusConfig.getInstance(getActivity()).getWallRequest(includeAnnouncements(), mWallId, mWallType, mOrderBy,
                mWallContextId, mWallFeedId, offset, PAGE_SIZE,
                new FragmentHandledDataRequestCallback<BaseResponse<WallDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<WallDTO> result) {
                        // Answers to superseded requests are ignored entirely, so they do not even
                        // clear mIsLoadingPage. The newer request owns that flag.
                        if (generation == mRequestGeneration) {
                            onPageLoaded(offset, getPosts(result), true);
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // A failure of a superseded request is also ignored, because the newer
                        // request is still running.
                        if (generation == mRequestGeneration) {
                            onPageFailed(offset);
                        }
                    }

                    @Override
                    public void onCacheResponse(@NonNull BaseResponse<WallDTO> cachedResult) {
                        // A stored first page is shown while the network answer is awaited.
                        if (isAdded() && generation == mRequestGeneration && offset == 0 && getLoadedPostsCount() == 0) {
                            onPageLoaded(0, getPosts(cachedResult), false);
                        }
                    }
                });
    }

    @NonNull
    private static List<WallPostDTO> getPosts(@Nullable BaseResponse<WallDTO> result) {
        // Any missing level of the response gives an empty list. onPageLoaded then treats it as a
        // short page, which ends paging.
        if (result == null || result.body == null || result.body.length == 0 || result.body[0] == null
                || result.body[0].posts == null) {
            return Collections.emptyList();
        }
        // Only the first body element carries posts. Any other elements are ignored.
        return result.body[0].posts;
    }

    /**
     * @param finished false for a cached page shown before the network answer.
     */
    private void onPageLoaded(int offset, List<WallPostDTO> posts, boolean finished) {
        // The footer is removed first so that new posts are not appended after the null loading
        // row.
        removeLoadingFooter();
        List<WallPostDTO> shown = mAdapter.getWallPosts();
        // A first page replaces the list but keeps posts with id ≤ 0 at the top. Null entries,
        // such as the loading row, are dropped here.
        if (offset == 0) {
            // Posts written here that the server has not confirmed yet stay on top.
            List<WallPostDTO> local = new ArrayList<>();
            for (WallPostDTO post : shown) {
                if (post != null && post.wall_feed_item_id <= 0) {
                    local.add(post);
                }
            }
            shown.clear();
            shown.addAll(local);
        }
        // findPost skips ids already shown, so a post that moved between requests and comes back
        // in a later page is not listed twice. Ids ≤ 0 are never matched and are always added.
        for (WallPostDTO post : posts) {
            if (post != null && findPost(post.wall_feed_item_id) == null) {
                shown.add(post);
            }
        }
        // A cached page leaves mIsLoadingPage and mHasMorePages as they are, since the network
        // answer still follows.
        if (finished) {
            mIsLoadingPage = false;
            // A full page of PAGE_SIZE posts means more may follow. A shorter one, for example 7
            // posts, ends paging until the next finished first page.
            mHasMorePages = !mSinglePost && posts.size() >= PAGE_SIZE;
            // Replaces any error text set through setEmptyView now that a real answer has arrived.
            mAdapter.setEmptyViewText(getString(R.string.wall_post_empty));
            // Ends the base class loading state and stops the swipe spinner.
            setLoading(false);
            // Posted rather than run at once, so that the check sees the laid-out positions of the
            // new rows.
            if (mHasMorePages && mRecyclerView != null) {
                // A page that does not fill the screen cannot be scrolled to ask for the next.
                mRecyclerView.post(() -> {
                    // The view may be destroyed between posting and running, so it is checked
                    // again.
                    if (mRecyclerView != null && shouldLoadNextPage()) {
                        loadPage(false);
                    }
                });
            }
        } else {
            // Still waiting for the network: keep the loading row.
            showLoadingFooter();
        }
        // A full redraw is used because rows were both removed and added above.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ends loading without touching the shown posts. A failed first page keeps what was already
     * there.
     */
    private void onPageFailed(int offset) {
        mIsLoadingPage = false;
        // A failed next page is retried by pull-to-refresh, not by every scroll.
        if (offset > 0) {
            // After this, only a finished first page can turn paging back on.
            mHasMorePages = false;
        }
        // The loading row must go on failure too; otherwise it would stay at the end of the list.
        removeLoadingFooter();
        setLoading(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts shown from the server (local ones not yet created are not counted).
     */
    private int getLoadedPostsCount() {
        // Only posts with a server id count. This is the paging offset and the "already loaded"
        // test in loadData and shouldLoadNextPage.
        int count = 0;
        if (mAdapter != null) {
            for (WallPostDTO post : mAdapter.getWallPosts()) {
                if (post != null && post.wall_feed_item_id > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The footer is added only when the list is empty or its last entry is not null, so at most
     * one loading row exists.
     */
    private void showLoadingFooter() {
        List<WallPostDTO> posts = mAdapter.getWallPosts();
        if (posts.isEmpty() || posts.get(posts.size() - 1) != null) {
            mAdapter.showLoadingFooter();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This is the mirror test: only a trailing null is treated as the loading row.
     */
    private void removeLoadingFooter() {
        List<WallPostDTO> posts = mAdapter.getWallPosts();
        if (!posts.isEmpty() && posts.get(posts.size() - 1) == null) {
            mAdapter.removeLoadingFooter();
            // removeLoadingFooter announces a wrong position; the whole list is redrawn instead.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    private WallPostDTO findPost(int wallFeedItemId) {
        // Local posts (id ≤ 0) can never be found, so events and dedup never match them.
        if (mAdapter == null || wallFeedItemId <= 0) {
            return null;
        }
        for (WallPostDTO post : mAdapter.getWallPosts()) {
            if (post != null && post.wall_feed_item_id == wallFeedItemId) {
                return post;
            }
        }
        return null;
    }

    private void notifyPostChanged(WallPostDTO post) {
        // Found by indexOf on the list. Paged walls add one to the list index for the header row
        // ahead of the posts; for example, index 3 becomes adapter position 4.
        int index = mAdapter.getWallPosts().indexOf(post);
        if (index >= 0) {
            mAdapter.notifyItemChanged(mSinglePost ? index : index + 1);
        }
    }

    //endregion

    //region New post

    /**
     * Request code of NewWallPostActivity: course and group walls use their own.
     */
    protected int getNewPostRequestCode() {
        // onActivityResult compares against this same method, so both sides always agree on the
        // code used for the current wall type.
        return isCourseOrGroupWall() ? CampusConstants.ResultCode.NEW_POST_COURSE_WALL : CampusConstants.ResultCode.NEW_POST;
    }

    private boolean isCourseOrGroupWall() {
        // Course, academic-group and community-group walls share one request code. All other types
        // use NEW_POST.
        return CampusConstants.Wall.COURSE.equalsIgnoreCase(mWallType)
                || CampusConstants.Wall.ACADEMIC_GROUP.equalsIgnoreCase(mWallType)
                || CampusConstants.Wall.COMMUNITY_GROUP.equalsIgnoreCase(mWallType);
    }

    private boolean isOwnProfileWall() {
        // Depends on CampusConfig's stored user id, so it is evaluated when the adapter is
        // created.
        return CampusConstants.Wall.PROFILE.equalsIgnoreCase(mWallType)
                && mWallId == CampusConfig.getInstance(getActivity()).getUserId();
    }

    /**
     * Whether the header row lets the user write a post; subclasses may restrict it.
     */
    protected boolean isPostingAllowed() {
        // Always true here. Subclasses can override it to hide the header row.
        return true;
    }

    @Override
    public boolean getHeaderVisibility() {
        // Decides whether the adapter shows the header row that opens the new-post screen.
        return !mSinglePost && isPostingAllowed();
    }

    @Override
    public void onNewPostClick() {
        // Offline or detached, the click does nothing and no message is shown.
        if (!isAdded() || !Utils.isOnline(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), NewWallPostActivity.class);
        intent.putExtra(NewWallPostActivity.KEY_WALL_ID, mWallId);
        intent.putExtra(NewWallPostActivity.KEY_WALL_TYPE, mWallType);
        // Set before starting the activity so the result is accepted. It is saved in
        // onSaveInstanceState in case this fragment is re-created meanwhile.
        mAwaitingNewPost = true;
        startActivityForResult(intent, getNewPostRequestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a parent that passes results on to all its walls would otherwise
        // let every wall with the same request code add the post.
        if (requestCode == getNewPostRequestCode() && mAwaitingNewPost) {
            // Cleared on any result, including a cancel, so a later forwarded result is not taken.
            mAwaitingNewPost = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                addNewPost(data);
            }
        }
    }

    /**
     * Shows the post written in NewWallPostActivity at the top at once, covered until the server
     * has created it. The server call is made here, unless the attachment is still being encoded:
     * then the pending post is created later and announced with a WallPostCreatedEvent.
     */
    private void addNewPost(Intent data) {
        String text = data.getStringExtra(EXTRA_POST_TEXT);
        String entryId = data.getStringExtra(EXTRA_ATTACHMENT_ENTRY_ID);
        // With neither text nor an attachment there is nothing to show or send.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(entryId)) {
            return;
        }
        String wallType = data.getStringExtra(EXTRA_WALL_TYPE);
        // The result's wall type takes precedence, and this wall's type is the fallback.
        if (TextUtils.isEmpty(wallType)) {
            wallType = mWallType;
        }
        String attachmentType = data.getStringExtra(EXTRA_ATTACHMENT_TYPE);

        CampusConfig config = CampusConfig.getInstance(getActivity());
        WallPostDTO post = new WallPostDTO();
        post.create_user_id = config.getUserId();
        post.posterData_id = config.getUserId();
        // The poster's name is HTML-encoded, and a missing name becomes an empty string.
        post.posterData_fullname = TextUtils.htmlEncode(config.getUserName() == null ? "" : config.getUserName());
        post.posterData_picture = config.getUserPicture();
        post.post_text = text == null ? "" : text;
        // The time string comes from the result intent as given.
        post.dateNewPost = data.getStringExtra(EXTRA_POST_TIME);
        // The wall id is stored as the post's wall_context_id for display before the server
        // answers.
        post.wall_context_id = mWallId;
        post.wall_type = wallType;
        post.attachment_entry_id = entryId;
        post.attachment_title = data.getStringExtra(EXTRA_ATTACHMENT_TITLE);
        // The attachment type, if any, becomes the content type; otherwise it is empty.
        post.post_content_type = attachmentType == null ? "" : attachmentType;

        // Without an adapter the post is neither shown nor sent to the server.
        if (mAdapter == null) {
            return;
        }
        // The post stays local until updateWallPostEvent fills in the server result. onPageLoaded
        // keeps it on top as long as its feed item id is ≤ 0.
        mAdapter.addFirst(post);
        mAdapter.notifyDataSetChanged();
        if (mRecyclerView != null) {
            // Scrolls to the top so the new post is visible.
            mRecyclerView.scrollToPosition(0);
        }

        // The extra defaults to true, so a result without it still creates the post here.
        if (data.getBooleanExtra(EXTRA_REQUEST_TO_POST, true)) {
            // The attachment type is sent only together with an attachment entry id; otherwise
            // null is sent.
            createPost(post, wallType, TextUtils.isEmpty(entryId) ? null : attachmentType);
        }
    }

    private void createPost(final WallPostDTO post, String wallType, @Nullable String attachmentType) {
        // Captured now and carried by the WallPostCreatedEvent together with the server result.
        final int userId = post.create_user_id;
        final String text = post.post_text;
        final String entryId = post.attachment_entry_id;
        // Not bound to this fragment: the other walls learn about the post from the event even
        // when this one is gone.
        CampusConfig.getInstance(getActivity()).createWallPost(text, wallType, mWallId,
                TextUtils.isEmpty(entryId) ? null : entryId, attachmentType,
                new HandledDataRequestCallback<BaseResponse<NewPostResultDTO>>() {
                    @Override
                    public void onSuccess(BaseResponse<NewPostResultDTO> result) {
                        // A success without a result body is handled like an error: the local post
                        // is removed and a message is shown.
                        if (result == null || result.body == null || result.body.length == 0 || result.body[0] == null) {
                            onPostNotCreated(post);
                            return;
                        }
                        // The event pairs the server result with the values captured above, which
                        // updateWallPostEvent receives.
                        WallPostCreatedEvent event = new WallPostCreatedEvent(result.body[0], userId, text, entryId);
                        if (mAdapter != null) {
                            // Updates this wall's own copy if the fragment still has an adapter.
                            mAdapter.updateWallPostEvent(event);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Delivered to every wall registered at this moment, including this one if
                        // it is resumed.
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The base handling runs first, then the local post is withdrawn.
                        super.onErrorResponse(error);
                        onPostNotCreated(post);
                    }
                });
    }

    /**
     * The post is removed from the kept adapter even when the fragment is detached. The toast
     * needs an attached activity.
     */
    private void onPostNotCreated(WallPostDTO post) {
        if (mAdapter != null) {
            mAdapter.removeItem(post);
            mAdapter.notifyDataSetChanged();
        }
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.wall_post_create_error, Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region Post actions (WallPostAdapter.Callback)

    /**
     * Flips the recommendation at once (the adapter reads iLike right after this call) and tells
     * the server; the shown state is not rolled back on an error.
     */
    @Override
    public void onRecommendPostClick(WallPostDTO wallPost) {
        // Local posts (id ≤ 0) and detached fragments are ignored, because the server call needs a
        // feed item id and an activity.
        if (wallPost == null || wallPost.wall_feed_item_id <= 0 || !isAdded()) {
            return;
        }
        // Example: iLike 0 with 3 likes becomes 1 with 4 likes. iLike 1 with 0 likes becomes 0
        // with 0, because of the floor at zero.
        boolean recommend = wallPost.iLike != 1;
        wallPost.iLike = recommend ? 1 : 0;
        wallPost.num_of_likes = Math.max(0, wallPost.num_of_likes + (recommend ? 1 : -1));
        // Only that post's row is redrawn.
        notifyPostChanged(wallPost);

        // The answer is not used. The optimistic state set above stays whatever the server says.
        HandledDataRequestCallback<BaseResponse<Void>> callback = new HandledDataRequestCallback<BaseResponse<Void>>() {
            @Override
            public void onSuccess(BaseResponse<Void> result) {
            }
        };
        CampusConfig config = CampusConfig.getInstance(getActivity());
        if (recommend) {
            // A recommendation needs the post's context id as worked out by WallUtils, plus the
            // author and wall type. Removing it needs only the two ids.
            config.likeWallPost(wallPost.wall_feed_item_id, wallPost.wall_post_id,
                    WallUtils.getWallContextId(getActivity(), wallPost, mWallType), wallPost.create_user_id, mWallType, callback);
        } else {
            config.deleteWallPostLike(wallPost.wall_feed_item_id, wallPost.wall_post_id, callback);
        }
    }

    /**
     * Asks for confirmation, then deletes the post on the server and drops it from the list.
     */
    @Override
    public void onRemovePostClick(final WallPostDTO wallPost) {
        // Local posts cannot be deleted on the server, so they are ignored, just like in
        // onRecommendPostClick.
        if (wallPost == null || wallPost.wall_feed_item_id <= 0 || !isAdded()) {
            return;
        }
        // Nothing is sent until the positive button is pressed. Cancel simply closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.wall_post_remove_title)
                .setMessage(R.string.wall_post_remove_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> removePost(wallPost))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void removePost(final WallPostDTO wallPost) {
        // The dialog can outlive the fragment, so this is checked again when OK is pressed.
        if (!isAdded()) {
            return;
        }
        // deleteWallPost sends its second argument as wall_context_id.
        CampusConfig.getInstance(getActivity()).deleteWallPost(wallPost.wall_feed_item_id,
                WallUtils.getWallContextId(getActivity(), wallPost, mWallType), mWallType,
                new FragmentHandledDataRequestCallback<BaseResponse<Void>>(this, null) {
                    @Override
                    public void onHandledResult(BaseResponse<Void> result) {
                        // The row is removed only after the server confirms. On error the post
                        // stays and a short toast is shown.
                        mAdapter.removeItem(wallPost);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        Toast.makeText(getActivity(), R.string.wall_post_remove_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void updateCommentsLikesNumber(WallPostDTO wallPost, int likesNum, int commentsNum) {
        // Redraws only when a counter really changed, for example likes going from 3 to 4.
        if (wallPost != null && (wallPost.num_of_likes != likesNum || wallPost.num_of_comments != commentsNum)) {
            wallPost.num_of_likes = likesNum;
            wallPost.num_of_comments = commentsNum;
            notifyPostChanged(wallPost);
        }
    }

    /**
     * Leaves a wall opened as a page of its own (from a notification or link) and opens the
     * linked screen.
     */
    @Override
    public void closeAndRouteTo(LinkRoutingContainer route) {
        // Routing needs an activity and a link type. Without either, nothing happens.
        FragmentActivity activity = getActivity();
        if (route == null || route.getType() == null || activity == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        // Only a wall that is a top-level fragment with back-stack entries pops itself. A wall
        // inside a parent fragment stays.
        if (getParentFragment() == null && fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
        // routeTo works on the activity, not on this fragment, so it still runs after the pop.
        routeTo(activity, route);
    }

    //endregion

    //region Events

    public void onEventMainThread(WallPostCreatedEvent event) {
        // Answers without a post result are ignored. The adapter pairs the event with its local
        // post.
        if (mAdapter != null && event != null && event.postResult != null) {
            mAdapter.updateWallPostEvent(event);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Comment recommendations made in the expanded comments of this list's posts.
     */
    public void onEventMainThread(WallCommentRecommendUnrecommendEvent event) {
        // Each registered wall receives the event, and the checks let only one wall send the
        // request.
        if (event == null || event.wallComment == null || !isCommentEventForThisWall(event.wallType, event.wallFeedItemId)) {
            return;
        }
        // The post may be null here, but WallUtils still receives it to work out the wall context
        // id.
        WallPostDTO post = findPost(event.wallFeedItemId);
        // The answer is ignored. The comments adapter has already changed what is shown.
        HandledDataRequestCallback<BaseResponse<Void>> callback = new HandledDataRequestCallback<BaseResponse<Void>>() {
            @Override
            public void onSuccess(BaseResponse<Void> result) {
            }
        };
        CampusConfig config = CampusConfig.getInstance(getActivity());
        // Recommending uses both post ids and the context id. Un-recommending needs only the feed
        // item id and the comment id.
        if (event.recommend) {
            // The post's wall id, not the feed item id the comments adapter carries.
            config.likeWallComment(event.wallPostId, event.wallFeedItemId,
                    WallUtils.getWallContextId(getActivity(), post, mWallType),
                    event.wallComment.commentId, mWallType, callback);
        } else {
            config.deleteWallCommentLike(event.wallFeedItemId, event.wallComment.commentId, callback);
        }
    }

    /**
     * A comment removed in the expanded comments: deleted on the server, then dropped from the
     * cached comments and the post's counter.
     */
    public void onEventMainThread(final WallCommentRemoveEvent event) {
        // The same wall filter as for recommendations, so the deletion request is sent once.
        if (event == null || event.wallComment == null || !isCommentEventForThisWall(event.wallType, event.wallFeedItemId)) {
            return;
        }
        // Looked up now to work out the context id before the request is sent.
        WallPostDTO post = findPost(event.wallFeedItemId);
        CampusConfig.getInstance(getActivity()).deleteWallComment(WallUtils.getWallContextId(getActivity(), post, mWallType),
                event.wallComment.commentId, event.wallFeedItemId, mWallType,
                new FragmentHandledDataRequestCallback<BaseResponse<Void>>(this, null) {
                    @Override
                    public void onHandledResult(BaseResponse<Void> result) {
                        // Only called for a post that is in the list: the adapter does not skip
                        // the loading row while searching.
                        if (findPost(event.wallFeedItemId) != null) {
                            // The check is repeated because the list may have changed, for example
                            // through a refresh, while the request was running.
                            mAdapter.deleteCachedComment(event.wallFeedItemId, event.wallComment);
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        // Failures are only logged. Nothing is shown to the user.
                        CampusLogger.logE(TAG, "Comment not deleted: " + e);
                    }
                });
    }

    /**
     * Rows depend on the connection state, so all of them are redrawn when it changes.
     */
    public void onEventMainThread(ConnectionStateChangeEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Comment events reach every registered wall; only the one the user sees, of the same wall
     * type and showing the post, sends the request. (The home screen has two walls of one type.)
     */
    private boolean isCommentEventForThisWall(String wallType, int wallFeedItemId) {
        // Example: on a home screen with two walls of the same type, only the resumed one that is
        // visible, online and showing this feed item id qualifies.
        return isResumed() && isShownToUser() && Utils.isOnline(getActivity())
                && wallType != null && wallType.equalsIgnoreCase(mWallType)
                && findPost(wallFeedItemId) != null;
    }

    /**
     * Walks up the parent chain. Any fragment on the way that is hidden or has its user-visible
     * hint off makes this wall count as unseen.
     */
    private boolean isShownToUser() {
        Fragment fragment = this;
        while (fragment != null) {
            if (!fragment.getUserVisibleHint() || fragment.isHidden()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    //endregion

    //region Routing

    /**
     * Opens the page of an in-app link: profile, course, course content or group.
     */
    private static void routeTo(final FragmentActivity activity, LinkRoutingContainer route) {
        // Parses the query string after the first '?'. For example, ".../view?id=7" gives the map
        // {id=7}.
        final String url = route.getUrl();
        final Map<String, String> params;
        try {
            // A malformed query string is logged and the link is dropped.
            params = url != null && url.contains("?") ? Utils.getQueryMap(url.substring(url.indexOf('?') + 1)) : null;
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Unreadable link: " + url);
            return;
        }
        // A link without '?' stops here, whatever its type, including types that would otherwise
        // open in the browser.
        if (params == null) {
            return;
        }
        CampusConfig config = CampusConfig.getInstance(activity);
        try {
            // Inside this try, a missing or non-numeric id ends up as a NumberFormatException,
            // because Integer.parseInt(null) throws it as well.
            switch (route.getType().LMSType) {
                case Profile:
                    // A profile link needs a numeric "id".
                    RoutingManager.openProfile(activity, Integer.parseInt(params.get("id")));
                    break;
                case Courses:
                    // "course_id" overrides "id". For example, "?course_id=12&id=5" opens course
                    // 12.
                    if (!TextUtils.isEmpty(params.get("course_id"))) {
                        params.put("id", params.get("course_id"));
                    }
                    final int courseId = Integer.parseInt(params.get("id"));
                    // The user's full course list is fetched, and the course opens only if its id
                    // is among them.
                    config.getMyCoursesRequest(true, "all", new ActivityHandledDataRequestCallback<BaseResponse<CoursesDTO>>(activity, null) {
                        @Override
                        public void onHandledResult(BaseResponse<CoursesDTO> result) {
                            if (result != null && result.body != null) {
                                for (CoursesDTO course : result.body) {
                                    if (course != null && course.id == courseId) {
                                        // The course opens with the link's group parameter, if
                                        // there is one.
                                        RoutingManager.openCourse(course.fullname, course.shortname, params.get("id"),
                                                params.get("group"), activity, TAG, 0);
                                        return;
                                    }
                                }
                            }
                            // Reached both when no course matched and when the answer was empty.
                            RoutingManager.redirectionErrorToast(activity, activity.getString(R.string.course_no_access_error));
                        }

                        @Override
                        public void onHandledException(Exception e) {
                        }
                    });
                    break;
                case Groups:
                    // The group is looked up by the "type" and "groupid" parameters.
                    config.getGroups(params.get("type"), params.get("groupid"), "0",
                            new ActivityHandledDataRequestCallback<BaseResponse<GroupDTO>>(activity, null) {
                                @Override
                                public void onHandledResult(BaseResponse<GroupDTO> result) {
                                    if (result != null && result.body != null && result.body.length > 0) {
                                        // The first group returned is opened. An empty answer
                                        // opens nothing.
                                        RoutingManager.openGroup(activity, result.body[0], TAG);
                                    }
                                }

                                @Override
                                public void onHandledException(Exception e) {
                                }
                            });
                    break;
                case Content:
                    // Parsed before the request, so a bad id is caught by the surrounding try.
                    final int moduleId = Integer.parseInt(params.get("id"));
                    // The module id and the link's content type are used to find the course and
                    // section.
                    config.getCourseIdByModuleId(params.get("id"), route.getType().contentType,
                            new ActivityHandledDataRequestCallback<BaseResponse<CourseRoutingDTO>>(activity, null) {
                                @Override
                                public void onHandledResult(BaseResponse<CourseRoutingDTO> result) {
                                    // An empty answer does nothing, and no message is shown.
                                    if (result == null || result.body == null || result.body.length == 0) {
                                        return;
                                    }
                                    // The first routing entry gives the course and section to
                                    // search.
                                    openContent(activity, result.body[0], moduleId);
                                }

                                @Override
                                public void onHandledException(Exception e) {
                                }
                            });
                    break;
                default:
                    // Link types not handled above open in the external browser with the full url.
                    RoutingManager.openExternalBrowser(activity, url);
                    break;
            }
        } catch (NumberFormatException e) {
            // Covers a missing or non-numeric id in the profile, course and content branches.
            CampusLogger.logE(TAG, "Link without a valid id: " + url);
        }
    }

    private static void openContent(final FragmentActivity activity, final CourseRoutingDTO routing, final int moduleId) {
        // Fetches the course's coursework so the module can be found within its section.
        CampusConfig.getInstance(activity).getCourseworkRequest(routing.courseid,
                new ActivityHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(activity, null) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseworkDTO> result) {
                        // sectionnum is used as an array index, so it must lie within the returned
                        // sections. Any gap ends the routing silently.
                        if (result == null || result.body == null || routing.sectionnum < 0
                                || routing.sectionnum >= result.body.length || result.body[routing.sectionnum] == null
                                || result.body[routing.sectionnum].modules == null) {
                            return;
                        }
                        // Position is 1-based within the section.
                        int position = 1;
                        // Scans the section's modules in order. Example: if the module is the
                        // third one, it opens with position 3.
                        for (CourseModulesDTO module : result.body[routing.sectionnum].modules) {
                            if (module.moduleid == moduleId) {
                                // Opens the first module whose id matches. If none matches,
                                // nothing opens.
                                RoutingManager.openContent(activity, module, routing.courseid, routing.sectionnum, position);
                                return;
                            }
                            // Counts every module passed, so the position matches the module's
                            // place in the section.
                            position++;
                        }
                    }

                    @Override
                    public void onHandledException(Exception e) {
                    }
                });
    }

    //endregion
}
