package com.ixletix.android.campus;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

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
     * Makes the media store list these files, images and videos by their extension, in the
     * folder (bucket) named, newest first as given.
     */
    public static void gallery(String bucket, File... files) {
        MediaStoreProvider.sRows.clear();
        for (File file : files) {
            MediaStoreProvider.sRows.add(new String[]{file.getAbsolutePath(), bucket});
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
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
