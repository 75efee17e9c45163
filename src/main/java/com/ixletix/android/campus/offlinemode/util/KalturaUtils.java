package com.ixletix.android.campus.offlinemode.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.util.web.WebConstants;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kaltura video placeholders in module html ({@code {kaltura:'<entry>', width:'w', height:'h'}})
 * and play URLs of Kaltura entries.
 */
public final class KalturaUtils {

    private static final Pattern CONTENT_PATTERN = Pattern.compile(WebConstants.Content.Parameter.Kaltura.CONTENT_PATTERN);
    /**
     * Same shape as CONTENT_PATTERN, but the entry id may only hold id characters, so an id is
     * never taken from across two placeholders or from a placeholder nested in quotes.
     */
    private static final Pattern ENTRY_ID_PATTERN = Pattern.compile("\\{kaltura:.([\\w-]+)., width:.(.*?)., height:.(.*?).\\}");

    private KalturaUtils() {
    }

    public static boolean hasKalturaContent(@Nullable String html) {
        return !TextUtils.isEmpty(html) && CONTENT_PATTERN.matcher(html).find();
    }

    /**
     * Entry ids of all placeholders, in page order, each once.
     */
    @NonNull
    public static Set<String> extractKalturaIds(@Nullable String html) {
        Set<String> entryIds = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(html)) {
            Matcher matcher = ENTRY_ID_PATTERN.matcher(html);
            while (matcher.find()) {
                entryIds.add(matcher.group(1));
            }
        }
        return entryIds;
    }

    /**
     * Builds the mp4 play URL of an entry on the Kaltura CDN of the session
     * ({@code <cdn>p/<partner>/sp/<subpartner>/playManifest/entryId/<entry>/flavorId/<flavor>/format/url/protocol/http/a.mp4}).
     * Without a flavor the flavor part is left out and Kaltura picks one.
     */
    public static final class URLBuilder {
        /**
         * The part of WebConstants' play URL pattern after the partner folders.
         */
        private static final String PLAY_MANIFEST_PATTERN;

        static {
            String pattern = WebConstants.Content.Parameter.Kaltura.VIDEO_URL_PATTERN;
            PLAY_MANIFEST_PATTERN = pattern.substring(pattern.indexOf("playManifest/"));
        }

        private final Context mContext;
        private String mFlavorId;
        private String mEntryId;

        public URLBuilder(@NonNull Context context) {
            mContext = context.getApplicationContext();
        }

        public URLBuilder withFlavor(@Nullable String flavorId) {
            mFlavorId = flavorId;
            return this;
        }

        public URLBuilder withEntry(@Nullable String entryId) {
            mEntryId = entryId;
            return this;
        }

        /**
         * @return the play URL, or "" when there is no entry or the session names no Kaltura CDN
         */
        @NonNull
        public String build() {
            String cdn = CampusConfig.getInstance(mContext).getKalturaCDN();
            if (TextUtils.isEmpty(cdn) || TextUtils.isEmpty(mEntryId)) {
                return "";
            }
            String path = PLAY_MANIFEST_PATTERN
                    .replace(WebConstants.Content.Parameter.Kaltura.PATTERN_PATH_KALTURA_ID, mEntryId);
            if (TextUtils.isEmpty(mFlavorId)) {
                path = path.replace("/flavorId/" + WebConstants.Content.Parameter.Kaltura.PATTERN_PATH_FLAVOR_ID, "");
            } else {
                path = path.replace(WebConstants.Content.Parameter.Kaltura.PATTERN_PATH_FLAVOR_ID, mFlavorId);
            }
            return (cdn.endsWith("/") ? cdn : cdn + "/") + path;
        }

        /**
         * The play URL as a link around the app's "watch video" image.
         */
        @NonNull
        public String toWatchVideoLink() {
            return WebConstants.Content.Parameter.Kaltura.WATCH_VIDEO_LOCAL_IMAGE_PATTERN
                    .replace(WebConstants.Content.Parameter.Kaltura.PATTERN_PATH_VIDEO_URL, build());
        }
    }
}
