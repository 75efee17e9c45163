/*
 * Models one downloadable reference pulled from a lesson's HTML, pairing its remote URL with the
 * local file path it is saved under. A factory method reads an element's href (checked first) or
 * src, or takes a raw URL, then processResult makes the URL absolute, derives the local path,
 * rebuilds Kaltura URLs and renames Kaltura files. setUrl keeps the first replaced URL in oldUrl,
 * so the value as written in the page survives the rewrites. Links are equal when their URL and
 * source attribute match.
 */
package com.ixletix.android.campus.model.offlinemode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;

import org.jsoup.nodes.Element;

public class HtmlLink {

    private String url;
    private String kalturaEntryId;
    private String kalturaFlavorId;
    private Type type;
    private String oldUrl;
    private String localPath;
    private String tagAttr;
    private Context context;
    private boolean isLoaded;
    private String contentPath;

    /**
     * Takes the base URL for relative links from the stored session; with no session, relative
     * links yield null.
     */
    @Nullable
    public static HtmlLink createFrom(@NonNull final Context context, @NonNull final Element element, @NonNull final String path) {
        final LoginResponse loginData = CampusConfig.getInstance(context).getSession();
        return loginData != null
                ? createFrom(context, element, path, loginData.lms_content_base_url)
                : createFrom(context, element, path, null);
    }

    @Nullable
    public static HtmlLink createFrom(@NonNull final Context context, @NonNull final Element element, @NonNull final String path, @Nullable final String baseUrl) {
        HtmlLink link = new HtmlLink(context);
        // Only href links are tested for Kaltura; a src link always stays SIMPLE.
        if (element.hasAttr("href")) {
            link.setUrl(element.attr("href"));
            link.setTagAttr("href");
            if (ContentUtils.isKalturaLink(link.getUrl())) {
                link.setType(Type.KALTURA);
                ContentUtils.setKalturaParametersTo(link, link.getUrl());
            }
        } else if (element.hasAttr("src")) {
            link.setUrl(element.attr("src"));
            link.setTagAttr("src");
        } else {
            return null;
        }
        return processResult(link, path, baseUrl);
    }

    @Nullable
    public static HtmlLink createFrom(@NonNull final Context context, @NonNull final String url, @NonNull final String path) {
        HtmlLink link = new HtmlLink(context);
        link.setUrl(url);
        link.setTagAttr("href");
        if (ContentUtils.isKalturaLink(link.getUrl())) {
            link.setType(Type.KALTURA);
            ContentUtils.setKalturaParametersTo(link, link.getUrl());
        }
        return processResult(link, path, null);
    }

    @Nullable
    private static HtmlLink processResult(@NonNull HtmlLink link, @NonNull String path, @Nullable String baseUrl) {
        if (!link.getUrl().startsWith("http://") && !link.getUrl().startsWith("https://")) {
            // A URL not starting with "http://" or "https://" is taken as relative. With no base to prefix it, the link
            // is dropped.
            if (TextUtils.isEmpty(baseUrl)) {
                return null;
            }
            link.setUrl(baseUrl + link.getUrl());
        }
        String fileName = link.getUrl().substring(link.getUrl().lastIndexOf('/') + 1, link.getUrl().length());
        if (ContentUtils.isKalturaResource(link.getUrl())) {
            link.setLocalPath(path + "/" + ContentUtils.getKalturaResourceEntryIdFrom(link.getUrl()) + "/" + fileName);
        } else {
            link.setLocalPath(path + "/" + fileName);
        }
        // Needs to run before fixFilePath, which builds the Kaltura file name from contentPath.
        link.setContentPath(path);
        // checkUrl runs before fixFilePath so the Kaltura file name comes from the rebuilt URL.
        link.checkUrl();
        link.fixFilePath();
        return link;
    }

    public HtmlLink(final Context context) {
        this.context = context;
        type = Type.SIMPLE;
    }

    /**
     * Replaces a Kaltura URL with one built from the flavor and entry ids, but only when both are
     * set; otherwise the URL is kept.
     */
    private void checkUrl() {
        if (type == Type.KALTURA) {
            if (!TextUtils.isEmpty(kalturaEntryId) && !TextUtils.isEmpty(kalturaFlavorId)) {
                setUrl(new KalturaUtils.URLBuilder(context).withFlavor(kalturaFlavorId).withEntry(kalturaEntryId).build());
            }
        }
    }

    /**
     * For Kaltura links, overrides the local path set in processResult with contentPath +
     * "/kaltura_" + entry id + "_" + last URL segment, so entry "e1" and segment "v" give
     * "path/kaltura_e1_v"; with no entry id it gives "path/kaltura_v". Other types keep their
     * path.
     */
    private void fixFilePath() {
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            if (type == Type.KALTURA) {
                String url = this.url.substring(this.url.lastIndexOf("/") + 1, this.url.length());
                setLocalPath(contentPath + "/"
                        + "kaltura_"
                        + (TextUtils.isEmpty(kalturaEntryId) ? "" : (kalturaEntryId + "_"))
                        + url);
            }
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public String getKalturaEntryId() {
        return kalturaEntryId;
    }

    public void setKalturaEntryId(String kalturaEntryId) {
        this.kalturaEntryId = kalturaEntryId;
    }

    public String getKalturaFlavorId() {
        return kalturaFlavorId;
    }

    public void setKalturaFlavorId(String kalturaFlavorId) {
        this.kalturaFlavorId = kalturaFlavorId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(this.url) && TextUtils.isEmpty(oldUrl)) {
            oldUrl = this.url;
        }
        this.url = url;
    }

    public String getOldUrl() {
        return oldUrl;
    }

    public void setOldUrl(String oldUrl) {
        this.oldUrl = oldUrl;
    }

    public String getTagAttr() {
        return tagAttr;
    }

    public void setTagAttr(String tagAttr) {
        this.tagAttr = tagAttr;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setContentPath(String path) {
        this.contentPath = path;
    }

    /**
     * This class only assigns SIMPLE and KALTURA.
     */
    public enum Type {
        SIMPLE,
        KALTURA,
        OYSTER_SCRIPT,
        LINK
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final HtmlLink htmlLink = (HtmlLink) o;

        if (url != null ? !url.equals(htmlLink.url) : htmlLink.url != null) return false;
        return tagAttr != null ? tagAttr.equals(htmlLink.tagAttr) : htmlLink.tagAttr == null;

    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (tagAttr != null ? tagAttr.hashCode() : 0);
        return result;
    }

}
