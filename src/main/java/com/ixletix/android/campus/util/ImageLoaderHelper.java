package com.ixletix.android.campus.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sets up Universal Image Loader's shared instance for the app.
 */
public final class ImageLoaderHelper {

    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private ImageLoaderHelper() {
    }

    /**
     * Initialises the shared ImageLoader once; later calls do nothing. Images are cached in memory
     * and on disk by default, and a {@code Map<String, String>} given as
     * {@link DisplayImageOptions.Builder#extraForDownloader(Object)} is sent as request headers.
     */
    public static synchronized void initialize(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new HeaderImageDownloader(appContext))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(DISK_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.init(configuration);
    }

    /**
     * @return the shared ImageLoader, initialised if that has not happened yet.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            initialize(context);
        }
        return ImageLoader.getInstance();
    }

    /**
     * Downloader that adds the headers passed as the display options' extra.
     */
    private static class HeaderImageDownloader extends BaseImageDownloader {

        HeaderImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            if (extra instanceof Map) {
                for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                    }
                }
            }
            return connection;
        }
    }
}
