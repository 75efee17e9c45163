package com.ixletix.android.campus.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's {@link ImageLoader}. All instances share one LRU cache limited to an
 * eighth of the app's heap, so creating many instances does not multiply the memory used.
 */
public class BitmapNetworkCache implements ImageLoader.ImageCache {

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // in KB, like the maximum size
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };

    public BitmapNetworkCache() {
    }

    @Override
    public Bitmap getBitmap(String url) {
        return url == null ? null : CACHE.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            CACHE.put(url, bitmap);
        }
    }
}
