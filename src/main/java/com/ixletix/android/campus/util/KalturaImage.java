package com.ixletix.android.campus.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.network.BitmapNetworkCache;

import java.util.Locale;

/**
 * Image view that loads Kaltura thumbnails by entry id (or a plain image URL). When a poster name
 * is given, the poster's initials are shown while loading and when there is no image.
 */
public class KalturaImage extends NetworkImageView {

    /**
     * Entry id that stands for "no picture".
     */
    private static final String EMPTY_ENTRY_ID = "0";

    private static ImageLoader.ImageCache sImageCache;

    public KalturaImage(Context context) {
        super(context);
    }

    public KalturaImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KalturaImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param entryIdOrUrl Kaltura entry id, or a full http(s) URL that is returned as is.
     * @param width        thumbnail width in dp; 0 requests the original size.
     * @param height       thumbnail height in dp.
     * @return the thumbnail URL, or null when there is no entry id or no Kaltura configuration.
     */
    @Nullable
    public static String getImageThumbUrlBy(Context context, String entryIdOrUrl, int width, int height) {
        if (!hasImage(entryIdOrUrl)) {
            return null;
        }
        if (isUrl(entryIdOrUrl)) {
            return entryIdOrUrl;
        }
        if (TextUtils.isEmpty(CampusConfig.getInstance(context).getKalturaCDN())) {
            return null;
        }
        return Utils.getKalturaThumbnail(context, entryIdOrUrl, width, height);
    }

    /**
     * Loads the thumbnail through the app's shared image loader. The error image set with
     * {@link #setErrorImageResId(int)} is shown if it fails.
     */
    public void getImageThumbByEntryId(String entryIdOrUrl, int width, int height) {
        getImageThumbByEntryId(entryIdOrUrl, width, height,
                CampusConfig.getInstance(getContext()).getImageLoader());
    }

    public void getImageThumbByEntryId(String entryIdOrUrl, int width, int height, ImageLoader imageLoader) {
        setDefaultImageDrawable(null);
        setImageUrl(getImageThumbUrlBy(getContext(), entryIdOrUrl, width, height), imageLoader);
    }

    /**
     * Loads the thumbnail; the poster's initials are shown until it arrives and instead of it when
     * there is none or it fails.
     */
    public void getImageThumbByEntryIdWithPosterName(String entryIdOrUrl, int width, int height, String posterName) {
        CampusConfig campusConfig = CampusConfig.getInstance(getContext());
        setDefaultImageDrawable(TextUtils.isEmpty(posterName) ? null : new PosterDrawable(posterName));
        CustomImageLoader imageLoader = new CustomImageLoader(campusConfig.getRequestQueue(), getImageCache(),
                this, posterName, campusConfig.getRootURL());
        setImageUrl(getImageThumbUrlBy(getContext(), entryIdOrUrl, width, height), imageLoader);
    }

    /**
     * Shows the poster's initials instead of an image.
     */
    public void setDrawable(String poster) {
        setImageDrawable(new PosterDrawable(poster));
    }

    private static boolean hasImage(String entryIdOrUrl) {
        return !TextUtils.isEmpty(entryIdOrUrl) && !EMPTY_ENTRY_ID.equals(entryIdOrUrl.trim());
    }

    private static boolean isUrl(String entryIdOrUrl) {
        String lower = entryIdOrUrl.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static synchronized ImageLoader.ImageCache getImageCache() {
        if (sImageCache == null) {
            sImageCache = new BitmapNetworkCache();
        }
        return sImageCache;
    }

    /**
     * Up to two initials of a name, in white on a colour picked from the name.
     */
    private static class PosterDrawable extends Drawable {
        private static final int[] COLORS = {
                0xFF1E4E8C, 0xFF2E7D32, 0xFF6A1B9A, 0xFFC62828, 0xFFEF6C00, 0xFF00838F, 0xFF4E342E, 0xFF546E7A
        };

        private final String mInitials;
        private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mTextBounds = new Rect();

        PosterDrawable(String poster) {
            mInitials = getInitials(poster);
            String key = poster != null ? poster.trim() : "";
            mBackgroundPaint.setColor(COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length]);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        private static String getInitials(String poster) {
            if (poster == null) {
                return "";
            }
            StringBuilder initials = new StringBuilder();
            for (String word : poster.trim().split("\\s+")) {
                if (!word.isEmpty() && Character.isLetterOrDigit(word.charAt(0))) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                    if (initials.length() == 2) {
                        break;
                    }
                }
            }
            return initials.toString();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawRect(bounds, mBackgroundPaint);
            if (mInitials.isEmpty()) {
                return;
            }
            mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.4f);
            mTextPaint.getTextBounds(mInitials, 0, mInitials.length(), mTextBounds);
            canvas.drawText(mInitials, bounds.exactCenterX(), bounds.exactCenterY() - mTextBounds.exactCenterY(), mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mBackgroundPaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mBackgroundPaint.setColorFilter(colorFilter);
            mTextPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
