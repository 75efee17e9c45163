/*
 * Lets a screen take or pick a photo or video, optionally crop a photo, and hand the result to the
 * subclass as a MediaFile. Each public action checks its runtime permission first; a missing one
 * is requested, and the permission callback repeats the action. Otherwise the action starts the
 * camera, picker or cropper. onActivityResult routes each answer by request code to a handler that
 * builds the MediaFile or starts the cropper. The capture path, crop path, crop flag and pending
 * permission code are shared across these steps and survive activity recreation through the saved
 * instance state.
 */
package com.ixletix.android.campus.ui.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.misc.ImageCropActivity;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen that lets the user take or pick a photo or video. The chosen media comes back through
 * {@link #handleResult(int, MediaFile)}: code {@link #RESULT_PHOTO} for photos,
 * {@link #RESULT_VIDEO} for videos, and {@link #RESULT_MEDIA_DETAILS} for a file returned by an
 * {@link ImageGalleryDetailsActivity} the subclass started with that request code. Photos can be
 * cropped first ({@link ImageCropActivity}). Missing runtime permissions are requested and the
 * action is repeated once they are granted.
 */
public abstract class AbstractMediaSelectActivity extends AbstractToolsActivity {

    /**
     * Log tag for the capture, permission and display-name failures below.
     */
    private static final String TAG = AbstractMediaSelectActivity.class.getSimpleName();

    /** handleResult code of a photo (taken, picked or cropped). */
    public static final int RESULT_PHOTO = 200;
    /** handleResult code of a video (recorded or picked). */
    public static final int RESULT_VIDEO = 202;
    /** handleResult code of the file returned by ImageGalleryDetailsActivity. */
    public static final int RESULT_MEDIA_DETAILS = ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE;

    /**
     * Request codes for the activities this class starts itself, matched in onActivityResult. The
     * photo and video capture codes have the same values as RESULT_PHOTO and RESULT_VIDEO.
     */
    private static final int REQUEST_TAKE_PHOTO = 200;
    private static final int REQUEST_CHOOSE_PHOTO = 201;
    private static final int REQUEST_TAKE_VIDEO = 202;
    private static final int REQUEST_CHOOSE_VIDEO = 203;

    /** Permission request of the photo capture (the code NewWallPostActivity also answers). */
    private static final int PERMISSION_TAKE_PHOTO = 202;
    /**
     * Permission codes travel on a separate channel from activity request codes, so they may share
     * values with them. Each must be nonzero, because 0 in mPendingPermissionRequest means nothing
     * is pending.
     */
    private static final int PERMISSION_TAKE_VIDEO = 203;
    private static final int PERMISSION_CHOOSE_PHOTO = 204;
    private static final int PERMISSION_CHOOSE_VIDEO = 205;

    /**
     * Bundle keys for the fields that must outlive recreation while the camera, picker or cropper
     * is in front.
     */
    private static final String STATE_CAPTURE_PATH = "media_select_capture_path";
    private static final String STATE_CROP_PATH = "media_select_crop_path";
    private static final String STATE_CROP = "media_select_crop";
    private static final String STATE_PENDING_PERMISSION = "media_select_pending_permission";

    /** File the camera writes to. */
    private String mCapturePath;
    /** File the cropper writes to. */
    private String mCropPath;
    /** Whether the photo being taken or picked is cropped before delivery. */
    private boolean mCrop;
    /** A picker, camera or cropper was started and has not answered yet. */
    private boolean mRequestInProgress;
    /** Permission request waiting for an answer, 0 for none. */
    private int mPendingPermissionRequest;

    /**
     * Receives the selected media.
     *
     * @param requestCode {@link #RESULT_PHOTO}, {@link #RESULT_VIDEO} or {@link #RESULT_MEDIA_DETAILS}
     */
    public abstract void handleResult(int requestCode, MediaFile mediaFile);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring these lets a result that arrives after the activity was recreated still find
        // the camera file, the crop file, the crop choice and the pending permission.
        if (savedInstanceState != null) {
            mCapturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
            mCropPath = savedInstanceState.getString(STATE_CROP_PATH);
            mCrop = savedInstanceState.getBoolean(STATE_CROP);
            mPendingPermissionRequest = savedInstanceState.getInt(STATE_PENDING_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same four fields that onCreate restores, under the same keys.
        outState.putString(STATE_CAPTURE_PATH, mCapturePath);
        outState.putString(STATE_CROP_PATH, mCropPath);
        outState.putBoolean(STATE_CROP, mCrop);
        outState.putInt(STATE_PENDING_PERMISSION, mPendingPermissionRequest);
    }

    //region ================================ Public actions ================================

    public void takeNewPhoto() {
        // Without cropping, the photo goes to handleResult as soon as the camera answers.
        takeNewPhoto(false);
    }

    /**
     * @param crop true to let the user crop the photo before it is delivered
     */
    public void takeNewPhoto(boolean crop) {
        // Ignores a second tap while a camera, picker or cropper is still open, so only one result
        // is ever outstanding.
        if (mRequestInProgress) {
            return;
        }
        // Stored before the permission check so that onRequestPermissionsResult can repeat the
        // call with the same crop choice.
        mCrop = crop;
        if (!checkPermissions(PERMISSION_TAKE_PHOTO, Manifest.permission.CAMERA)) {
            return;
        }
        // Creates, for example, IMG_<stamp>.jpg in the app's pictures folder and asks the camera
        // to write into it.
        startCapture(MediaStore.ACTION_IMAGE_CAPTURE, Environment.DIRECTORY_PICTURES, "IMG_", ".jpg", REQUEST_TAKE_PHOTO);
    }

    public void takeNewVideo() {
        if (mRequestInProgress) {
            return;
        }
        // Videos are never cropped; resetting the flag keeps a stale photo choice from reaching
        // the video handlers.
        mCrop = false;
        if (!checkPermissions(PERMISSION_TAKE_VIDEO, Manifest.permission.CAMERA)) {
            return;
        }
        startCapture(MediaStore.ACTION_VIDEO_CAPTURE, Environment.DIRECTORY_MOVIES, "VID_", ".mp4", REQUEST_TAKE_VIDEO);
    }

    public void chooseFromGallery() {
        chooseFromGallery(false);
    }

    /**
     * @param crop true to let the user crop the picture before it is delivered
     */
    public void chooseFromGallery(boolean crop) {
        if (mRequestInProgress) {
            return;
        }
        mCrop = crop;
        // From Android 13 on, storageReadPermission returns null, checkPermissions skips it and
        // finds nothing missing, and the picker opens at once.
        if (!checkPermissions(PERMISSION_CHOOSE_PHOTO, storageReadPermission())) {
            return;
        }
        startPicker("image/*", REQUEST_CHOOSE_PHOTO);
    }

    public void chooseVideoFromGallery() {
        if (mRequestInProgress) {
            return;
        }
        mCrop = false;
        if (!checkPermissions(PERMISSION_CHOOSE_VIDEO, storageReadPermission())) {
            return;
        }
        startPicker("video/*", REQUEST_CHOOSE_VIDEO);
    }

    /**
     * Opens the portfolio; the chosen item comes back to onActivityResult with request code 250.
     */
    public void openPortfolio(Activity activity) {
        // The activity argument is used for routing, not necessarily this one.
        RoutingManager.openPortfolio(activity);
    }

    //endregion

    //region ================================ Results ================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // Each own request clears the flag before its handler runs, so the handler can
                // start the next step, such as the cropper or a retake, without being blocked by
                // the guard.
                mRequestInProgress = false;
                onPhotoTaken(resultCode, data);
                break;
            case REQUEST_CHOOSE_PHOTO:
                mRequestInProgress = false;
                onPhotoChosen(resultCode, data);
                break;
            case REQUEST_TAKE_VIDEO:
                mRequestInProgress = false;
                onVideoTaken(resultCode, data);
                break;
            case REQUEST_CHOOSE_VIDEO:
                mRequestInProgress = false;
                // A picked video is handed over by its content uri; nothing is copied.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    handleResult(RESULT_VIDEO, new MediaFile(MediaFile.Type.VIDEO, uri.toString(), getDisplayName(uri)));
                }
                break;
            case ImageCropActivity.REQUEST_CODE_CROP_IMAGE:
                mRequestInProgress = false;
                onPhotoCropped(resultCode, data);
                break;
            // This request is started by the subclass, not by start, so the in-progress flag is
            // left alone.
            case ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    MediaFile mediaFile = data.getParcelableExtra(ImageGalleryDetailsActivity.BUNDLE_KEY_MEDIA_FILE);
                    if (mediaFile != null) {
                        handleResult(RESULT_MEDIA_DETAILS, mediaFile);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onPhotoTaken(int resultCode, Intent data) {
        // Read before the result check, because the camera may already have created or partly
        // written the file.
        File capture = mCapturePath == null ? null : new File(mCapturePath);
        if (resultCode != RESULT_OK) {
            deleteQuietly(capture);
            mCapturePath = null;
            return;
        }

        // A zero-length file means the camera did not write into EXTRA_OUTPUT.
        if (capture != null && capture.exists() && capture.length() > 0) {
            if (mCrop) {
                // The capture path is kept while cropping; onPhotoCropped deletes the original
                // once a cropped copy exists, or on retake or cancel.
                startCrop(Uri.fromFile(capture), true);
            } else {
                mCapturePath = null;
                handleResult(RESULT_PHOTO, new MediaFile(MediaFile.Type.IMAGE, "file://" + capture.getAbsolutePath(), capture.getName()));
            }
        } else if (data != null && data.getData() != null) {
            // camera apps that ignore EXTRA_OUTPUT answer with their own uri
            deleteQuietly(capture);
            mCapturePath = null;
            // Reuses the gallery path with the camera's uri, so cropping still applies when mCrop
            // is set.
            onPhotoChosen(resultCode, data);
        } else {
            CampusLogger.logE(TAG, "The camera returned no photo");
            mCapturePath = null;
        }
    }

    private void onPhotoChosen(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if (mCrop) {
            startCrop(uri, false);
        } else {
            handleResult(RESULT_PHOTO, new MediaFile(MediaFile.Type.IMAGE, uri.toString(), getDisplayName(uri)));
        }
    }

    private void onVideoTaken(int resultCode, Intent data) {
        File capture = mCapturePath == null ? null : new File(mCapturePath);
        // Cleared up front because a video never goes on to the cropper, so nothing later needs
        // the path.
        mCapturePath = null;
        if (resultCode != RESULT_OK) {
            deleteQuietly(capture);
            return;
        }

        if (capture != null && capture.exists() && capture.length() > 0) {
            // videos are referenced by their plain path, as the gallery does
            handleResult(RESULT_VIDEO, new MediaFile(MediaFile.Type.VIDEO, capture.getAbsolutePath(), capture.getName()));
        } else if (data != null && data.getData() != null) {
            deleteQuietly(capture);
            Uri uri = data.getData();
            handleResult(RESULT_VIDEO, new MediaFile(MediaFile.Type.VIDEO, uri.toString(), getDisplayName(uri)));
        } else {
            CampusLogger.logE(TAG, "The camera returned no video");
        }
    }

    private void onPhotoCropped(int resultCode, Intent data) {
        // Both files are rebuilt from saved paths. For a gallery pick the capture path is null, so
        // only camera files are ever deleted here.
        File cropped = mCropPath == null ? null : new File(mCropPath);
        File capture = mCapturePath == null ? null : new File(mCapturePath);

        // Retake throws away the capture and the crop output, then opens the camera again with
        // cropping on. This works because onActivityResult has already cleared the in-progress
        // flag.
        if (resultCode == ImageCropActivity.RESULT_RETAKE) {
            deleteQuietly(cropped);
            deleteQuietly(capture);
            mCropPath = null;
            mCapturePath = null;
            takeNewPhoto(true);
        } else if (resultCode == RESULT_OK) {
            mCropPath = null;
            if (cropped != null && cropped.exists() && cropped.length() > 0) {
                // The cropped copy replaces the camera original, so the original is removed.
                deleteQuietly(capture);
                mCapturePath = null;
                handleResult(RESULT_PHOTO, new MediaFile(MediaFile.Type.IMAGE, "file://" + cropped.getAbsolutePath(), cropped.getName()));
            } else {
                // nothing was written: the uncropped picture is used
                Uri source = data == null ? null : (Uri) data.getParcelableExtra(ImageCropActivity.EXTRA_IMAGE_URI);
                mCapturePath = null;
                if (source != null) {
                    handleResult(RESULT_PHOTO, new MediaFile(MediaFile.Type.IMAGE, source.toString(), getDisplayName(source)));
                }
            }
        } else {
            // Any other result, such as cancel, discards both files and delivers nothing.
            deleteQuietly(cropped);
            deleteQuietly(capture);
            mCropPath = null;
            mCapturePath = null;
        }
    }

    //endregion

    //region ================================ Permissions ================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores answers to permission requests that this class did not record as pending.
        if (requestCode != mPendingPermissionRequest) {
            return;
        }
        mPendingPermissionRequest = 0;

        // An empty result array, which arrives when the request was interrupted, counts as denied;
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            return;
        }

        switch (requestCode) {
            case PERMISSION_TAKE_PHOTO:
                // Replays the action with the crop flag restored; it checks the permissions again
                // and now finds nothing missing.
                takeNewPhoto(mCrop);
                break;
            case PERMISSION_TAKE_VIDEO:
                takeNewVideo();
                break;
            case PERMISSION_CHOOSE_PHOTO:
                chooseFromGallery(mCrop);
                break;
            case PERMISSION_CHOOSE_VIDEO:
                chooseVideoFromGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Requests those of the permissions that the app declares but does not hold yet.
     *
     * @return true when nothing is missing
     */
    private boolean checkPermissions(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Null entries are skipped, as are permissions the app's manifest does not request,
            // because asking for those cannot succeed.
            if (permission != null && isDeclared(permission)
                    && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only one pending request is remembered; a later request overwrites it.
        mPendingPermissionRequest = requestCode;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * Picked files are read through their path; from Android 13 on this permission no longer
     * exists for media.
     */
    @Nullable
    private static String storageReadPermission() {
        // Returns null from API 33 on, which checkPermissions treats as nothing to ask for.
        return Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE : null;
    }

    private boolean isDeclared(String permission) {
        try {
            // Reads the permission list the app declares in its own manifest.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CampusLogger.logE(TAG, e.getMessage());
        }
        // An undeclared permission, or a failed package lookup, counts as not declared.
        return false;
    }

    //endregion

    //region ================================ Helpers ================================

    private void startCapture(String action, String directory, String prefix, String suffix, int requestCode) {
        // Returns null when neither external nor internal storage can hold the folder; then no
        // camera is started.
        File file = newMediaFile(directory, prefix, suffix);
        if (file == null) {
            CampusLogger.logE(TAG, "No place to store the capture");
            return;
        }
        Uri outputUri = getShareableUri(file);

        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Lets the camera app write to, and read back, the file behind the shared uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Set before the camera starts so that onPhotoTaken or onVideoTaken can find the file
        // afterwards.
        mCapturePath = file.getAbsolutePath();
        start(intent, requestCode);
    }

    private void startPicker(String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, requestCode);
    }

    private void startCrop(Uri source, boolean retakeOption) {
        // The crop output goes into the same app-private pictures folder as camera shots.
        File output = newMediaFile(Environment.DIRECTORY_PICTURES, "CROP_", ".jpg");
        if (output == null) {
            // cropping is impossible without a place for the result: deliver the picture as is
            handleResult(RESULT_PHOTO, new MediaFile(MediaFile.Type.IMAGE, source.toString(), getDisplayName(source)));
            return;
        }
        // Remembered so onPhotoCropped can check whether the cropper wrote anything and delete the
        // file if it was abandoned.
        mCropPath = output.getAbsolutePath();

        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EXTRA_IMAGE_URI, source);
        intent.putExtra(ImageCropActivity.EXTRA_IMAGE_OUTPUT_URI, Uri.fromFile(output));
        // The retake button is offered only for camera shots, never for gallery picks.
        intent.putExtra(ImageCropActivity.EXTRA_RETAKE_OPTION, retakeOption);
        start(intent, ImageCropActivity.REQUEST_CODE_CROP_IMAGE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            // Set only after a successful start. If no app handles the intent, the guard stays
            // open and the user can try again.
            mRequestInProgress = true;
        } catch (ActivityNotFoundException e) {
            CampusLogger.logE(TAG, "No application handles " + intent.getAction());
        }
    }

    /**
     * A new file in the app's own media folder (no storage permission needed), or null.
     */
    @Nullable
    private File newMediaFile(String directory, String prefix, String suffix) {
        // The external app folder can be null when shared storage is unavailable; the fallback is
        // a folder of the same name under internal files.
        File folder = getExternalFilesDir(directory);
        if (folder == null) {
            folder = new File(getFilesDir(), directory);
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // The stamp runs down to milliseconds, so two captures in the same second still get
        // distinct names.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, prefix + stamp + suffix);
    }

    /**
     * Another app may only receive a content uri from Android 7 on.
     */
    private Uri getShareableUri(File file) {
        // The FileProvider authority is the package name followed by .provider. A file uri is used
        // only below API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    private String getDisplayName(Uri uri) {
        // Only content uris can be asked for a display name; file uris fall through to the last
        // path segment.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null) {
                        return name;
                    }
                }
            } catch (RuntimeException e) {
                // Query failures, such as a revoked uri permission, are logged and fall back to
                // the path segment.
                CampusLogger.logE(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For a file uri ending in IMG_x.jpg this returns IMG_x.jpg. The result can be null when
        // the uri has no path.
        return uri.getLastPathSegment();
    }

    private static void deleteQuietly(@Nullable File file) {
        // A missing or null file is fine; a failed delete is only logged, never thrown.
        if (file != null && file.exists() && !file.delete()) {
            CampusLogger.log(TAG, "Cannot delete " + file.getName());
        }
    }

    //endregion
}
