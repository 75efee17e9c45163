/*
 * Downloads every web resource an offline module refers to into the module's folder and rewrites
 * its HTML so that those references point at the local copies. download() moves the state from
 * IDLE to PREPARING and starts a worker thread. For ordinary modules the worker cleans the HTML
 * and collects links from tags and resource URLs; for BLT modules it walks the cards one at a
 * time, sometimes resuming from asynchronous video-lookup callbacks. Both paths then create
 * folders, copy local files and fetch the remaining links one after another through Ion, each
 * completion re-entering downloadFileTree until none is left. The steps share mLinkSet and mState,
 * and the outcome reaches the Callback as a message through mHandler.
 */
package com.ixletix.android.campus.offlinemode.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.native_blt.NativeBltSlideItem;
import com.ixletix.android.campus.model.native_blt.NativeBltVideoSubtitlesItem;
import com.ixletix.android.campus.model.native_blt.S3ManifestItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.HtmlLink;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.offlinemode.content.ContentChecker;
import com.ixletix.android.campus.offlinemode.exception.UnpreparedContentException;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.IMessageHandler;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.WeakHandler;
import com.ixletix.android.campus.util.web.ScriptConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves as its own message handler: the uncaught-exception handler, the Ion callbacks and
 * downloadFileTree all post to mHandler, and only handleMessage calls the Callback.
 */
public class OfflineContentDownloader implements IMessageHandler {

    private static final String TAG = OfflineContentDownloader.class.getName();

    /**
     * download() only acts in IDLE, so an instance runs at most once. PREPARING covers parsing,
     * DOWNLOADING covers the link chain, and FINISHED, TERMINATED and CANCELLED are end states.
     */
    public enum State {IDLE, PREPARING, DOWNLOADING, FINISHED, TERMINATED, CANCELLED}

    /**
     * parseHtml scans only elements with these tag names. HtmlLink.createFrom decides which
     * attribute of each element is used.
     */
    private static final Set<String> SUPPORTED_TAGS = Collections.unmodifiableSet(
            new HashSet<>(
                    Arrays.asList("a", "img", "link", "script", "video", "track")));
    /**
     * Matched as substrings of a link's host, so any host containing one of these strings is
     * skipped by parseHtml.
     */
    private static final Set<String> UNSUPPORTED_HOSTS = Collections.unmodifiableSet(
            new HashSet<>(
                    Arrays.asList("youtu")));
    /**
     * A failed attempt is retried while mErrorCount is below this value. Starting from 0, a link
     * gets four attempts (counts 0, 1, 2 and 3), and the fourth result is handled as final
     * whatever it is.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private Context mContext;
    private OfflineModule mOfflineModule;
    private Callback mCallback;
    /**
     * Every resource to fetch, filled while parsing and drained by downloadFileTree. Links added
     * during the download, such as those found inside CSS files, are picked up because each
     * downloadFileTree call scans the set again from the start.
     */
    private Set<HtmlLink> mLinkSet;
    /**
     * Sent as the Referer header on every Ion request; it stays null if the root URL lookup in the
     * constructor failed.
     */
    private String mReferrer;
    private volatile State mState;
    /**
     * Counts consecutive failed attempts for the link currently being fetched. It is reset to 0
     * whenever a link is settled or handed to the image loader.
     */
    private volatile int mErrorCount;
    private final WeakHandler<OfflineContentDownloader> mHandler;
    /**
     * Turns any throwable that escapes the worker thread into a failure message for handleMessage.
     */
    private Thread.UncaughtExceptionHandler mExceptionHandler;
    private Thread mWorkThread;
    /**
     * Position of the next card for parseBlt. It is advanced before a card is processed, so a
     * re-entry from an asynchronous callback moves on to the following card.
     */
    private int mBltCardIndex = 0;
    /**
     * Running counter that getFixedBltPath puts in front of BLT file names, so same-named files
     * from different cards get different local paths.
     */
    private int mBltNamesFixIndex = 0;

    public OfflineContentDownloader(Context context, OfflineModule module, Callback callback) {
        mHandler = new WeakHandler<>(this);
        // Only the application context is kept, and it is used for Ion, the image links and file
        // copying.
        mContext = context.getApplicationContext();
        mOfflineModule = module;
        mCallback = callback;
        mState = State.IDLE;
        mLinkSet = new HashSet<>();
        mExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Message msg = mHandler.obtainMessage(0, throwable);
                mHandler.sendMessage(msg);
            }
        };
        // A failed config lookup is only printed; downloads then go out with a null referrer.
        try {
            mReferrer = CampusConfig.getInstance(context).getRootURL();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread inside download() after the state has already moved to
     * PREPARING. Its exceptions therefore reach the caller of download(), not the Callback, and
     * this instance no longer starts from IDLE.
     */
    private void checkArguments() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Checking arguments...");
        if (mOfflineModule == null) {
            throw new IllegalArgumentException("Module cannot be null");
        }
        if (mCallback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        if (!mOfflineModule.isPrepared()) {
            throw new UnpreparedContentException("Content must be prepared before download starts");
        }
    }

    /**
     * Used for non-BLT modules only. It must run before parseHtml, which reads the HTML that this
     * step replaces.
     */
    private void checkContent() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Checking content...");
        ContentChecker contentChecker = ContentChecker.getInstance();

        // Processing html content if needed:
        String processedHtml = contentChecker.checkContent(mOfflineModule.getHtml());
        mOfflineModule.setHtml(processedHtml);

        // Adding callback parameters script
        mOfflineModule.applyScript(ScriptConstants.JS_CALLBACK_PARAMETERS);

    }

    //region Blt handling/parsing:

    private void parseBlt() {
        // iterating over blt cards & parsing html-blocks:
        List<GuidedDiscussionDTO> cards = mOfflineModule.getBltCards();
        // After the last card the BLT path joins the ordinary pipeline: folders, link fixing, then
        // downloading.
        if (mBltCardIndex >= cards.size()) {
            // cards parsed -> continuing processing:
            prepareFiles();
            processLinks();
            startDownloading();
            return;
        }
        GuidedDiscussionDTO card = cards.get(mBltCardIndex);
        // Incremented before the switch so that every path below, synchronous or from a callback,
        // continues with the next card when it calls parseBlt.
        mBltCardIndex++;
        // processing card:
        switch (card.cardType) {
            case "html-info":
            case "short-question":
                if (card.description != null) {
                    card.description = parseBltHtml(card.description);
                }
                break;
            // Returns without recursing because parseBltVideo itself calls parseBlt exactly once,
            // possibly later from a network callback.
            case "video-info":
                parseBltVideo(card);
                return;
            case "video-response-question":
            case "choice-question":
            case "input-question":
            case "matching-question":
                if (card.question != null) {
                    card.question = parseBltHtml(card.question);
                }
                break;
            // Slide HTML is handled first, then the card's video as for video-info, which resumes
            // the card walk.
            case "oyster":
                List<NativeBltSlideItem> slidesList = card.slides;
                if (slidesList != null) {
                    for (NativeBltSlideItem item : slidesList) {
                        if (item.content != null) {
                             item.content = parseBltHtml(item.content);
                        }
                    }
                }
                parseBltVideo(card);
                return;
            case "inputform":
                parseBltInputForm(card);
                break;
        }
        // parsing next card:
        parseBlt();
    }

    /**
     * Normalises the BLT fragment, adds its resources to mLinkSet and at once rewrites it with the
     * local paths those links hold at this moment.
     */
    private String parseBltHtml(String html) {
        // getting processed html:
        String processedHtml = NativeBltUtils.getBltHtmlText(html);
        // parsing blt html:
        parseHtml(processedHtml);
        // building offline html:
        return buildHtmlForOffline(processedHtml);
    }

    private void parseBltVideo(GuidedDiscussionDTO card) {
        CampusLogger.log(TAG, "Parsing blt video...");

        // When no subtitle entry exists, the empty URL is still passed to createFrom; only a null
        // result skips subtitlesPath.
        String subtitlesUrl = "";
        // getting subtitles url:
        List<NativeBltVideoSubtitlesItem> subtitles = card.getSubtitles();
        if (subtitles != null) {
            for (NativeBltVideoSubtitlesItem sub : subtitles) {
                // The first entry whose type is "subtitles" wins; later ones are ignored.
                if (sub.type.equals("subtitles")) {
                    subtitlesUrl = sub.url;
                    break;
                }
            }
        }
        // getting local path for subtitles:
        HtmlLink subtitlesLink = HtmlLink.createFrom(mContext, subtitlesUrl, mOfflineModule.getFilePath());
        if (subtitlesLink != null) {
            // getFixedBltPath renames the link's local path and returns it, so the card and the
            // downloaded file share the prefixed name.
            card.subtitlesPath =  getFixedBltPath(subtitlesLink);
            mLinkSet.add(subtitlesLink);
        }
        // Any videoRef containing "manifest.json" is treated as an S3 video whose manifest has to
        // be fetched first.
        if (card.videoRef.contains("manifest.json")) {
            // requesting S3-video manifest.json:
            final String url = card.videoRef;
            CampusConfig config = CampusConfig.getInstance(mContext);
            // Each branch of both callbacks calls parseBlt once, so an empty response, a missing
            // best video or a network error only leaves this card without local video paths.
            config.getManifestForS3Video(url, new HandledDataRequestCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if (response == null || response.isEmpty()) {
                        // parsing next card:
                        parseBlt();
                        return;
                    }
                    // The manifest's entries are resolved against its folder; for example,
                    // ".../v/manifest.json" gives the base ".../v/".
                    String baseUrl = url.replace("manifest.json", "");
                    S3ManifestItem manifestItem = NativeBltUtils.getBestS3Video(response);
                    if (manifestItem == null) {
                        // parsing next card:
                        parseBlt();
                        return;
                    }
                    // getting local video-path:
                    HtmlLink videoLink = HtmlLink.createFrom(mContext, manifestItem.getVideoUrl(baseUrl), mOfflineModule.getFilePath());
                    if (videoLink != null) {
                        card.videoPath = getFixedBltPath(videoLink);
                        mLinkSet.add(videoLink);
                    }
                    // getting local preview-path:
                    HtmlLink posterLink = HtmlLink.createFrom(mContext, manifestItem.getPreviewUrl(baseUrl), mOfflineModule.getFilePath());
                    if (posterLink != null) {
                        card.previewPath = getFixedBltPath(posterLink);
                        mLinkSet.add(posterLink);
                    }
                    // parsing next card:
                    parseBlt();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // parsing next card:
                    parseBlt();
                }
            });
        } else {
            // processing usual video/kaltura-video:
            Uri videoUri = Uri.parse(card.videoRef);
            // A kaltura: reference needs a metadata lookup to pick the flavour before a
            // downloadable URL can be built.
            if (videoUri.getScheme().equalsIgnoreCase("kaltura")) {
                // 'kaltura' scheme,
                // querying kaltura metadata for the flavor of video-file to download.
                int entryIdPos = card.videoRef.lastIndexOf("/");
                if (entryIdPos < 0) {
                    // parsing next card:
                    parseBlt();
                    return;
                }
                String entryId = card.videoRef.substring(entryIdPos + 1);
                // getting local thumbnail-path:
                String thumbnailUrl = Utils.getKalturaThumbnail(mContext, entryId, 0, 0);
                HtmlLink thumbnailLink = HtmlLink.createFrom(mContext, thumbnailUrl, mOfflineModule.getFilePath());
                if (thumbnailLink != null) {
                    card.previewPath = getFixedBltPath(thumbnailLink);
                    mLinkSet.add(thumbnailLink);
                }
                // fetching kaltura metadata:
                KalturaFlavorObtainer obtainer = new KalturaFlavorObtainer(entryId, mContext);
                // The exception argument is not inspected; the URL is built from flavorId as
                // received, and the card walk then continues.
                obtainer.obtain((flavorId, exception) -> {
                    CampusLogger.log(TAG, "obtained flavor id: " + flavorId);
                    String videoUrl = new KalturaUtils.URLBuilder(mContext)
                            .withFlavor(flavorId)
                            .withEntry(entryId)
                            .build();
                    // getting local video-path:
                    HtmlLink httpHtmlLink = HtmlLink.createFrom(mContext, videoUrl, mOfflineModule.getFilePath());
                    if (httpHtmlLink != null) {
                        card.videoPath = getFixedBltPath(httpHtmlLink);
                        mLinkSet.add(httpHtmlLink);
                    }
                    // parsing next card:
                    parseBlt();
                });
            } else {
                // handling usual video-resource:
                HtmlLink httpHtmlLink = HtmlLink.createFrom(mContext, card.videoRef, mOfflineModule.getFilePath());
                if (httpHtmlLink != null) {
                    card.videoPath = getFixedBltPath(httpHtmlLink);
                    mLinkSet.add(httpHtmlLink);
                }
                // parsing next card:
                parseBlt();
            }

        }
    }

    /**
     * Puts the running counter in front of the file name and updates the link itself. For example,
     * "/m/video.mp4" with the counter at 2 becomes "/m/2_video.mp4". A path without a slash gets
     * the prefix on the whole string.
     */
    private String getFixedBltPath(HtmlLink link) {
        String localPath = link.getLocalPath();
        String localDirectory = localPath.substring(0, localPath.lastIndexOf("/")+1);
        String filename = localPath.substring(localPath.lastIndexOf("/")+1);
        String fixedLocalPath = localDirectory + mBltNamesFixIndex + "_" + filename;
        mBltNamesFixIndex++;
        link.setLocalPath(fixedLocalPath);
        return fixedLocalPath;
    }

    /**
     * Only the first wrapper whose _id equals the card's inputFormId is processed; without a match
     * the card is left unchanged.
     */
    private void parseBltInputForm(GuidedDiscussionDTO card) {
        CampusLogger.log(TAG, "Parsing blt input form...");
        // Searching input-form in the module's input-form list:
        List<NativeBltInputFormWrapperDTO> inputFormWrapperDTOList = mOfflineModule.getInputFormList();
        for (NativeBltInputFormWrapperDTO inputFormWrapperDTO : inputFormWrapperDTOList) {
            if (inputFormWrapperDTO._id.equals(card.inputFormId)) {
                // input-form found -> parsing its questions:
                List<NativeBltInputFormDTO> questions = inputFormWrapperDTO.questions;
                for (NativeBltInputFormDTO question : questions) {
                    // resolving resources in questions:
                    if (question.question != null) {
                        question.question = parseBltHtml(question.question);
                    }
                }
                break;
            }
        }
    }

    //endregion

    //region Web module handling/parsing:
    private void parseHtml() {
        parseHtml(mOfflineModule.getHtml());
    }

    /**
     * Adds links from supported tags to mLinkSet. The urls list is a snapshot taken before
     * scanning, so it only filters against links already collected; repeats within this document
     * are left to the set.
     */
    private void parseHtml(String html) {
        CampusLogger.log(TAG, "Parsing html...");
        if (html == null){
            CampusLogger.log(TAG, "html is null");
            return;
        }

        Document doc = Jsoup.parse(html);
        List<String> urls = new ArrayList<>();
        Map<String, HtmlLink> cssFilesMap = new HashMap<>();
        for (HtmlLink link : mLinkSet) {
            urls.add(link.getUrl());
        }

        for (String tag : SUPPORTED_TAGS) {
            Elements elements = doc.getElementsByTag(tag);
            for (Element element : elements) {
                HtmlLink link = HtmlLink.createFrom(mContext, element, mOfflineModule.getFilePath());
                if (link != null && !urls.contains(link.getUrl())) {
                    if (link.getUrl() != null) {
                        Uri url = Uri.parse(link.getUrl());
                        boolean containsUnsupportedHost = false;
                        for (String unsupportedHost : UNSUPPORTED_HOSTS) {
                            // Substring test on the host, so for example every host containing
                            // "youtu" is left online.
                            if (url.getHost().contains(unsupportedHost)) {
                                containsUnsupportedHost = true;
                                break;
                            }
                        }
                        if (containsUnsupportedHost) {
                            continue;
                        }
                    }

                    // Within one document, CSS links sharing a file name replace each other and
                    // the last one is kept; for example, "a/style.css" then "b/style.css" leaves
                    // only b. The map is per call, so earlier documents are not affected.
                    if (link.getUrl() != null && link.getUrl().contains(".css")) {
                        String filename = FileUtils.extractFilename(link.getUrl());
                        if (cssFilesMap.containsKey(filename)) {
                            if (mLinkSet.contains(cssFilesMap.get(filename))) {
                                mLinkSet.remove(cssFilesMap.get(filename));
                            }
                        }
                        cssFilesMap.put(filename, link);
                    }
                    mLinkSet.add(link);
                }
            }
        }

    }
    //endregion

    private void checkResources() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Checking resources...");

        if (mOfflineModule.hasResources()) {
            for (String url : mOfflineModule.getResourceUrls()) {
                HtmlLink link = null;
                if (url.contains("kaltura") || url.contains("callback=jQuery")) {
                    link = new HtmlLink(mContext);
                    link.setType(HtmlLink.Type.OYSTER_SCRIPT);
                } else {
                    if (FileUtils.extractRawFilename(url).contains("?")) {
                        link = new HtmlLink(mContext);
                    }
                }

                if (link != null) {
                    link.setUrl(url);
                    setupLocalPathFor(link);
                    if (link.getLocalPath() == null) {
                        CampusLogger.logE("info", "Null local path detected");
                    }

                    if (link.getUrl().contains("flipbook.css")) {
                        Log.e("debug", "link: " + link.getUrl());
                    }

                    mLinkSet.add(link);
                }
            }
        }
    }

    /**
     * Strips "?" and ":" from the file name and renames it if FileUtils still rejects it, then
     * places it directly in the module folder. For example, "a?b:c" becomes "abc".
     */
    private void setupLocalPathFor(@NonNull HtmlLink link) {
        String filename = FileUtils.extractFilename(link.getUrl())
                .replace("?", "")
                .replace(":", "");
        if (FileUtils.isIncorrectFilename(filename)) {
            filename = FileUtils.renameFilePathWith(filename, "");
        }
        link.setLocalPath(mOfflineModule.getFilePath() + "/" + filename);
    }

    private void processLinks() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Processing links...");

        for (HtmlLink link : mLinkSet) {
            // Fixing file urls
            link.setUrl(FileUtils.fixFileUrl(link.getUrl()));
            link.setLocalPath(FileUtils.removeSpacesFrom(link.getLocalPath()));
            // If link url is a local file - copy it:
            if (link.getUrl().startsWith("file://")) {
                FileUtils.copyFile(mContext, link.getUrl(), link.getLocalPath());
                link.setIsLoaded(true);
            }
        }
    }

    private void prepareFiles() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Preparing files...");

        // Creates the module folder that the copies and temp files below rely on.
        FileUtils.createFolders(mOfflineModule.getFilePath());
    }

    private void startDownloading() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Starting downloading...");

        // The check and change happen under one lock, so a cancel() during parsing (state
        // CANCELLED) stops the chain here and no completion message is posted.
        synchronized (this) {
            if (mState != State.PREPARING) {
                return;
            }
            mState = State.DOWNLOADING;
        }
        downloadFileTree();
    }

    /**
     * Starts the first unloaded link in set order and returns; that download's callback calls back
     * in here. With n links this rescans the set up to n times. When none is left, the HTML is
     * rebuilt and saved, the state moves to FINISHED and the module is posted as the success
     * result.
     */
    private void downloadFileTree() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Downloading files tree...");

        for (HtmlLink link : mLinkSet) {
            if (!link.isLoaded()) {
                downloadLink(link);
                return;
            }
        }

        // Blt modules don't need offline html to be built
        if (!mOfflineModule.isBltModule()) {
            buildHtmlForOffline();
            saveHtml();
        }
        setState(State.FINISHED);
        Message msg = mHandler.obtainMessage(0, mOfflineModule);
        mHandler.sendMessage(msg);
    }

    private void downloadLink(final HtmlLink link) {
        // Makes cancel() and termination stop the chain, including retries issued from callbacks.
        if (getCurrentState() != State.DOWNLOADING) {
            return;
        }

        CampusLogger.log(OfflineContentDownloader.class.getName(), "Processing link: " + link.getUrl());
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Local path: " + link.getLocalPath());
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Using referer value: [" + mReferrer + "]");

        if (link.getUrl().contains("flipbook.css")) {
            Log.e("info", "flipbook url: " + link.getUrl());
        }

        // The body goes to download.tmp in the target folder and is renamed once accepted. Only
        // one request runs at a time, so reusing this name per folder does not collide.
        File file = getTempFile(FileUtils.extractPathWithoutLastSegment(link.getLocalPath()));
        Ion ion = Ion.getDefault(mContext);
        // Turns SPDY off on the shared default Ion client before each request.
        ion.getHttpClient().getSSLSocketMiddleware().setSpdyEnabled(false);
        ion.build(mContext)
                .load("GET", fixUrl(link.getUrl()))
                .setTimeout(30 * 1000)
                .followRedirect(true)
                .setHeader("Referer", mReferrer)
                .setLogging(OfflineContentDownloader.class.getName(), Log.ASSERT)
                .write(file)
                .withResponse()
                .setCallback((exception, result) -> {
                    // The operators group as (clean 200-or-headerless result) OR retry limit
                    // reached OR cancellation; anything else is retried. For example, a 404 with a
                    // body is retried until mErrorCount is 3, then handled here with its non-200
                    // code.
                    if (((exception == null && result.getResult() != null) &&
                            (result.getHeaders() == null || result.getHeaders().code() == 200) ||
                            mErrorCount >= MAX_RETRY_COUNT ||
                            (exception instanceof CancellationException))) {
                        if ((exception == null && result.getResult() != null)) {
                            // Non-200 image URLs go to the image loader, which settles the link
                            // and continues the chain itself, so this callback stops here.
                            if (result.getHeaders() != null && (result.getHeaders() != null && result.getHeaders().code() != 200) && downloadLinkAlternative(link)) {
                                mErrorCount = 0;
                                return;
                            }
                            // A false result means an HTML page; it is not kept, and the link
                            // falls through to being marked loaded with "#external_url" as its
                            // path.
                            if (verifyContentType(link, result)) {
                                File targetFile = new File(link.getLocalPath());
                                // A failed rename is only logged; the link is still marked loaded
                                // and the chain goes on.
                                boolean success = result.getResult().renameTo(targetFile);
                                if (!success) {
                                    CampusLogger.logE(OfflineContentDownloader.class.getName(), "Failed to place/name downloaded file: " + link.getUrl());
                                }
                                // CSS files are scanned for more URLs before any script rewriting,
                                // so their references join mLinkSet ahead of the next scan.
                                checkForAdditionalContent(link, targetFile);
                                processDownloadedLink(link);
                            }
                        } else {
                            // An UnknownHostException only skips the link. Any other failure
                            // ends the whole download and posts the exception to the handler,
                            // unless this download was cancelled.
                            if (exception == null || !(exception instanceof UnknownHostException)) {
                                // A CancellationException caused by cancel() ends quietly, with no
                                // failure message.
                                if (getCurrentState() == State.CANCELLED) {
                                    return;
                                }
                                setState(State.TERMINATED);
                                Message msg = mHandler.obtainMessage(0, exception);
                                mHandler.sendMessage(msg);
                                return;
                            } else {
                                CampusLogger.logE(OfflineContentDownloader.class.getName(), "UnknownHostException");
                            }
                        }
                        // Reached for accepted files, HTML pages, non-200 results that are not
                        // images, and unknown hosts. Each of them settles the link and moves on.
                        mErrorCount = 0;
                        link.setIsLoaded(true);
                        downloadFileTree();
                    } else {
                        CampusLogger.logE(OfflineContentDownloader.class.getName(), "Download error. Retrying...");
                        mErrorCount++;
                        // Starts a fresh asynchronous request with a higher count, so retries do
                        // not build up nested calls.
                        downloadLink(link);
                    }
                });
    }

    /**
     * Removes quotes from the URL
     * @param url original URL
     * @return URL without quotes
     */
    private String fixUrl(String url){
        // Null or empty input is returned unchanged. For example, a URL wrapped in double quotes
        // loses both quotes.
        if (!TextUtils.isEmpty(url) && url.contains("\"")){
            url = url.replaceAll("\"", "");
        }
        return url;
    }

    /**
     * Returns true when the image loader has taken over the link; its failure and completion
     * callbacks then mark the link loaded and call downloadFileTree.
     */
    private boolean downloadLinkAlternative(final HtmlLink link) {
        if (!FileUtils.isImageUrl(link.getUrl())) {
            return false;
        }

        ImageLoader.getInstance().loadImage(fixUrl(link.getUrl()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                link.setIsLoaded(true);
                downloadFileTree();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    link.setIsLoaded(true);
                    downloadFileTree();
                    return;
                }

                // The final name uses filename as extracted here, cleaned by
                // resolveIncorrectCharacters, inside the folder of the possibly renamed path.
                String filename = FileUtils.extractFilename(link.getLocalPath());
                if (FileUtils.isIncorrectFilename(filename)) {
                    link.setLocalPath(FileUtils.renameFilePathWith(link.getLocalPath(), ""));
                }
                link.setLocalPath(FileUtils.extractPathWithoutLastSegment(link.getLocalPath()) + "/" + FileUtils.resolveIncorrectCharacters(filename));
                try {
                    File targetFile = new File(link.getLocalPath());
                    FileOutputStream out = new FileOutputStream(targetFile);
                    // The decoded bitmap is re-encoded as JPEG at quality 100, whatever the file's
                    // extension.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    out.flush();

                    checkForAdditionalContent(link, targetFile);
                    processDownloadedLink(link);
                } catch (Exception e) {

                } finally {
                    link.setIsLoaded(true);
                    downloadFileTree();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        return true;
    }

    /**
     * Only jQuery-callback Oyster scripts are read back and turned into a script that is applied
     * to the module.
     */
    private void processDownloadedLink(HtmlLink link) {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Processing downloaded link...");
        if (link.getType() == HtmlLink.Type.OYSTER_SCRIPT && link.getUrl().contains("callback=jQuery")) {
            String fileText = FileUtils.loadTextFile(link.getLocalPath());
            String filteredScript = ContentUtils.buildNewOysterCallbackScript(fileText);
            mOfflineModule.applyScript(filteredScript);
        }
    }

    /**
     * Rewrites the initial HTML, adds the two DOM listeners built for the module's file path, and
     * copies the result into html, which saveHtml writes next.
     */
    private void buildHtmlForOffline() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Building offline html...");

        String fullyHtml = buildHtmlForOffline(mOfflineModule.getInitialHtml());
        mOfflineModule.setInitialHtml(fullyHtml);

        mOfflineModule.applyScript(ScriptConstants.getJsDomSubtreeModifiedListener(mOfflineModule.getFilePath()));
        mOfflineModule.applyScript(ScriptConstants.getJsDomInsertedListener(mOfflineModule.getFilePath()));
        mOfflineModule.setHtml(mOfflineModule.getInitialHtml());
    }

    private String buildHtmlForOffline(String initialHtml) {
        if (initialHtml==null) return null;
        Document doc = Jsoup.parse(initialHtml);
        for (HtmlLink link : mLinkSet) {
            if (!TextUtils.isEmpty(link.getTagAttr())) {
                Elements els = doc.getElementsByAttributeValue(link.getTagAttr(), link.getUrl());
                if (!TextUtils.isEmpty(link.getOldUrl())) {
                    els.addAll(doc.getElementsByAttributeValue(link.getTagAttr(), link.getOldUrl()));
                }
                if (els != null && els.size() != 0) {
                    for (Element el : els) {
                        el.attr(link.getTagAttr(), link.getLocalPath().equals("#external_url") ? link.getLocalPath() : "file://" + link.getLocalPath());
                    }
                }
            }
        }
        return doc.html();
    }

    private void saveHtml() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Saving html...");

        // Writes the rebuilt HTML to the module's start page.
        FileUtils.writeTextToFile(mOfflineModule.getHtml(), mOfflineModule.getStartPagePath());
    }

    /**
     * For downloaded CSS files, each URL found inside is resolved against the stylesheet's folder
     * and added as a LINK. For example, "fonts/x.woff" in ".../css/site.css" becomes
     * ".../css/fonts/x.woff".
     */
    private void checkForAdditionalContent(HtmlLink link, File local) {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Checking for additional content...");

        String ext = FileUtils.extractExtension(link.getLocalPath());
        if (ext.equals("css")) {
            Set<String> cssLinks = ContentUtils.extractCSSLinksFrom(local);
            for (String cssLinkUrl : cssLinks) {
                String fullUrl = FileUtils.extractPathWithoutLastSegment(link.getUrl()) + "/" + cssLinkUrl;

                HtmlLink cssLink = new HtmlLink(mContext);
                cssLink.setType(HtmlLink.Type.LINK);
                cssLink.setUrl(fullUrl);
                setupLocalPathFor(cssLink);
                if (link.getUrl().contains("flipbook.css")) {
                    Log.e("debug", "link: " + link.getUrl());
                }
                mLinkSet.add(cssLink);
            }
        }
    }

    /**
     * Without a Content-Type header the file is accepted and its path is left unchanged. A
     * text/html type rejects the file unless the link is KALTURA. Script responses from ".php"
     * URLs get a ".js" name; other invalid names are renamed. In every accepted typed case, the
     * last step cleans the name's characters.
     */
    private boolean verifyContentType(@NonNull HtmlLink link, @NonNull Response<File> response) {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Verifying content type...");

        if (response.getHeaders() != null && response.getHeaders().getHeaders() != null && !TextUtils.isEmpty(response.getHeaders().getHeaders().get("Content-Type"))) {
            String type = response.getHeaders().getHeaders().get("Content-Type");
            if (type.startsWith("text/html") && (link.getType() == null || link.getType() != HtmlLink.Type.KALTURA)) {
                link.setLocalPath("#external_url");
                return false;
            } else {
                String filename = FileUtils.extractFilename(link.getLocalPath());
                if (type.startsWith("application/javascript")) {
                    if (link.getUrl().contains(".php")) {
                        link.setLocalPath(FileUtils.extractPathWithoutLastSegment(link.getLocalPath()) + "/" + FileUtils.renameFileWithAscii(filename, ".js"));
                    }

                } else if (FileUtils.isIncorrectFilename(filename)) {
                    link.setLocalPath(FileUtils.renameFilePathWith(link.getLocalPath(), ""));
                }
                link.setLocalPath(FileUtils.extractPathWithoutLastSegment(link.getLocalPath()) + "/" + FileUtils.resolveIncorrectCharacters(FileUtils.extractFilename(link.getLocalPath())));
            }
        }
        return true;
    }

    /**
     * A null folder falls back to the module folder. The folder is created if missing, and an old
     * temp file is deleted before Ion writes a new one.
     */
    private File getTempFile(String path) {
        String workingPath = path == null ? mOfflineModule.getFilePath() : path;
        File f = new File(workingPath + "/download.tmp");
        File d = new File(workingPath);
        if (!d.exists()) {
            d.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        return f;
    }

    /**
     * The lock is the same one that download() and cancel() hold, so state changes do not
     * interleave with them.
     */
    private synchronized void setState(State state) {
        mState = state;
    }

    public synchronized State getCurrentState() {
        return mState;
    }

    /**
     * Has an effect only from IDLE; later calls do nothing. Argument errors are thrown here, and
     * everything else is reported through the Callback.
     */
    public synchronized void download() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Starting download......");

        if (getCurrentState() == State.IDLE) {
            mErrorCount = 0;
            setState(State.PREPARING);

            checkArguments();

            mWorkThread = new Thread(()-> {
                if (mOfflineModule.isBltModule()) {
                    CampusLogger.log(OfflineContentDownloader.class.getName(), "Parsing blt...");
                    // parsing blt module:
                    mBltCardIndex = 0;
                    mBltNamesFixIndex = 0;
                    parseBlt();
                } else {
                    // parsing other modules:
                    checkContent();
                    parseHtml();
                    checkResources();

                    prepareFiles();
                    processLinks();
                    startDownloading();
                }
            });

            // an exception in the worker reaches onDownloadFailed
            mWorkThread.setUncaughtExceptionHandler(mExceptionHandler);
            mWorkThread.start();
        }
    }

    /**
     * The state is set first so that in-flight callbacks and handleMessage see CANCELLED.
     * cancelAll stops every request on Ion's shared default instance. If download() was never
     * called, mWorkThread is null and the resulting exception is only printed.
     */
    public synchronized void cancel() {
        CampusLogger.log(OfflineContentDownloader.class.getName(), "Cancelling download...");
        setState(State.CANCELLED);
        try {
            Ion.getDefault(mContext).cancelAll();
            mWorkThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Once cancelled, no outcome reaches the Callback, whatever message arrives.
        if (getCurrentState() == State.CANCELLED) {
            return;
        }

        // Any object that is not a Throwable, including none, is reported as success.
        if (msg == null
                || msg.obj == null
                || !(msg.obj instanceof Throwable)) {
            CampusLogger.logE(OfflineContentDownloader.class.getName(), "Handle message: result");
            mCallback.onDownloadComplete(mOfflineModule);
        } else {
            CampusLogger.logE(OfflineContentDownloader.class.getName(), "Handle message: exception");
            // Throwables that are not Exceptions, such as Errors, are wrapped so that
            // onDownloadFailed always receives an Exception.
            Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : new Exception((Throwable) msg.obj);
            e.printStackTrace();
            mCallback.onDownloadFailed(mOfflineModule, e);
        }
    }

    /**
     * Called from handleMessage with the module passed to the constructor, which by then has been
     * rewritten on success.
     */
    public interface Callback {

        void onDownloadComplete(OfflineModule module);

        void onDownloadFailed(OfflineModule module, Exception e);
    }
}
