/*
 * Shows one course module and lets the user page through the other modules of the same section.
 * onCreate reads the ids from the intent and configures the WebView. loadData then drives a chain
 * of asynchronous steps: copy cookies once, fetch the section's module list, and either load a
 * downloaded copy through loadInOffline or fetch the content from the server into setContent.
 * Plain content ends in presentContent, which renders HTML in the WebView and moves it under a
 * native video player when the HTML embeds a video. Guided-discussion content goes through
 * loadNativeBltData, loadNativeBltAnswers and checkNativeBltContent to setNativeBltContent,
 * sharing its data through the NativeBltHelper singleton. Two ordered maps, the online module list
 * and the section's offline modules, set page order; the same condition in each navigation helper
 * picks between them. Completion toggles are collected in mChangedList and returned as the
 * activity result by finishActivity.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.NativeBltModuleAdapter;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.domain.misc.LoadingScreenLayout;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.PubnubEventV2;
import com.ixletix.android.campus.model.native_blt.EmbedVideoItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.HtmlLink;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.model.offlinemode.SyncRequest;
import com.ixletix.android.campus.model.offlinemode.UnsupportedOfflineModule;
import com.ixletix.android.campus.model.pubnub.PubnubTask;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.PersistentCookieStore;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseContentDTO;
import com.ixletix.android.campus.network.dto.course.CourseModuleCompletionStatusDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.helper.CallbackService;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorCompositeObtainer;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.ui.base.activity.AbstractMediaSelectActivity;
import com.ixletix.android.campus.util.AnimationUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.util.helper.pubnub.PubnubControllerV2;
import com.ixletix.android.campus.util.helper.pubnub.task.MediaUploadPendingTask;
import com.ixletix.android.campus.util.web.CourseContentWebClient;
import com.ixletix.android.campus.util.web.CustomCourseContentWebClient;
import com.ixletix.android.campus.util.web.WebConstants;
import com.ixletix.android.campus.util.web.WebContentPreparator;
import com.ixletix.android.campus.util.web.WebContentUtils;
import com.ixletix.android.campus.view.CustomButton;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;
import com.ixletix.android.campus.view.web.VideoEnabledWebChromeClient;
import com.ixletix.android.campus.view.web.VideoEnabledWebView;

import de.greenrobot.event.EventBus;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

/**
 * Each callback interface routes back into the same load and present methods: the web client
 * reports presentation mode, orientation and camera requests; CallbackService reports download
 * state; the chrome client and the native player report fullscreen; the swipe layout reports
 * refresh.
 */
@LoadingScreenLayout(R.layout.view_course_content_loading_screen)
@ToolbarLayout(R.layout.toolbar_layout)
public class CourseModuleContentActivity extends AbstractMediaSelectActivity implements CourseContentWebClient.CourseContentWebClientCallback, View.OnClickListener, CallbackService.Callback, VideoEnabledWebChromeClient.ToggledFullscreenCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent extra keys read in onCreate. Missing int extras default to 0 and a missing
     * KEY_OFFLINE_ONLY to false.
     */
    public static final String KEY_MODULE_ID = "module_id";
    public static final String KEY_COURSE_ID = "course_id";
    public static final String KEY_SECTION_ID = "section_id";
    /**
     * Module type from the intent. An empty value counts as downloadable; otherwise it is checked
     * against UNSUPPORTED_CONTENT_TYPES before a download is offered.
     */
    public static final String KEY_MODULE_TYPE = "module_type";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_MODULE_NAME = "module_name";
    /**
     * When true, loadData goes straight to the stored copy even while the device is online.
     */
    public static final String KEY_OFFLINE_ONLY = "offline_only";
    private static final String TAG = "CourseModuleContentActivity";
    @Bind(R.id.loading)
    protected ProgressBar mProgressBar;
    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.main_content_container)
    protected View mMainContentContainer;
    @Bind(R.id.video_content_container)
    protected View mVideoContentContainer;
    @Bind(R.id.video_web_view_container)
    protected LinearLayout mVideoWebViewContainer;
    @Bind(R.id.native_video_holder)
    protected KalturaVideoHolder mNativeVideoHolder;
    @Bind(R.id.module_description)
    protected VideoEnabledWebView mWebView;
    @Bind(R.id.footer)
    protected View mFooterView;
    @Bind(R.id.mark_completed_container)
    protected View mMarkAsCompletedContainer;
    @Bind(R.id.complete_icon)
    protected ImageView mCompleteIconView;
    @Bind(R.id.download_status_container)
    protected View mDownloadStatusContainer;
    @Bind(R.id.status_text)
    protected TextView mOfflineStatusTextView;
    @Bind(R.id.status_icon)
    protected ImageView mOfflineStatusIconView;
    @Bind(R.id.current_page)
    protected TextView mCurrentPageNumber;
    @Bind(R.id.all_pages)
    protected TextView mAllPagesCount;
    @Bind(R.id.navigation_backward)
    protected View mButtonNavigationBack;
    @Bind(R.id.navigation_forward)
    protected View mButtonNavigationForward;
    @Bind(R.id.native_blt_recycler)
    protected RecyclerView mNativeBltRecyclerView;
    @Bind(R.id.continue_button)
    protected CustomButton mNativeBltContinueButton;
    @Bind(R.id.native_video_scroll)
    protected ScrollView mNativeVideoScrollView;
    @Bind(R.id.clear_blt_button)
    protected CustomButton mNativeBltClearButton;
    @Bind(R.id.native_blt_unsupported_title)
    protected TextView mNativeBltUnsupportedTitle;
    @Bind(R.id.native_blt_content)
    protected ViewGroup mNativeBltContentLayout;
    @Bind(R.id.blt_error)
    protected LinearLayout mNativeBltErrorLayout;
    @Bind(R.id.native_blt_title)
    protected TextView mNativeBltTitle;
    @Bind(R.id.web_view_container)
    protected LinearLayout mWebViewContainer;
    /**
     * One builder is reused for every module. setContent starts it again with withContent's page
     * head, and the presentContent overload that takes a builder renders whatever it holds.
     */
    private final WebContentPreparator.Builder mContentBuilder = new WebContentPreparator.Builder();
    private VideoEnabledWebChromeClient mWebChromeClient;
    /**
     * Maps module id to its DTO in server response order; the LinkedHashMap keeps that order,
     * which is the page order. It stays null until loadCourseModules succeeds, and loadData uses
     * the null to decide whether the list must be fetched first.
     */
    private Map<Integer, CourseModulesDTO> mCourseModuleMap;
    /**
     * Id of the module on screen. navigateBack and navigateForward replace it before reloading.
     */
    private int mModuleId;
    private int mCourseId;
    private int mSectionId;
    private int mCourseGroupId;
    private boolean mOfflineDataOnly;
    private CustomCourseContentWebClient mWebClient;
    /**
     * Null until setContent runs. While it is set, loadData(false) does nothing beyond the
     * guided-discussion cache check; the offline path never sets it.
     */
    private CourseContentDTO mCourseContent;
    /**
     * Set by the web client's presentation-mode callback; onBackPressed changes behaviour while it
     * is true.
     */
    private boolean mIsInPresentationMode;
    private OfflineMode mOfflineMode;
    private String mModuleName;
    /**
     * Downloaded modules of the current section, keyed by module id in the order the content
     * controller returned them. loadInOffline fills it only while it is null or empty.
     */
    private Map<Integer, OfflineModule> mCourseUnitOfflineModules;
    /**
     * Module ids whose completion flag changed an odd number of times; addChangedCompletionModule
     * toggles membership.
     */
    private List<Integer> mChangedList;
    /**
     * The recording being uploaded. onEvent matches incoming upload events against its URI and
     * clears it once the upload finishes or fails.
     */
    private MediaFile mUploadMediaFile;
    private boolean isCurrentModuleBlt = false;
    /**
     * Set once setupCookie finishes, whether or not the copy succeeded, so the cookie step runs at
     * most once.
     */
    private boolean mIsCookieLoaded;
    /**
     * Guided-discussion id last shown. It starts empty so the first render never restores a scroll
     * position.
     */
    private String mCurrentBltId = "";
    /**
     * Stored copy of the current module. It is null when the content came from the network without
     * a local copy, and the guided-discussion fallbacks depend on that.
     */
    private OfflineModule mOfflineModule;
    private String mModuleType;
    private String mBLTContext;
    private MaterialDialog mErrorDialog;
    /**
     * Orientation requested before the native player went fullscreen; it is restored on exit. Null
     * until fullscreen has been entered once.
     */
    private Integer mCurrentOrientation = null;

    private OrientationEventListener mOrientationEventListener;
    /**
     * Armed by a landscape reading from the orientation sensor; a later portrait reading then
     * leaves native fullscreen.
     */
    private boolean isInReverseMode = false;

    @OnClick(R.id.download_status_container)
    protected void onDownloadModuleClick() {
        // The module title comes from the online module list, so nothing is queued until that list
        // holds the current module.
        if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            // An empty type passes; any other type must not be one of the unsupported content
            // types.
            if (TextUtils.isEmpty(mModuleType) || !WebConstants.OfflineMode.Content.UNSUPPORTED_CONTENT_TYPES.contains(mModuleType)) {
                if (!mOfflineMode.isNotSupportedForDownload(mModuleId)) {
                    if (isCurrentModuleBlt) {
                        // Analytics event for saving a guided discussion, sent before the module
                        // is queued.
                        AnalyticsManager.BLTSaved(this, mCurrentBltId);
                    }
                    // mModuleName holds the module's name; the course's short name comes with the
                    // intent
                    mOfflineMode.add(new OfflineModule.Builder(mCourseId, mSectionId, mModuleId)
                            .withCourseTitle(getIntent().getStringExtra("course_shortname"))
                            .withModuleTitle(mCourseModuleMap.get(mModuleId).instancename)
                            .withCourseGroupId(mCourseGroupId)
                            .build());
                }
            }
        }
    }

    /**
     * Intent values are read before binding views, and setup() must run after mWebClient exists
     * because it installs that client on the WebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_content_screen);
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);

        if (getIntent() != null) {
            mModuleId = getIntent().getIntExtra(KEY_MODULE_ID, 0);
            mCourseId = getIntent().getIntExtra(KEY_COURSE_ID, 0);
            mSectionId = getIntent().getIntExtra(KEY_SECTION_ID, 0);
            mCourseGroupId = getIntent().getIntExtra(KEY_GROUP_ID, 0);
            mOfflineDataOnly = getIntent().getBooleanExtra(KEY_OFFLINE_ONLY, false);
            mModuleName = getIntent().getStringExtra(KEY_MODULE_NAME);
            mModuleType = getIntent().getStringExtra(KEY_MODULE_TYPE);
        }
        // Binds the annotated view fields; every view access below depends on it.
        ButterKnife.bind(this);
        setTitle();
        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        mOfflineMode = OfflineMode.getInstance(this);
        // The web client receives this activity as its callback and the ids of the module it
        // starts on.
        mWebClient = new CustomCourseContentWebClient(this, this, false, mModuleId, mSectionId, mCourseId);
        mButtonNavigationBack.setOnClickListener(this);
        mButtonNavigationForward.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMarkAsCompletedContainer.setOnClickListener(this);

        // Indeterminate bar tinted with the theme color and drawn without a background track.
        IndeterminateHorizontalProgressDrawable drawable = new IndeterminateHorizontalProgressDrawable(this);
        drawable.setTint(ContextCompat.getColor(getApplicationContext(), R.color.app_theme));
        drawable.setShowBackground(false);
        mProgressBar.setIndeterminateDrawable(drawable);

        // Analytics event recording which module was opened.
        Answers.getInstance().logCustom(new CustomEvent("ui.content-controller")
                .putCustomAttribute("module_id", mModuleId));

        setup();

        // The sensor listener acts only when rotation is not locked and the activity is currently
        // laid out in landscape. A landscape reading arms isInReverseMode; a portrait reading
        // after that leaves native fullscreen and disarms it.
        mOrientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!Utils.isScreenOrientationLocked(CourseModuleContentActivity.this)
                        && getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isInReverseMode) {
                        if (Utils.checkConfirmPortaintRotation(orientation)) {
                            isInReverseMode = false;
                            mNativeVideoHolder.setFullscreen(false);
                        }
                    } else {
                        if (Utils.checkConfirmLandscapeRotation(orientation)) {
                            isInReverseMode = true;
                        }
                    }
                }
            }
        };

        mNativeVideoHolder.setOnKalturaVideoViewListener(new KalturaVideoHolder.OnKalturaVideoViewListener() {
            @Override
            public void onVideoPositionChanged(int position) {
            }

            // Entering fullscreen saves the requested orientation and forces landscape; leaving
            // restores the saved value, and does nothing if none was saved.
            @Override
            public void onFullscreenModeSwitched(boolean isFullscreen) {
                toggledFullscreen(isFullscreen);
                if (isFullscreen) {
                    mCurrentOrientation = getRequestedOrientation();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    if (mCurrentOrientation != null) {
                        setRequestedOrientation(mCurrentOrientation);
                    }
                }
            }
        });
        // Playback starts as soon as the player has prepared its source.
        mNativeVideoHolder.setOnPreparedListener(mp -> mNativeVideoHolder.start());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sticky registration delivers an upload event posted while the activity was stopped. The
        // check prevents registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Paired with removeObserver in onStop, so download state updates reach only a visible
        // screen.
        mOfflineMode.getCallbackService().addObserver(this);

        mOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        // The sensor listener runs only between onResume and onPause.
        mOrientationEventListener.disable();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mOfflineMode.getCallbackService().removeObserver(this);
        EventBus.getDefault().unregister(this);

        // Stops playback when the screen leaves view; the player is released only in onDestroy or
        // when content changes.
        mNativeVideoHolder.stop();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar home button first lets the chrome client leave a page-requested fullscreen
        // video. Only when it declines does the activity close through finishActivity, so the
        // completion result is still set.
        if (item.getItemId() == android.R.id.home) {
            if (!mWebChromeClient.onBackPressed()) {
                finishActivity();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Configures the WebView once: JavaScript on, file access for downloaded pages, wide viewport
     * with pinch zoom but no zoom buttons, and the "android" script bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup() {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        // From API 17, videos in the page may start playing without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // From API 16, pages loaded from file URLs may read other local files, which downloaded
        // modules need for their assets.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        // From API 21, compatibility mode lets secure pages load some insecure subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The chrome client swaps the main container for the video container when the page asks
        // for fullscreen video, and reports the switch through toggledFullscreen.
        mWebChromeClient = new VideoEnabledWebChromeClient(mMainContentContainer, mVideoContentContainer, null, mWebView);
        mWebChromeClient.setOnToggledFullscreen(this);

        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "android");
    }


    /**
     * Copies persisted HTTP cookies into the WebView's CookieManager on a background thread, so
     * requests made by the page carry the same session. Each cookie is set with its domain as the
     * URL.
     */
    private void setupCookie() {
        Tasks.executeInBackground(this, () -> {
                    PersistentCookieStore cookieStore = new PersistentCookieStore(CourseModuleContentActivity.this);
                    List<HttpCookie> cookies = cookieStore.getCookies();
                    if (cookies != null) {
                        for (HttpCookie cookie : cookies) {
                            CookieManager.getInstance().setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue());
                        }
                    }
                    return null;
                }, new Completion<Void>() {
                    // Success and failure both mark the cookies as handled and re-enter loadData,
                    // so a failed copy never blocks loading.
                    @Override
                    public void onSuccess(Context context, Void result) {
                        mIsCookieLoaded = true;
                        loadData();
                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        mIsCookieLoaded = true;
                        loadData();
                    }
                }
        );
    }

    /**
     * Reloads without forcing: existing content stays on screen unless it was never loaded.
     */
    @Override
    protected void loadData() {
        loadData(false);
    }

    /**
     * A refresh or a first load restarts the chain; otherwise only the cached guided-discussion
     * path can run. Each async step calls loadData again, so one pass may run several times:
     * cookies, then the module list, then content.
     */
    protected void loadData(boolean refresh) {
        // Returning from the guided-discussion screen reuses the cards and answers still held by
        // NativeBltHelper, but only when they belong to the discussion shown here.
        if (!refresh && isCurrentModuleBlt && NativeBltHelper.getInstance().getCardsData() != null) {
            List<GuidedDiscussionDTO> cards = NativeBltHelper.getInstance().getCardsData();
            GuidedDiscussionAnswerWrapperDTO answerDto = NativeBltHelper.getInstance().getAnswerWrapper();
            if (NativeBltHelper.getInstance().getBltId().equals(mCurrentBltId) && cards != null && answerDto != null) {
                checkNativeBltContent(mCurrentBltId, cards, answerDto, true);
                return;
            }
        }

        if (refresh || mCourseContent == null) {
            setLoading(true);

            // Each full load marks the module as viewed, online immediately or queued for later
            // sync.
            setModuleViewedStatus();
            mFooterView.setVisibility(View.VISIBLE);

            // The first pass stops here; setupCookie calls loadData again when it is done.
            if (!mIsCookieLoaded) {
                setupCookie();
            } else {
                if (Utils.isOnline(this) && !mOfflineDataOnly) {
                    if (mCourseModuleMap == null) {
                        loadCourseModules();
                    } else {
                        // A downloaded copy is preferred over fetching the module from the
                        // network.
                        if (mOfflineMode.getContentController().hasModule(mCourseId, mSectionId, mModuleId)) {
                            loadInOffline();
                        } else {
                            // Clears the previous module's copy so the guided-discussion error
                            // fallback cannot show stale content.
                            mOfflineModule = null;
                            CampusConfig.getInstance(this).getCourseContent(mModuleId, mModuleType,
                                    new
                                            ActivityHandledDataRequestCallback<BaseResponse<CourseContentDTO>>(this, this) {
                                                @Override
                                                public void onHandledResult(BaseResponse<CourseContentDTO> result) {
                                                    setContent(result);
                                                }

                                                @Override
                                                public void onHandledException(Exception e) {
                                                    showContentLoadingError();
                                                }

                                            }
                            );
                        }
                    }
                } else {
                    // Offline, or offline-only mode: only stored content can be shown.
                    loadInOffline();
                }
            }
        }
    }

    /**
     * Shows at most one error dialog at a time and none while finishing. Its only button closes
     * the activity through finishActivity.
     */
    private void showContentLoadingError() {
        if (!isFinishing()) {
            if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                mErrorDialog = new MaterialDialog.Builder(this)
                        .title(R.string.course_module_content_network_error_dialog_title)
                        .content(R.string.course_module_content_network_error_dialog_text)
                        .positiveText(R.string.ok)
                        .onPositive((MaterialDialog dialog, DialogAction which) ->
                                finishActivity())
                        .build();
                mErrorDialog.show();
            }
        }
    }

    /**
     * Renders the stored copy of the current module. If no copy exists for this module, nothing is
     * presented.
     */
    private void loadInOffline() {
        mOfflineModule = mOfflineMode.getContentController().load(mCourseId, mSectionId, mModuleId);
        // The section's stored modules are loaded once and then reused for page order and
        // navigation.
        if (mCourseUnitOfflineModules == null || mCourseUnitOfflineModules.size() == 0) {
            List<OfflineModule> offlineModules = mOfflineMode.getContentController().load(mCourseId, mSectionId);
            mCourseUnitOfflineModules = new LinkedHashMap<>();
            if (offlineModules != null) {
                for (OfflineModule module : offlineModules) {
                    mCourseUnitOfflineModules.put(module.getModuleId(), module);
                }
            }
        }
        if (mOfflineModule != null) {
            if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
                // When the online list is present, the download and completion controls follow its
                // availability flag.
                mDownloadStatusContainer.setVisibility(mCourseModuleMap.get(mModuleId).isAvailable() ? View.VISIBLE : View.GONE);
                mMarkAsCompletedContainer.setVisibility(mCourseModuleMap.get(mModuleId).isAvailable() ? View.VISIBLE : View.GONE);
            }
            isCurrentModuleBlt = mOfflineModule.isBltModule();
            if (isCurrentModuleBlt) {
                mModuleName = mOfflineModule.getModuleTitle();
                // Online, the stored cards are paired with fresh answers. Passing false makes
                // checkNativeBltContent synchronize the stored copy after the answers arrive.
                if (Utils.isOnline(this)) {
                    loadNativeBltAnswers(mOfflineModule.getBltId(), mOfflineModule.getBltCards(), false);
                } else {
                    // Offline, the cards and answers saved with the module are shown as they are.
                    checkNativeBltContent(mOfflineModule.getBltId(), mOfflineModule.getBltCards(),
                            mOfflineModule.getBltAnswerWrapper(), true);
                    updateModuleCompletionState();
                }
            } else {
                mNativeBltContentLayout.setVisibility(View.GONE);
                mNativeBltErrorLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                presentContent(mOfflineModule.getHtml());
                // Completion shown from stored data; pull-to-refresh is disabled when merely
                // offline but left alone in offline-only mode.
                if (!Utils.isOnline(this) || mOfflineDataOnly) {
                    updateModuleCompletionState();
                    if (!mOfflineDataOnly) {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * The online list wins over the stored modules. A status of 1 shows the completed icon; any
     * other value, including 0 when the module is in neither map, shows uncompleted.
     */
    private void updateModuleCompletionState() {
        int completionStatus = 0;
        if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            completionStatus = mCourseModuleMap.get(mModuleId).completionstatus;
        } else if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)) {
            completionStatus = mCourseUnitOfflineModules.get(mModuleId).getCompletionStatus();
        }
        mCompleteIconView.setImageResource(completionStatus == 1 ? R.drawable.icon_course_module_completed
                : R.drawable.icon_course_module_uncompleted);
    }

    /**
     * Tries the cached module list first.
     */
    private void loadCourseModules() {
        loadCourseModules(true);

    }

    /**
     * A cached request that fails is retried once against the network; a second failure shows the
     * error dialog. On success the map is rebuilt in response order and loadData runs again, now
     * with the map present.
     */
    private void loadCourseModules(boolean requestFromCache) {
        setLoading(true);
        CampusConfig.getInstance(this).getCourseModules(mCourseId, mSectionId, requestFromCache, new
                        ActivityHandledDataRequestCallback<BaseResponse<CourseModulesDTO>>(this, this) {
                            @Override
                            public void onHandledResult(BaseResponse<CourseModulesDTO> result) {
                                mCourseModuleMap = new LinkedHashMap<>();
                                for (CourseModulesDTO module : result.body) {
                                    mCourseModuleMap.put(module.moduleid, module);
                                }
                                loadData();
                            }

                            @Override
                            public void onHandledException(Exception e) {
                                if (requestFromCache) {
                                    loadCourseModules(false);
                                } else {
                                    showContentLoadingError();
                                }
                            }
                        }
        );
    }

    /**
     * Checked in order: exit native fullscreen; leave guided-discussion presentation by forcing
     * portrait and re-rendering the builder; for other presentation content, call the page's back
     * function injected by setContent; otherwise let the chrome client leave fullscreen video
     * before the default back, which ends in the overridden finish().
     */
    @Override
    public void onBackPressed() {
        if (mNativeVideoHolder != null && mNativeVideoHolder.isFullscreen()) {
            mNativeVideoHolder.setFullscreen(false);
        } else {
            if (mIsInPresentationMode && WebContentUtils.getContentTypeFrom(mContentBuilder.build()).equals("blt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                switchPresentationMode(false);
                presentContent(mContentBuilder);
            } else if (mIsInPresentationMode) {
                loadJavascript("javascript:backButtonPressedFromAndroid()");
            } else {
                if (!mWebChromeClient.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Routes every finish, including the default back handling, through finishActivity so the
     * result intent is always set.
     */
    @Override
    public void finish() {
        finishActivity();
    }

    /**
     * Handles content fetched from the server. The destroyed check matters because the request may
     * return after the activity is gone. Only the first element of the body is used.
     */
    private void setContent(BaseResponse<CourseContentDTO> result) {
        if (!isActivityDestroyed()) {
            mCourseContent = result.body[0];
            mModuleName = mCourseContent.name;
            // Page head: a device-width viewport allowing up to 3x user zoom, the flipbook
            // stylesheet, and a rule hiding the media player's loading overlay.
            mContentBuilder.withContent("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width" +
                    "=device-width, maximum-scale=3, user-scalable=1\"" +
                    "/><link rel=\"stylesheet\" href=\"" + getString(R.string.flipbook_css_url) + "\" ><style>.mejs-overlay-loading" +
                    "{display: none;}</style></head><body>");

            // The controls are shown first; checkAvailability and checkModuleAvailability may hide
            // them again.
            mDownloadStatusContainer.setVisibility(View.VISIBLE);
            mMarkAsCompletedContainer.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mNativeBltErrorLayout.setVisibility(View.GONE);

            // An empty id means the content holds no native guided discussion.
            String bltId = NativeBltUtils.getNativeBltId(mCourseContent.content);
            isCurrentModuleBlt = !bltId.isEmpty();
            if (isCurrentModuleBlt) {
                loadNativeBltData(bltId);
            } else {
                mNativeBltContentLayout.setVisibility(View.GONE);
                // Each check presents its own placeholder page and returns false, so at most one
                // of them renders; the availability message takes priority over the empty-page
                // message.
                if (checkAvailability(mContentBuilder) && checkContent(mContentBuilder)) {
                    // Content of the kaltura subtype is wrapped by the builder; any other content
                    // gets the intro, then the back-button script, then the body.
                    if (mCourseContent.assertModuleSubType("kaltura")) {
                        mContentBuilder.applyKalturaWrapper(mCourseContent.content);
                    } else {
                        if (!TextUtils.isEmpty(mCourseContent.intro)) {
                            mContentBuilder.appendHtml(mCourseContent.intro);
                        }
                        // Defines the function onBackPressed calls in presentation mode. It fires
                        // a synthetic touchstart at (200, 200) on the controls' back button and
                        // clicks the socratic bar's back button, which relies on the page
                        // providing jQuery's $.
                        mContentBuilder.applyScript("<script language=\"javascript\">function backButtonPressedFromAndroid(){" +
                                "var event = $.Event( \"touchstart\", { pageX:200, pageY:200 } );" +
                                "$(\"div.controls .back button\").trigger(event);" +
                                " $(\"div.socraticbar .back button\").click();}</script>");

                        mContentBuilder.appendHtml(mCourseContent.content);
                    }
                    // Video placeholders must be resolved to playable links before the page is
                    // shown, so presentation waits for buildKalturaContent.
                    if (KalturaUtils.hasKalturaContent(mContentBuilder.build())) {
                        buildKalturaContent();
                    } else {
                        checkZoomSupport(mContentBuilder);
                        checkModuleAvailability();
                        presentContent(mContentBuilder);
                    }
                }
            }
        }
    }

    /**
     * Hides the download and completion controls when the online list marks the module
     * unavailable; nothing changes if the list lacks it.
     */
    private void checkModuleAvailability() {
        if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            mDownloadStatusContainer.setVisibility(mCourseModuleMap.get(mModuleId).isAvailable() ? View.VISIBLE : View.GONE);
            mMarkAsCompletedContainer.setVisibility(!mCourseModuleMap.get(mModuleId).isAvailable() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fetches the discussion's cards, then its answers. On failure it falls back to the stored
     * copy if there is one, otherwise it shows the error layout.
     */
    private void loadNativeBltData(final String bltId) {
        CampusLogger.log(TAG, "Load native BLT data");
        Answers.getInstance().logCustom(new CustomEvent("blt")
                .putCustomAttribute("action.open", bltId));
        CampusConfig.getInstance(this).getGuidedDiscussion(bltId, new ActivityHandledDataRequestCallback<GuidedDiscussionWrapperDTO>(this, this) {
            @Override
            public void onHandledResult(GuidedDiscussionWrapperDTO result) {
                loadNativeBltAnswers(bltId, result.cards, true);
            }

            @Override
            public void onHandledException(Exception e) {
                if (mOfflineModule != null) {
                    checkNativeBltContent(mOfflineModule.getBltId(), mOfflineModule.getBltCards(),
                            mOfflineModule.getBltAnswerWrapper(), true);
                } else {
                    mNativeBltErrorLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the user's saved answers. On failure the cards are still shown with null answers,
     * and isFromOffline is passed through so the caller decides whether synchronization runs.
     */
    private void loadNativeBltAnswers(String bltId, List<GuidedDiscussionDTO> cards, boolean isFromOffline) {
        CampusLogger.log(TAG, "Load native BLT answers");
        CampusConfig.getInstance(this).getAnswersForGuidedDiscussion(bltId, mCourseId, mCourseGroupId, mModuleId,
                new ActivityHandledDataRequestCallback<GuidedDiscussionAnswerWrapperDTO>(this, this) {
                    @Override
                    public void onHandledResult(GuidedDiscussionAnswerWrapperDTO result) {
                        CampusLogger.log(TAG, "Get BLT answers SUCCESS");
                        checkNativeBltContent(bltId, cards, result, false);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, "Get BLT answers EXCEPTION");
                        checkNativeBltContent(bltId, cards, null, isFromOffline);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Keeps the scroll position only when the same discussion is shown again. Cards and answers go
     * into the NativeBltHelper singleton, which setNativeBltContent reads back.
     */
    private void checkNativeBltContent(String bltId, List<GuidedDiscussionDTO> cards,
                                       GuidedDiscussionAnswerWrapperDTO answerWrapper, boolean isFromOffline) {
        if (!isActivityDestroyed()) {
            CampusLogger.log(TAG, "Check BLT content is from offline " + isFromOffline);
            boolean isNeedSavePosition = bltId.equals(mCurrentBltId);

            // Removes any record marking this module as unsupported for offline use, now that its
            // discussion content has loaded.
            UnsupportedOfflineModule.deleteAll(UnsupportedOfflineModule.class, "module_id = ?", String.valueOf(mModuleId));

            mCurrentBltId = bltId;
            NativeBltHelper.getInstance().setBltId(bltId);
            NativeBltHelper.getInstance().setCardsData(cards);
            NativeBltHelper.getInstance().setAnswerWrapper(answerWrapper);
            // After synchronization the list is rebuilt without restoring scroll position.
            NativeBltHelper.getInstance().setOnSynchronizationListener(() -> setNativeBltContent(false));

            // Fresh answers with a stored copy present are synchronized first, and rendering waits
            // for the listener; every other case renders at once.
            if (mOfflineModule != null && !isFromOffline) {
                NativeBltHelper.getInstance().synchronize(this, mOfflineModule.getId());
            } else {
                setNativeBltContent(isNeedSavePosition);
            }
        }
    }

    /**
     * Builds the discussion card list and the continue button from the helper's data. The continue
     * position is the last consecutive completed card, moved one further if the next card was
     * already viewed.
     */
    private void setNativeBltContent(boolean isNeedSavePosition) {
        if (!isActivityDestroyed()) {
            CampusLogger.log(TAG, "Setting native BLT content");
            mSwipeRefreshLayout.setVisibility(View.GONE);
            setHeader();
            checkModuleAvailability();
            updateStatusPanel();
            mNativeBltTitle.setText(mModuleName);

            NativeBltHelper nativeBltHelper = NativeBltHelper.getInstance();

            String bltId = nativeBltHelper.getBltId();
            List<GuidedDiscussionDTO> cards = nativeBltHelper.getCardsData();
            GuidedDiscussionAnswerWrapperDTO answerWrapper = nativeBltHelper.getAnswerWrapper();
            boolean isHasUnsupportedCards = NativeBltUtils.hasUnsupportedCards(cards, answerWrapper);

            Answers.getInstance().logCustom(new CustomEvent("blt")
                    .putCustomAttribute("has_unsupported_content", isHasUnsupportedCards + ""));
            int continuePosition = 0;
            if (answerWrapper != null && answerWrapper.cards != null) {
                // Advance over completed cards; offline, video responses count as passed
                for (int i = 0; i < answerWrapper.cards.size(); i++) {
                    // Example: completed flags [true, true, false] stop the loop at i = 2 with
                    // position 1; if card 2 is marked viewed, the step below moves it to 2. If
                    // card 0 is not completed, the loop leaves the position at 0.
                    if ((mOfflineModule != null && cards.size() > i
                            && cards.get(i).cardType.equalsIgnoreCase("video-response-question")
                            && !Utils.isOnline(this))
                            || answerWrapper.cards.get(i).completed) {
                        continuePosition = i;
                    } else {
                        break;
                    }
                }
                if (answerWrapper.cards.size() > (continuePosition + 1)) {
                    if (answerWrapper.cards.get(continuePosition + 1).viewed) {
                        continuePosition++;
                    }
                }
                // A submitted discussion shows a disabled "complete" button.
                if (answerWrapper.submitted) {
                    mNativeBltContinueButton.setText(R.string.native_blt_complete);
                    mNativeBltContinueButton.setEnabled(false);
                } else {
                    // On a final submit card, offline use of a stored copy offers "save"; online
                    // it offers "submit" when answers were saved before, else "lock and submit".
                    // Other positions show "begin" at 0 and "resume" after that.
                    if (continuePosition == cards.size() - 1 &&
                            cards.get(continuePosition).cardType.equalsIgnoreCase("submit")) {
                        if (mOfflineModule != null &&
                                !Utils.isOnline(CourseModuleContentActivity.this)) {
                            mNativeBltContinueButton.setText(R.string.native_blt_save);
                        } else {
                            mNativeBltContinueButton.setText(answerWrapper.saved ?
                                    R.string.native_blt_submit : R.string.native_blt_lock_and_submit);
                        }
                    } else {
                        mNativeBltContinueButton.setText(continuePosition == 0 ?
                                R.string.native_blt_begin : R.string.native_blt_resume);
                    }
                    mNativeBltContinueButton.setEnabled(true);
                }
            }

            // With unsupported cards, the continue button is replaced by the unsupported title;
            // the clear button stays hidden in both branches.
            if (!isHasUnsupportedCards) {
                int finalContinuePosition = continuePosition;
                mNativeBltContinueButton.setOnClickListener(v -> onNativeBltContinueClick(bltId, finalContinuePosition));
                mNativeBltClearButton.setVisibility(View.GONE);
                mNativeBltUnsupportedTitle.setVisibility(View.GONE);
                mNativeBltContinueButton.setVisibility(View.VISIBLE);
            } else {
                mNativeBltUnsupportedTitle.setVisibility(View.VISIBLE);
                mNativeBltContinueButton.setVisibility(View.GONE);
                mNativeBltClearButton.setVisibility(View.GONE);
            }

            int visiblePos = 0;
            int offset = 0;
            // Restores the pixel offset inside the first visible row, assuming 48dp rows. At 3x
            // density the row is 144px, so a scroll offset of 400 gives 400 - 2*144 = 112, and the
            // list is placed 112px into that row.
            if (isNeedSavePosition && mNativeBltRecyclerView.getAdapter() != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mNativeBltRecyclerView.getLayoutManager();
                visiblePos = layoutManager.findFirstVisibleItemPosition();
                int allOffset = mNativeBltRecyclerView.computeVerticalScrollOffset();
                float elementHeight = Utils.getPxFromDip(this, 48);
                offset = (int) (allOffset -  ((int)(allOffset / elementHeight) * elementHeight));
            }

            // Tapping a card opens the discussion screen at that card's position.
            NativeBltModuleAdapter adapter = new NativeBltModuleAdapter(this, isHasUnsupportedCards,
                    cards, answerWrapper, continuePosition,
                    position -> onNativeBltContinueClick(bltId, position));

            mNativeBltRecyclerView.setAdapter(adapter);
            // A fresh layout manager is installed each time, so the saved position must be applied
            // after it is set.
            mNativeBltRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, TAG));

            ((LinearLayoutManager) mNativeBltRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(visiblePos, -offset);
            mNativeBltContentLayout.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

    /**
     * Clears the user's answers by posting an empty, unsubmitted answer set. Either outcome
     * re-enables the continue button and forces a reload.
     */
    private void resetNativeBltAnswers(String bltId, View v) {
        setLoading(true);
        GuidedDiscussionAnswerWrapperDTO dto = new GuidedDiscussionAnswerWrapperDTO();
        dto.submitted = false;
        dto.cards = new ArrayList<>();
        CampusConfig.getInstance(this).postAnswersForGuidedDiscussion(bltId, mCourseId, mCourseGroupId,
                mModuleId, dto, new ActivityHandledDataRequestCallback<Object>(this, this) {
                    @Override
                    public void onHandledResult(Object result) {
                        mNativeBltContinueButton.setEnabled(true);
                        loadData(true);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        mNativeBltContinueButton.setEnabled(true);
                        loadData(true);
                    }

                });
        Answers.getInstance().logCustom(new CustomEvent("blt")
                .putCustomAttribute("action.reset", bltId));
    }

    /**
     * Opens the native discussion screen at the given card, passing every id it needs to save
     * answers.
     */
    private void onNativeBltContinueClick(String bltId, int position) {
        RoutingManager.openNativeBlt(this, bltId, mModuleName, mModuleId,
                mCourseId, mCourseGroupId, mSectionId, position);
    }

    /**
     * setup() turns built-in zoom off; only flipbook content turns it back on.
     */
    private void checkZoomSupport(WebContentPreparator.Builder contentBuilder) {
        if (WebContentUtils.getContentTypeFrom(contentBuilder.build()).equals("flipbook")) {
            mWebView.getSettings().setBuiltInZoomControls(true);
        }
    }

    /**
     * Online the viewed flag is sent without a callback; offline a "view" sync request is saved
     * for later.
     */
    private void setModuleViewedStatus() {
        if (Utils.isOnline(this)) {
            CampusConfig.getInstance(this).setCourseModuleViewed(mCourseId, mModuleId, null);
        } else {
            new SyncRequest("view", mCourseId, mModuleId).save();
        }
    }


    /**
     * Replaces video placeholders of the form "{kaltura:", one character, id, one character, ",
     * width:" and so on, with playable links. With no ids found, every placeholder is removed and
     * the page is shown at once.
     */
    private void buildKalturaContent() {
        KalturaFlavorCompositeObtainer compositeObtainer = new KalturaFlavorCompositeObtainer();
        final Set<String> entryIds = KalturaUtils.extractKalturaIds(mContentBuilder.build());
        if ((entryIds == null) || (entryIds.isEmpty())) {
            mContentBuilder.replaceAll(Pattern.compile("\\{kaltura:.(.*?)., width:.(.*?)., height:.(.*?).\\}"), "");
            presentContent(mContentBuilder);
        } else {
            for (final String entryId : entryIds) {
                KalturaFlavorObtainer flavorObtainer = new KalturaFlavorObtainer(entryId, this);
                // Each obtainer's callback rewrites the placeholder for its own entry id, using
                // the flavor it obtained.
                compositeObtainer.addObtainer(flavorObtainer, (flavorId, error) -> {
                    CampusLogger.log("info", "obtained flavor id: " + flavorId);

                    final KalturaUtils.URLBuilder builder = new KalturaUtils.URLBuilder(this).withFlavor(flavorId).withEntry(entryId);
                    mContentBuilder.replaceAll(
                            Pattern.compile(String.format("\\{kaltura:.%s., width:.(.*?)., height:.(.*?).\\}", entryId)),
                            builder.toWatchVideoLink()
                    );
                });
            }

            // The page is presented once the composite has run all its obtainers.
            compositeObtainer.obtainComposite(() -> presentContent(mContentBuilder));
        }
    }

    /**
     * Updates the footer's offline status. Any running rotation is cancelled first so the icon
     * does not keep spinning after a state change.
     */
    private void updateStatusPanel() {
        if (mOfflineStatusIconView.getAnimation() != null) {
            mOfflineStatusIconView.getAnimation().cancel();
        }
        if (!mOfflineMode.isNotSupportedForDownload(mModuleId) &&
                (TextUtils.isEmpty(mModuleType) ||
                        !WebConstants.OfflineMode.Content.UNSUPPORTED_CONTENT_TYPES.contains(mModuleType))) {
            // Checked in order: downloaded, downloading (with a rotating icon), queued, not yet
            // downloaded. Modules that cannot be downloaded show an online-only icon and no text.
            if (mOfflineMode.getContentController().hasModule(mCourseId, mSectionId, mModuleId)) {
                mOfflineStatusTextView.setText(R.string.course_module_content_downloaded_offline);
                mOfflineStatusIconView.setImageResource(R.drawable.icon_course_module_downloaded_light);
            } else if (mOfflineMode.isLoading(mCourseId, mSectionId, mModuleId)) {
                mOfflineStatusTextView.setText(R.string.course_module_content_downloading_offline);
                mOfflineStatusIconView.setImageResource(R.drawable.icon_course_module_loading_light);
                mOfflineStatusIconView.startAnimation(AnimationUtils.getCircleRotation(1500));
            } else if (mOfflineMode.isInQueue(mCourseId, mSectionId, mModuleId)) {
                mOfflineStatusTextView.setText(R.string.course_module_content_download_offline_waiting);
                mOfflineStatusIconView.setImageResource(R.drawable.icon_course_module_in_queue);
            } else {
                mOfflineStatusTextView.setText(R.string.course_module_content_download_offline);
                mOfflineStatusIconView.setImageResource(R.drawable.icon_course_module_download_light);
            }
        } else {
            mOfflineStatusTextView.setText("");
            mOfflineStatusIconView.setImageResource(R.drawable.icon_course_module_online_only);
        }
    }

    /**
     * Missing arrows are made INVISIBLE rather than GONE so the page counter keeps its place.
     */
    private void setHeader() {
        mButtonNavigationBack.setVisibility(canNavigateBack() ? View.VISIBLE : View.INVISIBLE);
        mButtonNavigationForward.setVisibility(canNavigateForward() ? View.VISIBLE : View.INVISIBLE);
        mCurrentPageNumber.setText(String.valueOf(getCurrentPageIndex()));

        mAllPagesCount.setText(String.format(getResources().getString(R.string.course_module_content_pages_count), getPagesCount()));
        if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            updateModuleCompletionState();
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same source rule as the other navigation helpers: the stored modules when they hold the
     * current module and either no online list exists or offline-only mode is on; else the online
     * list when it holds the module; else 0 pages.
     */
    private int getPagesCount() {
        if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId) &&
                (mCourseModuleMap == null || mOfflineDataOnly)) {
            return mCourseUnitOfflineModules.size();
        } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            return mCourseModuleMap.size();
        } else {
            return 0;
        }
    }

    /**
     * One-based position in the chosen map's key order. Keys [11, 42, 57] with module 42 give
     * index 1, so page 2.
     */
    private int getCurrentPageIndex() {
        if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId) &&
                (mCourseModuleMap == null || mOfflineDataOnly)) {
            return new ArrayList<>(mCourseUnitOfflineModules.keySet()).indexOf(mModuleId) + 1;
        } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            return new ArrayList<>(mCourseModuleMap.keySet()).indexOf(mModuleId) + 1;
        } else {
            return 0;
        }
    }

    /**
     * When both body and intro are empty, a placeholder page is shown, the body is closed, and
     * false stops the caller.
     */
    private boolean checkContent(WebContentPreparator.Builder contentBuilder) {
        if (TextUtils.isEmpty(mCourseContent.content) && TextUtils.isEmpty(mCourseContent.intro)) {
            contentBuilder.appendHtml("This page is empty.");
            contentBuilder.appendBodyEnd();

            presentContent(contentBuilder);
            return false;
        } else {
            return true;
        }
    }

    /**
     * An unavailable module shows its availability info plus either its start date or, failing
     * that, its due date, and hides the download and completion controls.
     */
    private boolean checkAvailability(WebContentPreparator.Builder contentBuilder) {
        if (!mCourseContent.isAvailable()) {
            String description = "";

            if (!TextUtils.isEmpty(mCourseContent.availablefrom)) {
                description += "Please check back on " + mCourseContent.availablefrom;
            } else if (!TextUtils.isEmpty(mCourseContent.availableuntil)) {
                description += "The due date was " + mCourseContent.availableuntil;
            }

            // availabilityinfo fills %1$s and the date sentence fills %2$s.
            contentBuilder.appendHtml("<h2>This module is currently unavailable.</h2><br/>%1$s<p>%2$s</p>", mCourseContent.availabilityinfo, description);

            presentContent(contentBuilder);

            mDownloadStatusContainer.setVisibility(View.GONE);
            mMarkAsCompletedContainer.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Header and loading state are updated even when the builder is empty. Content embedding a
     * video switches to the native player, and the page shown becomes the item's content.
     */
    private void presentContent(WebContentPreparator.Builder contentBuilder) {
        setHeader();
        setLoading(false);

        if (!contentBuilder.isEmpty()) {
            String content = contentBuilder.build();
            EmbedVideoItem videoItem = NativeBltUtils.getVideoFromHtml(content);
            if (videoItem != null && !TextUtils.isEmpty(videoItem.videoRef)) {
                content  = videoItem.content;
                setNativeVideoMode(videoItem, false);
            } else {
                unsetNativeVideoMode();
            }

            // Clearing history keeps the WebView's own back navigation from returning to the
            // previous module.
            mWebView.clearHistory();
            // The server root is the base URL, so relative links in the content resolve against
            // it.
            mWebView.loadDataWithBaseURL(CampusConfig.getInstance(this).getRootURL(),
                    content,
                    "text/html", "utf-8",
                    null);

            updateStatusPanel();
        }
    }

    /**
     * Plays the embedded video in the native holder. Offline, the video and subtitle paths are
     * resolved inside the stored module's files, which needs mOfflineModule set. Online, the
     * reference URL is loaded directly.
     */
    private void setNativeVideoMode(EmbedVideoItem videoItem, boolean isFromOffline) {
        if (isFromOffline) {
            HtmlLink htmlLink = ContentUtils.getLocalPathFromUrl(this,
                    videoItem.videoRef, mOfflineModule.getFilePath());
            if (htmlLink != null) {
                // The local video is expected under the resolved path with "/a.mp4" appended.
                mNativeVideoHolder.setVideoURI(Uri.parse(htmlLink.getLocalPath() + "/a.mp4"));
            }
            String subtitlesUrl = NativeBltUtils.getSubtitlesLink(videoItem.tracks);
            if (!subtitlesUrl.isEmpty()) {
                htmlLink = ContentUtils.getLocalPathFromUrl(this,
                        subtitlesUrl, mOfflineModule.getFilePath());
                if (htmlLink != null) {
                    mNativeVideoHolder.setSubtitlesUrl(htmlLink.getLocalPath());
                }
            }
        } else {
            mNativeVideoHolder.loadVideo(videoItem.videoRef);
            String subtitlesUrl = NativeBltUtils.getSubtitlesLink(videoItem.tracks);
            if (!subtitlesUrl.isEmpty()) {
                mNativeVideoHolder.setSubtitlesUrl(subtitlesUrl);
            }
        }
        // The WebView is moved under the player only once, with wrap-content height so the scroll
        // view scrolls the video and page together.
        if (mVideoWebViewContainer.getChildCount() == 0) {
            mWebViewContainer.removeView(mWebView);
            mVideoWebViewContainer.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mWebViewContainer.setVisibility(View.GONE);
        mNativeVideoScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the WebView back into its normal container at full size, if it is not there already,
     * and releases the player.
     */
    private void unsetNativeVideoMode() {
        if (mWebViewContainer.getChildCount() == 0) {
            mVideoWebViewContainer.removeView(mWebView);
            mWebViewContainer.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWebViewContainer.setVisibility(View.VISIBLE);
        mNativeVideoScrollView.setVisibility(View.GONE);
        mNativeVideoHolder.release();
    }

    /**
     * A javascript: URL runs the script in the page currently loaded.
     */
    private void loadJavascript(String javascript) {
        if (mWebView != null) {
            mWebView.loadUrl(javascript);
        }
    }

    /**
     * Renders stored HTML. The base URL is the external storage root as a file URL, so local asset
     * paths in downloaded pages resolve.
     */
    private void presentContent(String content) {
        setHeader();
        setLoading(false);

        if (!TextUtils.isEmpty(content)) {
            EmbedVideoItem videoItem = NativeBltUtils.getVideoFromHtml(content);
            if (videoItem != null && !TextUtils.isEmpty(videoItem.videoRef)) {
                content  = videoItem.content;
                setNativeVideoMode(videoItem, true);
            } else {
                unsetNativeVideoMode();
            }
            String baseUrl = "file://" + Environment.getExternalStorageDirectory();

            mWebView.clearHistory();
            mWebView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);

            updateStatusPanel();
        }
    }

    /**
     * True when the current module is not first in the chosen map.
     */
    private boolean canNavigateBack() {
        if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)
                && (mCourseModuleMap == null || mOfflineDataOnly)) {
            return (new ArrayList<>(mCourseUnitOfflineModules.keySet())).indexOf(mModuleId) > 0;
        } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            return (new ArrayList<>(mCourseModuleMap.keySet())).indexOf(mModuleId) > 0;
        } else {
            return false;
        }
    }

    /**
     * True when the current module is not last in the chosen map.
     */
    private boolean canNavigateForward() {
        if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)
                && (mCourseModuleMap == null || mOfflineDataOnly)) {
            return (new ArrayList<>(mCourseUnitOfflineModules.keySet())).indexOf(mModuleId) < mCourseUnitOfflineModules.size() - 1;
        } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            return (new ArrayList<>(mCourseModuleMap.keySet())).indexOf(mModuleId) < mCourseModuleMap.size() - 1;
        } else {
            return false;
        }
    }

    /**
     * The source map is chosen while mModuleId still names the current module, because the
     * condition checks that module. The new type comes from the same map, and the reload is
     * forced.
     */
    private void navigateBack() {
        boolean canNavigateBack = canNavigateBack();
        if (canNavigateBack) {
            isCurrentModuleBlt = false;
            // The discussion flag and the player are reset before the new module loads.
            mNativeVideoHolder.release();
            if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)
                    && (mCourseModuleMap == null || mOfflineDataOnly)) {
                List<Integer> moduleIds = new ArrayList<>(mCourseUnitOfflineModules.keySet());
                mModuleId = moduleIds.get(moduleIds.indexOf(mModuleId) - 1);
                mModuleType = mCourseUnitOfflineModules.get(mModuleId).getModuleType();
            } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
                List<Integer> moduleIds = new ArrayList<>(mCourseModuleMap.keySet());
                mModuleId = moduleIds.get(moduleIds.indexOf(mModuleId) - 1);
                mModuleType = mCourseModuleMap.get(mModuleId).moduletype;
            }

            loadData(true);
        }
    }

    /**
     * Mirrors navigateBack one step forward.
     */
    private void navigateForward() {
        boolean canNavigateForward = canNavigateForward();
        if (canNavigateForward) {
            isCurrentModuleBlt = false;
            mNativeVideoHolder.release();
            if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)
                    && (mCourseModuleMap == null || mOfflineDataOnly)) {
                List<Integer> moduleIds = new ArrayList<>(mCourseUnitOfflineModules.keySet());
                mModuleId = moduleIds.get(moduleIds.indexOf(mModuleId) + 1);
                mModuleType = mCourseUnitOfflineModules.get(mModuleId).getModuleType();
            } else if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
                List<Integer> moduleIds = new ArrayList<>(mCourseModuleMap.keySet());
                mModuleId = moduleIds.get(moduleIds.indexOf(mModuleId) + 1);
                mModuleType = mCourseModuleMap.get(mModuleId).moduletype;
            }

            loadData(true);
        }
    }

    @Override
    public void setEmptyView(String noDataText) {

    }

    @Override
    public void onPagePrepared() {

    }

    /**
     * Called by the web client when the page enters or leaves presentation mode.
     */
    @Override
    public void onPresentationMode(boolean enabled, Map<String, String> params) {
        switchPresentationMode(enabled);
    }

    /**
     * Any value other than portrait requests landscape.
     */
    @Override
    public void onScreenOrientationChange(CourseContentWebClient.ScreenOrientation orientation, Map<String, String> params) {
        setRequestedOrientation(orientation == CourseContentWebClient.ScreenOrientation.portrait ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Keeps the page's context so it can be returned to the page with the uploaded video's entry
     * id; handleResult receives the recording.
     */
    @Override
    public void onCameraButtonPressed(Map<String, String> params) {
        if (params.containsKey("context")) {
            mBLTContext = params.get("context");
        }
        takeNewVideo();
    }

    /**
     * Dispatches the footer's two navigation arrows and the completion toggle.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_backward)
            navigateBack();
        else if (v.getId() == R.id.navigation_forward)
            navigateForward();
        else if (v.getId() == R.id.mark_completed_container)
            switchCompletionStatus();
    }

    /**
     * Presentation mode hides the footer and toolbar. Pull-to-refresh is allowed only outside it
     * and while online.
     */
    private void switchPresentationMode(boolean enabled) {
        mIsInPresentationMode = enabled;
        mFooterView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        ViewUtils.hideToolbar(this, enabled);
        mSwipeRefreshLayout.setEnabled(!enabled && Utils.isOnline(this));
    }

    /**
     * Flips the module's completion flag by XOR with 1 (0 gives 1, 1 gives 0), starting from the
     * online list's value when present. Both in-memory copies and the stored copy are updated
     * before any request is sent.
     */
    private void switchCompletionStatus() {
        CourseModulesDTO module = null;
        OfflineModule offlineModule = null;
        if (mCourseModuleMap != null && mCourseModuleMap.containsKey(mModuleId)) {
            module = mCourseModuleMap.get(mModuleId);
        }
        if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(mModuleId)) {
            offlineModule = mCourseUnitOfflineModules.get(mModuleId);
        }
        if (module != null || offlineModule != null) {

            final int completionStatus = (module == null ? offlineModule.getCompletionStatus() :
                    module.completionstatus) ^ 1;
            // The id is captured because navigation may change mModuleId before the request
            // finishes.
            final int moduleId = mModuleId;

            if (module != null) {
                module.completionstatus = completionStatus;
            }
            if (offlineModule != null) {
                offlineModule.setCompletionStatus(completionStatus);
                offlineModule.save();
            }
            updateModuleCompletionState();

            if (Utils.isOnline(this)) {
                CampusConfig.getInstance(this).setCourseModuleCompletionStatus(mCourseId, mModuleId, completionStatus,
                        new ActivityHandledDataRequestCallback<BaseResponse<CourseModuleCompletionStatusDTO>>(this, this) {
                            @Override
                            public void onHandledResult(BaseResponse<CourseModuleCompletionStatusDTO> result) {

                            }

                            // A failed request restores the opposite value in the stored copy and
                            // both maps. It also toggles the change list again, so together with
                            // the add below the module ends up unchanged.
                            @Override
                            public void onHandledException(Exception e) {
                                OfflineModule offlineModule = mOfflineMode.getContentController().load(mCourseId, mSectionId, moduleId);
                                if (offlineModule != null) {
                                    offlineModule.setCompletionStatus(completionStatus ^ 1);
                                    offlineModule.save();
                                }
                                if (mCourseModuleMap != null && mCourseModuleMap.containsKey(moduleId)) {
                                    mCourseModuleMap.get(moduleId).completionstatus = completionStatus ^ 1;
                                }
                                if (mCourseUnitOfflineModules != null && mCourseUnitOfflineModules.containsKey(moduleId)) {
                                    mCourseUnitOfflineModules.get(moduleId).setCompletionStatus(completionStatus ^ 1);
                                }
                                addChangedCompletionModule(moduleId);
                                updateModuleCompletionState();
                            }
                        });
            } else {
                // Offline, the change is saved as a "completion" sync request with the user id.
                new SyncRequest("completion", mCourseId, mModuleId, CampusConfig.getInstance(this).getUserId(), completionStatus).save();
            }

            addChangedCompletionModule(mModuleId);
            setHeader();
        }
    }

    /**
     * A global offline-mode change may affect any module, so the panel is refreshed.
     */
    @Override
    public void onOfflineModeStateChanged(OfflineMode.State newState) {
        updateStatusPanel();
    }

    @Override
    public void onOfflineModuleStateChanged(OfflineModule.State newState, OfflineModule module, @Nullable Exception error) {
        // Only events for the module on screen refresh the panel.
        if (module.equalsTo(mCourseId, mSectionId, mModuleId)) {
            updateStatusPanel();
        }
    }

    @Override
    public void onOfflineContentRemoved(int courseId, int unitId) {
        if (mCourseId == courseId && mSectionId == unitId) {
            updateStatusPanel();
        }
    }

    @Override
    public void onGlobalError() {

    }

    /**
     * Fullscreen hides the status bar, keeps the screen on and dims the system bars; leaving
     * clears both flags and shows the bars. Both the chrome client and the native player call
     * this.
     */
    @Override
    public void toggledFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * The swipe spinner stops at once; setLoading shows progress while the forced reload runs.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
        loadData(true);
    }

    /**
     * A returned recording is queued for upload with an empty title, and a blocking progress popup
     * stays up until onEvent sees the result.
     */
    @Override
    public void handleResult(int action, MediaFile mediaFile) {
        // 202: a recorded video was returned
        if (action == RESULT_VIDEO) {
            mediaFile.setTitle("");
            mUploadMediaFile = mediaFile;
            final PubnubTask task = new PubnubTask(mediaFile,
                    new MediaUploadPendingTask(this, mediaFile));
            PubnubControllerV2.getInstance(this).addTask(task);
            showPopupLoadingBar(R.string.course_module_content_uploading_msg, false);
        }
    }

    /**
     * Reacts only to events for the recording this screen started.
     */
    public void onEvent(@NonNull PubnubEventV2 event) {
        if ((mUploadMediaFile != null) && (event.mediaFile != null) && (event.mediaFile.getUri().equals(mUploadMediaFile.getUri()))) {
            // 5: upload finished, 6: upload failed
            if ((event.state == PubnubEventV2.STATE_DONE) || (event.state == PubnubEventV2.STATE_FAILED)) {
                final boolean isFailed = event.state == PubnubEventV2.STATE_FAILED;
                // Removing the sticky event keeps it from being delivered again on the next
                // registration.
                EventBus.getDefault().removeStickyEvent(event);
                // The context is copied before the field is cleared below, because the UI runnable
                // runs later.
                final String bltContext = mBLTContext;

                // On success the page's GD.videoRecordingCompleted receives the entry id and
                // context; on failure a toast is shown.
                runOnUiThread(() -> {
                    hideLoadingBar();
                    if (!isFailed)
                        loadJavascript(String.format("javascript:GD.videoRecordingCompleted(\"%1$s\",\"%2$s\");", event.mediaFile.getEntryId(),
                                bltContext));
                    else
                        Toast.makeText(CourseModuleContentActivity.this, R.string.course_module_content_uploading_failed_msg,
                                Toast.LENGTH_SHORT).show();
                });
                mUploadMediaFile = null;
                mBLTContext = null;
            }
        }
    }

    @Override
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {

    }

    /**
     * Adds an id the first time and removes it the second, so two toggles cancel out. remove takes
     * the index from indexOf, because passing the int id would be read as an index.
     */
    private void addChangedCompletionModule(int moduleID) {
        if (mChangedList == null)
            mChangedList = new ArrayList<>();
        if (!mChangedList.contains(moduleID))
            mChangedList.add(moduleID);
        else
            mChangedList.remove(mChangedList.indexOf(moduleID));
    }

    /**
     * Returns the changed module ids as RESULT_OK when any remain, otherwise RESULT_CANCELED. It
     * calls super.finish() because finish() is overridden to come here.
     */
    public void finishActivity() {
        if (mChangedList != null && mChangedList.size() > 0) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("key_modules_comletion_changed", (ArrayList) mChangedList);
            setResult(RESULT_OK, intent);
        } else
            setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * Dismisses a showing dialog, blanks the page to stop its scripts and media, clears the shared
     * discussion singleton and releases the player before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
        NativeBltHelper.getInstance().clear();
        mNativeVideoHolder.release();

        super.onDestroy();
    }


    /**
     * Object exposed to page scripts as "android" by setup(); its print method accepts a string
     * and does nothing with it.
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        @SuppressWarnings("UnusedDeclaration")
        public void print(String data) {
        }
    }

}
