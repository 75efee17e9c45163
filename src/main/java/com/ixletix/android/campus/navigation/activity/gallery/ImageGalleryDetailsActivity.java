/*
 * Shows one chosen media file with a title field and a toolbar post button, and returns the file
 * with that title to the caller. onCreate restores mMediaFile from saved state or the intent. An
 * image is previewed in the touch image view with caching off. A video shows its thumbnail, and
 * tapping it opens the player. The post button stays disabled until the title holds at least one
 * character. Pressing it writes the title into the file and finishes with RESULT_OK under
 * BUNDLE_KEY_MEDIA_FILE.
 */
package com.ixletix.android.campus.navigation.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivityAutoBundle;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.yatatsu.autobundle.AutoBundleField;

/**
 * Activity controller class to display details of an additionally selected media file that is to
 * be publishable. Allows previewing image or starting video player. Enables title input and
 * posting the media. Also passes back the media.
 */
@ToolbarLayout(value = R.layout.toolbar_layout)
public class ImageGalleryDetailsActivity extends AbstractToolsActivity implements View.OnClickListener, TextWatcher {
    /**
     * Log tag used when no media file was supplied.
     */
    private static final String TAG = ImageGalleryDetailsActivity.class.getSimpleName();
    /** Request code used when starting this activity for a result. */
    public static final int ACTION_ATTACH_MEDIA_FILE = 101;

    /** Key for MediaFile parcelable. */
    public static final String BUNDLE_KEY_MEDIA_FILE = "bundle_key_media_file";
    @Bind(R.id.play_video_button) protected View mPlayButtonView;
    @Bind(R.id.image_view) protected ImageView mImageView;
    /**
     * The file shown and returned. It is read from saved state or intent extras, and when it is
     * null the screen logs and closes.
     */
    @AutoBundleField public MediaFile mMediaFile;
    @Bind(R.id.touch_image_view) protected ImageView mTouchImageView;
    @Bind(R.id.file_title) protected EditText mFileTitleEditView;

    /**
     * Post button in the toolbar. The container and its text are enabled and disabled together by
     * onTextChanged.
     */
    private View mPostButtonView;
    private TextView mPostButtonTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery_details);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            ImageGalleryDetailsActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            ImageGalleryDetailsActivityAutoBundle.bind(this, getIntent());
        }
        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);
        // Inflated with no parent and added by addToolbarButton. onClick recognises it by the
        // toolbar_post id passed there.
        mPostButtonView = LayoutInflater.from(this).inflate(R.layout.toolbar_text_button, null, false);
        mPostButtonView.setEnabled(false);
        mPostButtonTextView = (TextView) mPostButtonView.findViewById(R.id.text);
        mPostButtonTextView.setText(R.string.image_gallery_post);
        mPostButtonTextView.setEnabled(false);
        addToolbarButton(mPostButtonView, R.id.toolbar_post, this);

        // Without a file nothing else is set up, and the screen closes straight away.
        if (mMediaFile == null) {
            CampusLogger.logE(TAG, "No media file.");
            finish();
        } else {
            if (mMediaFile.isImage()) {
                ImageLoader imageLoader = ImageLoaderHelper.getImageLoader(this);
                // Cached copies for this uri are removed from both disk and memory caches, and the
                // display call below turns caching off. This keeps an older bitmap stored under
                // the same uri from being shown.
                imageLoader.getDiskCache().remove(mMediaFile.getUri());
                imageLoader.getMemoryCache().remove(mMediaFile.getUri());
                // preview image using touch-able view
                mTouchImageView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);

                ImageLoaderHelper.getImageLoader(this).displayImage(mMediaFile.getUri(),
                        mTouchImageView,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(false)
                                .imageScaleType(ImageScaleType.NONE_SAFE)
                                .build()
                );
            } else {
                // set preview image to video thumbnail
                Bitmap img = ThumbnailUtils.createVideoThumbnail(
                        FileUtils.getPath(this, Uri.parse(mMediaFile.getUri())), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                // The video case uses the plain image view for the thumbnail. That view also takes
                // clicks to start the player, with the play button shown as an overlay.
                mImageView.setVisibility(View.VISIBLE);
                mTouchImageView.setVisibility(View.GONE);
                mImageView.setImageBitmap(img);
                mImageView.setOnClickListener(this);
                mPlayButtonView.setVisibility(View.VISIBLE);
            }
            // Registered after setup, so title edits from here on toggle the post button.
            mFileTitleEditView.addTextChangedListener(this);
            // The keyboard is shown 50 ms later on the main thread rather than directly during
            // onCreate.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Utils.showKeyboard(ImageGalleryDetailsActivity.this, mFileTitleEditView);
                        }
                    },
                    50);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImageGalleryDetailsActivityAutoBundle.pack(this, outState);
    }

    /**
     * Nothing to load; all content comes from mMediaFile in onCreate.
     */
    @Override
    protected void loadData() {
        ;
    }

    @Override
    public void setEmptyView(String text) {

    }

    /**
     * Posts the media by passing it back to the calling activity. Clicking the preview of a video
     * starts the video player.
     */
    @Override
    public void onClick(View v) {
        // Post hides the keyboard, copies the title into the file, and returns it as RESULT_OK.
        // The button is disabled while the title is empty, so the title set here normally has at
        // least one character.
        if (v.getId() == R.id.toolbar_post) {
            Utils.hideKeyboard(ImageGalleryDetailsActivity.this, mFileTitleEditView);
            mMediaFile.setTitle(mFileTitleEditView.getText().toString());

            Intent intent = new Intent();
            intent.putExtra(BUNDLE_KEY_MEDIA_FILE, mMediaFile);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.image_view) {
            if (!mMediaFile.isImage()) {
                ViewUtils.startActivityAnim(this, VideoPlayerActivityAutoBundle
                        .builder("file://" + (mMediaFile.getUri().startsWith("content://") ?
                                FileUtils.getRealPathFromURI(this, Uri.parse(mMediaFile.getUri())) : mMediaFile.getUri()))
                        .build(this));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled only while the text is non-empty. Typing one character enables the button, and
        // deleting it again disables it.
        mPostButtonTextView.setEnabled(s.length() > 0);
        mPostButtonView.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        ;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Back keeps the default RESULT_CANCELED, so the gallery that started this screen stays
        // open.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
