/*
 * Loads images with Volley into one ImageView fixed at construction, sends each request with a
 * Referer header, and falls back to a poster drawable or a resource id when no bitmap is
 * available. The get overloads without size, and the one with a scale type, replace the caller's
 * listener with a CustomImageListener bound to that view. makeImageRequest builds the network
 * request and hands its result back through ImageLoader's cache-key callbacks. The optional
 * OnCustomImageLoaderListener is copied into each listener when the listener is created, so it
 * must be set before get is called.
 */
package com.ixletix.android.campus.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class CustomImageLoader extends ImageLoader {
    private OnCustomImageLoaderListener mOnCustomImageLoaderListener;
    /**
     * Every CustomImageListener made by this loader draws into this view; the ImageView of the
     * listener passed to get is not used for display.
     */
    private ImageView view;
    private String referer;
    /**
     * Stays null with the four-argument constructor, which turns off the poster fallback in both
     * listener callbacks.
     */
    private String poster;

    public CustomImageLoader(RequestQueue queue, ImageCache imageCache, ImageView v, String referer) {
        super(queue, imageCache);
        view = v;
        this.referer = referer;
    }

    public CustomImageLoader(RequestQueue queue, ImageCache imageCache, ImageView v, final String poster, String referer) {
        super(queue, imageCache);
        this.poster = poster;
        view = v;
        this.referer = referer;
    }

    /**
     * Shows the loaded bitmap or a fallback in its own view and reports to the external listener;
     * poster is read from the enclosing loader, not copied.
     */
    private class CustomImageListener implements ImageListener {
        private ImageView view;
        private int defaultImageResId;
        private int errorImageResId;
        private OnCustomImageLoaderListener mOnCustomImageLoaderListener;

        CustomImageListener(ImageView imageView, int defaultImageResId, int errorImageResId, OnCustomImageLoaderListener listener) {
            this.defaultImageResId = defaultImageResId;
            this.errorImageResId = errorImageResId;
            this.view = imageView;
            mOnCustomImageLoaderListener = listener;
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            // Volley can call this with a null bitmap, for instance at once when the image is not
            // cached yet, so the null branches act as placeholders that a later call with the
            // bitmap may replace. Order of choice is bitmap, then poster, then default id; with
            // none of them nothing changes and the listener is not told.
            if(response.getBitmap() != null) {
                this.view.setImageBitmap(response.getBitmap());
                if (mOnCustomImageLoaderListener != null) {
                    // The flag is true only here, the one case with a real bitmap.
                    mOnCustomImageLoaderListener.onResult(response.getBitmap(), true);
                }
            } else if (!TextUtils.isEmpty(poster) && view instanceof KalturaImage) {
                ((KalturaImage)this.view).setDrawable(poster);
                if (mOnCustomImageLoaderListener != null) {
                    mOnCustomImageLoaderListener.onResult(null, false);
                }
            }
            else if (defaultImageResId != 0) {
                this.view.setImageResource(defaultImageResId);
                if (mOnCustomImageLoaderListener != null) {
                    mOnCustomImageLoaderListener.onResult(null, false);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Unlike onResponse, the listener is notified on every error, even when neither
            // fallback applies and the view keeps its current content.
            if (!TextUtils.isEmpty(poster) && view instanceof KalturaImage) {
                ((KalturaImage)this.view).setDrawable(poster);
            }
            else if (errorImageResId != 0) {
                view.setImageResource(errorImageResId);
            }
            if (mOnCustomImageLoaderListener != null) {
                mOnCustomImageLoaderListener.onResult(null, false);
            }
        }
    }

    /**
     * Receives the bitmap and true on success, or null and false for any fallback or error.
     */
    public interface OnCustomImageLoaderListener {
        void onResult(Bitmap bitmap, boolean result);
    }

    public void setOnCustomImageLoaderListener(OnCustomImageLoaderListener listener) {
        mOnCustomImageLoaderListener = listener;
    }

    private CustomImageListener getCustomImageListener(ImageView imageView, int defaultImageResId, int errorImageResId) {
        // The external listener is captured now, so a later setOnCustomImageLoaderListener does
        // not reach requests already started.
        return new CustomImageListener(imageView, defaultImageResId, errorImageResId, mOnCustomImageLoaderListener);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener imageListener) {
        // The caller's listener is ignored; the zero ids mean no default or error resource is
        // shown.
        return super.get(requestUrl, getCustomImageListener(view, 0, 0));
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight) {
        // Passes the caller's listener through unchanged.
        return super.get(requestUrl, imageListener, maxWidth, maxHeight);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return super.get(requestUrl, getCustomImageListener(view, 0, 0), maxWidth, maxHeight, scaleType);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ImageView.ScaleType scaleType, final String cacheKey) {

        // RGB_565 uses two bytes per pixel and has no alpha channel, halving memory against
        // ARGB_8888 but dropping transparency.
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Handing the bitmap to ImageLoader under the cache key lets it cache the image
                // and serve every request waiting on the same key.
                onGetImageSuccess(cacheKey, response);
            }

        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map holding only Referer, so this one entry is the full set of headers
                // this request adds.
                Map<String, String> params = new HashMap<>();
                params.put("Referer", referer);

                return params;
            }
        };
    }
}
