package com.ixletix.android.campus.util.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one file to the media upload service of the session: a multipart POST to
 * {@code media_upload_url} with the {@code media_upload_key} as Authorization header and the parts
 * channel (the user's PubNub channel), service ("kaltura"), media_type ("image" or "video") and
 * datafile. The service answers with an object whose values are objects carrying the upload
 * "id"; its progress is then reported on the PubNub channel. The callback runs on the main
 * thread, and not at all once the task is cancelled.
 */
public class FileUploadTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = FileUploadTask.class.getSimpleName();
    /**
     * Files of this size or more are refused without a request.
     */
    private static final long MAX_FILE_SIZE = 300000000L;
    private static final int TIMEOUT_SECONDS = 60;

    private final Context mContext;
    private final String mFileUri;
    private final String mMediaType;
    private FileUploadCallback mCallback;

    /**
     * @param fileUri   the file: a path, a file:// or a content:// uri
     * @param mediaType "image" or "video"
     */
    public FileUploadTask(String fileUri, String mediaType, Context context) {
        mContext = context.getApplicationContext();
        mFileUri = fileUri;
        mMediaType = mediaType;
    }

    public void setCallback(FileUploadCallback callback) {
        mCallback = callback;
    }

    /**
     * @return the upload id the service gave the file, or null when it was not uploaded
     */
    @Override
    protected String doInBackground(Void... params) {
        CampusConfig campusConfig = CampusConfig.getInstance(mContext);
        LoginResponse session = campusConfig.getSession();
        String channel = campusConfig.getPubnubChannel();
        if (session == null || TextUtils.isEmpty(session.media_upload_url) || channel == null) {
            CampusLogger.logE(TAG, "No session or no upload service");
            return null;
        }
        File file = TextUtils.isEmpty(mFileUri) ? null : FileUtils.getFile(mContext, mFileUri);
        if (file == null || !file.exists()) {
            CampusLogger.logE(TAG, "No file at " + mFileUri);
            return null;
        }
        if (file.length() >= MAX_FILE_SIZE) {
            CampusLogger.logE(TAG, "File too large: " + file.length() + " bytes");
            return null;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("channel", channel)
                .addFormDataPart("service", "kaltura")
                .addFormDataPart("media_type", mMediaType)
                .addFormDataPart("datafile", file.getName(), RequestBody.create(getContentType(file), file))
                .build();
        Request.Builder request = new Request.Builder()
                .url(session.media_upload_url)
                .post(requestBody);
        if (session.media_upload_key != null) {
            request.header("Authorization", session.media_upload_key);
        }

        try {
            Response response = client.newCall(request.build()).execute();
            try {
                ResponseBody body = response.body();
                String result = body != null ? body.string() : null;
                CampusLogger.log(TAG, "Upload response " + response.code() + ": " + result);
                return response.isSuccessful() ? getUploadId(result) : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Upload failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String uploadId) {
        if (mCallback != null) {
            if (uploadId != null) {
                mCallback.onUploaded(uploadId);
            } else {
                mCallback.onFailed();
            }
        }
    }

    /**
     * Content type of the datafile part, guessed from the file name; the media type alone
     * ("image", "video") is no valid content type.
     */
    private MediaType getContentType(File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "image".equals(mMediaType) ? "image/*" : "video/*";
        }
        MediaType mediaType = MediaType.parse(contentType);
        return mediaType != null ? mediaType : MediaType.parse("application/octet-stream");
    }

    /**
     * The "id" of the response's object values; the last one wins, as in the wall upload. For
     * example {"datafile":{"id":"7"}} gives "7".
     */
    private static String getUploadId(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String uploadId = null;
        try {
            JSONObject allResponses = new JSONObject(result);
            Iterator<String> iterator = allResponses.keys();
            while (iterator.hasNext()) {
                Object value = allResponses.get(iterator.next());
                if (value instanceof JSONObject && ((JSONObject) value).has("id")) {
                    uploadId = ((JSONObject) value).getString("id");
                }
            }
        } catch (JSONException e) {
            CampusLogger.logE(TAG, "Unreadable upload response: " + e.getMessage());
        }
        return uploadId;
    }

    public interface FileUploadCallback {
        /**
         * @param attachmentId the upload id; the PubNub messages about the file carry it as "id"
         */
        void onUploaded(String attachmentId);

        void onFailed();
    }
}
