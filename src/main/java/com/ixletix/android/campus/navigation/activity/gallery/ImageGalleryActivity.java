/*
 * Shows the device's images as a three-column grid, and also its videos unless mIsImageFilesOnly
 * is set. A toolbar spinner filters the grid by folder, and the chosen file is returned to the
 * caller. loadData checks the read-storage permission, then queries the media store in the
 * background and groups rows by folder name into mDataMap. On success, setData fills the spinner
 * with those folder names and the grid with the matching files. Taps arrive as
 * MediaFileSelectedEvent on the event bus while the activity is between onStart and onStop. A tap
 * either returns the file at once or opens the details screen, whose result is passed on to this
 * screen's caller.
 */
package com.ixletix.android.campus.navigation.activity.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.gallery.GalleryGridAdapter;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.MediaFileSelectedEvent;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivityAutoBundle;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.ViewUtils;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container class for gallery grid. Displays a grid with media files containing previews and
 * additional options such as category filter.
 */
@ToolbarLayout(value = R.layout.toolbar_layout)
public class ImageGalleryActivity extends AbstractToolsActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /** Request code for choosing a media file. */
    public static final int ACTION_CHOOSE_MEDIA_FILE = 100;
    /** Request code for runtime permissions check. */
    public static final int REQUEST_READ_STORAGE = 101;
    /** Key for MediaFile from bundle. */
    public static final String BUNDLE_KEY_MEDIA_FILE = "bundle_key_media_file";
    /** Argument on whether or not only image files should be selectable. */
    public static final String FLAG_IMAGE_FILES_ONLY = "images_only";
    public static final String FLAG_SKIP_DETAILS_SCREEN = "skip_details";
    /**
     * Category given to media rows whose folder name is null or empty, so every row still lands in
     * some entry of mDataMap.
     */
    private static final String FOLDER_REST = "Rest";
    /** Projection of properties retrieved from each scanned media file. */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /** Flag on whether or not only images should be selectable & displayed. */
    @AutoBundleField public boolean mIsImageFilesOnly;
    /** Flag on whether or not additional details screen should be skipped on media selection. */
    @AutoBundleField public boolean mShouldSkipDetails;
    /**
     * Filled by ButterKnife.bind in onCreate; must exist in activity_image_gallery or binding
     * fails.
     */
    @Bind(R.id.recycler_view) protected RecyclerView mRecyclerView;

    /**
     * Maps folder name to the files in it. LinkedHashMap keeps the order in which folders are
     * first met. Images are queried first and newest first, so the folder of the newest image
     * comes first and folders that hold only videos come last. The spinner lists folders in this
     * order. Rebuilt by loadData and filled on the background task before setData reads it.
     */
    private Map<String, List<MediaFile>> mDataMap;
    /**
     * Lists the keys of mDataMap. Its adapter is set only once, on the first setData call after
     * loading.
     */
    private Spinner mCategorySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // Views are bound before the bundle fields are read. Saved state wins over the intent so
        // the two flags survive recreation, matching the pack call in onSaveInstanceState.
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            ImageGalleryActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            ImageGalleryActivityAutoBundle.bind(this, getIntent());
        }
        setToolbarBackgroundResource(R.color.course_module_content_toolbar_color);
        setNavigationIcon(R.drawable.icon_close_white);
        // Inflated against the toolbar without attaching, so the toolbar parent shapes its layout
        // params while addToolbarButton adds it later.
        View spinnerContainerView = LayoutInflater.from(this).inflate(
                R.layout.toolbar_spinner, getToolbar(), false);
        ActionBar.LayoutParams spinnerContainerViewLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // The toolbar may be null here. When present, its controls container is stretched to full
        // width so the spinner, laid out with MATCH_PARENT, can span it.
        if (getToolbar() != null) {
            View controlsContainer = getToolbar().findViewById(R.id.controls_container);
            controlsContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        addToolbarButton(spinnerContainerView, spinnerContainerViewLayoutParams);

        // The listener is attached before any adapter exists. Once setData gives the spinner its
        // folders, the spinner reports its first item, which calls setData again with that folder.
        mCategorySpinner = (Spinner) spinnerContainerView.findViewById(R.id.toolbar_spinner);
        mCategorySpinner.setOnItemSelectedListener(this);
        // Three columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        Answers.getInstance().logCustom(new CustomEvent("ui.gallery-controller"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImageGalleryActivityAutoBundle.pack(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice with the bus if onStart runs again
        // without a matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super stops media selection events from reaching this screen once
        // it is no longer started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void loadData() {
        // A fresh map on each load keeps a repeated load from appending duplicate files to the old
        // lists.
        mDataMap = new LinkedHashMap<>();
        // On API 16 and above, without the read permission, this only asks for it and returns. The
        // answer comes to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            // Both queries run in doInBackground. setData runs only in onSuccess, after both have
            // filled mDataMap.
            Tasks.executeInBackground(this, new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() throws Exception {
                    // Images are loaded first so their folders lead the map. Videos are appended
                    // only when the screen is not limited to images.
                    loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (!mIsImageFilesOnly) {
                        loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    }
                    return null;
                }
            }, new Completion<Void>() {
                @Override
                public void onSuccess(Context context, Void result) {
                    // A null filter makes setData use the spinner's current selection, or all
                    // files when the spinner is empty.
                    setData(null);
                }

                @Override
                public void onError(Context context, Exception e) {
                    ;
                }
            });
        }
    }

    /**
     * Set the media grid adapter for the grid.
     *
     * @param filterKey optional filter key, null uses the spinner's current selection; all media
     *                  is shown if no category matches.
     */
    private void setData(String filterKey) {
        // The category list is a snapshot of the map keys at the time of this first call. Later
        // calls reuse it unchanged.
        if (mCategorySpinner.getAdapter() == null) {
            mCategorySpinner.setAdapter(new ImageGalleryCategoryAdapter(this, new ArrayList<>(mDataMap.keySet())));
        }
        List<MediaFile> mediaFiles = new ArrayList<>();
        // With no explicit filter, the spinner's selected folder is used. For example, with
        // folders [Camera, Screenshots] and nothing chosen yet, the selection is Camera, so only
        // Camera files are shown.
        if (TextUtils.isEmpty(filterKey) && mCategorySpinner.getAdapter().getCount() > 0) {
            filterKey = mCategorySpinner.getSelectedItem().toString();
        }
        // An empty or unknown key falls back to every file across all folders, in map order. An
        // empty map yields an empty grid.
        if (!TextUtils.isEmpty(filterKey) && mDataMap.containsKey(filterKey)) {
            mediaFiles.addAll(mDataMap.get(filterKey));
        } else {
            for (List<MediaFile> items : mDataMap.values()) {
                mediaFiles.addAll(items);
            }
        }
        // A new adapter is built on every call, so each filter change replaces the whole grid
        // contents.
        mRecyclerView.setAdapter(new GalleryGridAdapter(mediaFiles));
    }

    /**
     * Load media from given uri and store into map hashed by categories.
     *
     * @param uri media content uri.
     */
    private void loadMedia(Uri uri) {
        // No selection clause, so every row of the given table is returned, newest first by date
        // added. The Images column constants name the same columns in the video table, so one
        // projection serves both uris.
        Cursor cursor = getContentResolver().query(uri, PROJECTION, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // A null cursor or an empty result adds nothing to mDataMap.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the projection lacks the column, which would
                // surface as onError of the background task.
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                do {
                    cursor.getString(idColumn);
                    String data = cursor.getString(dataColumn);
                    String category = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    boolean isImage = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (TextUtils.isEmpty(category)) {
                        category = FOLDER_REST;
                    }
                    // media type 0 is an image, 1 is a video
                    MediaFile mediaFile = new MediaFile(isImage ? 0
                            : 1, (isImage ? "file://" : "") + data, category);
                    // The new list is copied into an ArrayList because Arrays.asList alone is
                    // fixed-size, and later rows of the same folder must be appended to it.
                    if (mDataMap.containsKey(category)) {
                        mDataMap.get(category).add(mediaFile);
                    } else {
                        mDataMap.put(category, new ArrayList<>(Arrays.asList(mediaFile)));
                    }
                } while (cursor.moveToNext());
            }
        }
        // Closed after the loop, whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void setEmptyView(String text) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callback method invoked whenever a media was selected. Takes arguments into account.
     * Passes back selected media or displays details of it depending on the arguments.
     *
     * @param event Event containing corresponding media.
     */
    public void onEvent(MediaFileSelectedEvent event) {
        // Events with no media file are ignored.
        if (event != null && event.mediaFile != null) {
            // long click on a video plays it
            if (event.mediaFile.getType() == MediaFile.Type.VIDEO && event.isLongClick) {
                ViewUtils.startActivityAnim(this, VideoPlayerActivityAutoBundle
                        .builder("file://" + event.mediaFile.getUri())
                        .build(this));
            } else if (!event.isLongClick) {
                // With mShouldSkipDetails set, the tapped file goes straight back to the caller as
                // RESULT_OK under BUNDLE_KEY_MEDIA_FILE, and this screen closes.
                if (mShouldSkipDetails) {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_KEY_MEDIA_FILE, event.mediaFile);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise the details screen opens for a result, which onActivityResult
                    // handles.
                    ViewUtils.startActivityForResultAnim(this, ImageGalleryDetailsActivityAutoBundle
                            .builder(event.mediaFile)
                            .build(this), ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the details screen is handled. A cancelled details screen leaves
        // the gallery open.
        if (requestCode == ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE
                && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            // The details screen's file, with the title it set, is read under that screen's key
            // and returned under this screen's key, then this screen closes too.
            MediaFile mediaFile = (MediaFile) data.getParcelableExtra(ImageGalleryDetailsActivity.BUNDLE_KEY_MEDIA_FILE);
            intent.putExtra(BUNDLE_KEY_MEDIA_FILE, mediaFile);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar navigation icon behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_STORAGE:
                // An empty result array, as happens when the request is interrupted, is treated
                // the same as a denial: a toast is shown and the screen closes. A grant needs no
                // action here.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(ImageGalleryActivity.this,
                            R.string.image_gallery_error_read_permissions, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Filters by the spinner's selected item text rather than by position.
        setData(mCategorySpinner.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        ;
    }

    /** ArrayAdapter to display category name within the toolbar spinner. */
    private class ImageGalleryCategoryAdapter extends ArrayAdapter<String> {
        /**
         * Resource id 0 is passed because both view methods inflate their own item layouts.
         */
        public ImageGalleryCategoryAdapter(Context context, List<String> categories) {
            super(context, 0, categories);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup container) {
            View v = convertView;

            // The tag marks which of the two item layouts a view came from, so a recycled view of
            // the other kind is replaced instead of reused. Both layouts must contain a TextView
            // with id text1.
            if (v == null || !v.getTag().toString().equals("DROPDOWN")) {
                LayoutInflater inflater = getLayoutInflater();
                v = inflater.inflate(R.layout.toolbar_spinner_item_dropdown,
                        container, false);
                v.setTag("DROPDOWN");
            }

            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View v = convertView;

            // Same recycling rule as the dropdown rows, using the NON_DROPDOWN tag and the
            // collapsed toolbar layout.
            if (v == null || !v.getTag().toString().equals("NON_DROPDOWN")) {
                LayoutInflater inflater = getLayoutInflater();
                v = inflater.inflate(R.layout.toolbar_spinner_item_actionbar,
                        container, false);
                v.setTag("NON_DROPDOWN");
            }

            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return v;
        }
    }
}
