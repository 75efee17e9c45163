package com.ixletix.android.campus.util.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.FileDownloadHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for the HTML shown in WebViews: URL parts, the kind of content a page holds
 * ({@link WebConstants.Content.Type}) and WebViews that show a piece of HTML inside a screen.
 */
public final class WebContentUtils {

    private static final String TAG = WebContentUtils.class.getSimpleName();

    private WebContentUtils() {
    }

    /**
     * The URL without its query and fragment, e.g. "call://changeOrientation/landscape" for
     * "call://changeOrientation/landscape?context=1". Null gives "".
     */
    @NonNull
    public static String getUrlWithoutParams(@Nullable String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The query parameters of the URL, decoded, in their order. A name without "=" gets "", and a
     * repeated name keeps its last value. Never null.
     */
    @NonNull
    public static Map<String, String> parseParametersFrom(@Nullable String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            if (!name.isEmpty()) {
                params.put(decode(name), decode(value));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a malformed escape is kept as it is
            return value;
        }
    }

    /**
     * The kind of content of a page, one of {@link WebConstants.Content.Type}: "blt", "oyster",
     * "flipbook", "wufoo", "kaltura", "video", or "page" for anything else (also for null).
     * Only the markup of the body counts (class and id names, data attributes, scripts, embedded
     * sources), not its text and not the head, which every course page shares.
     */
    @NonNull
    public static String getContentTypeFrom(@Nullable String html) {
        if (TextUtils.isEmpty(html)) {
            return WebConstants.Content.Type.PAGE;
        }
        Element body;
        try {
            Document document = Jsoup.parse(html);
            body = document.body();
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Could not parse the page: " + e);
            return WebConstants.Content.Type.PAGE;
        }
        if (body == null) {
            return WebConstants.Content.Type.PAGE;
        }

        boolean kaltura = body.html().contains("{kaltura:");
        boolean video = false;
        boolean wufoo = false;
        boolean flipbook = false;
        boolean oyster = false;
        for (Element element : body.getAllElements()) {
            String names = (element.id() + " " + element.className()).toLowerCase(Locale.US);
            String source = (element.attr("src") + " " + element.attr("action")).toLowerCase(Locale.US);
            String script = "script".equals(element.tagName()) ? element.data() : "";

            if (hasNamePrefix(names, "blt") || names.contains("socratic")
                    || element.hasAttr("data-guided-discussion")
                    || script.contains("blt_init_options")) {
                // a lesson page wins over the video and slides it embeds
                return WebConstants.Content.Type.BLT;
            }
            oyster |= hasNamePrefix(names, "oyster") || source.contains("oyster")
                    || script.contains("oyster_init_timecode");
            flipbook |= hasNamePrefix(names, "flipbook") || source.contains("flipbook");
            wufoo |= source.contains("wufoo") || hasDataAttribute(element, "wufoo");
            kaltura |= source.contains(WebConstants.Content.Parameter.Kaltura.ENTITY)
                    || hasNamePrefix(names, "kaltura");
            video |= "video".equals(element.tagName());
        }

        if (oyster) {
            return WebConstants.Content.Type.OYSTER;
        } else if (flipbook) {
            return WebConstants.Content.Type.FLIPBOOK;
        } else if (wufoo) {
            return WebConstants.Content.Type.WUFOO;
        } else if (kaltura) {
            return WebConstants.Content.Type.KALTURA;
        } else if (video) {
            return WebConstants.Content.Type.VIDEO;
        }
        return WebConstants.Content.Type.PAGE;
    }

    /**
     * True when one of the space separated names starts with the prefix, e.g. "oyster-desktop".
     */
    private static boolean hasNamePrefix(String names, String prefix) {
        for (String name : names.split("\\s+")) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDataAttribute(Element element, String part) {
        for (Attribute attribute : element.attributes()) {
            if (attribute.getKey().startsWith("data-") && attribute.getKey().contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new WebView set up by {@link #setupContentWebView(WebView)} that shows the HTML as it is
     * given (nothing when null).
     */
    @NonNull
    public static WebView getWebViewWithContent(@NonNull Context context, @Nullable String html) {
        WebView webView = new WebView(context);
        setupContentWebView(webView);
        if (html != null) {
            loadHtml(webView, html);
        }
        return webView;
    }

    /**
     * Puts a WebView showing the HTML in the place of the TextView: same parent, position, layout
     * parameters and padding; the TextView stays in the layout, hidden. When the TextView has no
     * parent, it shows the HTML as styled text instead and null is returned.
     */
    @Nullable
    public static WebView replaceTextViewWithWebView(@NonNull TextView textView, @Nullable String html) {
        ViewParent parent = textView.getParent();
        if (!(parent instanceof ViewGroup)) {
            textView.setText(html == null ? "" : Html.fromHtml(html));
            return null;
        }
        ViewGroup container = (ViewGroup) parent;
        WebView webView = getWebViewWithContent(textView.getContext(), html == null ? "" : html);
        webView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom());
        int index = container.indexOfChild(textView);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        textView.setVisibility(View.GONE);
        if (layoutParams != null) {
            container.addView(webView, index + 1, layoutParams);
        } else {
            container.addView(webView, index + 1);
        }
        return webView;
    }

    /**
     * Settings for HTML shown inside a screen: JavaScript and local files allowed, media without a
     * tap, transparent background, no zoom controls. Links are opened by
     * {@link #handleContentLink(Context, String)} instead of inside the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupContentWebView(@NonNull WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleContentLink(view.getContext(), url);
                return true;
            }
        });
    }

    /**
     * Shows the HTML with the program root as base URL, so relative links and images resolve
     * against the LMS.
     */
    public static void loadHtml(@NonNull WebView webView, @NonNull String html) {
        String baseUrl = CampusConfig.getInstance(webView.getContext()).getRootURL();
        webView.loadDataWithBaseURL(baseUrl, html, WebConstants.Config.DEFAULT_MIME_TYPE,
                WebConstants.Config.DEFAULT_ENCODING, null);
    }

    /**
     * Opens a link tapped in HTML content: mail and phone links in their apps, files with
     * {@link FileDownloadHandler}, other web addresses in the browser.
     */
    public static void handleContentLink(@NonNull Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lowerUrl = url.toLowerCase(Locale.US);
        try {
            if (lowerUrl.startsWith("mailto:")) {
                RoutingManager.onEmailShouldOpen(context, url);
            } else if (lowerUrl.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(null, context, url);
                if (fileDownloadHandler.canResolveFileUrl()) {
                    fileDownloadHandler.load();
                } else if (lowerUrl.startsWith(WebConstants.Url.Prefix.HTTP)) {
                    RoutingManager.openExternalBrowser(context, url);
                }
            }
        } catch (ActivityNotFoundException e) {
            CampusLogger.logE(TAG, "No app for " + url);
        }
    }
}
