package com.ixletix.android.campus.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose HTML5 videos can go full screen through a {@link VideoEnabledWebChromeClient}. The
 * page reports the end of a full-screen video so full screen is left automatically.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Name under which the page reaches this view from JavaScript.
     */
    static final String JS_INTERFACE_NAME = "_VideoEnabledWebView";

    private VideoEnabledWebChromeClient mVideoEnabledWebChromeClient;
    private boolean mJsInterfaceAdded;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return true while a video of this view is shown full screen.
     */
    public boolean isVideoFullscreen() {
        return mVideoEnabledWebChromeClient != null && mVideoEnabledWebChromeClient.isVideoFullscreen();
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof VideoEnabledWebChromeClient) {
            mVideoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
            if (!mJsInterfaceAdded && !isInEditMode()) {
                addJavascriptInterface(new JavascriptBridge(), JS_INTERFACE_NAME);
                mJsInterfaceAdded = true;
            }
        } else {
            mVideoEnabledWebChromeClient = null;
        }
        super.setWebChromeClient(client);
    }

    /**
     * Called by the page (on a background thread) when a full-screen video has ended.
     */
    private class JavascriptBridge {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void notifyVideoEnd() {
            mMainHandler.post(() -> {
                if (mVideoEnabledWebChromeClient != null) {
                    mVideoEnabledWebChromeClient.onHideCustomView();
                }
            });
        }
    }
}
