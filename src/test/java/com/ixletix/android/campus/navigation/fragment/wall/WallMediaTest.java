/*
 * Drives photo and video posting on the wall through the app's own screens under Robolectric. Each
 * test starts from a reset backend, a new process and a logged-in home screen. Tests open the
 * new-post screen from the wall's first row and open the camera icon's popup menu. They pick and
 * name media on the gallery and details screens, then hand each result back down the activity
 * stack before posting. WallDriver finds the shown wall, its posts and its rows, and the private
 * helpers at the bottom chain those steps together. post and reload only return once the server
 * has given the post a positive feed item id, and portfolioTitle uses the app's own request to
 * read back the title an upload was stored under.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.DeviceMedia;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.navigation.activity.ImageBrowserActivity;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallPostAttachmentDetailsActivity;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixletix.android.campus.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos and videos on the wall, from the app's start: pick one from the device gallery, name it,
 * upload it and post it; the portfolio; the attachment's preview and details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallMediaTest {

    /**
     * The home activity after login; the new-post screen and the attachment screens are started
     * from it and hand their results back to it.
     */
    private FragmentActivity mHome;
    /**
     * The wall shown on mHome; every post lookup, row search and reload in this class goes through
     * it.
     */
    private WallFragment mWall;

    @Before
    public void setUp() throws Exception {
        // Backend and process are set up before logIn, which runs against them, so each test
        // begins from the same state.
        AppDriver.freshBackend();
        AppDriver.newProcess();
        // Storage and camera permissions are granted before any screen opens, so the gallery and
        // camera flows run without a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // a phone with a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Cast to FragmentActivity because shownWall walks its support fragment manager.
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        // shownWall searches child fragment managers first and returns the innermost resumed,
        // user-visible, unhidden WallFragment, so inside a pager this is the selected page.
        mWall = WallDriver.shownWall(mHome);
    }

    @Test
    public void picksAPhotoFromTheGalleryNamesItUploadsItAndPostsIt() {
        // One 64x48 photo in the Camera folder, so the grid below must hold exactly one item.
        DeviceMedia.gallery("Camera", DeviceMedia.photo("IMG_0001.png", 64, 48));
        NewWallPostActivity newPost = openNewPost();

        // openFromMenu first asserts that the menu item is visible, then returns the activity that
        // the item started.
        ImageGalleryActivity gallery = (ImageGalleryActivity) openFromMenu(newPost, R.id.wall_choose_gallery);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        // Waits for the adapter to hold the single photo, then idles 300 so the grid can lay out
        // before position 0 is asked for its view holder, which is null until then.
        AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        AppDriver.idleFor(300);
        AppDriver.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        ImageGalleryDetailsActivity details = (ImageGalleryDetailsActivity) AppDriver.openStarted(gallery);
        View namePost = details.findViewById(R.id.toolbar_post);
        // The details screen's post button must stay disabled until the file has a title, and
        // typing one must enable it.
        assertFalse(namePost.isEnabled());
        ((EditText) details.findViewById(R.id.file_title)).setText("Study room whiteboard");
        assertTrue(namePost.isEnabled());
        AppDriver.tap(namePost);
        // Results travel one screen at a time: details back to the gallery, which must then finish
        // itself, then the gallery back to the new-post screen.
        AppDriver.backWithResult(details, gallery);
        assertTrue(gallery.isFinishing());
        AppDriver.backWithResult(gallery, newPost);

        // The name given on the details screen becomes the post title; the upload starts at once,
        // showing the overlay and its text and keeping the post button disabled.
        assertEquals("Study room whiteboard", text(newPost, R.id.post_title));
        assertEquals(View.VISIBLE, newPost.findViewById(R.id.attachment_uploading_container).getVisibility());
        assertTrue(AppDriver.visibleTexts(newPost).contains(newPost.getString(R.string.new_wall_post_attachment_uploading)));
        assertFalse(newPost.findViewById(R.id.wall_post_new).isEnabled());
        awaitUploadDone(newPost);

        // post types the text, taps post and waits until the wall holds this post with a positive
        // feed item id.
        post(newPost, "Our plan for the case study");
        // Index 0 of the adapter's list is taken as the post just created.
        WallPostDTO created = WallDriver.posts(mWall).get(0);
        assertEquals("wall-attachment-photo", created.post_content_type);
        // A reload from the server must return the same attachment entry id, and the portfolio
        // must list that entry under the name given before the upload.
        reload("Our plan for the case study");
        assertEquals(created.attachment_entry_id, WallDriver.post(mWall, "Our plan for the case study").attachment_entry_id);
        assertEquals("Study room whiteboard", portfolioTitle(created.attachment_entry_id));
    }

    @Test
    public void aVideoPostedWhileItEncodesIsCreatedOnceItIsEncoded() {
        // While encoding is held, the uploaded video cannot be finished on the server, so the post
        // cannot be created right away.
        AppDriver.backend().holdEncoding(true);
        NewWallPostActivity newPost = openNewPost();
        tapMenu(newPost, R.id.wall_take_video);
        // Simulates the camera returning a 4096-byte video for the capture intent that the menu
        // item started.
        DeviceMedia.cameraCaptures(newPost, MediaStore.ACTION_VIDEO_CAPTURE, new byte[4096]);
        // A camera capture skips the gallery and goes straight to the details screen; naming it
        // returns to the new-post screen.
        name((ImageGalleryDetailsActivity) AppDriver.openStarted(newPost), "Pitch rehearsal", newPost);
        awaitUploadDone(newPost);
        // The play mark already shows on the preview while encoding is still held.
        assertEquals(View.VISIBLE, newPost.findViewById(R.id.play_video_button).getVisibility());

        ((EditText) newPost.findViewById(R.id.text_input)).setText("Rehearsal of our pitch");
        AppDriver.tap(newPost.findViewById(R.id.wall_post_new));
        // The screen must finish right after the tap instead of waiting for the server to create
        // the post.
        assertTrue("handed over at once", newPost.isFinishing());
        AppDriver.backWithResult(newPost, mHome);
        WallPostDTO pending = WallDriver.post(mWall, "Rehearsal of our pitch");
        // The pending post has no server feed item id yet, so its id is zero or below, and its row
        // keeps the uploading overlay.
        assertTrue(pending.wall_feed_item_id <= 0);
        assertEquals(View.VISIBLE, WallDriver.row(mWall, "Rehearsal of our pitch")
                .findViewById(R.id.attachment_uploading_container).getVisibility());

        // Releasing encoding lets the pending post be created; the wait polls until the post found
        // by its text has a positive id.
        AppDriver.backend().holdEncoding(false);
        AppDriver.idleUntil(() -> WallDriver.post(mWall, "Rehearsal of our pitch").wall_feed_item_id > 0, 10000);
        reload("Rehearsal of our pitch");
        WallPostDTO created = WallDriver.post(mWall, "Rehearsal of our pitch");
        assertEquals("wall-attachment-video", created.post_content_type);
        assertEquals("Pitch rehearsal", portfolioTitle(created.attachment_entry_id));

        // the uploaded video plays from its entry's flavor
        AppDriver.tap(WallDriver.row(mWall, "Rehearsal of our pitch").findViewById(R.id.container_image));
        // The tap starts a player from the home activity; the idle time lets it start before
        // followStarted reads it.
        AppDriver.idleFor(500);
        Activity player = AppDriver.followStarted(mHome);
        // The video URI must be the playManifest of the uploaded entry with some flavor id.
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString()
                .contains("/playManifest/entryId/" + created.attachment_entry_id + "/flavorId/"));
    }

    @Test
    public void previewsTheAttachedPhoto() {
        NewWallPostActivity newPost = openNewPost();
        // attachFromGallery picks and names one 64x48 photo; the upload is not awaited before the
        // preview is tapped.
        attachFromGallery(newPost, "Whiteboard, left half");

        AppDriver.tap(newPost.findViewById(R.id.post_image_local));
        ImageBrowserActivity browser = (ImageBrowserActivity) AppDriver.openStarted(newPost);
        // The browser's title is the name given on the details screen, and an intrinsic width of
        // 64 shows the picked photo was loaded.
        assertEquals("Whiteboard, left half", browser.getTitle().toString());
        ImageView image = (ImageView) browser.findViewById(R.id.image);
        AppDriver.idleUntil(() -> image.getDrawable() != null, 10000);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void attachesAnItemOfThePortfolioWithoutUploadingIt() {
        NewWallPostActivity newPost = openNewPost();
        PortfolioActivity portfolio = (PortfolioActivity) openFromMenu(newPost, R.id.wall_select_portfolio);
        // Waits for the portfolio to list the item, then taps the nearest clickable ancestor of
        // its text, since the text view itself may not take taps.
        AppDriver.idleUntil(() -> find(portfolio.getWindow().getDecorView(), "Whiteboard notes") != null, 10000);
        AppDriver.tap(clickable(find(portfolio.getWindow().getDecorView(), "Whiteboard notes")));
        // Choosing an item must finish the portfolio at once.
        assertTrue(portfolio.isFinishing());
        AppDriver.backWithResult(portfolio, newPost);

        assertEquals("Whiteboard notes", text(newPost, R.id.post_title));
        // A portfolio item is not uploaded, so the overlay stays gone and the post button is
        // enabled while the text field is still empty.
        assertEquals(View.GONE, newPost.findViewById(R.id.attachment_uploading_container).getVisibility());
        assertTrue("an attachment alone may be posted", newPost.findViewById(R.id.wall_post_new).isEnabled());
        post(newPost, "From my portfolio");
        // The post carries the existing entry id of the portfolio item rather than the id of a new
        // upload.
        assertEquals("0_board01", WallDriver.posts(mWall).get(0).attachment_entry_id);
    }

    @Test
    public void opensThePhotoOfAPost() {
        NewWallPostActivity newPost = openNewPost();
        attachFromGallery(newPost, "Seating plan");
        // Unlike the preview test, the upload is awaited here, so the post refers to a photo the
        // server holds.
        awaitUploadDone(newPost);
        post(newPost, "Where we sit on Friday");

        // The post's image opens the attachment details screen, started from the home activity.
        AppDriver.tap(WallDriver.row(mWall, "Where we sit on Friday").findViewById(R.id.container_image));
        WallPostAttachmentDetailsActivity details = (WallPostAttachmentDetailsActivity) AppDriver.openStarted(mHome);
        ImageView photo = (ImageView) details.findViewById(R.id.touch_image_view);
        // The photo loads asynchronously; a width of 64 shows that the uploaded 64x48 photo came
        // back.
        AppDriver.idleUntil(() -> photo.getDrawable() != null, 10000);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(64, photo.getDrawable().getIntrinsicWidth());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void theGalleryShowsOneFolderAtATimeWithAPlayMarkOnVideos() {
        // Camera gets a photo and a movie file and Screenshots gets one photo: two folders, with
        // two items in the first.
        DeviceMedia.gallery("Camera", DeviceMedia.photo("IMG_0003.png", 64, 48),
                DeviceMedia.file(Environment.DIRECTORY_MOVIES, "VID_0003.mp4", new byte[2048]));
        DeviceMedia.alsoInGallery("Screenshots", DeviceMedia.photo("SHOT_0003.png", 64, 48));
        ImageGalleryActivity gallery = (ImageGalleryActivity) openFromMenu(openNewPost(), R.id.wall_choose_gallery);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        Spinner folders = (Spinner) gallery.findViewById(R.id.toolbar_spinner);
        // Waits for both Camera items and then for layout, so that positions 0 and 1 have view
        // holders.
        AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 10000);
        AppDriver.idleFor(300);
        // Camera must be selected first, and the spinner must list both folders.
        assertEquals("Camera", folders.getSelectedItem());
        assertEquals(2, folders.getCount());
        // Position 0 is the photo, with its play mark hidden; position 1 is the video, with its
        // play mark shown.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_video_button).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_video_button).getVisibility());

        // Selecting the second folder replaces the grid's contents, which is detected by the item
        // count dropping to 1.
        folders.setSelection(1);
        AppDriver.idleUntil(() -> grid.getAdapter().getItemCount() == 1, 10000);
        assertEquals("Screenshots", folders.getSelectedItem());
    }

    @Test
    public void anUploadThatCannotReachTheServiceEndsTheUploadingState() {
        NewWallPostActivity newPost = openNewPost();
        // The backend is stopped before the photo is attached, so the upload that
        // attachFromGallery starts fails.
        AppDriver.backend().stop();
        attachFromGallery(newPost, "Never sent");
        View postButton = newPost.findViewById(R.id.wall_post_new);

        // The uploading overlay must still disappear after the failure.
        AppDriver.idleUntil(() -> newPost.findViewById(R.id.attachment_uploading_container).getVisibility() == View.GONE, 10000);
        // A failed attachment on its own cannot be posted, but typed text enables the button
        // again.
        assertFalse("the attachment alone cannot be posted", postButton.isEnabled());
        ((EditText) newPost.findViewById(R.id.text_input)).setText("The text still goes");
        assertTrue(postButton.isEnabled());
    }

    @Test
    public void aPostWhoseUploadFailedGoesOutWithItsTextOnceTheServiceIsBack() {
        NewWallPostActivity newPost = openNewPost();
        // Unreachable only while the upload runs; reachable again before posting, so the post must
        // still reach the wall with its text.
        AppDriver.backend().setReachable(false);
        attachFromGallery(newPost, "Never uploaded");
        AppDriver.idleUntil(() -> newPost.findViewById(R.id.attachment_uploading_container).getVisibility() == View.GONE, 10000);
        AppDriver.backend().setReachable(true);

        post(newPost, "Sent once the network was back");
        assertTrue(AppDriver.visibleTexts(mHome).contains("Sent once the network was back"));
    }

    @Test
    public void theGalleryAndThePhotosDetailsSurviveTurningThePhone() {
        DeviceMedia.gallery("Camera", DeviceMedia.photo("IMG_0004.png", 64, 48));
        NewWallPostActivity newPost = openNewPost();
        // turn is applied to both screens, and the activities it returns are used from then on.
        ImageGalleryActivity gallery = AppDriver.turn((ImageGalleryActivity) openFromMenu(newPost, R.id.wall_choose_gallery));
        ImageGalleryDetailsActivity details = AppDriver.turn(pickOnlyItem(gallery));
        name(details, "Turned sideways", gallery);
        AppDriver.backWithResult(gallery, newPost);
        // The name typed after both turns still reaches the new-post screen as its title.
        assertEquals("Turned sideways", text(newPost, R.id.post_title));
    }

    // ---------------------------------------------------------------- helpers

    private NewWallPostActivity openNewPost() {
        // Adapter position 0 of the wall is the header row whose container starts the new-post
        // screen from home.
        AppDriver.tap(WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.post_header_container));
        return (NewWallPostActivity) AppDriver.openStarted(mHome);
    }

    /** Taps the camera icon and the item of the menu it opens. */
    private static void tapMenu(NewWallPostActivity newPost, int item) {
        AppDriver.tap(newPost.findViewById(R.id.take_photo));
        // The popup that the camera icon just showed; a hidden item fails the assertion instead of
        // its action being run.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
    }

    /** Taps the item of the camera icon's menu and returns the screen it opens. */
    private static Activity openFromMenu(NewWallPostActivity newPost, int item) {
        tapMenu(newPost, item);
        return AppDriver.openStarted(newPost);
    }

    /** Names the file on the details screen and posts it back to the screen below. */
    private static void name(ImageGalleryDetailsActivity details, String title, Activity below) {
        ((EditText) details.findViewById(R.id.file_title)).setText(title);
        // toolbar_post sends the named file back, and backWithResult delivers it to the screen
        // given as below.
        AppDriver.tap(details.findViewById(R.id.toolbar_post));
        AppDriver.backWithResult(details, below);
    }

    /** A 64x48 photo of the gallery, picked and named; its upload starts. */
    private static void attachFromGallery(NewWallPostActivity newPost, String title) {
        // Each call adds the same IMG_0002 photo to the Camera folder; pickOnlyItem then requires
        // exactly one item.
        DeviceMedia.gallery("Camera", DeviceMedia.photo("IMG_0002.png", 64, 48));
        ImageGalleryActivity gallery = (ImageGalleryActivity) openFromMenu(newPost, R.id.wall_choose_gallery);
        name(pickOnlyItem(gallery), title, gallery);
        AppDriver.backWithResult(gallery, newPost);
    }

    /** Taps the one item of the gallery's grid and returns the details screen it opens. */
    private static ImageGalleryDetailsActivity pickOnlyItem(ImageGalleryActivity gallery) {
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        // The count must be exactly 1, so a gallery holding more items would keep this wait
        // running to its limit.
        AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        AppDriver.idleFor(300);
        AppDriver.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        return (ImageGalleryDetailsActivity) AppDriver.openStarted(gallery);
    }

    /** Until the overlay is gone and the attachment may be posted. */
    private static void awaitUploadDone(NewWallPostActivity newPost) {
        // Both conditions are needed, because the overlay also hides after a failed upload, when
        // the button stays disabled without text.
        AppDriver.idleUntil(() -> newPost.findViewById(R.id.attachment_uploading_container).getVisibility() == View.GONE
                && newPost.findViewById(R.id.wall_post_new).isEnabled(), 10000);
    }

    /** Writes the text, posts, and waits until the wall has the post from the server. */
    private void post(NewWallPostActivity newPost, String text) {
        ((EditText) newPost.findViewById(R.id.text_input)).setText(text);
        AppDriver.tap(newPost.findViewById(R.id.wall_post_new));
        // Waits for the screen to finish, hands its result to home, then waits for the server's
        // copy.
        AppDriver.idleUntil(newPost::isFinishing, 10000);
        AppDriver.backWithResult(newPost, mHome);
        // The post may first appear as a pending local entry; only a positive feed item id shows
        // the server created it.
        AppDriver.idleUntil(() -> WallDriver.post(mWall, text) != null && WallDriver.post(mWall, text).wall_feed_item_id > 0, 10000);
    }

    private void reload(String words) {
        // WallDriver.reload only waits for the post to be present, while this also requires a
        // positive feed item id.
        mWall.onRefresh();
        AppDriver.idleUntil(() -> WallDriver.post(mWall, words) != null && WallDriver.post(mWall, words).wall_feed_item_id > 0, 10000);
    }


    /** The view or its nearest parent that takes taps. */
    static View clickable(View view) {
        // Walks up the parent chain and casts each parent to View, so the loop relies on a
        // clickable view among the ancestors.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title of the entry in the user's portfolio as the server lists it (the app's request), or null. */
    private String portfolioTitle(String entryId) {
        // The callback fills the reference asynchronously, and the wait below polls it.
        AtomicReference<List<ProfileMedia>> media = new AtomicReference<>();
        // Uses the app's own CampusConfig request, so the title checked is the one the server
        // returns to the app.
        CampusConfig.getInstance(mHome).getMedia(0, 20, "/all_media", new HandledDataRequestCallback<List<ProfileMedia>>() {
            @Override
            public void onSuccess(List<ProfileMedia> result) {
                media.set(result);
            }
        });
        // Only onSuccess is overridden, so a failed request leaves the reference null and the wait
        // runs to its limit.
        AppDriver.idleUntil(() -> media.get() != null, 10000);
        for (ProfileMedia item : media.get()) {
            // entryId is the receiver, so items whose entry id is null never match; no match
            // returns null.
            if (entryId.equals(item.getEntryId())) {
                return item.getTitle();
            }
        }
        return null;
    }
}
