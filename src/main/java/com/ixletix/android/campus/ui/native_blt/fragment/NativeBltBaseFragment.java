/*
 * Wraps each guided discussion card in a FrameLayout so that, once the lesson is submitted, the
 * card can be moved into a scroll view above a discussion list built from the comments cached in
 * NativeBltHelper. The list is built in onActivityCreated and again on each INIT
 * DiscussionChangeEvent, and it is dropped on REFRESH; reloadDiscussion posts both events so every
 * registered page rebuilds after a fresh download. Posting a comment starts at the adapter's
 * onPostComment and goes through PostCommentDialogFragment to the post screen, the portfolio
 * picker, or the host's gallery and camera pickers. It ends in onCommentPosted, which inserts the
 * new row locally or reloads. mCommentAnswerId and the two video flags carry the target of the
 * pending comment between these steps, and the host callbacks taken in onAttach are cleared in
 * onDetach.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.NativeBltDiscussionAdapter;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.domain.native_blt.NativeBltBackPressedListener;
import com.ixletix.android.campus.domain.native_blt.NativeBltUploadVideoListener;
import com.ixletix.android.campus.domain.native_blt.OnNativeBltListener;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.native_blt.DiscussionChangeEvent;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltChoiceItem;
import com.ixletix.android.campus.model.native_blt.NativeBltMatchingKeyItem;
import com.ixletix.android.campus.model.native_blt.comments.AttachmentItem;
import com.ixletix.android.campus.model.native_blt.comments.BaseCommentItem;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.model.native_blt.comments.RecommendationItem;
import com.ixletix.android.campus.model.native_blt.comments.UserItem;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResponseDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResultDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentWrapperDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.RecommendationResponseDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.ui.base.activity.AbstractMediaSelectActivity;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltPostCommentActivityAutoBundle;
import com.ixletix.android.campus.ui.native_blt.dialog.PostCommentDialogFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.native_blt.CounterInputLayout;
import com.ixletix.android.campus.view.native_blt.MatchingQuestionView;
import com.ixletix.android.campus.view.native_blt.ShortQuestionView;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base of the card fragments of the guided discussion player. It inflates the card layout from
 * {@link #getContentId()} and binds it, hands the host activity's callbacks to the card, and, once
 * the lesson is submitted and the comments are loaded, shows the discussion of the card below the
 * card content (answers, comments, recommendations, posting and deleting comments).
 * <p>
 * Cards that take part in discussions override {@link #getCardPosition()} and
 * {@link #getViewForFirstComment()}.
 */
public abstract class NativeBltBaseFragment extends Fragment implements
        NativeBltDiscussionAdapter.OnDiscussionListener, NativeBltBackPressedListener,
        NativeBltUploadVideoListener, PostCommentDialogFragment.OnPostCommentListener {

    /**
     * Also given to CustomLinearLayoutManager when the discussion list is created, and used as the
     * tag of every log line here.
     */
    private static final String TAG = "NativeBltBaseFragment";

    /**
     * Request codes for the post screen and the portfolio picker. Both are started from this
     * fragment, so their results come back to onActivityResult here, and the code selects the
     * branch of its switch.
     */
    private static final int REQUEST_POST_COMMENT = 301;
    private static final int REQUEST_PORTFOLIO_VIDEO = 302;

    /**
     * Bundle key under which mCommentAnswerId is kept when the fragment is recreated between
     * starting a picker and receiving its result.
     */
    private static final String STATE_COMMENT_ANSWER_ID = "native_blt_comment_answer_id";

    /**
     * Comment types reported to analytics. The video value is also the type of the attachment
     * added to a new video comment.
     */
    private static final String COMMENT_TYPE_TEXT = "text";
    private static final String COMMENT_TYPE_VIDEO = "video";

    /**
     * Host callbacks, each taken in onAttach only when the context implements it. They are null
     * otherwise and after onDetach, so every use must check for null.
     */
    protected OnNativeBltListener mOnNativeBltListener;
    protected KalturaVideoHolder.ToggledFullscreenCallback mToggledFullscreenCallback;
    protected AbstractMediaSelectActivity mAbstractMediaSelectActivity;
    protected Context mContext;

    /**
     * Receives local video files to upload. The finished upload comes back through
     * onVideoUploaded.
     */
    private NativeBltVideoResponseFragment.OnNativeBltVideoResponseListener mVideoUploadListener;

    /**
     * Root returned from onCreateView. It holds the card layout, or, while the discussion is
     * shown, a scroll view with the card layout followed by the discussion list.
     */
    private FrameLayout mRootLayout;
    /**
     * The card layout inflated from getContentId. When the discussion is first built it moves from
     * mRootLayout into the column inside the scroll view.
     */
    private View mContentView;
    /**
     * The recycler is null until the discussion is first shown and is then kept for the life of
     * the view. The adapter is replaced on each rebuild and cleared on REFRESH.
     */
    private RecyclerView mDiscussionRecycler;
    private NativeBltDiscussionAdapter mDiscussionAdapter;
    /**
     * The list shown by the adapter. It is the helper's cached list for this card, so local
     * changes (new or deleted comments, recommendations) survive a rebuild from the cache.
     */
    private List<BaseCommentItem> mComments;
    /**
     * The discussion video currently in fullscreen, set by onFullscreenModeSwitched. Back press,
     * REFRESH and view teardown use it to leave fullscreen.
     */
    private KalturaVideoHolder mFullscreenVideoView;

    /**
     * Answer id of the comment being written; kept across the post screen and the video pickers.
     * The new comment goes to the end of that answer's thread.
     */
    private String mCommentAnswerId;
    /**
     * Set when the gallery or camera was opened for a comment, so onHasNewVideo only takes a video
     * that was asked for here.
     */
    private boolean isWaitingForCommentVideo;
    /**
     * Set while the host uploads a local file for a comment, so onVideoUploaded only posts that
     * upload as a comment.
     */
    private boolean isUploadingCommentVideo;
    /**
     * Recommendation requests in flight, by answer id and comment id, so a double tap does not
     * send the same request twice.
     */
    private final Set<String> mPendingRecommendations = new HashSet<>();

    /**
     * Called from onCreate(Bundle), after the host callbacks were set in onAttach.
     */
    public abstract void onCreate();

    /**
     * @return layout of the card
     */
    protected abstract int getContentId();

    /**
     * @return position of the card whose discussion is shown, -1 for cards without discussion
     */
    protected int getCardPosition() {
        return -1;
    }

    /**
     * Called when the discussion is built: hides the card's input and returns the view shown in
     * the first discussion row (the user's own answer), or null to show the answer as text, video
     * or file.
     */
    protected View getViewForFirstComment() {
        return null;
    }

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        // The context is the host activity. It is kept for building views, reading the config and
        // showing toasts, and each callback below is taken only if the host implements it.
        super.onAttach(context);
        mContext = context;

        if (context instanceof OnNativeBltListener) {
            mOnNativeBltListener = (OnNativeBltListener) context;
        }
        if (context instanceof KalturaVideoHolder.ToggledFullscreenCallback) {
            mToggledFullscreenCallback = (KalturaVideoHolder.ToggledFullscreenCallback) context;
        }
        if (context instanceof AbstractMediaSelectActivity) {
            mAbstractMediaSelectActivity = (AbstractMediaSelectActivity) context;
        }
        if (context instanceof NativeBltVideoResponseFragment.OnNativeBltVideoResponseListener) {
            mVideoUploadListener = (NativeBltVideoResponseFragment.OnNativeBltVideoResponseListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the subclass onCreate runs. A result from the post screen or a
            // picker that arrives after the fragment was recreated then still finds its answer.
            mCommentAnswerId = savedInstanceState.getString(STATE_COMMENT_ANSWER_ID);
        }
        onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container supplies layout params but the view is not attached to it, because the
        // card view goes into mRootLayout instead.
        mContentView = inflater.inflate(getContentId(), container, false);
        // Binds the subclass's annotated fields to views of the card layout. The binding is
        // released in onDestroyView.
        ButterKnife.bind(this, mContentView);

        // This extra FrameLayout lets createDiscussionLayout later swap the card for a scroll view
        // without changing the view handed to the fragment manager.
        mRootLayout = new FrameLayout(inflater.getContext());
        mRootLayout.addView(mContentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mRootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The card has finished its own view setup here. Comments loaded before this page was
        // created do not come with a new INIT event, so the discussion is built now.
        showDiscussion();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Some cards register and unregister themselves too, hence the guards.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered only while started, so events are received between onStart and onStop.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Keeps discussion videos from playing on while the page is no longer in front.
        pauseDiscussionVideos();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null. Then the restored value is null too, and postVideoComment sends
        // nothing.
        outState.putString(STATE_COMMENT_ANSWER_ID, mCommentAnswerId);
    }

    @Override
    public void onDestroyView() {
        // Fullscreen is left and the videos are released before the fields are cleared, because
        // getDiscussionVideos finds the videos through mDiscussionRecycler and
        // mFullscreenVideoView.
        leaveDiscussionFullscreen();
        releaseDiscussionVideos();

        // With mDiscussionRecycler null again, showDiscussion builds a new scroll layout and a new
        // adapter when the view is created again.
        mDiscussionAdapter = null;
        mDiscussionRecycler = null;
        mComments = null;
        mContentView = null;
        mRootLayout = null;

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the methods that test these fields do nothing. Network callbacks that
        // captured the listener before the request still use their own copy.
        mOnNativeBltListener = null;
        mToggledFullscreenCallback = null;
        mAbstractMediaSelectActivity = null;
        mVideoUploadListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page swiped out of view pauses its videos. A page swiped into view tracks the opening
        // only when a discussion list is already shown.
        if (!isVisibleToUser) {
            pauseDiscussionVideos();
        } else if (mDiscussionAdapter != null) {
            trackDiscussionOpened();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without an intent, is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_POST_COMMENT: {
                // The post screen may return a parent id. Without one, the answer stored by
                // setCommentTarget is used. The result carries body text and no video URL, so it
                // is counted as a text comment.
                String parentId = data.getStringExtra("POST_COMMENT_PARENT_ID_EXTRA");
                onCommentPosted(TextUtils.isEmpty(parentId) ? mCommentAnswerId : parentId,
                        data.getStringExtra("POST_COMMENT_ID_EXTRA"),
                        data.getStringExtra("POST_COMMENT_BODY_EXTRA"),
                        null);
                break;
            }
            case REQUEST_PORTFOLIO_VIDEO: {
                MediaFile mediaFile = data.getParcelableExtra("bundle_key_media_file");
                // Only a portfolio item with an entry id becomes a comment, posted to the answer
                // in mCommentAnswerId.
                if (mediaFile != null && !TextUtils.isEmpty(mediaFile.getEntryId())) {
                    postVideoComment(mediaFile.getEntryId());
                }
                break;
            }
            default:
                break;
        }
    }
    //endregion

    //region Back press / events
    /**
     * Leaves the fullscreen mode of a discussion video.
     *
     * @return true if a discussion video was fullscreen
     */
    @Override
    public boolean onBackButtonPressed() {
        // Returning true tells the host the back press was used up by leaving fullscreen.
        if (mFullscreenVideoView != null && mFullscreenVideoView.isFullscreen()) {
            leaveDiscussionFullscreen();
            return true;
        }
        return false;
    }

    /**
     * INIT builds the discussion from the loaded comments, REFRESH drops it before a reload, and
     * EXIT_FROM_FULLSCREEN leaves the fullscreen discussion video.
     */
    public void onEventMainThread(DiscussionChangeEvent event) {
        // EventBus calls onEventMainThread on the main thread, so views can be changed here. Only
        // fragments registered between onStart and onStop receive these events.
        switch (event.event) {
            case DiscussionChangeEvent.INIT_TYPE:
                showDiscussion();
                break;
            case DiscussionChangeEvent.REFRESH_TYPE:
                clearDiscussion();
                break;
            case DiscussionChangeEvent.EXIT_FROM_FULLSCREEN_TYPE:
                leaveDiscussionFullscreen();
                break;
            default:
                break;
        }
    }
    //endregion

    //region WebView helpers
    /**
     * A WebView showing the card HTML (with MathJax when needed) against the site root, so
     * relative links and images resolve. A null html gives an empty WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected WebView getWebViewWithContent(String html) {
        WebView webView = new WebView(mContext);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the card HTML. The transparent background
        // lets the card's own background show through.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (html != null) {
            // With the site root as base URL, relative links and image paths in the card HTML
            // resolve against the site.
            webView.loadDataWithBaseURL(CampusConfig.getInstance(mContext).getRootURL(),
                    NativeBltUtils.getBltHtmlText(html), "text/html", "UTF-8", null);
        }
        return webView;
    }

    /**
     * Puts a WebView with the html at the place of the text view, with the same layout params.
     * Nothing happens when the text view has no parent (e.g. it was replaced already).
     */
    protected void replaceTextViewWithWebView(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        ViewParent parent = textView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) parent;
        // The text view's index and layout params are kept so the WebView takes exactly its slot.
        // For example, a text view that is the third child of a LinearLayout is replaced by a
        // WebView that is its third child.
        int index = viewGroup.indexOfChild(textView);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

        WebView webView = getWebViewWithContent(html);
        // The text view is removed before the WebView is added at the same index, so the sibling
        // order stays as it was.
        viewGroup.removeViewAt(index);
        if (layoutParams != null) {
            viewGroup.addView(webView, index, layoutParams);
        } else {
            viewGroup.addView(webView, index);
        }
    }
    //endregion

    //region Discussion list
    private boolean isDiscussionAvailable() {
        // All three must hold: the card has a discussion position, comments were loaded, and the
        // answers are marked submitted.
        return getCardPosition() >= 0
                && NativeBltHelper.getInstance().hasComments()
                && NativeBltHelper.getInstance().getAnswerWrapper().submitted;
    }

    private void showDiscussion() {
        // A null root means there is no view yet or it was destroyed. onActivityCreated calls this
        // again once the view exists.
        if (mRootLayout == null || mContext == null || !isDiscussionAvailable()) {
            return;
        }

        // The list comes from the helper's cache for this card. A second INIT with unchanged data
        // returns the same instance, and the identity check below then skips the rebuild.
        List<BaseCommentItem> comments = NativeBltHelper.getInstance().getCommentsForCard(mContext, getCardPosition());

        // Nothing to show, or this very list is shown already.
        if (comments.isEmpty() || (mDiscussionAdapter != null && comments == mComments)) {
            return;
        }

        // Called before the layout is built because subclasses hide their input here. The returned
        // view goes to the adapter for the first row.
        View firstCommentView = getViewForFirstComment();

        // The first build moves the card into the scroll layout. A rebuild keeps that layout but
        // first leaves fullscreen and releases the videos of the rows being replaced.
        if (mDiscussionRecycler == null) {
            createDiscussionLayout();
        } else {
            leaveDiscussionFullscreen();
            releaseDiscussionVideos();
        }

        mComments = comments;
        // The adapter shows mComments, and the local edits below change that same list before
        // asking the adapter to rebind.
        mDiscussionAdapter = new NativeBltDiscussionAdapter(mContext, firstCommentView, mComments, this);
        mDiscussionRecycler.setAdapter(mDiscussionAdapter);

        // Tracked only when the page is visible. A hidden page is tracked later in
        // setUserVisibleHint when it is swiped into view.
        if (getUserVisibleHint()) {
            trackDiscussionOpened();
        }
    }

    /**
     * Moves the card layout into a scroll view and puts the discussion list below it, so both
     * scroll together (and the activity's pull-to-refresh works through nested scrolling).
     */
    private void createDiscussionLayout() {
        // A view can have only one parent, so the card must leave mRootLayout before the column
        // can take it.
        mRootLayout.removeView(mContentView);

        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        // Keeps the list from taking the focus and scrolling the page down to it.
        column.setFocusableInTouchMode(true);
        column.addView(mContentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDiscussionRecycler = new RecyclerView(mContext);
        mDiscussionRecycler.setLayoutManager(new CustomLinearLayoutManager(mContext, TAG));
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, so the
        // card and the list move as one.
        mDiscussionRecycler.setNestedScrollingEnabled(false);
        mDiscussionRecycler.setFocusable(false);
        column.addView(mDiscussionRecycler, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NestedScrollView scrollView = new NestedScrollView(mContext);
        // fillViewport stretches the column to at least the visible height when the card and the
        // list together are shorter.
        scrollView.setFillViewport(true);
        scrollView.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRootLayout.addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Empties the list before the comments are reloaded; the next INIT builds it again.
     */
    private void clearDiscussion() {
        // Setting a null adapter empties the list. Clearing mComments makes the identity check in
        // showDiscussion fail, so the next INIT builds again.
        leaveDiscussionFullscreen();
        releaseDiscussionVideos();
        if (mDiscussionRecycler != null) {
            mDiscussionRecycler.setAdapter(null);
        }
        mDiscussionAdapter = null;
        mComments = null;
    }

    /**
     * Reloads the comments of the whole module, used when a local update is not possible (e.g.
     * the server did not return the id of a new comment). All pages rebuild their lists.
     */
    private void reloadDiscussion() {
        // The stored result holds its ids as strings, and the request needs ints. For example "12"
        // becomes 12, while "" or "x12" throws, and the reload then stops after a log line.
        CommentResultDTO result = NativeBltHelper.getInstance().getCommentResult();
        if (result == null || mContext == null) {
            return;
        }

        final int courseId;
        final int sectionId;
        final int moduleId;
        try {
            courseId = Integer.parseInt(result.courseId);
            sectionId = Integer.parseInt(result.sectionId);
            moduleId = Integer.parseInt(result.moduleId);
        } catch (NumberFormatException e) {
            CampusLogger.logE(TAG, "Cannot reload the discussion: " + e);
            return;
        }

        // Fetches the answers with comments for the same discussion, course, section and module as
        // the loaded result.
        CampusConfig.getInstance(mContext).getAnswersWithCommentsForGuidedDiscussion(result.guidedDiscussionId,
                courseId, sectionId, moduleId, new HandledDataRequestCallback<CommentWrapperDTO>() {
                    @Override
                    public void onSuccess(CommentWrapperDTO commentWrapper) {
                        // REFRESH is posted before the new wrapper is stored, so pages drop lists
                        // built from the old data. INIT is posted after it, so they build from the
                        // new data. This fragment receives both as well while it is registered.
                        EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.REFRESH_TYPE));
                        NativeBltHelper.getInstance().setCommentWrapper(commentWrapper);
                        EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.INIT_TYPE));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the current list stays as it is; only a log line is written.
                        CampusLogger.logE(TAG, "Discussion reload failed: " + error);
                    }
                });
    }

    private void trackDiscussionOpened() {
        if (mContext != null) {
            // The card type is "" when there is no card at this position.
            AnalyticsManager.BLTDiscussionOpened(mContext, NativeBltHelper.getInstance().getBltId(), getCardType());
        }
    }

    private void leaveDiscussionFullscreen() {
        // The field is cleared first, so a second call finds nothing to do. The holder reports its
        // switch back through onFullscreenModeSwitched.
        KalturaVideoHolder videoView = mFullscreenVideoView;
        mFullscreenVideoView = null;
        // The holder reports the switch back through onFullscreenModeSwitched, which restores the
        // activity bars.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        }
    }

    private void pauseDiscussionVideos() {
        // Pauses every holder found among the list's child views, plus the fullscreen one.
        for (KalturaVideoHolder videoView : getDiscussionVideos()) {
            videoView.pause();
        }
    }

    private void releaseDiscussionVideos() {
        for (KalturaVideoHolder videoView : getDiscussionVideos()) {
            videoView.release();
        }
    }

    /**
     * Collected anew on each call from the views currently attached to the list, so only rows that
     * are bound now are found.
     */
    private List<KalturaVideoHolder> getDiscussionVideos() {
        List<KalturaVideoHolder> videos = new ArrayList<>();
        if (mDiscussionRecycler != null) {
            collectVideoViews(mDiscussionRecycler, videos);
        }
        // A fullscreen video sits in the window content, outside the list.
        if (mFullscreenVideoView != null && !videos.contains(mFullscreenVideoView)) {
            videos.add(mFullscreenVideoView);
        }
        return videos;
    }

    private static void collectVideoViews(View view, List<KalturaVideoHolder> videos) {
        // Depth-first walk. A KalturaVideoHolder is taken as a whole, and its own children are not
        // searched.
        if (view instanceof KalturaVideoHolder) {
            videos.add((KalturaVideoHolder) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectVideoViews(viewGroup.getChildAt(i), videos);
            }
        }
    }
    //endregion

    //region OnDiscussionListener
    /**
     * Matching and short-answer cards show every answer in a read-only copy of their question
     * view; other cards show the answer as text, video or file.
     */
    @Override
    public View createCustomView() {
        // Without card data, or once detached, null tells the adapter to show the answer as text,
        // video or file.
        GuidedDiscussionDTO card = getCard();
        if (card == null || mContext == null) {
            return null;
        }

        // The matching view gets its data for each row in setAnswerForCustomView. The short view
        // gets its fields now, because setAnswerForCustomView sizes the answers by getCounterList.
        if ("matching-question".equalsIgnoreCase(card.cardType) && card.options != null) {
            return new MatchingQuestionView(mContext);
        }

        if ("short-question".equalsIgnoreCase(card.cardType) && card.shortAnswers != null) {
            ShortQuestionView view = new ShortQuestionView(mContext);
            view.setData(card.shortAnswers);
            view.setDiscussionView();
            // The fields are disabled so the copies shown in the discussion are read-only.
            for (CounterInputLayout layout : view.getCounterList()) {
                layout.setEnabled(false);
            }
            return view;
        }

        return null;
    }

    @Override
    public void setAnswerForCustomView(View customView, GuidedDiscussionAnswerDTO answerDTO, boolean isSticky) {
        GuidedDiscussionDTO card = getCard();
        if (card == null) {
            return;
        }
        // Only the value of the first answer entry is read, as in getUserAnswer.
        JsonNode value = getFirstAnswerValue(answerDTO);

        if (customView instanceof MatchingQuestionView && card.options != null) {
            MatchingQuestionView view = (MatchingQuestionView) customView;
            List<NativeBltMatchingKeyItem> keys = null;
            // A value that cannot be read as keys is logged, and null keys are passed to
            // setAnswers.
            try {
                keys = JsonMapper.getListFromNode(value, NativeBltMatchingKeyItem.class);
            } catch (Exception e) {
                CampusLogger.logE(TAG, "Matching answer cannot be read: " + e);
            }

            // setData rebuilds the rows, so a recycled row keeps nothing of the previous answer.
            view.setData(card.question, card.options, true);
            view.setAnswers(keys);
            view.setDiscussionView();
            view.setEnabled(false);
        } else if (customView instanceof ShortQuestionView) {
            ShortQuestionView view = (ShortQuestionView) customView;
            List<String> answers = null;
            try {
                answers = JsonMapper.getListFromNode(value, String.class);
            } catch (Exception e) {
                CampusLogger.logE(TAG, "Short answer cannot be read: " + e);
            }

            // One entry per field, so setAnswers also clears the fields of a recycled row.
            List<String> fieldAnswers = new ArrayList<>();
            // Answers are padded or cut to the field count. For example, 3 fields with ["a"] gives
            // ["a","",""], and 2 fields with ["a","b","c"] gives ["a","b"].
            int fieldCount = view.getCounterList().size();
            for (int i = 0; i < fieldCount; i++) {
                String answer = answers != null && i < answers.size() ? answers.get(i) : null;
                fieldAnswers.add(answer == null ? "" : answer);
            }
            view.setAnswers(fieldAnswers);
        }
    }

    @Override
    public NativeBltDiscussionAdapter.DiscussionAnswer getUserAnswer(GuidedDiscussionAnswerDTO answerDTO) {
        NativeBltDiscussionAdapter.DiscussionAnswer discussionAnswer = new NativeBltDiscussionAdapter.DiscussionAnswer();
        JsonNode value = getFirstAnswerValue(answerDTO);
        // A missing value or a JSON null gives an empty DiscussionAnswer.
        if (value == null || value.isNull()) {
            return discussionAnswer;
        }

        GuidedDiscussionDTO card = getCard();
        // Lower-cased so the switch matches any casing, like the equalsIgnoreCase checks in
        // createCustomView.
        String cardType = card == null || card.cardType == null ? "" : card.cardType.toLowerCase();
        switch (cardType) {
            case "video-response-question":
                // For video and file cards the stored value is taken as text: the video URL or the
                // file id.
                discussionAnswer.videoUrl = value.asText();
                break;
            case "file-upload-question":
                discussionAnswer.fileId = value.asText();
                break;
            case "choice-question":
                discussionAnswer.answer = getChoiceLabel(card.choices, value);
                break;
            case "short-question":
            case "matching-question":
                discussionAnswer.answer = getListAnswerText(value);
                break;
            default:
                // For other cards a scalar value is shown as its text, and an object or array as
                // its JSON text.
                discussionAnswer.answer = value.isValueNode() ? value.asText() : value.toString();
                break;
        }
        return discussionAnswer;
    }

    @Override
    public void onRecommendationChanged(final String answerId, final String commentId,
                                        final String recommendationId, final int pos) {
        CommentResultDTO result = NativeBltHelper.getInstance().getCommentResult();
        if (result == null || TextUtils.isEmpty(answerId) || mContext == null) {
            return;
        }

        // For example, answer "a1" without a comment gives "a1/", and with comment "c7" gives
        // "a1/c7". add returns false while the same key is pending, so a second tap before the
        // reply is dropped.
        final String requestKey = answerId + "/" + (commentId == null ? "" : commentId);
        if (!mPendingRecommendations.add(requestKey)) {
            return;
        }

        // An existing recommendation id deletes that recommendation; none creates one.
        final boolean isRemoving = !TextUtils.isEmpty(recommendationId);
        CampusConfig.getInstance(mContext).makeRecommendationForDiscussion(result.guidedDiscussionId,
                result.courseId, result.sectionId, result.moduleId, answerId, commentId, recommendationId,
                new HandledDataRequestCallback<RecommendationResponseDTO>() {
                    @Override
                    public void onSuccess(RecommendationResponseDTO response) {
                        // The key is freed first, so a later tap works again even when the
                        // fragment is gone by then.
                        mPendingRecommendations.remove(requestKey);
                        if (!isAdded()) {
                            return;
                        }

                        // A removal drops the old id from the row. An addition stores the new id
                        // from the response, so the recommendation can be taken back later.
                        if (isRemoving) {
                            updateRecommendations(answerId, commentId, pos, recommendationId, null);
                        } else if (response != null && !TextUtils.isEmpty(response.recommendationId)) {
                            updateRecommendations(answerId, commentId, pos, null, response.recommendationId);
                        } else {
                            // Without the new id the recommendation could not be taken back later.
                            reloadDiscussion();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the key is freed and a toast shown, and the row keeps its old
                        // recommendations.
                        mPendingRecommendations.remove(requestKey);
                        showActionFailed();
                    }
                });
    }

    @Override
    public void onPostComment(String answerId, int pos) {
        // No dialog without an answer id, while detached, or before the comment result is loaded,
        // because posting needs the result's ids.
        if (TextUtils.isEmpty(answerId) || !isAdded()
                || NativeBltHelper.getInstance().getCommentResult() == null) {
            return;
        }

        // Shown with the child fragment manager, so the dialog's getParentFragment is this
        // fragment and the choice comes back to the OnPostCommentListener methods here.
        PostCommentDialogFragment.newInstance(answerId, pos, canUploadCommentVideo())
                .show(getChildFragmentManager(), PostCommentDialogFragment.TAG);
    }

    @Override
    public void onRemoveComment(final String answerId, final String commentId, final int pos) {
        CommentResultDTO result = NativeBltHelper.getInstance().getCommentResult();
        if (result == null || TextUtils.isEmpty(answerId) || mContext == null) {
            return;
        }

        // The activity and listener are captured now, so the popup can still be hidden after the
        // fragment detaches and its fields are cleared.
        final FragmentActivity activity = getActivity();
        final OnNativeBltListener listener = mOnNativeBltListener;
        if (listener != null) {
            listener.onShowDialog(R.string.native_blt_discussion_deleting, false);
        }

        // The same request used for posting, sent with an empty body and video URL and with the
        // comment id of the row.
        CampusConfig.getInstance(mContext).postCommentForDiscussion("", "", result.guidedDiscussionId,
                result.courseId, result.sectionId, result.moduleId, answerId, commentId,
                new HandledDataRequestCallback<CommentResponseDTO>() {
                    @Override
                    public void onSuccess(CommentResponseDTO response) {
                        // The popup is hidden in both outcomes. The row is removed from the list
                        // only while the fragment is attached.
                        hidePopup(activity, listener);
                        if (isAdded()) {
                            removeComment(answerId, commentId, pos);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidePopup(activity, listener);
                        showActionFailed();
                    }
                });
    }

    /**
     * resId 0 stands for a plain progress popup.
     */
    @Override
    public void onShowDialog(@StringRes int resId) {
        if (mOnNativeBltListener != null) {
            // A zero resId is replaced by the generic loading text.
            mOnNativeBltListener.onShowDialog(resId != 0 ? resId : R.string.native_blt_discussion_loading, true);
        }
    }

    @Override
    public void onHideDialog() {
        if (mOnNativeBltListener != null) {
            mOnNativeBltListener.onHideDialog();
        }
    }

    @Override
    public void onFullscreenModeSwitched(KalturaVideoHolder videoView, boolean isFullscreen) {
        // Remembered so back press, REFRESH and view teardown can leave fullscreen. The host
        // callback gets the new state.
        mFullscreenVideoView = isFullscreen ? videoView : null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(isFullscreen, true);
        }
    }
    //endregion

    //region Posting comments
    @Override
    public void onWriteComment(String answerId, int itemPosition) {
        if (mContext == null) {
            return;
        }
        // Stored before the post screen starts, so onActivityResult has the answer even when the
        // screen returns no parent id.
        setCommentTarget(answerId);
        startActivityForResult(NativeBltPostCommentActivityAutoBundle.builder(answerId, itemPosition)
                .build(mContext), REQUEST_POST_COMMENT);
    }

    @Override
    public void onPortfolioVideoComment(String answerId, int itemPosition) {
        if (mContext == null) {
            return;
        }
        setCommentTarget(answerId);
        // Started from the fragment, so the result comes back here and not to the activity's
        // video-response handling of request 250.
        Intent intent = new Intent(mContext, PortfolioActivity.class);
        // Asks the portfolio screen to offer videos only.
        intent.putExtra("EXTRA_GET_ONLY_VIDEO", true);
        startActivityForResult(intent, REQUEST_PORTFOLIO_VIDEO);
    }

    @Override
    public void onGalleryVideoComment(String answerId, int itemPosition) {
        if (mAbstractMediaSelectActivity != null) {
            setCommentTarget(answerId);
            // The host delivers the chosen video to the current page, and this flag makes
            // onHasNewVideo accept it here.
            isWaitingForCommentVideo = true;
            mAbstractMediaSelectActivity.chooseVideoFromGallery();
        }
    }

    @Override
    public void onRecordVideoComment(String answerId, int itemPosition) {
        if (mAbstractMediaSelectActivity != null) {
            setCommentTarget(answerId);
            isWaitingForCommentVideo = true;
            mAbstractMediaSelectActivity.takeNewVideo();
        }
    }

    /**
     * The activity hands a picked or recorded video to the current page. Here it is only taken
     * when a video comment was asked for; a local file is uploaded by the activity first.
     */
    @Override
    public void onHasNewVideo(MediaFile mediaFile) {
        // Videos this page did not ask for, or a null file, are ignored here.
        if (!isWaitingForCommentVideo || mediaFile == null) {
            return;
        }
        // Cleared before handling, so a second delivery of a video does not post a second comment.
        isWaitingForCommentVideo = false;

        // A file with a local uri is uploaded by the host first, and its comment is posted in
        // onVideoUploaded. A file that already has an entry id is posted directly.
        if (mediaFile.getUri() != null && mVideoUploadListener != null) {
            isUploadingCommentVideo = true;
            mVideoUploadListener.onNeedLoadVideo(mediaFile);
        } else if (!TextUtils.isEmpty(mediaFile.getEntryId())) {
            postVideoComment(mediaFile.getEntryId());
        }
    }

    @Override
    public void onVideoUploaded(String entryId) {
        // Uploads not started for a comment here (flag false) are ignored.
        if (isUploadingCommentVideo) {
            isUploadingCommentVideo = false;
            postVideoComment(entryId);
        }
    }

    private void setCommentTarget(String answerId) {
        // Both flags are reset, so a video still pending for an earlier answer is not posted to
        // this one.
        mCommentAnswerId = answerId;
        isWaitingForCommentVideo = false;
        isUploadingCommentVideo = false;
    }

    /**
     * The activity routes picked and recorded videos to the video-response card's own answer
     * handling, so that card offers only portfolio videos as comments.
     */
    private boolean canUploadCommentVideo() {
        // False hides the gallery and camera options in the dialog. Without the host's picker and
        // upload callbacks those options would have nothing to call.
        return mAbstractMediaSelectActivity != null && mVideoUploadListener != null
                && !(this instanceof NativeBltVideoResponseFragment);
    }

    private void postVideoComment(String entryId) {
        CommentResultDTO result = NativeBltHelper.getInstance().getCommentResult();
        LoginResponse session = mContext == null ? null : CampusConfig.getInstance(mContext).getSession();
        final String answerId = mCommentAnswerId;
        // Every part is needed: the result's ids, the session for the partner id, the target
        // answer and the entry id. If any is missing, nothing is sent and no popup is shown.
        if (result == null || session == null || TextUtils.isEmpty(answerId) || TextUtils.isEmpty(entryId)) {
            return;
        }

        final String videoUrl = "kaltura://" + session.kaltura_partner_id + "/" + entryId;
        final FragmentActivity activity = getActivity();
        final OnNativeBltListener listener = mOnNativeBltListener;
        if (listener != null) {
            listener.onShowDialog(R.string.native_blt_discussion_posting, false);
        }

        // A new comment is sent with an empty body, the video URL and an empty comment id.
        CampusConfig.getInstance(mContext).postCommentForDiscussion("", videoUrl, result.guidedDiscussionId,
                result.courseId, result.sectionId, result.moduleId, answerId, "",
                new HandledDataRequestCallback<CommentResponseDTO>() {
                    @Override
                    public void onSuccess(CommentResponseDTO response) {
                        hidePopup(activity, listener);
                        if (isAdded()) {
                            // A null response gives a null comment id, which makes onCommentPosted
                            // reload the discussion.
                            onCommentPosted(answerId, response == null ? null : response.commentId, null, videoUrl);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidePopup(activity, listener);
                        showActionFailed();
                    }
                });
    }

    /**
     * Adds the new comment at the end of the thread of its answer. Without a comment id (it is
     * needed to delete the comment) the discussion is reloaded instead.
     */
    private void onCommentPosted(String answerId, String commentId, String body, String videoUrl) {
        if (mContext != null) {
            // The presence of a video URL decides whether analytics counts a video or a text
            // comment.
            AnalyticsManager.BLTDiscussionCommentAdded(mContext, NativeBltHelper.getInstance().getBltId(),
                    videoUrl != null ? COMMENT_TYPE_VIDEO : COMMENT_TYPE_TEXT);
        }

        // An empty comment id makes findCommentIndex look for the answer row: the UserItem whose
        // first answer has this id.
        int answerIndex = findCommentIndex(answerId, null, -1);
        // The discussion is reloaded when the new id, the adapter or the answer row is missing,
        // because the row could not be placed or deleted later.
        if (TextUtils.isEmpty(commentId) || mDiscussionAdapter == null || answerIndex < 0) {
            reloadDiscussion();
            return;
        }

        CommentItem item = new CommentItem();
        item._id = commentId;
        item.body = body;
        item.permissions = Utils.getUserRole(mContext);
        // The timestamp is in seconds.
        item.timestamp = System.currentTimeMillis() / 1000L;
        item.userId = CampusConfig.getInstance(mContext).getUserIdString();
        item.user = getOwnUser();
        item.parentId = answerId;
        item.recommendations = new ArrayList<>();
        if (videoUrl != null) {
            item.attachments = new ArrayList<>();
            item.attachments.add(new AttachmentItem(videoUrl, COMMENT_TYPE_VIDEO));
        }

        // The new comment goes after the rows with commentType 1 that directly follow the answer.
        // For example, with the answer at 3 and rows 4 and 5 of that type, it is inserted at 6.
        int insertIndex = answerIndex + 1;
        while (insertIndex < mComments.size() && mComments.get(insertIndex).commentType == 1) {
            insertIndex++;
        }
        mComments.add(insertIndex, item);
        // Rows keep the position they were bound with, so every row is bound again.
        mDiscussionAdapter.notifyDataSetChanged();
    }

    private void removeComment(String answerId, String commentId, int pos) {
        int index = findCommentIndex(answerId, commentId, pos);
        if (index < 0 || mDiscussionAdapter == null) {
            reloadDiscussion();
            return;
        }

        // The removed row is also marked deleted.
        CommentItem item = (CommentItem) mComments.remove(index);
        item.deleted = true;
        mDiscussionAdapter.notifyDataSetChanged();

        // A comment with attachments is counted as a video comment in analytics.
        boolean isVideo = item.attachments != null && !item.attachments.isEmpty();
        AnalyticsManager.BLTDiscussionCommentDeleted(mContext, NativeBltHelper.getInstance().getBltId(),
                isVideo ? COMMENT_TYPE_VIDEO : COMMENT_TYPE_TEXT);
    }

    private void updateRecommendations(String answerId, String commentId, int pos,
                                       String removedId, String addedId) {
        // When the row is not found nothing changes; unlike posting, there is no reload here.
        int index = findCommentIndex(answerId, commentId, pos);
        if (index < 0 || mDiscussionAdapter == null) {
            return;
        }

        BaseCommentItem item = mComments.get(index);
        // Answer rows and comment rows each keep their own list and count. A missing list is
        // created before it is changed.
        if (item instanceof UserItem) {
            UserItem userItem = (UserItem) item;
            if (userItem.recommendations == null) {
                userItem.recommendations = new ArrayList<>();
            }
            userItem.numRecommendations = changeRecommendations(userItem.recommendations,
                    userItem.numRecommendations, removedId, addedId);
        } else if (item instanceof CommentItem) {
            CommentItem commentItem = (CommentItem) item;
            if (commentItem.recommendations == null) {
                commentItem.recommendations = new ArrayList<>();
            }
            commentItem.numRecommendations = changeRecommendations(commentItem.recommendations,
                    commentItem.numRecommendations, removedId, addedId);
        }
        // Only this row is bound again, since no positions shift.
        mDiscussionAdapter.notifyItemChanged(index);
    }

    /**
     * @return the new recommendation count
     */
    private int changeRecommendations(List<RecommendationItem> recommendations, int count,
                                      String removedId, String addedId) {
        // Every entry with the removed id is dropped. The count falls by one but never below zero:
        // 3 gives 2, and 0 stays 0.
        if (removedId != null) {
            Iterator<RecommendationItem> iterator = recommendations.iterator();
            while (iterator.hasNext()) {
                if (removedId.equals(iterator.next()._id)) {
                    iterator.remove();
                }
            }
            count = Math.max(0, count - 1);
        }
        if (addedId != null) {
            // The added entry is the user's own recommendation, shown with getOwnUser, and the
            // count grows by one: 2 gives 3.
            RecommendationItem recommendation = new RecommendationItem();
            recommendation._id = addedId;
            recommendation.userId = CampusConfig.getInstance(mContext).getUserIdString();
            recommendation.user = getOwnUser();
            recommendations.add(recommendation);
            count++;
        }
        return count;
    }

    /**
     * Finds the answer row (empty commentId) or the comment row; pos is tried first.
     */
    private int findCommentIndex(String answerId, String commentId, int pos) {
        if (mComments == null || answerId == null) {
            return -1;
        }
        // The position from the adapter is tried first. When rows shifted after binding (an insert
        // or a delete), the scan finds the row by its ids.
        if (pos >= 0 && pos < mComments.size() && isCommentItemFor(mComments.get(pos), answerId, commentId)) {
            return pos;
        }
        for (int i = 0; i < mComments.size(); i++) {
            if (isCommentItemFor(mComments.get(i), answerId, commentId)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isCommentItemFor(BaseCommentItem item, String answerId, String commentId) {
        // An empty comment id matches only the answer row, by the id of its first answer.
        if (TextUtils.isEmpty(commentId)) {
            if (item instanceof UserItem) {
                GuidedDiscussionAnswerDTO answer = ((UserItem) item).answer;
                return answer != null && answer.answers != null && !answer.answers.isEmpty()
                        && answerId.equals(answer.answers.get(0)._id);
            }
            return false;
        }
        // A comment without a parent id matches any answer id.
        return item instanceof CommentItem && commentId.equals(((CommentItem) item)._id)
                && (((CommentItem) item).parentId == null || answerId.equals(((CommentItem) item).parentId));
    }

    /**
     * The signed-in user as shown in discussion rows.
     */
    private UserItem getOwnUser() {
        UserItem user = new UserItem();
        // The name and picture come from the loaded result when it has a user, else from the
        // session. For example, first name "Ann" and last name "Lee" give "Ann Lee".
        user._id = CampusConfig.getInstance(mContext).getUserIdString();

        CommentResultDTO result = NativeBltHelper.getInstance().getCommentResult();
        if (result != null && result.user != null) {
            user.name = result.user.name;
            user.thumbnailUrl = result.user.thumbnailUrl;
        } else {
            LoginResponse session = CampusConfig.getInstance(mContext).getSession();
            if (session != null) {
                user.name = (TextUtils.isEmpty(session.firstname) ? "" : session.firstname)
                        + (TextUtils.isEmpty(session.lastname) ? "" : " " + session.lastname);
                user.thumbnailUrl = session.picture_thumbnail_url;
            }
        }
        return user;
    }

    private static void hidePopup(Activity activity, OnNativeBltListener listener) {
        // The popup is left alone when there is no listener, or when the activity is gone or
        // finishing.
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.onHideDialog();
        }
    }

    private void showActionFailed() {
        // The toast is shown only while the fragment is attached.
        if (isAdded() && mContext != null) {
            Toast.makeText(mContext, R.string.native_blt_discussion_action_failed, Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region Card data
    @Nullable
    private GuidedDiscussionDTO getCard() {
        List<GuidedDiscussionDTO> cards = NativeBltHelper.getInstance().getCardsData();
        int position = getCardPosition();
        // Out-of-range positions, including the -1 of cards without discussion, give null.
        if (cards == null || position < 0 || position >= cards.size()) {
            return null;
        }
        return cards.get(position);
    }

    private String getCardType() {
        GuidedDiscussionDTO card = getCard();
        return card == null ? "" : card.cardType;
    }

    @Nullable
    private static JsonNode getFirstAnswerValue(GuidedDiscussionAnswerDTO answerDTO) {
        // Null whenever the answer, its list or the first entry is missing.
        if (answerDTO == null || answerDTO.answers == null || answerDTO.answers.isEmpty()) {
            return null;
        }
        NativeBltAnswerItem answer = answerDTO.answers.get(0);
        return answer == null ? null : answer.value;
    }

    /**
     * The stored value is read as the choice's index, as the choice card and the overview read it.
     */
    private static String getChoiceLabel(List<NativeBltChoiceItem> choices, JsonNode value) {
        if (choices != null) {
            // For example, value 1 with choices A, B, C gives "B". An index out of range, or a
            // null label, falls back to the raw value text.
            int index = value.asInt();
            if (index >= 0 && index < choices.size() && choices.get(index).label != null) {
                String label = choices.get(index).label;
                // HTML labels are turned into plain text and trimmed.
                return NativeBltUtils.isContainsHtml(label) ? Html.fromHtml(label).toString().trim() : label;
            }
        }
        return value.isValueNode() ? value.asText() : value.toString();
    }

    /**
     * Short answers (string list) one per line; matching answers as "label: answer" lines.
     */
    private static String getListAnswerText(JsonNode value) {
        // A non-array value is shown as its text.
        if (!value.isArray()) {
            return value.asText();
        }
        StringBuilder builder = new StringBuilder();
        // For example, [{"label":"A","answer":"x"},{"label":"B","answer":"y"}] gives "A: x" and
        // "B: y" on two lines, and ["one","two"] gives "one" and "two".
        for (JsonNode node : value) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            if (node.isObject()) {
                builder.append(node.path("label").asText()).append(": ").append(node.path("answer").asText());
            } else {
                builder.append(node.asText());
            }
        }
        return builder.toString();
    }
    //endregion
}
