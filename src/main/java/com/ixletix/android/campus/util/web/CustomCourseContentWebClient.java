package com.ixletix.android.campus.util.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.util.CampusLogger;

import java.util.Locale;
import java.util.Map;

/**
 * Web client of a course module page. Besides the page events of {@link CourseContentWebClient}
 * it opens the links of the page: videos (e.g. the Kaltura "watch video" links) in the app's
 * player, mail and phone links in their apps, files through the download handler and other
 * addresses in the browser. A link back to the module being shown is ignored.
 */
public class CustomCourseContentWebClient extends CourseContentWebClient {

    private static final String TAG = CustomCourseContentWebClient.class.getSimpleName();

    private static final String CALL_SCHEME = "call://";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".webm", ".m3u8", ".mov", ".3gp"};
    private static final String KALTURA_PLAY_MANIFEST = "/playmanifest/";
    private static final String MODULE_PATH = "/mod/";

    private final Context mContext;
    private final int mModuleId;
    private final int mSectionId;
    private final int mCourseId;

    public CustomCourseContentWebClient(Context context, CourseContentWebClientCallback callback,
                                        boolean shouldDelayPageDisplay, int moduleId, int sectionId,
                                        int courseId) {
        super(callback, shouldDelayPageDisplay);
        mContext = context;
        mModuleId = moduleId;
        mSectionId = sectionId;
        mCourseId = courseId;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lowerUrl = url.toLowerCase(Locale.US);
        if (lowerUrl.startsWith(CALL_SCHEME)) {
            // page events (presentation mode, orientation, camera) are the base client's
            return super.shouldOverrideUrlLoading(view, url);
        }

        Context context = mContext != null ? mContext : view.getContext();
        if (isVideoLink(lowerUrl)) {
            logLink("video");
            RoutingManager.startStreamVideoPlayer(context, url);
        } else if (isLinkToThisModule(url)) {
            CampusLogger.log(TAG, "Link to the module being shown: " + url);
        } else {
            logLink(lowerUrl.startsWith("mailto:") || lowerUrl.startsWith("tel:") ? "contact" : "link");
            WebContentUtils.handleContentLink(context, url);
        }
        // the page itself never navigates away
        return true;
    }

    private static boolean isVideoLink(String lowerUrl) {
        if (lowerUrl.contains(KALTURA_PLAY_MANIFEST)) {
            return true;
        }
        String path = WebContentUtils.getUrlWithoutParams(lowerUrl);
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An LMS module address (".../mod/&lt;type&gt;/view.php?id=&lt;module id&gt;") of the module shown.
     */
    private boolean isLinkToThisModule(String url) {
        if (mModuleId <= 0 || !url.contains(MODULE_PATH)) {
            return false;
        }
        Map<String, String> params = WebContentUtils.parseParametersFrom(url);
        return String.valueOf(mModuleId).equals(params.get("id"));
    }

    private void logLink(String kind) {
        Answers.getInstance().logCustom(new CustomEvent("content.link")
                .putCustomAttribute("kind", kind)
                .putCustomAttribute("module_id", mModuleId)
                .putCustomAttribute("section_id", mSectionId)
                .putCustomAttribute("course_id", mCourseId));
    }
}
