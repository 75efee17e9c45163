/*
 * Fetches one course module over the network and turns it into an OfflineModule for offline use,
 * reporting the outcome through Callback. A caller sets ids and a callback on the Builder, then
 * calls prepare. prepare validates the input, creates the module, loads the section's coursework
 * and then the module content. handleModuleContent then takes one of two paths: a native BLT path
 * that fetches the discussion, its answers and any input forms one request at a time, or a web
 * path that builds HTML, resolves Kaltura entries, renders the page in an off-screen WebView and
 * reads the rendered HTML back through a JavaScript bridge. The isPreparing flag is shared by all
 * these asynchronous steps, and cancel clears it and drops the callback.
 */
package com.ixletix.android.campus.offlinemode.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.course.CourseContentDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.offlinemode.exception.EmptyContentException;
import com.ixletix.android.campus.offlinemode.exception.KalturaVideoErrorException;
import com.ixletix.android.campus.offlinemode.exception.LoginRequiredException;
import com.ixletix.android.campus.offlinemode.exception.RestrictedContentException;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.web.CourseContentWebClient;
import com.ixletix.android.campus.util.web.WebContentPreparator;
import com.ixletix.android.campus.util.web.WebContentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Preparator content for offline representation such as native BLT, kaltura files, and flipbooks.
 * Works sequentially, use Builder to create one from your code.
 */

public class OfflineContentPreparator {

    /**
     * Set only through Builder.withModule, and copied onto the module once the coursework response
     * arrives.
     */
    private String mCourseTitle;
    private Context mContext;
    /**
     * Created anew in each presentContent call and destroyed after the bridge's print call hands
     * the rendered HTML back.
     */
    private WebView mWebView;

    /**
     * Page HTML assembled in handleModuleContent, then rewritten by the Kaltura placeholder
     * replacement and by finishPreparation.
     */
    private WebContentPreparator.Builder mContentBuilder;
    /**
     * Result object created in prepareModule, filled in by later steps and passed to
     * onContentPrepared.
     */
    private OfflineModule mOfflineModule;
    private Callback mCallback;
    /**
     * Modules of the chosen section keyed by module id, in response order. While it is null,
     * loadModuleContent fetches coursework first.
     */
    private Map<Integer, CourseModulesDTO> mCourseModuleMap;

    private int mModuleId;
    private int mCourseId;
    /**
     * Used directly as an index into the coursework body array, so 0 selects the first section. It
     * is also stored as the module's unit id.
     */
    private int mSectionId;
    private int mCourseGroupId;
    /**
     * Cursor for loadInputForm, which walks the BLT cards one network request at a time.
     */
    private int mBltCardIndex;

    /**
     * Bound to the Looper of the thread that runs the Builder. Bridge callbacks are posted through
     * it back onto that thread.
     */
    private Handler mHandler;
    /**
     * Guards against a second prepare call and lets asynchronous callbacks notice a cancel. It is
     * written through the synchronized setter.
     */
    private boolean isPreparing;
    /**
     * Makes sure the print call runs only once for each presentation.
     */
    private boolean isContentPrepared;

    /**
     * Ajax response text captured by the injected script through onGetKalturas3Json. It is reset
     * in handleModuleContent, and a non-empty value makes finishPreparation swap in the replay
     * script.
     */
    private String mKalturas3Json;

    private OfflineContentPreparator(Context context) {
        // Stores the application context, so that network callbacks and the WebView never keep an
        // Activity alive.
        mContext = context.getApplicationContext();
        // The no-argument Handler needs a Looper on the calling thread, so the Builder must be
        // used on a thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    private synchronized void setPreparing(boolean isPreparing) {
        this.isPreparing = isPreparing;
    }

    /**
     * Returns false when the context is missing or the module or course id is not positive. With
     * valid ids it throws IllegalArgumentException if no callback is set, and
     * IllegalStateException if there is no session. prepare catches only the latter.
     */
    private boolean checkParameters() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Checking parameters...");

        boolean isValid = false;
        // For example, module 5 with course 0 returns false without any checks on the callback or
        // the session.
        if (mContext != null &&
                mModuleId > 0 &&
                mCourseId > 0) {

            if (mCallback == null) {
                setPreparing(false);
                throw new IllegalArgumentException(mContext.getString(R.string.offline_mode_content_preparator_error_callback_empty));
            }

            if (CampusConfig.getInstance(mContext).getSession() == null) {
                throw new IllegalStateException(mContext.getString(R.string.offline_mode_content_preparator_error_login_empty));
            }

            isValid = true;
        }
        return isValid;
    }

    /**
     * Builds the result module and roots its file path by user, module, unit and course id.
     * Without a session it reports failure and clears the flag, so the following loadModuleContent
     * call makes no request.
     */
    private void prepareModule() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Preparing module...");
        if (isPreparing) {
            mOfflineModule = new OfflineModule(mCourseId,
                                               mSectionId,
                                               mModuleId);
            mOfflineModule.setCourseGroupId(mCourseGroupId);

            LoginResponse session = CampusConfig.getInstance(mContext).getSession();
            if (session != null) {
                mOfflineModule.setUserId(session.id);
                mOfflineModule.setFilePath(FileUtils.getRootPath(mContext,
                                                                 mOfflineModule.getUserId(),
                                                                 mOfflineModule.getModuleId(),
                                                                 mOfflineModule.getUnitId(),
                                                                 mOfflineModule.getCourseId()));
            } else {
                setPreparing(false);
                reportContentFailed(new IllegalStateException());
            }
        }
    }

    /**
     * Leaves isPreparing unchanged, so each caller clears the flag itself, either before or after
     * reporting.
     */
    private void reportContentFailed(Exception exception) {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Preparation failed");
        exception.printStackTrace();
        if (mCallback != null) {
            mCallback.onContentFailed(exception);
        }
    }

    private void reportContentPrepared() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Preparation completed");
        if (mCallback != null) {
            mCallback.onContentPrepared(mOfflineModule);
        }
    }

    /**
     * Runs twice in a normal run. First the map is null and coursework is fetched. The coursework
     * success handler fills the map and calls this method again to fetch the module content.
     */
    private void loadModuleContent() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Loading module content...");
        if (mCourseModuleMap == null) {
            loadCourseModules();
        } else if (isPreparing) {
            // A module id that is missing from the loaded section ends the run here.
            if (!mCourseModuleMap.containsKey(mModuleId)) {
                setPreparing(false);
                reportContentFailed(new IllegalStateException(mContext.getString(R.string.offline_mode_content_preparator_error_module_list_empty)));
            } else {
                // The module type stored in the map is sent with the content request.
                CampusConfig.getInstance(mContext).getCourseContent(mModuleId, mCourseModuleMap.get(mModuleId).moduletype, new HandledDataRequestCallback<BaseResponse<CourseContentDTO>>() {
                    @Override
                    public void onSuccess(BaseResponse<CourseContentDTO> result) {
                        // Results that arrive after cancel or after a failure are ignored.
                        if (isPreparing) {
                            handleModuleContent(result);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (isPreparing) {
                            setPreparing(false);
                            reportContentFailed(error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the whole course's coursework, keeps only the section at mSectionId, and maps its
     * modules by id.
     */
    private void loadCourseModules() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Loading course modules...");
        if (isPreparing) {
            CampusConfig.getInstance(mContext).getCourseworkRequest(mCourseId, new HandledDataRequestCallback<BaseResponse<CourseworkDTO>>() {
                @Override
                public void onSuccess(BaseResponse<CourseworkDTO> result) {
                    if (isPreparing) {
                        mOfflineModule.setCourseTitle(mCourseTitle);
                        mCourseModuleMap = new LinkedHashMap<>();
                        // Example: with 3 sections in the body, mSectionId 3 fails the length
                        // check and is reported, while mSectionId 2 with at least one module fills
                        // the map.
                        if (result.body.length > mSectionId && result.body[mSectionId].modules != null && result.body[mSectionId].modules.length != 0) {
                            for (CourseModulesDTO module : result.body[mSectionId].modules) {
                                // If two modules share an id, the later one replaces the earlier
                                // one in the map.
                                mCourseModuleMap.put(module.moduleid, module);
                            }
                            loadModuleContent();
                        } else {
                            setPreparing(false);
                            reportContentFailed(new IllegalStateException(mContext.getString(R.string.offline_mode_content_preparator_error_module_list_empty)));
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (isPreparing) {
                        setPreparing(false);
                        reportContentFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Processes the result of {@link OfflineContentPreparator#loadModuleContent()}.
     * Builds the page HTML and either loads native BLT data or presents the content
     * in the WebView.
     */
    private void handleModuleContent(@Nullable BaseResponse<CourseContentDTO> result) {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Handling module content...");
        // Only the first element of the response body is used.
        if (result != null && result.body != null && result.body.length != 0) {
            CourseContentDTO mCourseContent = result.body[0];
            // Opens the page head and body. The closing tags are left to the builder's later
            // appends.
            mContentBuilder = new WebContentPreparator.Builder()
                    .withContent("<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width, maximum-scale=3, user-scalable=1\"/>" +
                            "<link rel=\"stylesheet\" href=\"" + mContext.getString(R.string.flipbook_css_url) + "\" >" +
                            "<style>.mejs-overlay-loading{display: none;}</style>" +
                            "</head>" +
                            "<body>");

            // The lookup cannot miss here, because loadModuleContent checks the key before sending
            // the request.
            mOfflineModule.setCompletionStatus(mCourseModuleMap.get(mModuleId).completionstatus);
            mOfflineModule.setModuleTitle(mCourseModuleMap.get(mModuleId).instancename);
            mOfflineModule.setModuleType(mCourseModuleMap.get(mModuleId).moduletype);

            // Availability is checked before emptiness, so a restricted module is reported as
            // restricted even when it has no content.
            if(!mCourseContent.isAvailable()) {
                reportContentFailed(new RestrictedContentException(mContext.getString(R.string.offline_mode_content_preparator_error_restricted_content)));
                setPreparing(false);
            } else if (TextUtils.isEmpty(mCourseContent.content) && TextUtils.isEmpty(mCourseContent.intro)) {
                reportContentFailed(new EmptyContentException(mContext.getString(R.string.offline_mode_content_preparator_error_empty_content)));
                setPreparing(false);
            } else {
                // A non-empty BLT id sends the run down the native path, and the HTML builder is
                // not used after that.
                String bltId = NativeBltUtils.getNativeBltId(mCourseContent.content);
                if (!bltId.isEmpty()) {
                    loadNativeBltData(bltId);
                } else {
                    // Kaltura modules get their content wrapped. All other modules get the intro,
                    // then the back-button script, then the content.
                    if (mCourseContent.assertModuleSubType("kaltura")) {
                        mContentBuilder.applyKalturaWrapper(mCourseContent.content);
                    } else {
                        if (!TextUtils.isEmpty(mCourseContent.intro)) {
                            mContentBuilder.appendHtml(mCourseContent.intro);
                        }
                        // Defines the hook for a native back press: it fires a jQuery touchstart
                        // on the controls back button and a click on the socraticbar back button.
                        mContentBuilder.applyScript("<script language=\"javascript\">function backButtonPressedFromAndroid(){var event = $.Event( \"touchstart\", { pageX:200, pageY:200 } );$(\"div.controls .back button\").trigger(event); $(\"div.socraticbar .back button\").click();}</script>");
                        mContentBuilder.appendHtml(mCourseContent.content);
                    }

                    // The check runs on the fully built HTML, so unsupported markup in either the
                    // intro or the content fails the run.
                    if (ContentUtils.hasUnsupportedContent(mContentBuilder.build())) {
                        reportContentFailed(new UnsupportedContentException());
                        setPreparing(false);
                    } else {
                        // Cleared so that JSON captured in an earlier run is never replayed.
                        mKalturas3Json = "";
                        // finishPreparation searches for this exact script text, so the two
                        // strings must stay identical.
                        if (mContentBuilder.build().contains("kalturas3://") || mContentBuilder.build().contains("videoRef:")) {
                            mContentBuilder.applyScript("<script>var kalturas3Json = 0; $(document).ajaxComplete(function( event, xhr, settings ) { kalturas3Json = xhr.responseText; console.log(kalturas3Json); javascript:android.onGetKalturas3Json(kalturas3Json); });</script>");
                        }
                        // Pages with Kaltura placeholders wait for the flavor lookups before they
                        // are rendered.
                        if (KalturaUtils.hasKalturaContent(mContentBuilder.build())) {
                            buildKalturaContent();
                        } else {
                            presentContent();
                        }
                    }
                }
            }
        } else {
            reportContentFailed(new IllegalStateException(mContext.getString(R.string.offline_mode_content_preparator_error_result_empty)));
            setPreparing(false);
        }
    }

    /**
     * A failed discussion fetch is reported as restricted content. Neither callback here checks
     * isPreparing.
     */
    private void loadNativeBltData(final String bltId) {
        CampusConfig.getInstance(mContext).getGuidedDiscussion(bltId, new HandledDataRequestCallback<GuidedDiscussionWrapperDTO>() {
            @Override
            public void onSuccess(GuidedDiscussionWrapperDTO result) {
                loadNativeBltAnswers(bltId, result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                reportContentFailed(new RestrictedContentException(mContext.getString(R.string.offline_mode_content_preparator_error_restricted_content)));
                setPreparing(false);
            }
        });
    }

    /**
     * A failed answers fetch is not fatal, and the cards are prepared with null answers.
     */
    private void loadNativeBltAnswers(final String bltId, final GuidedDiscussionWrapperDTO data) {
        CampusConfig.getInstance(mContext).getAnswersForGuidedDiscussion(bltId, mCourseId, mCourseGroupId, mModuleId, new HandledDataRequestCallback<GuidedDiscussionAnswerWrapperDTO>() {
            @Override
            public void onSuccess(GuidedDiscussionAnswerWrapperDTO result) {
                prepareBltContent(bltId, data.cards, result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                prepareBltContent(bltId, data.cards, null);
            }
        });
    }

    /**
     * Stores the BLT data on the module. Input forms are loaded only if at least one card is of
     * type inputform, and a single match ends the scan.
     */
    private void prepareBltContent(String bltId, List<GuidedDiscussionDTO> cards, GuidedDiscussionAnswerWrapperDTO answerWrapper) {
        if (!NativeBltUtils.hasUnsupportedCards(cards, answerWrapper)) {
            mOfflineModule.setBltId(bltId);
            mOfflineModule.setBltCards(cards);
            mOfflineModule.setBltAnswerWrapper(answerWrapper);

            boolean isHaveInputForm = false;
            for (GuidedDiscussionDTO dto : cards) {
                if (dto.cardType.equals("inputform")) {
                    isHaveInputForm = true;
                    break;
                }
            }

            if (isHaveInputForm) {
                mBltCardIndex = 0;
                loadInputForm();
            } else {
                buildBltContent();
            }
        } else {
            setPreparing(false);
            reportContentFailed(new UnsupportedContentException());
        }
    }

    /**
     * Visits each card once, because the index moves forward before any request is made. Cards
     * that are not input forms are skipped at once, and a failed request simply skips its card.
     * Example: for cards [text, inputform, text], index 0 is skipped, 1 sends a request, 2 is
     * skipped and 3 reaches the end, so buildBltContent runs. The form list is created lazily, so
     * it stays null if every request fails.
     */
    private void loadInputForm() {
        if (mBltCardIndex < mOfflineModule.getBltCards().size()) {
            final GuidedDiscussionDTO dto = mOfflineModule.getBltCards().get(mBltCardIndex);
            mBltCardIndex++;
            if (dto != null && dto.cardType.equals("inputform")) {
                CampusConfig.getInstance(mContext).getInputFormData(dto.inputFormId, mCourseId, new HandledDataRequestCallback<NativeBltInputFormWrapperDTO>() {
                    @Override
                    public void onSuccess(NativeBltInputFormWrapperDTO result) {
                        if (mOfflineModule.getInputFormList() == null) {
                            mOfflineModule.setInputFormList(new ArrayList<NativeBltInputFormWrapperDTO>());
                        }
                        mOfflineModule.getInputFormList().add(result);
                        loadInputForm();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadInputForm();
                    }
                });
            } else {
                loadInputForm();
            }
        } else {
            buildBltContent();
        }
    }

    /**
     * The native path finishes with no HTML. The module carries only its BLT id, cards, answers
     * and forms.
     */
    private void buildBltContent() {
        setPreparing(false);
        reportContentPrepared();
    }

    /**
     * Gives each Kaltura entry id a flavor obtainer whose callback puts a watch-video link in
     * place of that entry's placeholder, or removes the placeholder when no flavor id comes back.
     * presentContent is passed to the composite as its completion action.
     */
    private void buildKalturaContent() {
        Set<String> entryIds = KalturaUtils.extractKalturaIds(mContentBuilder.build());

        KalturaFlavorCompositeObtainer compositeObtainer = new KalturaFlavorCompositeObtainer();

        if(entryIds != null && !entryIds.isEmpty()) {
            for (final String entryId : entryIds) {
                compositeObtainer.addObtainer(new KalturaFlavorObtainer(entryId, mContext),
                        new KalturaFlavorObtainer.Callback() {
                            @Override
                            public void onObtained(String flavorId, Exception exception) {
                                CampusLogger.log(OfflineContentPreparator.class.getName(), "obtained flavor id: " + flavorId);
                                if(!TextUtils.isEmpty(flavorId)) {
                                    String videoDetailsUrl = new KalturaUtils.URLBuilder(mContext).withFlavor(flavorId).withEntry(entryId).toWatchVideoLink();
                                    // Each unescaped dot matches any one character, such as a
                                    // quote. For entry 1_ab, the text {kaltura:'1_ab',
                                    // width:'640', height:'360'} is replaced as a whole by the
                                    // link.
                                    mContentBuilder.replaceAll(Pattern.compile(String.format("\\{kaltura:.%s., width:.(.*?)., height:.(.*?).\\}", entryId)), videoDetailsUrl);
                                } else {
                                    mContentBuilder.replaceAll(Pattern.compile(String.format("\\{kaltura:.%s., width:.(.*?)., height:.(.*?).\\}", entryId)), "");
                                }
                            }
                        });
            }
            compositeObtainer.obtainComposite(new Runnable() {
                @Override
                public void run() {
                    presentContent();
                }
            });
        } else {
            // When no ids can be extracted, every placeholder is stripped and the page is rendered
            // as it is.
            mContentBuilder.replaceAll(Pattern.compile("\\{kaltura:.(.*?)., width:.(.*?)., height:.(.*?).}"), "");
            presentContent();
        }
    }

    /**
     * Resets the print guard, creates a new WebView and saves the unrendered HTML as the initial
     * HTML before loading. Relative URLs resolve against the LMS base URL, and the last argument
     * is the history URL.
     */
    final void presentContent() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Presenting module content...");
        isContentPrepared = false;
        initWebUtils();
        mOfflineModule.setInitialHtml(mContentBuilder.build());
        mWebView.loadDataWithBaseURL(Utils.getLmsBaseUrl(mContext), mContentBuilder.build(), "text/html", "utf-8", "http://www.google.com");
    }

    /**
     * Basic WebView configuration, no screen dimming prevention is being used
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebUtils() {
        // Built from the application context, with no layout, so the page renders off-screen.
        mWebView = new WebView(mContext);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is needed both for the page's own scripts and for the print and Kaltura
        // bridge calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        // These two settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode blocks http scripts inside an https page while passive media may
            // still load; the setting exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The true argument is shouldDelayPageDisplay. The extended client records every resource
        // URL the page loads into the module.
        CourseContentWebClient mWebClient = new ExtendedCourseContentWebClient(new WebClientCallback(), true);
        mWebView.setWebViewClient(mWebClient);

        // The name android must match window.android.print in onPagePrepared and
        // android.onGetKalturas3Json in the injected script.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "android");
    }

    /**
     * Receives the rendered HTML from the bridge, rejects empty or unplayable pages, and stores
     * the result on the module.
     */
    private void finishPreparation(@NonNull String html) {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Finishing preparation...");
        if (TextUtils.isEmpty(html)) {
            setPreparing(false);
            reportContentFailed(new IllegalStateException(mContext.getString(R.string.offline_mode_content_preparator_error_resulted_content_empty)));
        } else {
            // Example: content type oyster with no .webm, .mp4 or .json anywhere in the HTML means
            // no playable video was found, and the run fails with KalturaVideoErrorException.
            if (WebContentUtils.getContentTypeFrom(html).equalsIgnoreCase("oyster") && !html.contains(".webm") && !html.contains(".mp4") && !html.contains(".json")) {
                setPreparing(false);
                reportContentFailed(new KalturaVideoErrorException());
            } else {
                if(!mKalturas3Json.isEmpty()) {
                    // Escape the JSON so it stays a single JS string literal inside the script tag
                    String escapedJson = mKalturas3Json.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/");
                    // The replacement script feeds the captured JSON to each ajax success handler,
                    // so later offline loads replay the response.
                    String newScript = "<script>$(document).ajaxComplete(function( event, xhr, settings ) { settings.success('"+escapedJson+"') });</script>";
                    // The swap is made in both the rendered HTML and the builder, and the initial
                    // HTML is saved again from the builder.
                    html = html.replace("<script>var kalturas3Json = 0; $(document).ajaxComplete(function( event, xhr, settings ) { kalturas3Json = xhr.responseText; console.log(kalturas3Json); javascript:android.onGetKalturas3Json(kalturas3Json); });</script>", newScript);
                    mContentBuilder.replace("<script>var kalturas3Json = 0; $(document).ajaxComplete(function( event, xhr, settings ) { kalturas3Json = xhr.responseText; console.log(kalturas3Json); javascript:android.onGetKalturas3Json(kalturas3Json); });</script>", newScript);
                    mOfflineModule.setInitialHtml(mContentBuilder.build());
                }
                // The flag is cleared and the HTML stored before the callback sees the module.
                setPreparing(false);
                mOfflineModule.setHtml(html);
                reportContentPrepared();
            }
        }
    }

    /**
     * Does nothing if a run is already active. Otherwise it starts the chain of asynchronous
     * steps, and the result arrives only through the callback.
     */
    public void prepare() {
        synchronized (this) {
            if (isPreparing) {
                return;
            }
        }
        setPreparing(true);
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Starting preparation...");
        try {
            // Invalid ids or context are reported as IllegalArgumentException. If no callback
            // exists to receive that report, the exception is thrown instead.
            if (!checkParameters()) {
                setPreparing(false);
                if (mCallback == null) {
                    throw new IllegalArgumentException(mContext.getString(R.string.offline_mode_content_preparator_error_callback_empty));
                }
                mCallback.onContentFailed(new IllegalArgumentException());
            }
            else {
                prepareModule();
                loadModuleContent();
            }
        } catch (IllegalStateException e) {
            setPreparing(false);
            mCallback.onContentFailed(new LoginRequiredException());
        }
    }

    /**
     * Requests already in flight keep running. Callbacks that check the flag stop, and any report
     * is dropped because the callback is null. With valid ids, a later prepare on this instance
     * throws IllegalArgumentException from checkParameters.
     */
    public void cancel() {
        CampusLogger.log(OfflineContentPreparator.class.getName(), "Preparation canceled...");

        setPreparing(false);
        mCallback = null;
    }

    public synchronized boolean isPreparing() {
        return isPreparing;
    }

    /**
     * Of the page events, only onPagePrepared does anything.
     */
    private class WebClientCallback implements CourseContentWebClient.CourseContentWebClientCallback {

        @Override
        public void onPresentationMode(boolean isFullscreen, Map<String, String> headers) {

        }

        @Override
        public void onScreenOrientationChange(CourseContentWebClient.ScreenOrientation orientation, Map<String, String> headers) {

        }

        @Override
        public void onCameraButtonPressed(Map<String, String> headers) {
        }

        @Override
        public void onPagePrepared() {
            CampusLogger.log(OfflineContentPreparator.class.getName(), "onPagePrepared");

            // The flag is cleared only when content is presented, so the print call runs at most
            // once per presentation, even if the page signals prepared more than once.
            synchronized (this) {
                if (isContentPrepared) {
                    return;
                }
                isContentPrepared = true;
            }

            CampusLogger.log(OfflineContentPreparator.class.getName(), "Calling js print function...");
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The javascript: URL is loaded with the course root URL as its Referer header.
            extraHeaders.put("Referer", CampusConfig.getInstance(mContext).getRootURL());
            // Sends the inner HTML of the html element to print, which wraps it in html tags
            // again.
            mWebView.loadUrl("javascript:window.android.print(document.getElementsByTagName('html')[0].innerHTML);", extraHeaders);
        }
    }

    /**
     * Bridge object exposed to page scripts as window.android.
     */
    class JavaScriptInterface {

        private JavaScriptInterface() {}

        /**
         * This method is called from the native javascript executed on the
         * page after the new content has been loaded. Receives raw HTML of the
         * page which is placed on the WebView and saves the resulting HTML for
         * further usage.
         *
         * @param data HTML contents of the page
         */
        @JavascriptInterface
        public void print(final String data) {
            // Bridge methods are called off the handler's thread, so the work is posted back to
            // it. The WebView is destroyed afterwards, which means each WebView serves one
            // presentation.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishPreparation("<html>" + data + "</html>");
                    if (mWebView != null) {
                        mWebView.destroy();
                        mWebView = null;
                    }
                }
            });
        }

        @JavascriptInterface
        public void onGetKalturas3Json(String data) {
            // May be called once for each completed ajax request, and the last value wins. It is
            // read later in finishPreparation.
            mKalturas3Json = data;
        }
    }

    /**
     * Extended {@link com.ixletix.android.campus.util.web.CourseContentWebClient}
     * to track loaded resources in {@link com.ixletix.android.campus.model.offlinemode.OfflineModule}
     */
    private class ExtendedCourseContentWebClient extends CourseContentWebClient {

        public ExtendedCourseContentWebClient(CourseContentWebClientCallback callback, boolean shouldDelayPageDisplay) {
            super(callback, shouldDelayPageDisplay);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Every resource the page loads while rendering is recorded on the module.
            mOfflineModule.addResource(url);
        }
    }

    /**
     * Callback interface for notifying about result of {@link #prepare()}
     */
    public interface Callback {

        /**
         * Receives the filled module: HTML, initial HTML and resources for web content, or BLT id,
         * cards, answers and forms for native BLT.
         */
        void onContentPrepared(OfflineModule module);

        /**
         * Possible errors include VolleyError, RestrictedContentException, EmptyContentException,
         * UnsupportedContentException, KalturaVideoErrorException, LoginRequiredException,
         * IllegalStateException and IllegalArgumentException.
         */
        void onContentFailed(Exception error);
    }

    /**
     * Builder for {@link OfflineContentPreparator}
     */
    public static final class Builder {
        /**
         * Wraps a single instance, so every build call returns that same preparator.
         */
        private OfflineContentPreparator mPreparator;

        public Builder(Context context) {
            mPreparator = new OfflineContentPreparator(context);
        }

        public Builder withCallback(Callback callback) {
            mPreparator.mCallback = callback;
            return this;
        }

        public Builder withModuleId(int id) {
            mPreparator.mModuleId = id;
            return this;
        }

        public Builder withCourseId(int id) {
            mPreparator.mCourseId = id;
            return this;
        }

        public Builder withSectionId(int id) {
            mPreparator.mSectionId = id;
            return this;
        }

        /**
         * Copies course, unit, module, title and group ids from an existing module. The group id
         * and course title can be set only here.
         */
        public Builder withModule(OfflineModule module) {
            mPreparator.mCourseId = module.getCourseId();
            mPreparator.mSectionId = module.getUnitId();
            mPreparator.mModuleId = module.getModuleId();
            mPreparator.mCourseTitle = module.getCourseTitle();
            mPreparator.mCourseGroupId = module.getCourseGroupId();
            return this;
        }

        public OfflineContentPreparator build() {
            return mPreparator;
        }
    }

    /**
     * Passed to the callback, never thrown, so the IllegalStateException catch in prepare never
     * sees it.
     */
    public static final class UnsupportedContentException extends IllegalStateException {}
}
