package com.ixletix.android.campus.model.native_blt;

/**
 * One rendition listed in an S3 video manifest (videosCallback([...])). The files sit next to the
 * manifest and are named after the quality: "<quality>.<type>" for the video and
 * "<quality>.<posterType>" for its poster image, e.g. low.mp4 and low.jpg.
 */
public class S3ManifestItem {
    private final String mType;
    private final String mQuality;
    private final String mPosterType;

    public S3ManifestItem(String type, String quality, String posterType) {
        mType = type;
        mQuality = quality;
        mPosterType = posterType;
    }

    public String getQuality() {
        return mQuality;
    }

    /**
     * @param baseUrl folder of the manifest, e.g. "https://host/videos/42/"
     */
    public String getVideoUrl(String baseUrl) {
        return folder(baseUrl) + mQuality + "." + mType;
    }

    public String getPreviewUrl(String baseUrl) {
        return folder(baseUrl) + mQuality + "." + mPosterType;
    }

    private static String folder(String baseUrl) {
        if (baseUrl == null) {
            return "";
        }
        return baseUrl.isEmpty() || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
