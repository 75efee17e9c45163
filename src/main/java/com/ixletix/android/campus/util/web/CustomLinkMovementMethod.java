package com.ixletix.android.campus.util.web;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.domain.misc.LinkRoutingCallback;
import com.ixletix.android.campus.model.LinkRoutingContainer;
import com.ixletix.android.campus.util.CampusConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Movement method for texts with links: a tapped link goes to the callback instead of straight to
 * a browser. Links into the LMS that the app can show itself (profile, course, course content,
 * group) arrive in onLinkClicked with their page type, mail links in onEmailLinkClicked and all
 * others in onUnsupportedLinkClicked. Links without a host count as LMS links.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static final String MAILTO = "mailto:";

    /**
     * Course content: /mod/&lt;module type&gt;/view.php?id=&lt;module id&gt;.
     */
    private static final Pattern CONTENT_PATH = Pattern.compile(".*/mod/([a-z0-9_]+)/view\\.php$");

    private final Context mContext;
    private final LinkRoutingCallback mCallback;

    public CustomLinkMovementMethod(Context context, LinkRoutingCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ClickableSpan span = findSpan(widget, buffer, event);
            if (span != null) {
                Selection.removeSelection(buffer);
                if (span instanceof URLSpan) {
                    onUrlClicked(((URLSpan) span).getURL());
                } else {
                    span.onClick(widget);
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The link under the touch point, or null when the touch is off any link (also beside the end
     * of a line).
     */
    @Nullable
    private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private void onUrlClicked(String url) {
        if (mCallback == null || TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        if (link.toLowerCase(Locale.US).startsWith(MAILTO)) {
            mCallback.onEmailLinkClicked(link);
            return;
        }
        LMSPageContainer type = getPageType(mContext, link);
        String absolute = toAbsoluteUrl(link);
        if (type != null) {
            mCallback.onLinkClicked(new LinkRoutingContainer(absolute, type));
        } else {
            mCallback.onUnsupportedLinkClicked(absolute);
        }
    }

    /**
     * Completes a link without scheme and host with the LMS address, when one is known.
     */
    private String toAbsoluteUrl(String link) {
        if (link.contains("://") || link.contains(":") && !link.startsWith("/")) {
            return link;
        }
        CampusConfig config = CampusConfig.getInstance(mContext);
        String base = config.getRootURL();
        if (TextUtils.isEmpty(base)) {
            base = config.getSite();
        }
        if (TextUtils.isEmpty(base)) {
            return link;
        }
        try {
            return new URL(new URL(base), link).toString();
        } catch (MalformedURLException e) {
            return link;
        }
    }

    /**
     * The LMS page a link leads to, or null when the app has no screen for it: /user/profile.php
     * or /user/view.php with id (Profile), /course/view.php with id or course_id (Courses),
     * /mod/&lt;type&gt;/view.php with id (Content of that module type), any LMS link with groupid
     * (Groups).
     */
    @Nullable
    static LMSPageContainer getPageType(Context context, String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return null;
        }
        if (uri.getHost() != null && !isLmsHost(context, uri.getHost())) {
            return null;
        }
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        boolean hasId = hasParameter(uri, "id");

        if ((path.endsWith("/user/profile.php") || path.endsWith("/user/view.php")) && hasId) {
            return new LMSPageContainer(CampusConstants.LMSPageType.Profile, null);
        }
        if (path.endsWith("/course/view.php") && (hasId || hasParameter(uri, "course_id"))) {
            return new LMSPageContainer(CampusConstants.LMSPageType.Courses, null);
        }
        Matcher matcher = CONTENT_PATH.matcher(path);
        if (matcher.matches() && hasId) {
            return new LMSPageContainer(CampusConstants.LMSPageType.Content, matcher.group(1));
        }
        if (hasParameter(uri, "groupid")) {
            return new LMSPageContainer(CampusConstants.LMSPageType.Groups, null);
        }
        return null;
    }

    private static boolean hasParameter(Uri uri, String name) {
        try {
            return !TextUtils.isEmpty(uri.getQueryParameter(name));
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * Hosts of the LMS site, its content base, the program root and the www alias (a leading
     * "www." is ignored).
     */
    private static boolean isLmsHost(Context context, String host) {
        CampusConfig config = CampusConfig.getInstance(context);
        String target = stripWww(host);
        String[] candidates = {config.getSite(), config.getBaseURL(), config.getRootURL(), config.getWWWAlias()};
        for (String candidate : candidates) {
            String candidateHost = getHost(candidate);
            if (candidateHost != null && stripWww(candidateHost).equals(target)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static String getHost(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String value = address.trim();
        if (!value.contains("://")) {
            // A bare host name, as the www alias may be.
            int slash = value.indexOf('/');
            return slash >= 0 ? value.substring(0, slash) : value;
        }
        return Uri.parse(value).getHost();
    }

    private static String stripWww(String host) {
        String lower = host.toLowerCase(Locale.US);
        return lower.startsWith("www.") ? lower.substring(4) : lower;
    }

    /**
     * Kind of LMS page a link leads to; contentType is the module type for Content links.
     */
    public static class LMSPageContainer {
        public final CampusConstants.LMSPageType LMSType;
        public final String contentType;

        public LMSPageContainer(CampusConstants.LMSPageType type, String contentType) {
            LMSType = type;
            this.contentType = contentType;
        }
    }
}
