/*
 * Shows one Kaltura attachment of a wall post, which is either a still image or a video. The entry
 * id and video flag come from intent extras, and loadData then fetches a thumbnail for that entry.
 * An image is shown in the touch image view. A video keeps its thumbnail in the plain image view
 * and then asks KalturaFlavorObtainer for a flavor to build a playback URL, which reveals the play
 * button. The loading state is switched on before the thumbnail request and off when the last
 * async step ends. The activity closes when no thumbnail URL can be built or when Up is pressed.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingScreenLayout;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivityAutoBundle;
import com.ixletix.android.campus.offlinemode.helper.KalturaFlavorObtainer;
import com.ixletix.android.campus.offlinemode.util.KalturaUtils;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.ViewUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

@LoadingScreenLayout(R.layout.view_course_content_loading_screen)
@ToolbarLayout(R.layout.toolbar_layout)
public class WallPostAttachmentDetailsActivity extends AbstractToolsActivity {

    /**
     * Intent extra keys a launcher must set. Without them the entry id is null and the attachment
     * is treated as an image.
     */
    public static final String EXTRA_ENTRY_ID = "entry_id";
    public static final String EXTRA_IS_VIDEO = "is_video";
    @Bind(R.id.image)
    protected ImageView mKalturaImageView;
    @Bind(R.id.play_button)
    protected View mPlayButtonView;
    @Bind(R.id.loading)
    protected ProgressBar mProgressBar;
    @Bind(R.id.touch_image_view)
    protected ImageView mTouchImageView;
    private String mEntryId;
    private boolean mIsVideo;
    /**
     * Stays null until a non-empty flavor id has been obtained, and onImageClicked checks it
     * before starting playback.
     */
    private String mVideoUrl;

    @OnClick(R.id.image)
    protected void onImageClicked() {
        // Taps on a still image, or on a video before its flavor lookup has finished, do nothing.
        if (mIsVideo && !TextUtils.isEmpty(mVideoUrl)) {
            ViewUtils.startActivityAnim(this, VideoPlayerActivityAutoBundle.builder(mVideoUrl).build(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_post_attachment_details);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            mEntryId = getIntent().getStringExtra(EXTRA_ENTRY_ID);
            mIsVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        }
        CampusLogger.log("info", "entryID: " + mEntryId);
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);
        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        // The progress drawable is tinted with the app theme color and has its background track
        // hidden, so only the moving bar shows.
        IndeterminateHorizontalProgressDrawable drawable = new IndeterminateHorizontalProgressDrawable(this);
        drawable.setTint(ContextCompat.getColor(this, R.color.app_theme));
        drawable.setShowBackground(false);
        mProgressBar.setIndeterminateDrawable(drawable);
        loadData();
    }

    /**
     * Runs only from the thumbnail success path of a video. The callback ignores the exception
     * argument. An empty flavor id leaves mVideoUrl null and the play button hidden. Loading is
     * cleared in both cases, so the spinner never outlives the lookup.
     */
    private void loadVideoData() {
        KalturaFlavorObtainer.Callback callback = new KalturaFlavorObtainer.Callback() {
            @Override
            public void onObtained(String flavorId, Exception exception) {
                CampusLogger.log("info", "obtained flavor id: " + flavorId);
                if (!TextUtils.isEmpty(flavorId)) {
                    mVideoUrl = new KalturaUtils.URLBuilder(WallPostAttachmentDetailsActivity.this)
                            .withFlavor(flavorId)
                            .withEntry(mEntryId)
                            .build();
                    mPlayButtonView.setVisibility(View.VISIBLE);
                }
                setLoading(false);
            }
        };

        KalturaFlavorObtainer flavorObtainer = new KalturaFlavorObtainer(mEntryId, this, callback);
        flavorObtainer.obtain();
    }

    @Override
    protected void loadData() {
        // Loads only while the plain image view has no drawable, so once a video thumbnail is set,
        // calling this again does nothing. For still images the bitmap goes to the touch image
        // view instead, so a repeat call would fetch the thumbnail again.
        if (mKalturaImageView.getDrawable() == null) {
            setLoading(true);
            // Builds the thumbnail URL from the entry id and the two size arguments passed here. A
            // null or empty result sends control to the else branch, which closes the screen.
            String thumbImageUrl = KalturaImage.getImageThumbUrlBy(this, mEntryId, 400, 0);
            if (thumbImageUrl != null && !TextUtils.isEmpty(thumbImageUrl)) {
                DisplayImageOptions mImageOptions = new DisplayImageOptions
                        .Builder()
                        .imageScaleType(ImageScaleType.NONE)
                        .build();
                final ImageLoader mImageLoader = ImageLoaderHelper.getImageLoader(this);
                mImageLoader.loadImage(thumbImageUrl, mImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner stops, but the screen stays open and shows no
                        // image.
                        setLoading(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // For videos the loading state stays on until loadVideoData's callback
                        // clears it.
                        if (mIsVideo) {
                            mKalturaImageView.setImageBitmap(loadedImage);
                            loadVideoData();
                        } else {
                            // Still images swap the plain view for the touch image view, so the
                            // clickable view that leads to playback is hidden for them.
                            mKalturaImageView.setVisibility(View.GONE);
                            mTouchImageView.setVisibility(View.VISIBLE);
                            mTouchImageView.setImageBitmap(loadedImage);
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // No usable thumbnail URL exists, so the activity stops loading and closes instead
                // of showing an empty screen.
                setLoading(false);
                finish();
            }
        }
    }

    @Override
    public void setEmptyView(String errorMessage) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The toolbar Up button just closes this activity; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
