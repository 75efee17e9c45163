/*
 * Runs under Robolectric's native graphics mode and checks the "My media" tab of the user's own
 * profile. openMyMedia logs in, opens the own profile, shows the media tab and waits until its
 * list has items. rows scrolls to each position so its row is bound, then reads the ProfileMedia
 * stored in the item view's tag. One test pages asmith's media newest first and opens an item's
 * details. The other uploads a gallery photo while the backend holds encoding, so the uploading
 * row can be seen before the finished one and before a refresh from the server.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.DeviceMedia;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallPostAttachmentDetailsActivity;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileMediaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My media" tab of the own profile, from the app's start: the list, its pages, an upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileMediaTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    private static ProfileActivity openMyMedia(String user, String password) {
        ProfileActivity profile = ProfileDriver.openOwn(AppDriver.logIn(user, password));
        ProfileDriver.showTab(profile, profile.getString(R.string.profile_page_media));
        // The adapter may still be null before the first page arrives, so the wait checks for an
        // adapter before counting its items.
        AppDriver.idleUntil(() -> list(profile).getAdapter() != null && list(profile).getAdapter().getItemCount() > 0, 10000);
        return profile;
    }

    private static RecyclerView list(ProfileActivity profile) {
        return (RecyclerView) ProfileDriver.page(profile, ProfileMediaFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** The titles of the listed items, in order, and whether each is still uploading. */
    private static List<String> rows(ProfileActivity profile) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list(profile).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // findViewHolderForAdapterPosition only finds bound rows, so each position is scrolled
            // into view and the list idled before its holder is read.
            list(profile).scrollToPosition(i);
            AppDriver.idleFor(20);
            // The item view's tag carries the ProfileMedia of that row.
            ProfileMedia media = (ProfileMedia) list(profile).findViewHolderForAdapterPosition(i).itemView.getTag();
            rows.add(media.getTitle() + (media.isUploading() ? " (uploading)" : ""));
        }
        // Scrolls back to the top so later lookups of position 0 find a bound row.
        list(profile).scrollToPosition(0);
        AppDriver.idleFor(100);
        return rows;
    }

    @Test
    public void listsMyMediaNewestFirstPageByPage() {
        ProfileActivity profile = openMyMedia("asmith", "secret2");
        // The first page holds 20 items and the second page adds one (21 in all), newest first
        // from "Sketch 21" down to "Sketch 01".
        assertEquals(20, list(profile).getAdapter().getItemCount());
        assertEquals("Sketch 21", rows(profile).get(0));

        list(profile).scrollBy(0, 100000);
        AppDriver.idleUntil(() -> list(profile).getAdapter().getItemCount() == 21, 10000);
        assertEquals("Sketch 01", rows(profile).get(20));

        // a tap on an item shows it
        AppDriver.tap(list(profile).findViewHolderForAdapterPosition(0).itemView);
        Intent details = shadowOf(profile).getNextStartedActivity();
        assertEquals(WallPostAttachmentDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("0_sketch21", details.getStringExtra("entry_id"));
        // The default is true, so false shows the intent set is_video to false.
        assertFalse(details.getBooleanExtra("is_video", true));
    }

    @Test
    public void uploadsAPhotoFromTheGalleryAsANewItem() {
        ProfileActivity profile = openMyMedia("jdoe", "secret1");
        assertEquals(List.of("Whiteboard notes", "My pricing pitch"), rows(profile));
        // Holding encoding keeps the new item in its uploading state until it is released below.
        AppDriver.backend().holdEncoding(true);

        AppDriver.tap(ProfileDriver.page(profile, ProfileMediaFragment.class).getView().findViewById(R.id.upload_media));
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppDriver.idleFor(100);
        AppDriver.tap(options.getRecyclerView().findViewHolderForAdapterPosition(2).itemView);
        // the device's picker answers with a photo
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Writes a 64 by 48 PNG file that the picker result points to.
        File photo = DeviceMedia.photo("IMG_0100.png", 64, 48);
        // Delivering the picker result opens the details screen, where the photo gets its title
        // before it is posted.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageGalleryDetailsActivity details = (ImageGalleryDetailsActivity) AppDriver.openStarted(profile);
        ((EditText) details.findViewById(R.id.file_title)).setText("Team photo");
        AppDriver.tap(details.findViewById(R.id.toolbar_post));
        AppDriver.backWithResult(details, profile);

        AppDriver.idleFor(500);
        // The new item goes first and shows as uploading while encoding is held.
        assertEquals(List.of("Team photo (uploading)", "Whiteboard notes", "My pricing pitch"), rows(profile));
        AppDriver.backend().holdEncoding(false);
        AppDriver.idleUntil(() -> rows(profile).get(0).equals("Team photo"), 10000);
        // Once released, the item gets an entry id in the same "0_" form as the server's ids.
        assertTrue(((ProfileMedia) list(profile).findViewHolderForAdapterPosition(0).itemView.getTag()).getEntryId().startsWith("0_"));

        // the server lists it too
        ProfileDriver.page(profile, ProfileMediaFragment.class).onRefresh();
        AppDriver.idleUntil(() -> list(profile).getAdapter() != null && list(profile).getAdapter().getItemCount() == 3, 10000);
        assertEquals(List.of("Team photo", "Whiteboard notes", "My pricing pitch"), rows(profile));
    }
}
