/*
 * Shows an image from a source URI in a cropper and writes the crop to an output URI when the user
 * confirms. The launching intent supplies the source, the optional output and a retake flag.
 * Cancel returns RESULT_CANCELED, or RESULT_RETAKE when retake is on. Use-photo starts an
 * asynchronous save, and the completion callback hides the loading bar and returns RESULT_OK.
 * Every result hands back the launching intent as its data.
 */
package com.ixletix.android.campus.navigation.activity.misc;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;

/**
 * Crop an image with specified source and result uris.
 */
public final class ImageCropActivity extends AbstractToolsActivity implements CropImageView.OnSaveCroppedImageCompleteListener {
    public static final int REQUEST_CODE_CROP_IMAGE = 5000;
    /**
     * RESULT_FIRST_USER is 1, so this code is 3. It lets the caller tell "retake" apart from a
     * plain cancel.
     */
    public static final int RESULT_RETAKE = Activity.RESULT_FIRST_USER + 2;

    public static final String EXTRA_RETAKE_OPTION = "retake_option";
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_IMAGE_OUTPUT_URI = "image_output_uri";

    private boolean mRetakeOption;
    private Uri mSourceImageUri, mOutputImageUri;

    @Bind(R.id.crop_image_view)
    CropImageView mCropImageView;

    @Bind(R.id.button_cancel_retake)
    Button mCancelRetakeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        ButterKnife.bind(this);

        // The extras are read only when the intent carries a bundle; otherwise the fields keep
        // their defaults, so retake is false and both URIs are null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mRetakeOption = getIntent().getBooleanExtra(EXTRA_RETAKE_OPTION, false);
            mSourceImageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
            mOutputImageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_OUTPUT_URI);
        }

        // Without a source there is nothing to crop. The screen closes without calling setResult,
        // so the caller sees the default cancel result.
        if (mSourceImageUri == null) {
            finish(); // wrong calling to this activity
            return;
        }

        // With retake on, the same button is relabelled and later returns RESULT_RETAKE instead of
        // a cancel.
        if (mRetakeOption) {
            mCancelRetakeButton.setText(R.string.activity_image_crop_retake);
        }

        // The listener must be set before any save is requested, or onSaveCroppedImageComplete
        // would never be called.
        mCropImageView.setOnSaveCroppedImageCompleteListener(this);
        mCropImageView.setImageUriAsync(mSourceImageUri);
    }

    @Override
    protected void loadData() {
        // nothing to be loaded
    }

    @Override
    public void setEmptyView(String noDataText) {
        // no empty view
    }

    @OnClick(R.id.button_cancel_retake)
    void onCancelRetakeButtonClick() {
        // The launching intent goes back unchanged, so the caller can read the URIs it passed in.
        setResult(mRetakeOption ? RESULT_RETAKE : Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @OnClick(R.id.button_use_photo)
    void onUsePhotoButtonClick() {
        // The loading bar stays up until onSaveCroppedImageComplete hides it.
        showPopupLoadingBar();
        // Without an output URI the crop is written over the source image.
        mCropImageView.saveCroppedImageAsync(mOutputImageUri == null ? mSourceImageUri : mOutputImageUri);
    }

    @Override
    public void onSaveCroppedImageComplete(CropImageView view, Uri uri, Exception error) {
        hideLoadingBar();
        // RESULT_OK is set with the launching intent, whose URIs tell the caller where the crop
        // was saved.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

}
