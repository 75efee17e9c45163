/*
 * Robolectric tests that drive the own profile picture's popup through a camera capture or a
 * gallery pick into the crop screen, then check what the server ends up holding. setUp resets the
 * backend and process, grants the camera permission, logs in and opens the own profile; each test
 * then chains chooseItem, a delivered camera or picker result, and openCropper, in that order.
 * storedProfile reads the profile back with the app's own request, and thumbnailWidth downloads
 * the served thumbnail so a crop can be checked by its pixel width. Native graphics mode is used
 * so decoded bitmaps carry real dimensions.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.DeviceMedia;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.misc.ImageCropActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Crop a photo, change the profile picture, from the own picture's popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {

    /**
     * The activity that starts the camera, picker and cropper, so every helper reads its started
     * intents and delivers results back to it.
     */
    private ProfileActivity mProfile;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
        // Granted before any popup use so the take-photo item reaches the camera intent with no
        // permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mProfile = ProfileDriver.openOwn(AppDriver.logIn("jdoe", "secret1"));
    }

    /** Taps the own picture and picks the popup's item. */
    private void chooseItem(int item) {
        AppDriver.tap(mProfile.findViewById(R.id.profile_picture));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // Calling the popup's listener directly stands in for tapping the menu row; asserting true
        // checks that the listener claims the item as handled.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item)));
    }

    private ImageCropActivity openCropper() {
        // The cast fails with ClassCastException if the profile started something other than the
        // cropper.
        ImageCropActivity crop = (ImageCropActivity) AppDriver.openStarted(mProfile);
        CropImageView image = (CropImageView) crop.findViewById(R.id.crop_image_view);
        // The crop view's image arrives after loading, so the crop rectangle and buttons are used
        // only once a drawable is present, waiting at most 10000.
        AppDriver.idleUntil(() -> image.getDrawable() != null, 10000);
        return crop;
    }

    @Test
    public void aCroppedPhotoBecomesTheProfilePicture() {
        // as a media upload from the My media tab leaves it; the picture's popup starts anew
        mProfile.setMediaUploadRequest(true);
        chooseItem(R.id.wall_take_photo);
        // A 64 by 48 PNG; the crop below keeps x 0 to 32 of it.
        DeviceMedia.cameraCaptures(mProfile, MediaStore.ACTION_IMAGE_CAPTURE, DeviceMedia.png(64, 48));
        ImageCropActivity crop = openCropper();
        // The camera path labels this button Retake, while the gallery path below labels it
        // Cancel.
        assertEquals("Retake", ((Button) crop.findViewById(R.id.button_cancel_retake)).getText().toString());
        // the user narrows the frame to the left half
        ((CropImageView) crop.findViewById(R.id.crop_image_view)).setCropRect(new Rect(0, 0, 32, 48));
        AppDriver.tap(crop.findViewById(R.id.button_use_photo));
        // The result is handed back only after the cropper finishes, so the profile receives the
        // final cropped output.
        AppDriver.idleUntil(crop::isFinishing, 10000);
        AppDriver.backWithResult(crop, mProfile);

        View loading = mProfile.findViewById(R.id.profile_picture_loading_indicator);
        // Checked at once after the result arrives: the indicator shows while the upload runs and
        // must be gone within 15000.
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppDriver.idleUntil(() -> loading.getVisibility() == View.GONE, 15000);
        String picture = storedProfile().picture;
        assertTrue("the new picture is the uploaded entry: " + picture, picture.startsWith("0_up"));
        // Worked case: the 64-wide photo cut to Rect(0, 0, 32, 48) must come back from the
        // thumbnail URL 32 pixels wide.
        assertEquals("the left half", 32, thumbnailWidth(picture));
    }

    @Test
    public void theCropperRetakesTheCameraPhotoAndCancelsAPickedOne() {
        // Read first so the last assertion proves neither the retake, the cancelled camera nor the
        // cancelled pick changed the stored picture.
        String before = storedProfile().picture;
        chooseItem(R.id.wall_take_photo);
        DeviceMedia.cameraCaptures(mProfile, MediaStore.ACTION_IMAGE_CAPTURE, DeviceMedia.png(64, 48));
        ImageCropActivity crop = openCropper();
        AppDriver.tap(crop.findViewById(R.id.button_cancel_retake));
        assertEquals(ImageCropActivity.RESULT_RETAKE, shadowOf(crop).getResultCode());
        AppDriver.backWithResult(crop, mProfile);
        // Peeked rather than taken, so the action can be checked; the next line then consumes it,
        // leaving the gallery picker as the next started activity.
        ShadowActivity.IntentForResult camera = shadowOf(mProfile).peekNextStartedActivityForResult();
        assertEquals("the camera opens again", MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera result with no data must be ignored by the profile.
        shadowOf(mProfile).receiveResult(shadowOf(mProfile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        chooseItem(R.id.wall_choose_gallery);
        ShadowActivity.IntentForResult picker = shadowOf(mProfile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(mProfile).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(DeviceMedia.photo("IMG_0200.png", 64, 48))));
        crop = openCropper();
        assertEquals("Cancel", ((Button) crop.findViewById(R.id.button_cancel_retake)).getText().toString());
        AppDriver.tap(crop.findViewById(R.id.button_cancel_retake));
        AppDriver.backWithResult(crop, mProfile);

        // Three checks that nothing was sent: no pending profile update task, no loading indicator
        // and an unchanged stored picture.
        assertFalse(PubnubController.getInstance(mProfile).hasPendingProfileUpdateTask());
        assertEquals(View.GONE, mProfile.findViewById(R.id.profile_picture_loading_indicator).getVisibility());
        assertEquals(before, storedProfile().picture);
    }

    /** Width of the entry's picture as the Kaltura CDN (the replacement) serves it. */
    private int thumbnailWidth(String entryId) {
        // Any failure to open or decode the stream, including a null bitmap, surfaces as an
        // AssertionError so the calling test fails.
        try (InputStream in = new URL(KalturaImage.getImageThumbUrlBy(mProfile, entryId, 0, 0)).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's profile as the server holds it, read with the app's own request. */
    private BasicInformationDTO storedProfile() {
        // Carries the callback's result to the test thread; its turning non-null is the completion
        // signal the wait below polls for up to 10000.
        AtomicReference<BasicInformationDTO> profile = new AtomicReference<>();
        CampusConfig.getInstance(mProfile).getUserProfile(new HandledDataRequestCallback<BaseResponse<BasicInformationDTO>>() {
            @Override
            public void onSuccess(BaseResponse<BasicInformationDTO> result) {
                // Takes only the first profile in the response body.
                profile.set(result.body[0]);
            }
        });
        AppDriver.idleUntil(() -> profile.get() != null, 10000);
        return profile.get();
    }
}
