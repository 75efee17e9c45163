package com.ixletix.android.campus.util.wall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.WallPostAdapter;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.ixletix.android.campus.view.CustomTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binding helpers shared by the wall list rows and the comments screen: poster line, post HTML
 * (inline images, lists), attachment, counters and likes row, and video playback of attachments.
 */
public final class WallUtils {

    private static final String TAG = WallUtils.class.getSimpleName();

    /**
     * Thumbnail width asked for attachment images; 0 height keeps the aspect ratio.
     */
    private static final int ATTACHMENT_THUMB_WIDTH = 400;

    /**
     * Paths of the in-app links written into the poster line. CustomLinkMovementMethod routes them
     * (profile: id; group: type and groupid).
     */
    private static final String PROFILE_LINK = "/user/profile.php?id=%d";
    private static final String GROUP_LINK = "/group/view.php?type=%s&groupid=%d";

    private WallUtils() {
    }

    /**
     * Fills the line under the poster's name with the wall the post was written on, when the
     * server names that wall (wall_context_name): another user's profile or a group link, a course
     * section as plain text. Hidden for announcements, for posts on the poster's own profile and
     * when there is no wall name.
     */
    public static void processWallLink(Context context, WallPostDTO wallPost, CustomTextView posterMessage) {
        if (posterMessage == null) {
            return;
        }
        String message = wallPost == null ? null : getWallLinkHtml(wallPost);
        if (TextUtils.isEmpty(message)) {
            posterMessage.setText(null);
            posterMessage.setVisibility(View.GONE);
        } else {
            posterMessage.setText(Html.fromHtml(message));
            posterMessage.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    private static String getWallLinkHtml(@NonNull WallPostDTO wallPost) {
        if (wallPost.isAnnouncement || TextUtils.isEmpty(wallPost.wall_context_name) || TextUtils.isEmpty(wallPost.wall_type)) {
            return null;
        }
        String name = TextUtils.htmlEncode(Html.fromHtml(wallPost.wall_context_name).toString().trim());
        if (name.isEmpty()) {
            return null;
        }
        String arrow = "\u25B8 ";
        String type = wallPost.wall_type.toLowerCase(Locale.US);
        switch (type) {
            case CampusConstants.Wall.PROFILE:
                if (wallPost.wall_context_id <= 0 || wallPost.wall_context_id == wallPost.create_user_id) {
                    return null;
                }
                return arrow + "<a href=\"" + String.format(Locale.US, PROFILE_LINK, wallPost.wall_context_id) + "\">" + name + "</a>";
            case CampusConstants.Wall.ACADEMIC_GROUP:
            case CampusConstants.Wall.COMMUNITY_GROUP:
                if (wallPost.wall_context_id <= 0) {
                    return arrow + name;
                }
                String groupType = CampusConstants.Wall.ACADEMIC_GROUP.equals(type) ? "academic" : "community";
                return arrow + "<a href=\"" + String.format(Locale.US, GROUP_LINK, groupType, wallPost.wall_context_id) + "\">" + name + "</a>";
            case CampusConstants.Wall.COURSE:
                return arrow + name;
            default:
                return null;
        }
    }

    /**
     * Shows the text in the view, or hides the view when the text is null or empty. Views that are
     * not TextViews are only shown or hidden.
     */
    public static void goneIfNull(View view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets "N recommendations · M comments" from num_of_likes and num_of_comments; hidden when
     * both are 0.
     */
    public static void processRecommendations(Context context, WallPostDTO wallPost, View recommendedText) {
        if (recommendedText == null) {
            return;
        }
        int likes = wallPost == null ? 0 : Math.max(0, wallPost.num_of_likes);
        int comments = wallPost == null ? 0 : Math.max(0, wallPost.num_of_comments);
        Resources resources = context.getResources();
        StringBuilder text = new StringBuilder();
        if (likes > 0) {
            text.append(resources.getQuantityString(R.plurals.wall_post_recommendations_count, likes, likes));
        }
        if (comments > 0) {
            if (text.length() > 0) {
                text.append(" \u00b7 ");
            }
            text.append(resources.getQuantityString(R.plurals.wall_post_comments_count, comments, comments));
        }
        goneIfNull(recommendedText, text.toString());
    }

    /**
     * Shows attachment image, play button, title and the "uploading" overlay of a post, or hides
     * the attachment views when the post has none. Photos and videos show the Kaltura thumbnail of
     * attachment_entry_id, files a download icon and their name, URL attachments a link.
     */
    public static void processWallAttachment(Context context, WallPostDTO wallPost, PubnubController pubnubController,
                                             View containerImage, View postDataImage, View playButton,
                                             View attachmentTitle, View attachmentEncodingContainer) {
        String type = wallPost == null || wallPost.post_content_type == null ? "" : wallPost.post_content_type;
        boolean isPhoto = type.equalsIgnoreCase(WallPostAdapter.Attachment.PHOTO);
        boolean isVideo = type.equalsIgnoreCase(WallPostAdapter.Attachment.VIDEO);
        boolean isFile = type.equalsIgnoreCase(WallPostAdapter.Attachment.FILE);
        boolean isUrl = type.equalsIgnoreCase(WallPostAdapter.Attachment.URL);
        String entryId = wallPost == null ? null : wallPost.attachment_entry_id;
        boolean hasEntry = !TextUtils.isEmpty(entryId) && !"0".equals(entryId.trim());

        boolean pending = hasEntry && pubnubController != null && pubnubController.hasPendingPost(entryId);
        setVisible(attachmentEncodingContainer, pending);

        boolean showImage = ((isPhoto || isVideo || isUrl) && hasEntry) || isFile;
        setVisible(containerImage, showImage);
        if (showImage && postDataImage != null) {
            if (isFile) {
                showFileIcon(postDataImage);
            } else if (postDataImage instanceof KalturaImage) {
                ((KalturaImage) postDataImage).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((KalturaImage) postDataImage).getImageThumbByEntryId(entryId, ATTACHMENT_THUMB_WIDTH, 0);
            } else if (postDataImage instanceof ImageView) {
                ((ImageView) postDataImage).setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = KalturaImage.getImageThumbUrlBy(context, entryId, ATTACHMENT_THUMB_WIDTH, 0);
                if (url != null) {
                    ImageLoaderHelper.getImageLoader(context).displayImage(url, (ImageView) postDataImage);
                } else {
                    ((ImageView) postDataImage).setImageDrawable(null);
                }
            }
        }
        setVisible(playButton, isVideo && hasEntry && !pending);

        CharSequence title = null;
        if (wallPost != null) {
            if (isFile) {
                title = !TextUtils.isEmpty(wallPost.file_name) ? wallPost.file_name : wallPost.attachment_title;
            } else if (isUrl) {
                title = getUrlAttachmentTitle(wallPost);
            } else if (isPhoto || isVideo) {
                title = TextUtils.isEmpty(wallPost.attachment_title) ? null : Html.fromHtml(wallPost.attachment_title);
            }
        }
        goneIfNull(attachmentTitle, title);
    }

    /**
     * The link of a URL attachment: the address is file_data, or the title when it holds the
     * address itself (or an anchor).
     */
    @Nullable
    private static CharSequence getUrlAttachmentTitle(@NonNull WallPostDTO wallPost) {
        String title = wallPost.attachment_title;
        String url = wallPost.file_data;
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            if (title.contains("<a")) {
                return Html.fromHtml(title);
            }
            url = title.trim();
        }
        String text = TextUtils.isEmpty(title) ? url : Html.fromHtml(title).toString();
        return Html.fromHtml("<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>");
    }

    private static void showFileIcon(View postDataImage) {
        if (postDataImage instanceof KalturaImage) {
            KalturaImage image = (KalturaImage) postDataImage;
            image.setScaleType(ImageView.ScaleType.CENTER);
            // NetworkImageView shows its default image when it has no URL, also after a layout pass.
            image.setDefaultImageResId(R.drawable.icon_course_module_download);
            image.setImageUrl(null, CampusConfig.getInstance(postDataImage.getContext()).getImageLoader());
        } else if (postDataImage instanceof ImageView) {
            ((ImageView) postDataImage).setScaleType(ImageView.ScaleType.CENTER);
            ((ImageView) postDataImage).setImageResource(R.drawable.icon_course_module_download);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the likes row ("A, B and 3 others recommended this.", the current user as "You") and
     * shows it only when there are likes.
     *
     * @return a new list with the likes, empty for none; never null.
     */
    public static List<WallLikeDTO> appendLikes(Context context, View interactionHistory, List<WallLikeDTO> likes) {
        List<WallLikeDTO> result = new ArrayList<>();
        if (likes != null) {
            for (WallLikeDTO like : likes) {
                if (like != null) {
                    result.add(like);
                }
            }
        }
        if (interactionHistory == null) {
            return result;
        }
        if (result.isEmpty()) {
            interactionHistory.setVisibility(View.GONE);
            return result;
        }

        // The current user comes first, as "You".
        int userId = CampusConfig.getInstance(context).getUserId();
        List<String> names = new ArrayList<>();
        for (WallLikeDTO like : result) {
            if (like.userid == userId) {
                names.add(0, context.getString(R.string.wall_post_likes_you));
            } else {
                names.add(like.fullname == null ? "" : Html.fromHtml(like.fullname).toString().trim());
            }
        }

        String text;
        if (names.size() == 1) {
            text = context.getString(R.string.wall_post_likes_one, names.get(0));
        } else if (names.size() == 2) {
            text = context.getString(R.string.wall_post_likes_two, names.get(0), names.get(1));
        } else {
            int others = names.size() - 2;
            text = context.getResources().getQuantityString(R.plurals.wall_post_likes_others, others,
                    names.get(0), names.get(1), others);
        }

        TextView textView = findTextView(interactionHistory);
        if (textView != null) {
            textView.setText(text);
        }
        interactionHistory.setVisibility(View.VISIBLE);
        return result;
    }

    @Nullable
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView child = findTextView(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Id of the wall a post belongs to, as the like/comment/delete calls send it in
     * wall_context_id: the post's own wall_context_id when the server gave one; otherwise the
     * viewer's id on the home feed and the author's id on a profile wall; 0 when unknown.
     */
    public static int getWallContextId(Context context, WallPostDTO wallPost, String wallType) {
        if (wallPost == null) {
            return 0;
        }
        if (wallPost.wall_context_id > 0) {
            return wallPost.wall_context_id;
        }
        if (CampusConstants.Wall.HOME.equalsIgnoreCase(wallType)) {
            return CampusConfig.getInstance(context).getUserId();
        }
        if (CampusConstants.Wall.PROFILE.equalsIgnoreCase(wallType)) {
            return wallPost.create_user_id;
        }
        return 0;
    }

    /**
     * Looks up the playable flavor of a Kaltura video entry and opens the video player with it;
     * a toast tells when there is none.
     */
    public static void loadVideoData(Context context, String entryId) {
        if (context == null || TextUtils.isEmpty(entryId)) {
            return;
        }
        new KalturaFlavorObtainer(entryId, context, WallUtilsObtainedCallback.newCallback(context, entryId)).obtain();
    }

    /**
     * Result of the flavor lookup started by loadVideoData (called through
     * WallUtilsObtainedCallback), handled on the main thread.
     */
    static void onVideoFlavorObtained(Context context, String videoId, String flavorId, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!TextUtils.isEmpty(flavorId)) {
                String url = new KalturaUtils.URLBuilder(context)
                        .withFlavor(flavorId)
                        .withEntry(videoId)
                        .build();
                if (!TextUtils.isEmpty(url)) {
                    RoutingManager.startStreamVideoPlayer(context, url);
                    return;
                }
            }
            CampusLogger.logE(TAG, "No playable flavor for entry " + videoId + (error != null ? ": " + error : ""));
            Toast.makeText(context, R.string.wall_post_video_error, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Loads the images of post HTML (img tags) through the shared image loader. Each image is
     * drawn in a placeholder that gets the bitmap, scaled down to the text view's width, when it
     * arrives; the text view is then laid out again.
     */
    public static class URLImageParser implements Html.ImageGetter {
        private final View mContainer;
        private final Context mContext;

        public URLImageParser(View container, Context context) {
            mContainer = container;
            mContext = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            String url = resolveUrl(source);
            if (TextUtils.isEmpty(url)) {
                return urlDrawable;
            }
            ImageLoaderHelper.getImageLoader(mContext).loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }
                    Drawable drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    int maxWidth = getAvailableWidth();
                    if (maxWidth > 0 && width > maxWidth) {
                        height = Math.round(height * (maxWidth / (float) width));
                        width = maxWidth;
                    }
                    drawable.setBounds(0, 0, width, height);
                    urlDrawable.setDrawable(drawable);
                    if (mContainer instanceof TextView) {
                        TextView textView = (TextView) mContainer;
                        // Setting the same text again makes the view measure the new image size.
                        textView.setText(textView.getText());
                    } else if (mContainer != null) {
                        mContainer.invalidate();
                        mContainer.requestLayout();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    CampusLogger.logE(TAG, "Post image not loaded: " + imageUri);
                }
            });
            return urlDrawable;
        }

        private int getAvailableWidth() {
            if (mContainer == null) {
                return 0;
            }
            int width = mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
            if (width <= 0) {
                width = mContext.getResources().getDisplayMetrics().widthPixels;
            }
            return width;
        }

        /**
         * Protocol-relative and site-relative image sources are completed with the LMS address.
         */
        @Nullable
        private String resolveUrl(String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            String url = source.trim();
            if (url.startsWith("//")) {
                return "https:" + url;
            }
            if (url.contains("://") || url.startsWith("data:")) {
                return url;
            }
            String base = CampusConfig.getInstance(mContext).getRootURL();
            if (TextUtils.isEmpty(base)) {
                base = CampusConfig.getInstance(mContext).getSite();
            }
            if (TextUtils.isEmpty(base)) {
                return null;
            }
            try {
                return new java.net.URL(new java.net.URL(base), url).toString();
            } catch (java.net.MalformedURLException e) {
                return null;
            }
        }
    }

    /**
     * Empty until the image arrives, then draws it.
     */
    private static class URLDrawable extends Drawable {
        private Drawable mDrawable;

        void setDrawable(Drawable drawable) {
            mDrawable = drawable;
            setBounds(drawable.getBounds());
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (mDrawable != null) {
                mDrawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            if (mDrawable != null) {
                mDrawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Adds links for the given mask while keeping the link spans already in the view's text.
     */
    public static void linkifyKeepingSpans(TextView view, int mask) {
        SpannableString text = SpannableString.valueOf(view.getText());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        int[] starts = new int[spans.length];
        int[] ends = new int[spans.length];
        int[] flags = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            starts[i] = text.getSpanStart(spans[i]);
            ends[i] = text.getSpanEnd(spans[i]);
            flags[i] = text.getSpanFlags(spans[i]);
        }
        Linkify.addLinks(text, mask);
        for (int i = 0; i < spans.length; i++) {
            text.setSpan(spans[i], starts[i], ends[i], flags[i]);
        }
        view.setText(text);
    }

    /**
     * Turns ul/ol/li into bulleted or numbered lines (Html.fromHtml leaves them out). One instance
     * per text, so numbering starts at 1 for each post.
     */
    public static class ListTagHandler implements Html.TagHandler {
        private String mParent = "";
        private int mIndex = 1;
        private final List<String> mParents = new ArrayList<>();
        private final List<Integer> mIndexes = new ArrayList<>();

        public ListTagHandler() {
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    mParents.add(mParent);
                    mIndexes.add(mIndex);
                    mParent = tag;
                    mIndex = 1;
                } else if (!mParents.isEmpty()) {
                    mParent = mParents.remove(mParents.size() - 1);
                    mIndex = mIndexes.remove(mIndexes.size() - 1);
                }
            } else if (tag.equals("li") && opening) {
                String marker = mParent.equals("ol") ? "\t" + mIndex + ".  " : "\t\u25cf  ";
                boolean atLineStart = output.length() == 0 || output.charAt(output.length() - 1) == '\n';
                output.append(atLineStart ? marker : "\n" + marker);
                mIndex++;
            }
        }
    }
}
