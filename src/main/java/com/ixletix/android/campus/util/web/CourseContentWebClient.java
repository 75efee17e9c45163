package com.ixletix.android.campus.util.web;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.FileDownloadHandler;

import java.util.Map;

/**
 * Customized {@link WebViewClient} which reports page preparation, presentation mode,
 * orientation and camera button events through its callback.
 */
public class CourseContentWebClient extends WebViewClient {

    /**
     * Upper bound on waiting for loading to settle; onPageFinished scales it to milliseconds.
     */
    private static final int MAX_LOADING_TIMEOUT_SEC = 15;

    private CourseContentWebClientCallback mCallback;
    private Runnable mLastUpdateWatcherTask;
    private Runnable mMaxLoadingTimeoutTask;
    private Handler mGlobalHandler;

    /**
     * Set when the timers start and cleared by the prepare task, so timers start only once per
     * preparation cycle and resource loads are watched only while it is set.
     */
    private boolean mTaskLaunched;
    private boolean mShouldDelayPageDisplay;

    public CourseContentWebClient(CourseContentWebClientCallback callback) {
        this(callback, true);
    }

    public CourseContentWebClient(CourseContentWebClientCallback callback,
                                  boolean shouldDelayPageDisplay) {
        mCallback = callback;
        mGlobalHandler = new Handler();
        // The two tasks have the same body but are separate instances, because removeCallbacks
        // matches by identity; restarting the quiet timer must not cancel the 15-second ceiling.
        mMaxLoadingTimeoutTask = getPagePrepareTask();
        mLastUpdateWatcherTask = getPagePrepareTask();
        mShouldDelayPageDisplay = shouldDelayPageDisplay;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        CampusLogger.log("info", "onPageStarted");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        CampusLogger.log("info", "onPageFinished");

        // Example: the page finishes at 0 s and resources load at 1, 2 and 3 s. The quiet timer is
        // then due at 7 s; it fires first, reports the page prepared and cancels the 15-second
        // task.
        if (!mTaskLaunched && mShouldDelayPageDisplay) {
            mTaskLaunched = true;

            mGlobalHandler.postDelayed(mMaxLoadingTimeoutTask,
                    MAX_LOADING_TIMEOUT_SEC * DateUtils.SECOND_IN_MILLIS);
        } else if (!mShouldDelayPageDisplay) {
            mCallback.onPagePrepared();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        CampusLogger.log("info", "onLoadResource: " + url);

        // Resource loads before the first page finish, or after preparation, do not touch the
        // timers.
        if (mTaskLaunched && mShouldDelayPageDisplay) {
            mGlobalHandler.removeCallbacks(mLastUpdateWatcherTask);
            mGlobalHandler.postDelayed(mLastUpdateWatcherTask,
                    4 * DateUtils.SECOND_IN_MILLIS);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Commands are matched on the URL without its query, and the query is parsed into the
        // params map that each callback receives.
        String cleanUrl = WebContentUtils.getUrlWithoutParams(url);
        Map<String, String> params = WebContentUtils.parseParametersFrom(url);

        switch (cleanUrl) {
            case "call://enterPresentationMode":
                mCallback.onPresentationMode(true, params);
                break;
            case "call://exitPresentationMode":
                mCallback.onPresentationMode(false, params);
                break;
            case "call://changeOrientation/landscape":
                mCallback.onScreenOrientationChange(ScreenOrientation.landscape, params);
                break;
            case "call://changeOrientation/portrait":
                mCallback.onScreenOrientationChange(ScreenOrientation.portrait, params);
                break;
            case "call://cameraClickedButtonPressed":
                mCallback.onCameraButtonPressed(params);
                break;
            // Any other URL is handled as a possible file download; one that cannot be resolved as
            // a file is ignored.
            default:
                FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(null, view.getContext(), url);
                if (fileDownloadHandler.canResolveFileUrl()) {
                    fileDownloadHandler.load();
                }
        }

        // Returning true stops the WebView from navigating to any of these URLs itself.
        return true;
    }

    /**
     * Generates a special task which is used while page preparation.
     * The task reports the page as prepared once no resource was loaded for a
     * short while or the maximum loading timeout has passed.
     *
     * @return a simple instance of a task related to a webcontent render.
     */
    private Runnable getPagePrepareTask() {
        return () -> {
            // Both timers are cancelled, whichever one fired, so the page is reported prepared
            // only once per cycle.
            mGlobalHandler.removeCallbacks(mMaxLoadingTimeoutTask);
            mGlobalHandler.removeCallbacks(mLastUpdateWatcherTask);

            mCallback.onPagePrepared();
            // Clearing the flag lets the next page finish start a fresh cycle.
            mTaskLaunched = false;
        };
    }

    public interface CourseContentWebClientCallback {
        void onPagePrepared();

        void onPresentationMode(boolean presentationMode, Map<String, String> params);

        void onScreenOrientationChange(ScreenOrientation orientation, Map<String, String> params);

        void onCameraButtonPressed(Map<String, String> params);
    }

    public enum ScreenOrientation {
        landscape,
        portrait;
    }
}
