package com.ixletix.android.campus.offlinemode.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.web.WebConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File and path helpers of the offline mode (module folders, file names taken from URLs, text
 * files) and of the media pickers (real paths of content:// URIs).
 */
public final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final String ENCODING = "UTF-8";
    /**
     * Longer names are renamed; most file systems allow 255 bytes and a path prefix is added.
     */
    private static final int MAX_FILENAME_LENGTH = 120;
    /**
     * Characters that cannot be part of a file name on external storage or that break the
     * file:// URL written into the stored page (#, %, whitespace).
     */
    private static final String INCORRECT_CHARACTERS = "[\\\\/:*?\"<>|#%\\s\\p{Cntrl}]";
    private static final Set<String> IMAGE_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp")));
    private static final String ASSET_PREFIX = "/" + WebConstants.Url.Prefix.ANDROID_ASSETS + "/";
    private static final String SHARED_MEDIA_FOLDER = "shared_media";

    private FileUtils() {
    }

    //region sizes and module folders

    /**
     * 0 gives "0 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB" (binary units).
     */
    @NonNull
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        exp = Math.min(exp, 6);
        char prefix = "KMGTPE".charAt(exp - 1);
        return String.format(Locale.getDefault(), "%.1f %cB", bytes / Math.pow(1024, exp), prefix);
    }

    /**
     * Folder of one module: {@code <external files>/OfflineMode/userID_<u>/courseID_<c>/unitID_<s>/moduleID_<m>}.
     */
    @NonNull
    public static String getRootPath(@NonNull Context context, int userId, int moduleId, int unitId, int courseId) {
        return getRootPath(context, userId, unitId, courseId) + "/"
                + WebConstants.OfflineMode.Path.Paramter.MODULE_ID + moduleId;
    }

    /**
     * Folder of one unit: {@code <external files>/OfflineMode/userID_<u>/courseID_<c>/unitID_<s>}.
     */
    @NonNull
    public static String getRootPath(@NonNull Context context, int userId, int unitId, int courseId) {
        // Same user folder as ContentController.getUserDir.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getExternalFilesDir(null)
                + WebConstants.OfflineMode.Path.ROOT + "/"
                + WebConstants.OfflineMode.Path.Paramter.USER_ID + userId + "/"
                + WebConstants.OfflineMode.Path.Paramter.COURSE_ID + courseId + "/"
                + WebConstants.OfflineMode.Path.Paramter.UNIT_ID + unitId;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void removeRecursive(@Nullable File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeRecursive(child);
                }
            }
        }
        if (!file.delete()) {
            CampusLogger.logE(TAG, "Cannot delete " + file.getAbsolutePath());
        }
    }

    public static boolean createFolders(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    //endregion

    //region text files

    /**
     * @return the stored page, or null when the file does not exist or cannot be read
     */
    @Nullable
    public static String loadHtml(@Nullable String path) {
        return loadTextFile(path);
    }

    /**
     * @return the UTF-8 text of the file, or null when it does not exist or cannot be read
     */
    @Nullable
    public static String loadTextFile(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Cannot read " + path + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; missing folders are created.
     *
     * @return false when nothing could be written (null text or path, or an I/O error)
     */
    public static boolean writeTextToFile(@Nullable String text, @Nullable String path) {
        if (text == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            createFolders(file.getParentFile().getAbsolutePath());
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, false), ENCODING);
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Cannot write " + path + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Copies a local file ({@code file:///path}, also an app asset {@code file:///android_asset/name})
     * to the given path; missing folders are created.
     */
    public static boolean copyFile(@NonNull Context context, @Nullable String fromUrl, @Nullable String toPath) {
        if (TextUtils.isEmpty(fromUrl) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        String sourcePath = fromUrl.startsWith(WebConstants.Url.Prefix.FILE)
                ? Uri.decode(fromUrl.substring(WebConstants.Url.Prefix.FILE.length()))
                : fromUrl;
        // drop a query or fragment of the URL
        sourcePath = stripQuery(sourcePath);

        File target = new File(toPath);
        if (target.getParentFile() != null) {
            createFolders(target.getParentFile().getAbsolutePath());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            if (sourcePath.startsWith(ASSET_PREFIX)) {
                in = context.getAssets().open(sourcePath.substring(ASSET_PREFIX.length()));
            } else {
                File source = new File(sourcePath);
                if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
                    return true;
                }
                in = new FileInputStream(source);
            }
            out = new FileOutputStream(target, false);
            copy(in, out);
            return true;
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Cannot copy " + fromUrl + " to " + toPath + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    //endregion

    //region names taken from URLs and paths

    /**
     * Last segment without query and fragment: "https://h/a/b.png?v=2" gives "b.png".
     */
    @NonNull
    public static String extractFilename(@Nullable String url) {
        return extractRawFilename(stripQuery(url));
    }

    /**
     * Last segment as it stands, query included: "https://h/a/b.php?x=1" gives "b.php?x=1".
     */
    @NonNull
    public static String extractRawFilename(@Nullable String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // a '/' inside the query must not split the name
        int query = path.indexOf('?');
        int slash = query >= 0 ? path.lastIndexOf('/', query) : path.lastIndexOf('/');
        return path.substring(slash + 1);
    }

    /**
     * Extension without the dot, of the file name of a path or URL: "a/b.CSS?x" gives "CSS",
     * "a/b" gives "".
     */
    @NonNull
    public static String extractExtension(@Nullable String url) {
        String filename = extractFilename(url);
        int dot = filename.lastIndexOf('.');
        return dot >= 0 ? filename.substring(dot + 1) : "";
    }

    /**
     * "b.tar.gz" gives "b.tar", "b" gives "b".
     */
    @NonNull
    public static String trimExtension(@Nullable String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : (dot == 0 ? "" : filename);
    }

    /**
     * Everything before the last segment, without the trailing '/': "/a/b/c.png" gives "/a/b",
     * "c.png" gives "".
     */
    @NonNull
    public static String extractPathWithoutLastSegment(@Nullable String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        int slash = query >= 0 ? path.lastIndexOf('/', query) : path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash) : "";
    }

    /**
     * A name that cannot be used as it is: empty, "." or "..", too long, or with characters
     * that {@link #resolveIncorrectCharacters(String)} would replace.
     */
    public static boolean isIncorrectFilename(@Nullable String filename) {
        return TextUtils.isEmpty(filename)
                || ".".equals(filename) || "..".equals(filename)
                || filename.length() > MAX_FILENAME_LENGTH
                || !filename.equals(filename.replaceAll(INCORRECT_CHARACTERS, ""));
    }

    /**
     * Replaces the last segment of the path with a name made by
     * {@link #renameFileWithAscii(String, String)}. An empty extension keeps the old name's own
     * extension when it has a usable one: "/m/very?long&name.png" gives "/m/2156.png".
     */
    @NonNull
    public static String renameFilePathWith(@Nullable String path, @Nullable String extension) {
        String filename = extractRawFilename(path);
        String folder = path != null && path.length() > filename.length()
                ? path.substring(0, path.length() - filename.length()) : "";
        String newExtension = extension;
        if (TextUtils.isEmpty(newExtension)) {
            String oldExtension = extractExtension(filename);
            if (TextUtils.isEmpty(oldExtension)) {
                oldExtension = extractExtension(filename.substring(filename.lastIndexOf('?') + 1));
            }
            newExtension = !TextUtils.isEmpty(oldExtension) && oldExtension.length() <= 5
                    && !isIncorrectFilename(oldExtension) ? "." + oldExtension : "";
        }
        return folder + renameFileWithAscii(filename, newExtension);
    }

    /**
     * Sum of the character codes of the name plus the extension, as the offline page script does
     * for dynamically loaded .php scripts: "ab" with ".js" gives "195.js".
     */
    @NonNull
    public static String renameFileWithAscii(@Nullable String filename, @Nullable String extension) {
        long sum = 0;
        if (filename != null) {
            for (int i = 0; i < filename.length(); i++) {
                sum += filename.charAt(i);
            }
        }
        return sum + (extension == null ? "" : extension);
    }

    /**
     * Replaces characters that cannot be used in a stored file name with '_'; an empty result
     * becomes "file".
     */
    @NonNull
    public static String resolveIncorrectCharacters(@Nullable String filename) {
        if (filename == null) {
            return "file";
        }
        String resolved = filename.replaceAll(INCORRECT_CHARACTERS, "_");
        if (resolved.length() > MAX_FILENAME_LENGTH) {
            resolved = renameFilePathWith(resolved, "");
        }
        return resolved.isEmpty() ? "file" : resolved;
    }

    /**
     * Removes spaces, also URL-encoded ones, so the path works inside a file:// URL.
     */
    @Nullable
    public static String removeSpacesFrom(@Nullable String path) {
        if (path == null) {
            return null;
        }
        return path.replace("%20", "").replaceAll("\\s", "");
    }

    /**
     * Trims the URL and writes local file URLs in the {@code file:///path} form ("file:/a" and
     * "file:a" give "file:///a"). Other URLs are returned trimmed.
     */
    @Nullable
    public static String fixFileUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        String fixed = url.trim();
        if (fixed.regionMatches(true, 0, "file:", 0, 5) && !fixed.startsWith(WebConstants.Url.Prefix.FILE + "/")) {
            String path = fixed.substring(5);
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            fixed = WebConstants.Url.Prefix.FILE + "/" + path;
        }
        return fixed;
    }

    /**
     * By the extension of the URL's file name (jpg, jpeg, png, gif, bmp, webp).
     */
    public static boolean isImageUrl(@Nullable String url) {
        return IMAGE_EXTENSIONS.contains(extractExtension(url).toLowerCase(Locale.US));
    }

    //endregion

    //region picked media

    /**
     * File system path of a content:// (or file://) URI. When the provider gives no readable path,
     * the content is copied to the app cache and that copy's path is returned.
     *
     * @return the path, or null when the content cannot be read
     */
    @Nullable
    public static String getRealPathFromURI(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Path of a file://, content:// or plain path URI.
     */
    @Nullable
    public static String getPath(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return uri.toString();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return getRealPathFromURI(context, uri);
        }
        return uri.getPath();
    }

    /**
     * File behind a content:// URI, a file:// URI or a plain path; null when there is none.
     */
    @Nullable
    public static File getFile(@NonNull Context context, @Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String path;
        if (uri.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            path = getRealPathFromURI(context, Uri.parse(uri));
        } else if (uri.startsWith(ContentResolver.SCHEME_FILE + ":")) {
            path = Uri.parse(uri).getPath();
        } else {
            path = uri;
        }
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    @Nullable
    private static String queryDataColumn(@NonNull Context context, @NonNull Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            CampusLogger.logE(TAG, "No data column for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Nullable
    private static String copyToCache(@NonNull Context context, @NonNull Uri uri) {
        String name = queryDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(Math.abs(uri.toString().hashCode()));
        }
        File folder = new File(context.getCacheDir(), SHARED_MEDIA_FOLDER);
        createFolders(folder.getAbsolutePath());
        File target = new File(folder, resolveIncorrectCharacters(name));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target, false);
            copy(in, out);
            return target.getAbsolutePath();
        } catch (Exception e) {
            CampusLogger.logE(TAG, "Cannot read " + uri + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    @Nullable
    private static String queryDisplayName(@NonNull Context context, @NonNull Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            CampusLogger.logE(TAG, "No display name for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    //endregion

    @NonNull
    private static String stripQuery(@Nullable String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    private static void closeQuietly(@Nullable java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }
}
