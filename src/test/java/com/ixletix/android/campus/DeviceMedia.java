package com.ixletix.android.campus;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the media tests: photos and videos on the phone, the media store that
 * lists them (MediaStore's content provider, authority "media") and what a camera writes.
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** A PNG photo of the size in the app's pictures folder (where a camera writes for it). */
    public static File photo(String name, int width, int height) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** A file of the bytes, e.g. a video as a camera records it. */
    public static File file(String directory, String name, byte[] content) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(directory), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * The camera's part: the capture the activity asked for (photo or video) is written where it
     * asked (EXTRA_OUTPUT) and the camera answers OK.
     */
    public static void cameraCaptures(Activity activity, String action, byte[] content) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !action.equals(request.intent.getAction())) {
            throw new AssertionError("the camera was not asked for " + action);
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the app shares at that address (res/xml/file_paths.xml: external_files)
        List<String> segments = output.getPathSegments();
        if (!"external_files".equals(segments.get(0))) {
            throw new AssertionError("not a shared file of the app: " + output);
        }
        File file = new File(activity.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** The bytes of a PNG photo of the size. */
    public static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Makes the media store list these files, images and videos by their extension, in the
     * folder (bucket) named, newest first as given.
     */
    public static void gallery(String bucket, File... files) {
        MediaStoreProvider.sRows.clear();
        alsoInGallery(bucket, files);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds these files of another folder (older ones) to the media store's list. */
    public static void alsoInGallery(String bucket, File... files) {
        for (File file : files) {
            MediaStoreProvider.sRows.add(new String[]{file.getAbsolutePath(), bucket});
        }
    }

    /** The media store's images and videos tables, read only. */
    public static class MediaStoreProvider extends ContentProvider {

        static final List<String[]> sRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < sRows.size(); i++) {
                String[] row = sRows.get(i);
                if (row[0].endsWith(".mp4") != videos) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int column = 0; column < projection.length; column++) {
                    switch (projection[column]) {
                        case MediaStore.MediaColumns.DATA:
                            values[column] = row[0];
                            break;
                        case MediaStore.MediaColumns._ID:
                            values[column] = String.valueOf(i + 1);
                            break;
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                            values[column] = row[1];
                            break;
                        default:
                            values[column] = null;
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
