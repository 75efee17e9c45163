package com.ixletix.android.campus.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.offlinemode.util.FileUtils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class FileDownloadHandler {

    public static final String TAG = FileDownloadHandler.class.getSimpleName();
    /**
     * Used as mFileType when the file name yields no MIME type; it is a bare word, not a MIME
     * string, unless makeFileNameAndType later rewrites it.
     */
    private static final String FILE_TYPE_RAW = "octetstream";
    private Context mContext;
    private String mUrl;
    private DownloadManager mDownloadManager;
    /**
     * Holds either what the caller passed (a bare extension such as pdf, or a MIME string) or a
     * MIME string set by the resolve steps; load hands it to the request as the download's MIME
     * type.
     */
    private String mFileType;
    private MimeTypeMap mimeTypeMap;
    private String mFileName;
    private BroadcastReceiver downloadReceiver;
    /**
     * ID returned by DownloadManager.enqueue; the receiver compares each completion broadcast
     * against it. It stays 0 until load enqueues a request.
     */
    private long mDownloadId;

    /**
     * default constructor for file downloader handler
     *
     * @param fileType   example (jpg, png)
     * @param context    current activity context
     * @param url        the file url
     */
    public FileDownloadHandler(String fileType, Context context, String url) {
        // Order matters: createFileName must run first, since resolveFileType does nothing without
        // a name and both later steps read mFileName.
        this.mFileType = fileType;
        this.mContext = context;
        this.mUrl = url;
        mimeTypeMap = MimeTypeMap.getSingleton();
        createFileName();
        resolveFileType();
        // Only this constructor calls makeFileNameAndType, so only it can append an extension to a
        // name that lacks one.
        makeFileNameAndType();

    }

    /**
     * @param fileType in Extension Ex (jpg,pdf,doc...)
     * @param name     in url with extension
     */
    public FileDownloadHandler(String fileType, Context context, String url, String name) {
        this.mFileType = fileType;
        this.mContext = context;
        this.mUrl = url;
        this.mFileName = name;
        mimeTypeMap = MimeTypeMap.getSingleton();
        // Does nothing here unless name is null or empty, in which case the name comes from the
        // URL as in the other constructor.
        createFileName();
        resolveFileType();
    }

    /**
     * True when the file name maps to a MIME type, through the fixed list in getFileType or
     * through MimeTypeMap; it reads the name, not mFileType.
     */
    public boolean canResolveFileUrl() {
        return !TextUtils.isEmpty(getFileType());
    }

    /**
     * get the file type
     */
    private void resolveFileType() {
        // Runs only when a file name exists and the caller gave no type; a type passed in is kept
        // as is. The type is then taken from the name's extension; a name of no known type gets
        // the raw type, which makeFileNameAndType turns into a MIME string.
        if (!(mFileName == null || !TextUtils.isEmpty(mFileType))) {
            String url = getFileType();
            if (TextUtils.isEmpty(url))
                mFileType = FILE_TYPE_RAW;
            else {
                mFileType = url;
            }
        }
    }

    private String getFileType() {
        String fileType = null;
        if (!TextUtils.isEmpty(mFileName)) {
            // Matching uses contains, not a suffix test, and the first branch that hits wins:
            // report.docx contains .doc and gets application/msword, and a.pdf.txt gets
            // application/pdf because .pdf is tested before .txt. PNG and BMP names also get
            // image/jpeg here.
            if (mFileName.contains(".jpeg") || mFileName.contains(".png") ||
                    mFileName.contains(".jpg") || mFileName.contains(".bmp"))
                fileType = "image/jpeg";
            else if (mFileName.contains(".xls") || mFileName.contains(".xlsx"))
                fileType = "application/vnd.ms-excel";
            else if (mFileName.contains(".doc") || mFileName.contains(".docx"))
                fileType = "application/msword";
            else if (mFileName.contains(".ppt") || mFileName.contains(".pptx"))
                fileType = "application/vnd.ms-powerpoint";
            else if (mFileName.contains(".mov"))
                fileType = "video/quicktime";
            else if (mFileName.contains(".wmv"))
                fileType = "video/x-ms-wmv";
            else if (mFileName.contains(".mp3"))
                fileType = "audio/mp3";
            else if (mFileName.contains(".pdf"))
                fileType = "application/pdf";
            else if (mFileName.contains(".txt"))
                fileType = "text/plain";
            else if (mFileName.contains(".gif"))
                fileType = "image/gif";
            else if (mFileName.contains(".jpg") ||
                    mFileName.contains(".jpeg") || mFileName.contains(".png"))
                fileType = "image/jpeg";
            else if (mFileName.contains(".3gp") || mFileName.contains(".mpg")
                    || mFileName.contains(".mpeg") || mFileName.contains(".mpe")
                    || mFileName.contains(".mp4") || mFileName.contains(".avi"))
                fileType = "video/*";
            else if (mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(mFileName))) {
                // Names matching none of the listed extensions fall back to the platform's MIME
                // table; an extension it does not know leaves the result null.
                fileType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mFileName));
            }
        }
        return fileType;
    }

    /**
     * create file name by url
     */
    private void createFileName() {
        // Only fills in a missing name. When the URL yields no base name, the MD5 hash of the
        // whole URL is used, which carries no extension; makeFileNameAndType may then add one from
        // the type.
        if (TextUtils.isEmpty(mFileName)) {
            this.mFileName = FileUtils.trimExtension(FileUtils.extractFilename(this.mUrl));
            if (TextUtils.isEmpty(this.mFileName))
                this.mFileName = Utils.getMd5Hash(this.mUrl);
            else
                this.mFileName = this.mFileName + "." + FileUtils.extractExtension(this.mUrl);
        }
    }

    /**
     * resolve name by type and resolve type by name
     */
    private void makeFileNameAndType() {
        // Runs only when a type is known and the name has no extension. The branches test the type
        // with contains in order, so the first match decides; for example type pdf with a hashed
        // name H gives name H.pdf and type application/pdf.
        if (!TextUtils.isEmpty(mFileType) &&
                (TextUtils.isEmpty(mFileName) || TextUtils.isEmpty(FileUtils.extractExtension(mFileName)))) {
            if (mFileType.contains("jpeg") || mFileType.contains("png") ||
                    mFileType.endsWith(".jpg") || mFileType.endsWith(".bmp")) {
                mFileName += ".jpg";
                mFileType = "image/jpeg";
            } else if (mFileType.contains("xls")) {
                mFileName += ".xls";
                mFileType = "application/vnd.ms-excel";
            } else if (mFileType.contains("xlsx")) {
                mFileName += ".xlsx";
                mFileType = "application/vnd.ms-excel";
            } else if (mFileType.contains("doc")) {
                mFileName += ".doc";
                mFileType = "application/msword";
            } else if (mFileType.contains("docx")) {
                mFileName += ".docx";
                mFileType = "application/msword";
            } else if (mFileType.contains("ppt")) {
                mFileName += ".ppt";
                mFileType = "application/vnd.ms-powerpoint";
            } else if (mFileType.contains("pptx")) {
                mFileName += ".pptx";
                mFileType = "application/vnd.ms-powerpoint";
            } else if (mFileType.contains("mov")) {
                mFileName += ".mov";
                mFileType = "video/quicktime";
            } else if (mFileType.contains("wmv")) {
                mFileName += ".wmv";
                mFileType = "video/x-ms-wmv";
            } else if (mFileType.contains("mp3")) {
                mFileName += ".mp3";
                mFileType = "audio/mp3";
            } else if (mFileType.contains("pdf")) {
                mFileName += ".pdf";
                mFileType = "application/pdf";
            } else if (mFileType.contains("txt")) {
                mFileName += ".txt";
                mFileType = "text/plain";
            } else if (mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl))) {
                mFileName += "." + MimeTypeMap.getFileExtensionFromUrl(mUrl);
                mFileType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl));
            } else {
                // Last resort treats the type as an extension: type octetstream turns name x into
                // x.octetstream and the type into application/octetstream.
                this.mFileName += "." + mFileType;
                this.mFileType = "application/" + mFileType;
            }
        }
    }

    /**
     * Starts the work and returns at once; results arrive through the receiver or the Ion
     * callback.
     */
    public void load() {
        CampusLogger.log(TAG, mUrl);
        String name = "";
        if (mUrl.contains("http") && mUrl.contains("/") && mUrl.contains(".")) {
            name = mUrl.substring(mUrl.lastIndexOf("/") + 1);
        }
        // A local file is not downloaded; it is opened in place with the type derived from
        // mFileName, and no receiver is registered.
        if (mUrl.contains("file://")) {
            checkMimeType(mContext, getFileUri(new File(Uri.parse(mUrl).getPath())), getFileType());
        } else {
            // Registered before enqueue so the completion broadcast cannot arrive unobserved; the
            // receiver unregisters itself once it sees its own ID.
            mContext.registerReceiver(getDownloadReceiver(),
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
            request.setDescription(mContext.getString(R.string.app_name));
            try {
                if (mFileName != null && mFileName.length() > 0) {
                    // Puts the file in the app's own external Downloads folder under mFileName.
                    // This call throws IllegalStateException when that folder cannot be obtained,
                    // and name is assigned only after it succeeds.
                    request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, mFileName);
                    name = mFileName;
                }
            } catch (IllegalStateException e) {
                // external storage unavailable: download into internal files instead
                Builders.Any.B load = Ion.with(mContext)
                        .load(mUrl);
                // Here name is still the URL-derived segment, because the exception skipped the
                // assignment to mFileName above.
                load.write(new File(mContext.getFilesDir(), name))
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // A failed or empty Ion result is dropped without a message;
                                // otherwise the file is opened with a path URI and a type from its
                                // extension.
                                if (e != null || result == null)
                                    return;
                                checkMimeType(mContext, Uri.parse(result.getPath()),
                                        getMimeType(result.getPath()));
                            }
                        });
                // Returns before any DownloadManager setup, so no download ID is stored for this
                // file.
                return;
            }

            // When a destination name was set, name now equals mFileName; otherwise the URL
            // segment or, failing that, the default title from resources is used.
            if (!TextUtils.isEmpty(name)) {
                request.setTitle(name);
                mFileName = name;
            } else {
                request.setTitle(mContext.getString(R.string.file_downloader_default_title));
            }
            try {
                // A malformed base URL is caught below and only logged; the download then goes
                // ahead without cookies.
                URI baseUri = new URI(CampusConfig.getInstance(mContext).getBaseURL());
                if (CookieHandler.getDefault() == null) {
                    CampusLogger.logE(TAG, "No cookie handler");
                } else if (baseUri.getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
                    // Assumes the default handler is a java.net.CookieManager. The DownloadManager
                    // does its own HTTP requests, so the base site's session cookies are copied by
                    // hand onto a request to that site, and to no other host.
                    CookieStore rawCookieStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
                    List<HttpCookie> cookies = rawCookieStore.get(baseUri);
                    String cookiestr = "";
                    // Each cookie becomes its toString text plus domain and path attributes, ended
                    // by a semicolon; a version 0 cookie sid=x with domain d and path / adds
                    // sid=x; domain=d; path=/; to the header.
                    for (HttpCookie cookie : cookies) {
                        String nowCookie = cookie.toString();
                        nowCookie = nowCookie + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath();
                        cookiestr += nowCookie + ";";
                    }
                    request.addRequestHeader("Cookie", cookiestr);
                }
            } catch (URISyntaxException e) {
                CampusLogger.logE(TAG, e.getMessage());
            }

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Header name comes from a string resource; its value is the root URL from
            // CampusConfig, or null when reading the config throws.
            request.addRequestHeader(mContext.getString(R.string.file_downloader_ref), getReferrer());
            // mFileType may still be a bare word such as pdf here when no resolve step turned it
            // into a MIME string.
            request.setMimeType(mFileType);
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver queries through mDownloadManager, so it must be set, as it is here,
            // before any completion can arrive.
            mDownloadId = mDownloadManager.enqueue(request);
            Toast.makeText(mContext, R.string.file_downloader_start_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the type by the path's extension; returns null when there is no extension or the
     * platform table lacks it.
     */
    private String getMimeType(String filepathString) {
        String mimetype = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filepathString);
        if (extension != null) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimetype;
    }

    /**
     * Any exception from the config is printed and turned into a null result.
     */
    private String getReferrer() {
        String string = null;
        try {
            string = CampusConfig.getInstance(mContext).getRootURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Probes whether the platform Downloads list activity resolves as a launcher entry; an empty
     * list or any exception gives false.
     */
    private boolean isDownloadManagerAvailable(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * get the download receiver for file
     */
    public BroadcastReceiver getDownloadReceiver() {
        // Created once per handler and reused, so registering and unregistering act on the same
        // instance.
        if (downloadReceiver == null)
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Another download's completion is left to its own receiver.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                        return;
                    }
                    // Unregisters on the first matching broadcast, so each enqueued download is
                    // handled once.
                    context.unregisterReceiver(this);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(mDownloadId);
                    Cursor c = mDownloadManager.query(query);
                    // An empty cursor, as when the download row no longer exists, ends the
                    // handling with no message.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                        int reason = c.getInt(columnReason);
                        String mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                        int columnIndexFilePath;
                        String filePath = null;
                        // Below API 24 the local file name column is read directly, as that column
                        // is deprecated from 24; from 24 the path is taken from the local URI, and
                        // any failure leaves filePath null so nothing is opened.
                        if (Build.VERSION.SDK_INT < 24) {
                            columnIndexFilePath = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            filePath = c.getString(columnIndexFilePath);
                        } else {
                            try {
                                int columiuri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                String uriString = c.getString(columiuri);
                                Uri myUri = Uri.parse(uriString);
                                filePath = myUri.getPath();
                            } catch (Exception e) {
                            }
                        }
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            Toast.makeText(mContext, R.string.file_downloader_finish_msg, Toast.LENGTH_SHORT).show();
                            if (filePath != null) {
                                File file = new File(filePath);
                                Uri uri = getFileUri(file);
                                // checkMimeType retries with the extension's type if no app
                                // accepts the recorded one.
                                checkMimeType(mContext, uri, mimeType);
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // The numeric DownloadManager reason code is appended to the message
                            // as is.
                            Toast.makeText(mContext, mContext.getString(R.string.file_downloader_fail_msg) +
                                    mContext.getString(R.string.file_downloader_reason_msg) + reason, Toast.LENGTH_LONG).show();
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            Toast.makeText(mContext, mContext.getString(R.string.file_downloader_pause_msg) +
                                    mContext.getString(R.string.file_downloader_reason_msg) + reason, Toast.LENGTH_LONG).show();
                        } else if (status == DownloadManager.STATUS_PENDING) {
                            Toast.makeText(mContext, R.string.file_downloader_pending_msg, Toast.LENGTH_LONG).show();
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            Toast.makeText(mContext, R.string.file_downloader_run_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
        return downloadReceiver;
    }

    private void checkMimeType(final Context context, final Uri uri, String mimeType) {
        // Returns without a message on a missing URI or type, so a file with no resolvable type is
        // not opened.
        if (uri == null || mimeType == null || mimeType.length() == 0)
            return;
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setDataAndType(uri, mimeType);
        // Read and write grants travel with the intent; startActivity adds explicit grants on API
        // 24 and above.
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If no activity accepts the given type, the type is derived again from the URI path's
        // extension and tried once more before a toast reports that no app can open it.
        if (!canHandleIntent(context, myIntent)) {
            final String _mimeType = getMimeType(uri.getPath());
            myIntent.setDataAndType(uri, _mimeType);
            if (canHandleIntent(context, myIntent)) {
                startActivity(context, myIntent, uri);
            } else {
                Toast.makeText(mContext, R.string.file_downloader_no_intent_msg, Toast.LENGTH_LONG).show();
            }
        } else {
            startActivity(context, myIntent, uri);
        }
    }

    /**
     * Queries with flags 0, so activities without the DEFAULT category also count as handlers.
     */
    private boolean canHandleIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0)
            return true;
        return false;
    }

    private Uri getFileUri(File file) {
        Uri uri = Uri.fromFile(file);
        // From API 24 a file URI in an intent throws FileUriExposedException, so a FileProvider
        // content URI with authority packageName.provider is used; the provider must be declared
        // with that authority and cover the file's folder, or getUriForFile throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
                    .getPackageName() + ".provider", file);
        }
        return uri;
    }

    private void startActivity(Context context, Intent intent, Uri uri) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Grants read and write on the URI to every package that resolves the intent, so
            // whichever viewer is chosen can open it.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        ViewUtils.startActivityAnim(context, intent);
    }
}
