package com.ixletix.android.campus.navigation.fragment.wall;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.DeviceMedia;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.wall.NewWallPostActivity;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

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

    private FragmentActivity mHome;
    private WallFragment mWall;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshBackend();
        AppDriver.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        mHome = (FragmentActivity) AppDriver.logIn("jdoe", "secret1");
        mWall = WallDriver.shownWall(mHome);
    }

    @Test
    public void picksAPhotoFromTheGalleryNamesItUploadsItAndPostsIt() {
        File photo = DeviceMedia.photo("IMG_0001.png", 64, 48);
        DeviceMedia.gallery("Camera", photo);
        NewWallPostActivity newPost = openNewPost();

        ImageGalleryActivity gallery = (ImageGalleryActivity) choose(newPost, R.id.wall_choose_gallery);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        AppDriver.idleFor(300);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageGalleryDetailsActivity details = (ImageGalleryDetailsActivity) AppDriver.openStarted(gallery);
        View post = details.findViewById(R.id.toolbar_post);
        assertFalse(post.isEnabled());
        ((EditText) details.findViewById(R.id.file_title)).setText("Study room whiteboard");
        assertTrue(post.isEnabled());
        post.performClick();
        AppDriver.backWithResult(details, gallery);
        assertTrue(gallery.isFinishing());
        AppDriver.backWithResult(gallery, newPost);

        View uploading = newPost.findViewById(R.id.attachment_uploading_container);
        View postButton = newPost.findViewById(R.id.wall_post_new);
        assertEquals("Study room whiteboard", ((android.widget.TextView) newPost.findViewById(R.id.post_title)).getText().toString());
        assertEquals(View.VISIBLE, uploading.getVisibility());
        assertTrue(AppDriver.visibleTexts(newPost).contains(newPost.getString(R.string.new_wall_post_attachment_uploading)));
        assertFalse(postButton.isEnabled());
        AppDriver.idleUntil(() -> uploading.getVisibility() == View.GONE && postButton.isEnabled(), 10000);

        ((EditText) newPost.findViewById(R.id.text_input)).setText("Our plan for the case study");
        AppDriver.idleFor(1000);
        postButton.performClick();
        AppDriver.idleUntil(newPost::isFinishing, 10000);
        AppDriver.backWithResult(newPost, mHome);

        AppDriver.idleUntil(() -> WallDriver.posts(mWall).get(0).wall_feed_item_id > 0, 10000);
        WallPostDTO created = WallDriver.posts(mWall).get(0);
        assertEquals("wall-attachment-photo", created.post_content_type);
        assertNotNull(created.attachment_entry_id);
        mWall.onRefresh();
        AppDriver.idleUntil(() -> WallDriver.post(mWall, "Our plan for the case study") != null
                && WallDriver.post(mWall, "Our plan for the case study").attachment_entry_id != null, 10000);
        assertEquals(created.attachment_entry_id, WallDriver.post(mWall, "Our plan for the case study").attachment_entry_id);
    }

    // ---------------------------------------------------------------- helpers

    private NewWallPostActivity openNewPost() {
        WallDriver.list(mWall).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.post_header_container).performClick();
        return (NewWallPostActivity) AppDriver.openStarted(mHome);
    }

    /** Taps the camera icon and the item of the menu it opens; returns the screen that opens. */
    private static Activity choose(NewWallPostActivity newPost, int item) {
        newPost.findViewById(R.id.take_photo).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        return AppDriver.openStarted(newPost);
    }
}
