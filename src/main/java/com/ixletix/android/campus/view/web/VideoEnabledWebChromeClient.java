package com.ixletix.android.campus.view.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that shows HTML5 videos full screen: the video view the WebView offers is put
 * into the activity's video container while the normal content is hidden, and taken out again when
 * the video ends, the page leaves full screen or back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Tells whether the page switched a video into or out of full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Makes the page report the end of the video it has in full screen, once per video element.
     */
    private static final String VIDEO_END_SCRIPT = "javascript:(function() {"
            + "var video = document.fullscreenElement || document.webkitFullscreenElement;"
            + "if (video && video.tagName != 'VIDEO') { video = video.querySelector('video'); }"
            + "if (!video) { video = document.querySelector('video'); }"
            + "if (video && !video._fullscreenEndListener) {"
            + "video._fullscreenEndListener = function() { " + VideoEnabledWebView.JS_INTERFACE_NAME + ".notifyVideoEnd(); };"
            + "video.addEventListener('ended', video._fullscreenEndListener);"
            + "}})()";

    private final View mActivityNonVideoView;
    private final ViewGroup mActivityVideoView;
    private final View mLoadingView;
    private final VideoEnabledWebView mWebView;

    private boolean mIsVideoFullscreen;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * @param activityNonVideoView the activity's content, hidden while a video is full screen.
     * @param activityVideoView    empty container (a ViewGroup) that holds the full-screen video;
     *                             without one, videos are not shown full screen.
     * @param loadingView          view shown while a video loads, or null for the default one.
     * @param webView              the web view this client is set on.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, View activityVideoView, View loadingView,
                                       VideoEnabledWebView webView) {
        mActivityNonVideoView = activityNonVideoView;
        mActivityVideoView = activityVideoView instanceof ViewGroup ? (ViewGroup) activityVideoView : null;
        mLoadingView = loadingView;
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    public boolean isVideoFullscreen() {
        return mIsVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mIsVideoFullscreen || mActivityVideoView == null) {
            // Only one video at a time, and only with a container to show it in.
            callback.onCustomViewHidden();
            return;
        }
        mIsVideoFullscreen = true;
        mVideoView = view;
        mVideoViewCallback = callback;

        mActivityNonVideoView.setVisibility(View.INVISIBLE);
        mActivityVideoView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivityVideoView.setVisibility(View.VISIBLE);

        if (mWebView != null && mWebView.getSettings().getJavaScriptEnabled()) {
            mWebView.loadUrl(VIDEO_END_SCRIPT);
        }
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!mIsVideoFullscreen) {
            return;
        }
        mIsVideoFullscreen = false;

        mActivityVideoView.setVisibility(View.INVISIBLE);
        mActivityVideoView.removeView(mVideoView);
        mActivityNonVideoView.setVisibility(View.VISIBLE);

        CustomViewCallback callback = mVideoViewCallback;
        mVideoView = null;
        mVideoViewCallback = null;
        if (callback != null) {
            // Lets the WebView take the video back.
            callback.onCustomViewHidden();
        }
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen if a video is shown there.
     *
     * @return true if back was used for that, false if the caller should handle it.
     */
    public boolean onBackPressed() {
        if (mIsVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
