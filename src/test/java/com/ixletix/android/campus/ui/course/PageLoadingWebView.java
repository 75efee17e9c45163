package com.ixletix.android.campus.ui.course;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser engine's part of a WebView, which Robolectric leaves out: a page loaded from data
 * is parsed, its client hears the page start, each sub-resource the page names (images, scripts,
 * stylesheets, media) load and the page finish, as a browser reports them; and the one script the
 * app runs to read a page back, a call of a JavaScript interface with the page's markup
 * ({@code javascript:window.<name>.<method>(document.getElementsByTagName('html')[0].innerHTML);}),
 * calls that interface with the markup of the loaded page. No other script runs.
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

    private static final Pattern READ_BACK = Pattern.compile(
            "javascript:window\\.(\\w+)\\.(\\w+)\\(document\\.getElementsByTagName\\('html'\\)\\[0\\]\\.innerHTML\\);?");

    @RealObject
    private WebView mRealWebView;
    private Document mDocument;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Document document = Jsoup.parse(data == null ? "" : data, baseUrl == null ? "" : baseUrl);
        mDocument = document;
        String url = baseUrl == null ? "about:blank" : baseUrl;
        // the engine loads on its own and reports on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client == null || mDocument != document) {
                return;
            }
            client.onPageStarted(mRealWebView, url, null);
            for (Element element : document.select("img[src], script[src], video[src], source[src], track[src], link[href]")) {
                String attribute = element.hasAttr("src") ? "src" : "href";
                String resource = element.absUrl(attribute);
                if (resource.startsWith("http")) {
                    client.onLoadResource(mRealWebView, resource);
                }
            }
            client.onPageFinished(mRealWebView, url);
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        readBack(url);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        readBack(url);
    }

    private void readBack(String url) {
        Matcher matcher = url == null ? null : READ_BACK.matcher(url);
        if (matcher == null || !matcher.matches() || mDocument == null) {
            return;
        }
        Object target = getJavascriptInterface(matcher.group(1));
        if (target == null) {
            return;
        }
        String markup = mDocument.selectFirst("html").html();
        // the engine calls JavaScript interfaces on its own thread
        Thread bridge = new Thread(() -> {
            try {
                Method method = target.getClass().getDeclaredMethod(matcher.group(2), String.class);
                method.setAccessible(true);
                method.invoke(target, markup);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
