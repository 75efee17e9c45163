package com.ixletix.android.campus.navigation.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yatatsu.autobundle.AutoBundleField;

/**
 * Shows a local image (a file:// or content:// uri, or a path) over the whole screen, with its
 * title in the toolbar.
 */
@ToolbarLayout(R.layout.toolbar_layout)
public class ImageBrowserActivity extends AbstractToolsActivity {

    private static final String TAG = ImageBrowserActivity.class.getSimpleName();

    /**
     * Required launch field; mTitle below is optional and goes to the toolbar as given.
     */
    @AutoBundleField
    String mUri;
    @AutoBundleField(required = false)
    String mTitle;

    private ImageView mImageView;
    private View mLoadingView;
    private View mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        // Saved state wins over the intent, so after recreation the fields come from what
        // onSaveInstanceState packed rather than from the original launch.
        if (savedInstanceState != null) {
            ImageBrowserActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            ImageBrowserActivityAutoBundle.bind(this, getIntent());
        }
        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);
        setTitleTextColor(Color.WHITE);
        setTitle(mTitle);

        mImageView = (ImageView) findViewById(R.id.image);
        mLoadingView = findViewById(R.id.loading);
        mErrorView = findViewById(R.id.error_view);

        // The views are already bound here, but nothing is loaded; the return stops showImage from
        // running on a finishing activity.
        if (TextUtils.isEmpty(mUri)) {
            CampusLogger.logE(TAG, "No image to show");
            finish();
            return;
        }
        showImage(mUri.startsWith("/") ? "file://" + mUri : mUri);
    }

    /**
     * The picked file may have changed on the device, so no cached copy is used or kept.
     */
    private void showImage(String uri) {
        // RGB_565 keeps 2 bytes per pixel instead of 4 for ARGB_8888, and EXIF orientation is
        // applied when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderHelper.getImageLoader(this).displayImage(uri, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Clears any error view left from an earlier attempt before showing progress;
                // every ending callback hides progress, only a failure shows the error.
                mErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                CampusLogger.logE(TAG, "Cannot show " + imageUri);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Packs only when a uri was bound, since an empty one makes onCreate finish anyway.
        if (mUri != null) {
            ImageBrowserActivityAutoBundle.pack(this, outState);
        }
    }

    /**
     * Empty, because onCreate starts the only load.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void setEmptyView(String text) {
    }
}
