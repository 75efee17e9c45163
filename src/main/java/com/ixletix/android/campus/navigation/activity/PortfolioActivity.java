/*
 * Shows the user's media in a paged list with pull-to-refresh and returns the tapped item to the
 * caller. loadData starts the first page, scrolling to the end asks for the next page, and a
 * refresh asks for page zero again. All three go through loadPage, whose callback fills
 * mMediaList, shares that list with the adapter, and sets the flags that gate the next request.
 * Items that cannot be picked are dropped on arrival, and onClick turns the chosen one into a
 * MediaFile result.
 */
package com.ixletix.android.campus.navigation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.ProfileMediaAdapter;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.EndlessRecyclerOnScrollListener;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an item of their portfolio ("my media"), or only of their videos with
 * {@link #EXTRA_GET_ONLY_VIDEO}. The pick comes back with RESULT_OK as a MediaFile under
 * {@link #BUNDLE_KEY_MEDIA_FILE}: type, title and Kaltura entry id, no local uri.
 */
@ToolbarLayout(R.layout.toolbar_layout)
public class PortfolioActivity extends AbstractToolsActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = PortfolioActivity.class.getSimpleName();
    public static final String EXTRA_GET_ONLY_VIDEO = "EXTRA_GET_ONLY_VIDEO";
    public static final String BUNDLE_KEY_MEDIA_FILE = "bundle_key_media_file";
    private static final int PAGE_SIZE = 20;
    private static final String MEDIA_TYPE_VIDEO = "video";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyView;

    private final List<ProfileMedia> mMediaList = new ArrayList<>();
    private ProfileMediaAdapter mAdapter;
    private boolean mIsOnlyVideo;
    /**
     * Becomes true after the first page succeeds, or after it fails while the list already has
     * items; loadData checks it so that a resume does not reload.
     */
    private boolean mIsLoaded;
    /**
     * Set before every request and cleared in both callbacks, so the scroll listener, a refresh
     * and loadData cannot start a second request while one runs.
     */
    private boolean mIsLoading;
    /**
     * True only when the last successful page came back full; a failed later page clears it, and
     * only a successful load of page zero can set it again.
     */
    private boolean mCanLoadMore;
    /**
     * Offset of the last page that loaded; the next request starts from here plus PAGE_SIZE, so
     * after pages 0 and 20 it starts at 40.
     */
    private int mOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio);
        mIsOnlyVideo = getIntent() != null && getIntent().getBooleanExtra(EXTRA_GET_ONLY_VIDEO, false);

        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        setNavigationIcon(R.drawable.icon_close_white);
        setTitleTextColor(Color.WHITE);
        setTitle(getString(mIsOnlyVideo ? R.string.portfolio_title_videos : R.string.portfolio_title));

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mEmptyView = (TextView) findViewById(R.id.empty_view_text);
        mEmptyView.setText(mIsOnlyVideo ? R.string.portfolio_empty_videos : R.string.profile_media_empty_error);

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, TAG));
        mAdapter = new ProfileMediaAdapter(this, mMediaList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage) {
                // The page number passed in is ignored; the offset comes from mOffset, which only
                // moves when a page succeeds.
                if (mCanLoadMore && !mIsLoading) {
                    loadPage(mOffset + PAGE_SIZE);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Answers.getInstance().logCustom(new CustomEvent(CampusConstants.AnalyticsEvents.UI_PORTFOLIO));
    }

    /**
     * Runs on every resume and when the device gets back online; the list is loaded only once.
     */
    @Override
    protected void loadData() {
        if (!mIsLoaded && !mIsLoading) {
            setLoading(true);
            loadPage(0);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while another request runs is dropped and only its spinner is
        // stopped; the running request's callback still updates the list.
        if (mIsLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            loadPage(0);
        }
    }

    /**
     * Offset 0 replaces the list, a later page is appended.
     */
    private void loadPage(final int offset) {
        mIsLoading = true;
        getCampusConfig().getMedia(offset, PAGE_SIZE,
                mIsOnlyVideo ? CampusConstants.Application.Parameters.MEDIA_VIDEO_TYPE
                        : CampusConstants.Application.Parameters.MEDIA_ALL_TYPE,
                new ActivityHandledDataRequestCallback<List<ProfileMedia>>(this, this) {
                    @Override
                    public void onHandledResult(List<ProfileMedia> result) {
                        mIsLoading = false;
                        mIsLoaded = true;
                        setLoading(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The list is cleared here rather than before the request, so the old
                        // items stay visible until the new first page arrives.
                        if (offset == 0) {
                            mMediaList.clear();
                        }
                        if (result != null) {
                            for (ProfileMedia media : result) {
                                if (isSelectable(media)) {
                                    mMediaList.add(media);
                                }
                            }
                        }
                        mOffset = offset;
                        // The test uses the raw page size before filtering. In video mode, 20
                        // items of which 3 are videos still allow another page, while 19 items end
                        // paging.
                        mCanLoadMore = result != null && result.size() == PAGE_SIZE;
                        mAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        mIsLoading = false;
                        setLoading(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (offset == 0) {
                            // An empty answer is loaded too; an error is tried again when back
                            // online.
                            mIsLoaded = !mMediaList.isEmpty();
                        } else {
                            // Paging stops here, and mOffset stays at the last good page; only a
                            // successful refresh turns paging back on.
                            mCanLoadMore = false;
                        }
                        updateEmptyView();
                    }
                });
    }

    /**
     * Items without an entry id cannot be attached; in video mode only videos are listed.
     */
    private boolean isSelectable(ProfileMedia media) {
        return media != null && !TextUtils.isEmpty(media.getEntryId())
                && (!mIsOnlyVideo || isVideo(media));
    }

    private static boolean isVideo(ProfileMedia media) {
        // An item without a media type is never treated as a video, and the match with "video" is
        // case-sensitive.
        return media.hasMediaType() && MEDIA_TYPE_VIDEO.equals(media.getMediaType());
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(mMediaList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The server's empty-result text is not shown: the list has its own.
     */
    @Override
    public void setEmptyView(String text) {
        // The text argument is ignored; the view's visibility follows only whether mMediaList is
        // empty.
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        // Adapter rows carry their ProfileMedia in the view tag; clicks on any other view are
        // ignored.
        if (v.getTag() instanceof ProfileMedia) {
            ProfileMedia media = (ProfileMedia) v.getTag();
            // An item without an entry id, or a non-video in video mode, returns nothing and
            // leaves the screen open.
            if (!isSelectable(media)) {
                return;
            }
            // A missing title becomes an empty string; the entry id set next is what identifies
            // the pick.
            MediaFile mediaFile = new MediaFile(isVideo(media) ? MediaFile.Type.VIDEO : MediaFile.Type.IMAGE,
                    null, media.getTitle() != null ? media.getTitle() : "");
            mediaFile.setEntryId(media.getEntryId());

            Intent data = new Intent();
            data.putExtra(BUNDLE_KEY_MEDIA_FILE, mediaFile);
            // The result is set before finish so that the caller receives RESULT_OK together with
            // the MediaFile.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
