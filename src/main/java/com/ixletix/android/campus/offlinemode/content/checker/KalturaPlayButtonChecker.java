package com.ixletix.android.campus.offlinemode.content.checker;

import android.text.TextUtils;

import com.ixletix.android.campus.offlinemode.content.IContentChecker;
import com.ixletix.android.campus.util.web.WebConstants;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Takes the "watch video" play button images (file:///android_asset/watch_video_default.png, put
 * around Kaltura links by KalturaUtils.URLBuilder.toWatchVideoLink) out of the html the
 * downloader scans for links. The asset is part of the app, so it must not be fetched: a relative
 * looking src would be prefixed with the content base URL and end as a broken download. The
 * stored page is built from the initial html, which keeps the asset reference, and the link
 * around the image is still collected.
 */
public class KalturaPlayButtonChecker implements IContentChecker {

    public KalturaPlayButtonChecker() {
    }

    @Override
    public String onCheckContent(String content) {
        if (TextUtils.isEmpty(content)
                || !content.contains(WebConstants.Content.Specific.KALTURA_VIDEO_PLAY_BUTTON_NAME)) {
            return content;
        }
        Document document = Jsoup.parse(content);
        Elements images = document.getElementsByTag(WebConstants.Content.Tag.IMG);
        boolean changed = false;
        for (Element image : images) {
            String src = image.attr(WebConstants.Content.Attribute.SRC);
            if (src.contains(WebConstants.Url.Prefix.ANDROID_ASSETS)
                    && src.endsWith(WebConstants.Content.Specific.KALTURA_VIDEO_PLAY_BUTTON_NAME)) {
                image.remove();
                changed = true;
            }
        }
        return changed ? document.html() : content;
    }
}
