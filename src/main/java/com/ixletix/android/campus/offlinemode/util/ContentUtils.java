package com.ixletix.android.campus.offlinemode.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixletix.android.campus.model.offlinemode.HtmlLink;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.web.WebConstants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules about module content for the offline mode: which modules can be stored, how Kaltura
 * links and resources are recognised and where their local copies go.
 */
public final class ContentUtils {
    private static final String TAG = ContentUtils.class.getSimpleName();

    /**
     * url(...) references of a stylesheet, quoted or not.
     */
    private static final Pattern CSS_URL_PATTERN = Pattern.compile("url\\(\\s*['\"]?([^'\")]+?)['\"]?\\s*\\)");
    /**
     * Entry ids in a Kaltura reply, most specific key first: "entryId":"1_abc", then "id":"1_abc".
     */
    private static final Pattern[] JSONP_ENTRY_ID_PATTERNS = {
            Pattern.compile("\"(?:entryId|entry_id)\"\\s*:\\s*\"([^\"]+)\""),
            Pattern.compile("\"id\"\\s*:\\s*\"(\\d_[A-Za-z0-9]+)\"")
    };

    private ContentUtils() {
    }

    /**
     * Quizzes, lessons and forums work only online; an unknown (empty) type is allowed.
     */
    public static boolean isContentTypeSupportedForDownload(@Nullable String moduleType) {
        return TextUtils.isEmpty(moduleType)
                || !WebConstants.OfflineMode.Content.UNSUPPORTED_CONTENT_TYPES.contains(moduleType);
    }

    /**
     * True when the html holds a marker of content that cannot be stored (an embedded guided
     * discussion).
     */
    public static boolean hasUnsupportedContent(@Nullable String html) {
        if (TextUtils.isEmpty(html)) {
            return false;
        }
        for (String marker : WebConstants.OfflineMode.Content.UNSUPPORTED_CONTENT_MARKERS) {
            if (html.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    //region Kaltura links and resources

    /**
     * A Kaltura play link: it names an entry ({@code /entryId/<id>} or {@code entryId=<id>}) and
     * either a flavor or a Kaltura host.
     */
    public static boolean isKalturaLink(@Nullable String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(getUrlParameter(url, WebConstants.Content.Parameter.Kaltura.ENTRY_ID))) {
            return false;
        }
        return !TextUtils.isEmpty(getUrlParameter(url, WebConstants.Content.Parameter.Kaltura.FLAVOR_ID))
                || url.toLowerCase(Locale.US).contains(WebConstants.Content.Parameter.Kaltura.ENTITY);
    }

    /**
     * Copies the entry and flavor ids of a Kaltura link to the link (nulls when absent).
     */
    public static void setKalturaParametersTo(@NonNull HtmlLink link, @Nullable String url) {
        link.setKalturaEntryId(getUrlParameter(url, WebConstants.Content.Parameter.Kaltura.ENTRY_ID));
        link.setKalturaFlavorId(getUrlParameter(url, WebConstants.Content.Parameter.Kaltura.FLAVOR_ID));
    }

    /**
     * A file that belongs to one Kaltura entry, named in its path as {@code entry_id/<id>}
     * (thumbnails, posters) or {@code entryId/<id>} (play URLs). Such files are kept in a folder
     * named after the entry, where the offline page script looks for them.
     */
    public static boolean isKalturaResource(@Nullable String url) {
        return !TextUtils.isEmpty(getKalturaResourceEntryIdFrom(url));
    }

    /**
     * The id after {@code entry_id/} or {@code entryId/} in the path, or null.
     */
    @Nullable
    public static String getKalturaResourceEntryIdFrom(@Nullable String url) {
        String entryId = getPathParameter(url, WebConstants.Content.Parameter.Kaltura.RESOURCE_ENTRY_ID);
        if (TextUtils.isEmpty(entryId)) {
            entryId = getPathParameter(url, WebConstants.Content.Parameter.Kaltura.ENTRY_ID);
        }
        return entryId;
    }

    /**
     * Where the offline copy of a video reference or subtitles URL of a module is kept. For a
     * video of one Kaltura entry ({@code kaltura://<partner>/<entry>} or a URL with
     * {@code entryId/<entry>}) the local path is the entry's folder inside the module folder;
     * any other absolute URL maps to {@code <module folder>/<file name>}.
     *
     * @return null for an empty or relative reference
     */
    @Nullable
    public static HtmlLink getLocalPathFromUrl(@NonNull Context context, @Nullable String url, @Nullable String moduleDir) {
        if (TextUtils.isEmpty(url) || moduleDir == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String entryId = null;
        if (WebConstants.Content.Parameter.Kaltura.ENTITY.equalsIgnoreCase(uri.getScheme())) {
            entryId = uri.getLastPathSegment();
            if (TextUtils.isEmpty(entryId)) {
                // kaltura://<entry> has the entry as host
                entryId = uri.getHost();
            }
        } else if (isKalturaResource(url)) {
            entryId = getKalturaResourceEntryIdFrom(url);
        }

        if (TextUtils.isEmpty(entryId)) {
            return HtmlLink.createFrom(context, url, moduleDir);
        }
        HtmlLink link = new HtmlLink(context);
        link.setUrl(url);
        link.setType(HtmlLink.Type.KALTURA);
        link.setKalturaEntryId(entryId);
        link.setContentPath(moduleDir);
        link.setLocalPath(moduleDir + "/" + entryId);
        return link;
    }

    //endregion

    //region Oyster callbacks and stylesheets

    /**
     * Turns a stored JSONP reply ({@code jQuery123_456({...});}) into a script that keeps its
     * data in {@code callbackParameters[<entry id>]}, where the offline page hands it to the
     * page's own callback. The entry id is taken from the data; without one the key is "".
     */
    @NonNull
    public static String buildNewOysterCallbackScript(@Nullable String jsonpText) {
        String data = extractJsonpData(jsonpText);
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        String entryId = "";
        for (Pattern pattern : JSONP_ENTRY_ID_PATTERNS) {
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                entryId = matcher.group(1).replace("\\", "").replace("'", "");
                break;
            }
        }
        // "</" would end the script element early
        data = data.replace("</", "<\\/");
        return "<script>if (typeof " + WebConstants.Content.Parameter.Oyster.CALLBACK_PARAMETER_NAME
                + " == 'undefined') { var " + WebConstants.Content.Parameter.Oyster.CALLBACK_PARAMETER_NAME + " = {}; } "
                + WebConstants.Content.Parameter.Oyster.CALLBACK_PARAMETER_NAME + "['" + entryId + "'] = "
                + data + ";</script>";
    }

    /**
     * The url(...) references of a stored stylesheet that point to other files: data: URIs,
     * absolute URLs and fragment-only references are left out.
     */
    @NonNull
    public static Set<String> extractCSSLinksFrom(@Nullable File cssFile) {
        Set<String> links = new LinkedHashSet<>();
        if (cssFile == null) {
            return links;
        }
        String css = FileUtils.loadTextFile(cssFile.getAbsolutePath());
        if (TextUtils.isEmpty(css)) {
            return links;
        }
        Matcher matcher = CSS_URL_PATTERN.matcher(css);
        while (matcher.find()) {
            String link = matcher.group(1).trim();
            String lower = link.toLowerCase(Locale.US);
            if (link.isEmpty() || lower.startsWith("data:") || lower.startsWith("#")
                    || lower.startsWith(WebConstants.Url.Prefix.HTTP) || lower.startsWith("//")
                    || lower.startsWith(WebConstants.Url.Prefix.FILE)) {
                continue;
            }
            links.add(link);
        }
        CampusLogger.log(TAG, "CSS links found: " + links.size());
        return links;
    }

    //endregion

    /**
     * The argument of the JSONP call: text between the first '(' and the last ')'.
     */
    @Nullable
    private static String extractJsonpData(@Nullable String jsonpText) {
        if (TextUtils.isEmpty(jsonpText)) {
            return null;
        }
        int start = jsonpText.indexOf('(');
        int end = jsonpText.lastIndexOf(')');
        if (start < 0 || end <= start) {
            return null;
        }
        String data = jsonpText.substring(start + 1, end).trim();
        return data.isEmpty() ? null : data;
    }

    /**
     * Value of a parameter given as a path pair ({@code /name/value}) or in the query
     * ({@code name=value}).
     */
    @Nullable
    private static String getUrlParameter(@Nullable String url, @NonNull String name) {
        String value = getPathParameter(url, name);
        if (TextUtils.isEmpty(value) && url != null) {
            Matcher matcher = Pattern.compile("[?&]" + Pattern.quote(name) + "=([^&#]+)").matcher(url);
            if (matcher.find()) {
                value = Uri.decode(matcher.group(1));
            }
        }
        return value;
    }

    @Nullable
    private static String getPathParameter(@Nullable String url, @NonNull String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Matcher matcher = Pattern.compile("/" + Pattern.quote(name) + "/([^/?#&]+)").matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
