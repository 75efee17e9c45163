/*
 * Shows a guided discussion as a pager of cards, records the user's progress, and sends it to the
 * server. Cards and the answer wrapper come from the NativeBltHelper singleton. Each page's
 * fragment is chosen by the card's type. Fragments report back through the OnNativeBltListener
 * callbacks, which change the answer entry at the same index and call updateAnswers; that posts
 * the whole wrapper and, for a downloaded module, also saves it locally. The next button is gated
 * by capping the adapter's page count. Fullscreen video, rotation and video uploads are handled
 * here too, with upload progress arriving as EventBus events.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.domain.native_blt.NativeBltBackPressedListener;
import com.ixletix.android.campus.domain.native_blt.NativeBltUploadVideoListener;
import com.ixletix.android.campus.domain.native_blt.OnNativeBltListener;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.PubnubEventV2;
import com.ixletix.android.campus.model.event.native_blt.DiscussionChangeEvent;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.model.pubnub.PubnubTask;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.ui.base.activity.AbstractMediaSelectActivity;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltBaseFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltBaseVideoFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltChoiceQuestionFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltFileUploadFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltHtmlFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltInputFormFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltInputQuestionFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltIntroFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltMatchingFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltNoCardFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltOysterFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltShortQuestionFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltSubmitFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoFragmentAutoBundle;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoResponseFragment;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltVideoResponseFragmentAutoBundle;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.helper.pubnub.PubnubControllerV2;
import com.ixletix.android.campus.util.helper.pubnub.task.MediaUploadPendingTask;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.SmoothCustomViewPager;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NativeBltActivity extends AbstractMediaSelectActivity implements
        OnNativeBltListener, NativeBltVideoResponseFragment.OnNativeBltVideoResponseListener,
        KalturaVideoHolder.ToggledFullscreenCallback {

    private static final String TAG = "NativeBltActivity";

    private static final int ROTATION_THRESHOLD = 20;

    @Bind(R.id.appbar)
    protected AppBarLayout mAppBar;

    @Bind(R.id.bottom_bar)
    protected RelativeLayout mBottomLayout;

    @Bind(R.id.back)
    protected LinearLayout mBackLayout;

    @Bind(R.id.next)
    protected LinearLayout mNextLayout;

    @Bind(R.id.pager)
    protected SmoothCustomViewPager mViewPager;

    @Bind(R.id.top_page_num)
    protected CustomTextView mPageNumTextView;

    /**
     * Overlay made visible over the next button while the current card does not allow moving on.
     */
    @Bind(R.id.next_disable)
    protected LinearLayout mNextDisable;

    @Bind(R.id.back_disable)
    protected LinearLayout mBackDisable;

    @Bind(R.id.next_text)
    protected TextView mNextText;

    @Bind(R.id.back_text)
    protected TextView mBackText;

    /**
     * Stays disabled until comments have been loaded once; pulling it then reloads them.
     */
    @Bind(R.id.refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * This and the other AutoBundle fields are filled in onCreate, from saved state or else the
     * intent, and packed again in onSaveInstanceState.
     */
    @AutoBundleField
    protected int mCourseId;

    @AutoBundleField
    protected int mCourseGroupId;

    @AutoBundleField
    protected String mCourseName;

    @AutoBundleField
    protected int mSectionId;

    @AutoBundleField
    protected int mModuleId;

    @AutoBundleField
    protected String mBltId;

    /**
     * Index of the card shown. onPageSelected and the back and next clicks keep it in step with
     * the pager, and it indexes both mGuidedDiscussions and mGuidedDiscussionAnswers.
     */
    @AutoBundleField
    protected int mDiscussionPosition;

    /**
     * The object posted by updateAnswers. Its cards list is mGuidedDiscussionAnswers, so changing
     * an entry there changes what gets posted.
     */
    protected GuidedDiscussionAnswerWrapperDTO mGuidedDiscussionAnswerWrapper;

    protected List<GuidedDiscussionDTO> mGuidedDiscussions;

    private List<GuidedDiscussionAnswerDTO> mGuidedDiscussionAnswers;

    private CardsPagerAdapter mCardsPagerAdapter;

    /**
     * Set only when the module exists in offline content. When it is non-null, answers are also
     * saved locally and can be flagged for a later sync.
     */
    private OfflineModule mOfflineModule;

    /**
     * Becomes true once the sensor confirms a landscape hold while the configuration is landscape.
     * After that, a confirmed portrait hold exits fullscreen.
     */
    private boolean isInReverseMode = false;

    private OrientationEventListener mOrientationEventListener;

    /**
     * Requested orientation saved when fullscreen forces landscape from portrait. It stays null
     * until that happens, and restoring it is skipped while it is null.
     */
    private Integer mCurrentOrientation = null;

    /**
     * File whose upload is in progress; PubnubEventV2 events are matched to it by URI. It is null
     * when nothing is pending.
     */
    private MediaFile mUploadMediaFile;
    private PubnubTask mPubnubTask;

    /**
     * Read by the comment-loading callback, so a response arriving after onDestroy does not touch
     * the unbound views.
     */
    private boolean isDestroyed = false;

    /**
     * Supplies one fragment per card. Its page count can be lowered below the card count so the
     * user cannot swipe past a card whose next button is disabled.
     */
    private class CardsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read once at construction, so the adapter must be created after mGuidedDiscussions is
         * available.
         */
        private int mItemCount = getGuidedDiscussionsSize();

        CardsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // A switch on a String dereferences it, so a null cardType throws
            // NullPointerException. Types not listed fall to the no-card fragment.
            final String cardType = mGuidedDiscussions.get(position).cardType;

            NativeBltBaseFragment fragment;

            switch (cardType) {
                case "intro": {
                    fragment = NativeBltIntroFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "html-info": {
                    fragment = NativeBltHtmlFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "oyster": {
                    fragment = NativeBltOysterFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "video-info": {
                    fragment = NativeBltVideoFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "choice-question": {
                    fragment = NativeBltChoiceQuestionFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "submit": {
                    fragment = NativeBltSubmitFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "input-question": {
                    fragment = NativeBltInputQuestionFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "short-question": {
                    fragment = NativeBltShortQuestionFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "matching-question": {
                    fragment = NativeBltMatchingFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "video-response-question": {
                    fragment = NativeBltVideoResponseFragmentAutoBundle.builder(position).build();
                    break;
                }
                case "inputform": {
                    // Only this card type is also given the course id.
                    fragment = NativeBltInputFormFragmentAutoBundle.builder(position, mCourseId).build();
                    break;
                }
                case "file-upload-question": {
                    fragment = NativeBltFileUploadFragmentAutoBundle.builder(position).build();
                    break;
                }
                default: {
                    fragment = NativeBltNoCardFragmentAutoBundle.builder(position).build();
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mItemCount;
        }

        /**
         * Clamps count into 1..card count: with 10 cards, 4 gives 4 pages, while 0 or 15 gives 10.
         * The adapter is refreshed only when the value changes.
         */
        void setMaxItemCount(int count) {
            if (mItemCount != count) {
                mItemCount = (count > getGuidedDiscussionsSize() || count <= 0)
                        ? getGuidedDiscussionsSize()
                        : count;

                notifyDataSetChanged();
            }
        }

        /**
         * Restores the full count; it refreshes the adapter only if the count was capped.
         */
        void resetMaxItemCount() {
            if (mItemCount != getGuidedDiscussionsSize()) {
                mItemCount = getGuidedDiscussionsSize();

                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_blt);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Views must be bound before initView, which configures them.
        ButterKnife.bind(this);

        // Saved state takes priority, so a recreated activity returns to the card it last showed
        // rather than the one in the intent.
        if (savedInstanceState != null) {
            NativeBltActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            NativeBltActivityAutoBundle.bind(this, getIntent());
        }

        mGuidedDiscussions = NativeBltHelper.getInstance().getCardsData();
        mGuidedDiscussionAnswerWrapper = NativeBltHelper.getInstance().getAnswerWrapper();

        // Without answers there is nothing to record. finish() from onCreate sends the activity
        // straight to onDestroy, so onResume, which uses the orientation listener created below,
        // never runs.
        if (mGuidedDiscussionAnswerWrapper == null) {
            finish();
        } else {
            mGuidedDiscussionAnswers = mGuidedDiscussionAnswerWrapper.cards;

            // While fullscreen forces landscape, the configuration stays landscape even if the
            // device is held upright. This listener works in two steps: a confirmed landscape hold
            // arms reverse mode, and a later confirmed portrait hold restores the saved
            // orientation and leaves fullscreen. Nothing happens while rotation is locked or the
            // configuration is portrait.
            mOrientationEventListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (!Utils.isScreenOrientationLocked(NativeBltActivity.this)
                            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (isInReverseMode) {
                            if (Utils.checkConfirmPortaintRotation(orientation)) {
                                isInReverseMode = false;
                                allowSensorBaseRotation();
                                exitFromFullscreenMode();
                            }
                        } else {
                            if (Utils.checkConfirmLandscapeRotation(orientation)) {
                                isInReverseMode = true;
                            }
                        }
                    }
                }
            };

            // Loads the offline module only if the content controller already has it; otherwise
            // mOfflineModule stays null.
            if (OfflineMode.getInstance(this).getContentController()
                    .hasModule(mCourseId, mSectionId, mModuleId)) {
                mOfflineModule = OfflineMode.getInstance(this).getContentController()
                        .load(mCourseId, mSectionId, mModuleId);
            }

            initView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NativeBltActivityAutoBundle.pack(this, outState);
    }

    @Override
    public void onBackPressed() {
        // instantiateItem returns the fragment already held for the current page. That fragment
        // can consume the back press by returning true; otherwise the default back handling runs.
        Fragment fragment = (Fragment) mCardsPagerAdapter.instantiateItem(mViewPager, mDiscussionPosition);

        if (fragment == null
                || !(fragment instanceof NativeBltBackPressedListener)
                || !((NativeBltBackPressedListener) fragment).onBackButtonPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check avoids a second registration when resuming after a pause without a stop.
        // registerSticky delivers the latest sticky PubnubEventV2, so an upload that finished
        // while the activity was stopped is still handled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        mOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        // The sensor listener is only active between onResume and onPause.
        mOrientationEventListener.disable();

        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before the views are unbound, so pending callbacks that check it skip view work.
        isDestroyed = true;

        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the current card can consume it as
        // it would a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setEmptyView(String noDataText) {
        // empty method
    }

    @Override
    protected void loadData() {
        // empty method
    }

    /**
     * The pager keeps neighbouring fragments alive, and they report too. Only the card on screen
     * may change the buttons.
     */
    @Override
    public void onNextButtonEnabled(int cardPosition, boolean isEnable) {
        if (mDiscussionPosition == cardPosition) {
            setNextButtonEnabled(isEnable);
        }
    }

    @Override
    public void onBackButtonEnabled(int cardPosition, boolean isEnable) {
        if (mDiscussionPosition == cardPosition) {
            setBackButtonEnabled(isEnable);
        }
    }

    /**
     * Replaces the card's answers with one item whose value is true, stamped now, and counts an
     * attempt. Posting happens inside checkModuleIsSubmitted, and only on the wrapper's first
     * submission.
     */
    @Override
    public void onModuleSubmitted(int cardPosition) {
        final GuidedDiscussionAnswerDTO answerDTO = mGuidedDiscussionAnswers.get(cardPosition);

        if (answerDTO.answers == null) {
            answerDTO.answers = new ArrayList<>();
        }

        NativeBltAnswerItem answer = new NativeBltAnswerItem();
        answer.value = JsonMapper.getNodeFromObject(true);
        answer.timestamp = DateUtils.getNativeBltTimestamp();

        answerDTO.answers.clear();
        answerDTO.answers.add(answer);
        answerDTO.attempts++;

        onNextButtonEnabled(cardPosition, true);

        checkModuleIsSubmitted();
    }

    /**
     * Posts only when the flag actually changes from false to true.
     */
    @Override
    public void onCardCompleted(int cardPosition) {
        if (!mGuidedDiscussionAnswers.get(cardPosition).completed) {
            mGuidedDiscussionAnswers.get(cardPosition).completed = true;

            updateAnswers();
        }
    }

    /**
     * A null answer leaves the card with an empty answer list. The post always happens, and
     * analytics fire on every completed update, not just the first.
     */
    @Override
    public void onAnswerUpdated(int cardPosition, NativeBltAnswerItem answer, boolean isCardCompleted) {
        final GuidedDiscussionAnswerDTO answerDTO = mGuidedDiscussionAnswers.get(cardPosition);

        if (answerDTO.answers == null) {
            answerDTO.answers = new ArrayList<>();
        }

        answerDTO.answers.clear();

        if (answer != null) {
            answerDTO.answers.add(answer);
        }

        answerDTO.attempts++;
        mGuidedDiscussionAnswers.get(cardPosition).completed = isCardCompleted;

        updateAnswers();

        if (isCardCompleted) {
            AnalyticsManager.BLTCompleted(this, mBltId, mGuidedDiscussions.get(cardPosition).cardType);
        }
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list also change what the wrapper holds.
     */
    @Override
    public void onAnswerUpdated(int cardPosition, List<NativeBltAnswerItem> answers, boolean isCardCompleted) {
        final GuidedDiscussionAnswerDTO answerDTO = mGuidedDiscussionAnswers.get(cardPosition);

        answerDTO.answers = answers;
        answerDTO.attempts++;

        mGuidedDiscussionAnswers.get(cardPosition).completed = isCardCompleted;

        updateAnswers();

        if (isCardCompleted) {
            AnalyticsManager.BLTCompleted(this, mBltId, mGuidedDiscussions.get(cardPosition).cardType);
        }
    }

    @Override
    public void onShowDialog(@StringRes int msg, boolean cancelable) {
        showPopupLoadingBar(msg, cancelable);
    }

    @Override
    public void onHideDialog() {
        hideLoadingBar();
    }

    @Override
    public OfflineModule getOfflineModule() {
        return mOfflineModule;
    }

    @Override
    public String getCourseName() {
        return mCourseName;
    }

    /**
     * Only video results are acted on; other actions are ignored.
     */
    @Override
    public void handleResult(int action, MediaFile mediaFile) {
        if (action == RESULT_VIDEO) {
            hasNewVideo(mediaFile);
        }
    }

    /**
     * Remembers the file so onEvent can recognise its events, and queues the upload task. The
     * blocking popup stays up until an encoding, done or failed event arrives.
     */
    @Override
    public void onNeedLoadVideo(MediaFile mediaFile) {
        mUploadMediaFile = mediaFile;
        mPubnubTask = new PubnubTask(mediaFile, new MediaUploadPendingTask(this, mediaFile));
        PubnubControllerV2.getInstance(this).addTask(mPubnubTask);
        showPopupLoadingBar(R.string.course_module_content_uploading_msg, false);
    }

    /**
     * Entering fullscreen from portrait saves the requested orientation and forces landscape.
     * Leaving it restores that orientation later, through a post.
     */
    @Override
    public void toggledFullscreen(boolean isFullscreen, boolean isNeedToggleStatusBar) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (isFullscreen) {
            if (isNeedToggleStatusBar) {
                // Window flags are OR'ed in here and cleared with AND NOT below, so other flags
                // are left as they were.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                getWindow().setAttributes(attrs);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            mAppBar.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);

            // Saved only when entering from portrait, so entering while already landscape keeps
            // whatever value was saved before.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCurrentOrientation = getRequestedOrientation();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (isNeedToggleStatusBar) {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                getWindow().setAttributes(attrs);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            mAppBar.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);

            // Posted to the bottom bar's queue, so the restore runs after this call has shown the
            // bars again.
            mBottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    allowSensorBaseRotation();
                }
            });
        }
    }

    @Override
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        // not using this method
    }

    @OnClick(R.id.back)
    protected void onBackClick() {
        // The position is changed first and the pager animates to it; onPageSelected then sets the
        // same value again.
        if (mDiscussionPosition > 0) {
            mViewPager.setCurrentItem(--mDiscussionPosition, true);
        }
    }

    @OnClick(R.id.next)
    protected void onNextClick() {
        if (mDiscussionPosition < (getGuidedDiscussionsSize() - 1)) {
            mViewPager.setCurrentItem(++mDiscussionPosition, true);
        }
    }

    /**
     * Reacts only to events for the file being uploaded, and only to the encoding, done and failed
     * states. The work is sent to the UI thread because onEvent runs on whichever thread posted
     * the event.
     */
    public void onEvent(@NonNull PubnubEventV2 event) {
        if (mUploadMediaFile != null
                && event.mediaFile != null
                && event.mediaFile.getUri().equals(mUploadMediaFile.getUri())
                && (event.state == PubnubEventV2.STATE_DONE
                    || event.state == PubnubEventV2.STATE_FAILED
                    || event.state == PubnubEventV2.STATE_ENCODING)) {

            // Encoding keeps the upload pending and only swaps the popup message.
            if (event.state == PubnubEventV2.STATE_ENCODING) {
                runOnUiThread(() -> {
                    hideLoadingBar();
                    showPopupLoadingBar(R.string.course_module_content_encoding_msg, false);
                });
            } else {
                // Captured before the lambda, which reads the outcome later on the UI thread.
                final boolean isFailed = event.state == PubnubEventV2.STATE_FAILED;

                // Removing the sticky event stops a finished upload from being delivered again on
                // the next registerSticky.
                EventBus.getDefault().removeStickyEvent(event);
                runOnUiThread(() -> {
                    hideLoadingBar();

                    if (!isFailed) {
                        CampusLogger.log(TAG, "New media file has id = " + event.mediaFile.getEntryId());

                        // The new entry id goes to whichever card is showing when the runnable
                        // runs.
                        final Fragment fragment = (Fragment) mCardsPagerAdapter.instantiateItem(mViewPager, mDiscussionPosition);

                        if (fragment instanceof NativeBltUploadVideoListener) {
                            ((NativeBltUploadVideoListener) fragment).onVideoUploaded(event.mediaFile.getEntryId());
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.course_module_content_uploading_failed_msg, Toast.LENGTH_SHORT).show();

                        if (mPubnubTask != null) {
                            PubnubControllerV2.getInstance(this).removeTask(mPubnubTask);
                        }
                    }
                });

                // Cleared here on the posting thread, before the UI runnable runs, so further
                // events for the same file are ignored.
                mUploadMediaFile = null;
            }
        }
    }

    private void initView() {
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);
        setTitleTextColor(Color.WHITE);
        setTitle(mCourseName);

        // Tells listeners to refresh and drops the cached comments so loadComments fetches again.
        // The spinner stops at once, and the loading popup shows progress instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {

            EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.REFRESH_TYPE));
            NativeBltHelper.getInstance().setCommentWrapper(null);
            loadComments();
            mSwipeRefreshLayout.setRefreshing(false);
        });

        mSwipeRefreshLayout.setEnabled(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { // empty block
            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored first because updateCurrentPageNumber and the later calls
                // read it.
                hideKeyboard();

                mDiscussionPosition = position;

                updateCurrentPageNumber();

                checkCardIsViewed(position);

                // Comments load only after the module is submitted, and only for card types in the
                // allowed list.
                if (NativeBltHelper.getInstance().getAnswerWrapper().submitted
                        && hasCommentsOnCard(position)) {
                    loadComments();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { // empty block
            }
        });

        // Created after mGuidedDiscussions is set, because the adapter's count is read when it is
        // built.
        mCardsPagerAdapter = new CardsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mCardsPagerAdapter);
        mViewPager.setCurrentItem(mDiscussionPosition);

        // setCurrentItem does not fire onPageSelected when the pager is already on that page, as
        // with position 0, so the first card's state is set directly.
        updateCurrentPageNumber();
        checkCardIsViewed(mDiscussionPosition);
    }

    /**
     * Case-insensitive membership test of the card type in the allowed discussion types.
     */
    private boolean hasCommentsOnCard(int position) {
        final String cardType = mGuidedDiscussions.get(position).cardType;
        boolean isExist = false;

        for (String allowedCard : CampusConstants.NativeBlt.ALLOWED_NATIVE_BLT_DISCUSSIONS) {
            if (allowedCard.equalsIgnoreCase(cardType)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * When comments are cached, this only enables pull-to-refresh. Otherwise it fetches them
     * behind a popup. Success caches them, posts INIT and enables refresh, but is skipped after
     * onDestroy. Failure also posts INIT and hides the popup, leaving refresh disabled.
     */
    private void loadComments() {
        if (NativeBltHelper.getInstance().hasComments()) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            showPopupLoadingBar(R.string.native_blt_discussion_is_loading, false);

            CampusConfig.getInstance(this).getAnswersWithCommentsForGuidedDiscussion(mBltId, mCourseId, mCourseGroupId, mModuleId,
                    new HandledDataRequestCallback<CommentWrapperDTO>() {

                        @Override
                        public void onSuccess(CommentWrapperDTO commentWrapperDTO) {
                            if (!isDestroyed) {
                                NativeBltHelper.getInstance().setCommentWrapper(commentWrapperDTO);

                                EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.INIT_TYPE));

                                mSwipeRefreshLayout.setEnabled(true);
                                hideLoadingBar();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.INIT_TYPE));

                            hideLoadingBar();
                        }
                    });
        }
    }

    /**
     * Acts only the first time a card is shown: it marks the card viewed, posts, and logs
     * analytics. It returns early when there is no answer list.
     */
    private void checkCardIsViewed(int position) {
        if (mGuidedDiscussionAnswers != null) {
            if (!mGuidedDiscussionAnswers.get(position).viewed) {
                mGuidedDiscussionAnswers.get(position).viewed = true;

                updateAnswers();

                AnalyticsManager.BLTViewed(this, mBltId, mGuidedDiscussions.get(position).cardType);
            }
        }
    }

    /**
     * Marks the wrapper submitted, posts and logs analytics only on the first call; later calls
     * change nothing.
     */
    private void checkModuleIsSubmitted() {
        if (mGuidedDiscussionAnswerWrapper != null) {
            if (!mGuidedDiscussionAnswerWrapper.submitted) {
                mGuidedDiscussionAnswerWrapper.submitted = true;

                updateAnswers();

                AnalyticsManager.BLTSubmitted(this, mBltId);
            }
        }
    }

    /**
     * Refreshes the bottom bar for mDiscussionPosition. The page number is hidden on intro and
     * submit cards. Otherwise the string gets the position and the card count minus two: position
     * 3 of 10 cards gives 3 and 8.
     */
    private void updateCurrentPageNumber() {
        if (mGuidedDiscussions != null) {
            final String cardType = mGuidedDiscussions.get(mDiscussionPosition).cardType;

            if (cardType.equalsIgnoreCase("intro")
                    || cardType.equalsIgnoreCase("submit")) {
                mPageNumTextView.setVisibility(View.GONE);
            } else {
                mPageNumTextView.setVisibility(View.VISIBLE);
                mPageNumTextView.setText(getString(R.string.native_blt_page_num,
                        mDiscussionPosition, getGuidedDiscussionsSize() - 2));
            }

            // Back is hidden on the first card, and next on the last.
            mBackLayout.setVisibility((mDiscussionPosition == 0) ? View.GONE : View.VISIBLE);
            mNextLayout.setVisibility((mDiscussionPosition == (getGuidedDiscussionsSize() - 1)) ? View.GONE : View.VISIBLE);
            // Next follows the card's completed flag. Disabling it also caps the pager so swiping
            // cannot go further.
            setNextButtonEnabled(mGuidedDiscussionAnswers.get(mDiscussionPosition).completed);
            setBackButtonEnabled(true);
            // Swiping is turned off on video and oyster cards, so only the buttons change the page
            // there.
            mViewPager.setSwipeEnabled(!cardType.equalsIgnoreCase("video-info")
                    && !cardType.equalsIgnoreCase("video-response-question")
                    && !cardType.equalsIgnoreCase("oyster"));

            // Offline, a video-response card in a downloaded module cannot upload, so next is
            // always allowed there.
            if (cardType.equalsIgnoreCase("video-response-question")
                    && mOfflineModule != null && !Utils.isOnline(this)) {
                setNextButtonEnabled(true);
            }
        }
    }

    /**
     * Disabling next caps the adapter at position + 1: at position 2 of 10 cards the pager keeps 3
     * pages and cannot swipe forward. Enabling it restores all 10.
     */
    private void setNextButtonEnabled(boolean isEnable) {
        mNextDisable.setVisibility((isEnable) ? View.GONE : View.VISIBLE);

        if (isEnable) {
            mNextText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mCardsPagerAdapter.resetMaxItemCount();
        } else {
            mNextText.setTextColor(ContextCompat.getColor(this, R.color.native_blt_bottom_bar_text));
            mCardsPagerAdapter.setMaxItemCount(mDiscussionPosition + 1);
        }
    }

    private void setBackButtonEnabled(boolean isEnable) {
        mBackDisable.setVisibility((isEnable) ? View.GONE : View.VISIBLE);

        if (isEnable) {
            mBackText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            mBackText.setTextColor(ContextCompat.getColor(this, R.color.native_blt_bottom_bar_text));
        }
    }

    /**
     * Posts the whole wrapper on every change. If the post fails and the module is offline-backed,
     * the wrapper is flagged for sync and saved. The local save below runs regardless, flagging
     * sync first when there is no connection.
     */
    private void updateAnswers() {

        getCampusConfig().postAnswersForGuidedDiscussion(mBltId, mCourseId, mCourseGroupId, mModuleId,
                mGuidedDiscussionAnswerWrapper, new ActivityHandledDataRequestCallback<Object>(this, null) {

                    @Override
                    public void onHandledResult(Object result) {
                        // empty method
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        e.printStackTrace();

                        if (mOfflineModule != null) {
                            mGuidedDiscussionAnswerWrapper.isNeedSyncForBlt = true;
                            mGuidedDiscussionAnswerWrapper.save((long) mOfflineModule.getId());
                        }
                    }
                });

        if (mOfflineModule != null) {
            if (!Utils.isOnline(this)) {
                CampusLogger.log(TAG, "Updating answers with synchronization in the future");

                mGuidedDiscussionAnswerWrapper.isNeedSyncForBlt = true;
            }

            mGuidedDiscussionAnswerWrapper.save((long) mOfflineModule.getId());
        }
    }

    /**
     * Restores the requested orientation saved before entering fullscreen.
     */
    final void allowSensorBaseRotation() {
        // Does nothing until fullscreen has been entered from portrait. The value is not cleared,
        // so later calls apply it again.
        if (mCurrentOrientation != null) {
            setRequestedOrientation(mCurrentOrientation);
        }
    }

    private void hasNewVideo(MediaFile mediaFile) {
        // The title is cleared before the media file is handed to the card on screen.
        mediaFile.setTitle("");

        final Fragment fragment = (Fragment) mCardsPagerAdapter.instantiateItem(mViewPager, mDiscussionPosition);

        if (fragment instanceof NativeBltUploadVideoListener) {
            ((NativeBltUploadVideoListener) fragment).onHasNewVideo(mediaFile);
        }
    }

    private void exitFromFullscreenMode() {
        // The current card leaves fullscreen if it is a video card, and the event tells any other
        // listeners.
        final Fragment fragment = (Fragment) mCardsPagerAdapter.instantiateItem(mViewPager, mDiscussionPosition);

        if (fragment instanceof NativeBltBaseVideoFragment) {
            ((NativeBltBaseVideoFragment) fragment).setFullscreen(false);
        }

        EventBus.getDefault().post(new DiscussionChangeEvent(DiscussionChangeEvent.EXIT_FROM_FULLSCREEN_TYPE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful media selection is handled. The file arrives under the
        // bundle_key_media_file extra, and a missing one is skipped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CampusConstants.ResultCode.MEDIA_SELECTED:
                    MediaFile mediaFile = data.getParcelableExtra("bundle_key_media_file");

                    if (mediaFile != null) {
                        hasNewVideo(mediaFile);
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the cards from the helper if they are still unset. It returns 0 when none exist, and
     * setMaxItemCount then always resolves to 0 pages.
     */
    private int getGuidedDiscussionsSize() {
        if (mGuidedDiscussions == null) {
            mGuidedDiscussions = NativeBltHelper.getInstance().getCardsData();
        }

        return mGuidedDiscussions == null ? 0 : mGuidedDiscussions.size();
    }
}
