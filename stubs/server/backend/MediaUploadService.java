// Local replacement for the app's servers: the media upload service (the login response's
// media_upload_url). It takes a photo or video as a multipart upload, makes a Kaltura entry of it
// and reports the upload's progress as PubNub messages on the channel the app named.
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Rules:
 * <ul>
 * <li>{@code POST /media/upload}, multipart/form-data with the parts channel, service ("kaltura"),
 * media_type ("image" or "video") and datafile (the file); header Authorization = the user's
 * media_upload_key from the login response (else 401).</li>
 * <li>The channel must be the user's ("android_test_&lt;id&gt;_&lt;username&gt;", else 403); a missing or
 * empty file, another service or media type answer 400.</li>
 * <li>The answer names the upload: {"datafile":{"id":"&lt;upload id&gt;"}}. Then, on the channel,
 * {"id": upload id, "status": "uploaded", "entry_id": new Kaltura entry id} after
 * {@link #SEND_MS} ms, and "encoded" (same id and entry) {@link #ENCODE_MS} ms later; a file whose
 * content is not of its media type (an image that is no JPEG, PNG or GIF) ends "failed" instead.
 * While encoding is held ({@link BackendServer#holdEncoding(boolean)}) uploads stop at
 * "uploaded" until it is let go.</li>
 * <li>An encoded upload is a Kaltura entry of its owner: the portfolio (twotor_portfolio_post_mymedia)
 * and posts may name it, and an image's thumbnail is the image itself.</li>
 * </ul>
 */
final class MediaUploadService {

    static final String PATH = "/media/upload";
    /** Time the service takes to send the file on to Kaltura, and then to encode it. */
    static final long SEND_MS = 1000;
    static final long ENCODE_MS = 500;

    /** One uploaded file. */
    static final class Upload {
        String id;
        String entryId;
        int user;
        /** "image" or "video". */
        String mediaType;
        String fileName;
        String contentType;
        byte[] content;
        String channel;
        /** "uploading", "uploaded", "encoded" or "failed". */
        String status = "uploading";

        boolean isEncoded() {
            return "encoded".equals(status);
        }
    }

    private final CampusState mState;
    private final PubNubService mPubNub;
    private final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "backend-media");
        thread.setDaemon(true);
        return thread;
    });
    private int mNextUploadId;
    private boolean mEncodingHeld;

    MediaUploadService(CampusState state, PubNubService pubNub) {
        mState = state;
        mPubNub = pubNub;
    }

    /** Called holding the state's lock. */
    void serve(HttpCall call) throws IOException {
        try {
            call.sendJson(200, upload(call));
        } catch (ApiError error) {
            BackendServer.refused("media upload", error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("error", error.code);
            body.put("message", error.getMessage());
            call.sendJson(error.status, body);
        }
    }

    /** While held, uploads stay "uploaded"; letting go encodes those waiting. */
    void holdEncoding(boolean held) {
        synchronized (mState) {
            mEncodingHeld = held;
            if (!held) {
                for (Upload upload : mState.uploads.values()) {
                    if ("uploaded".equals(upload.status)) {
                        mWorker.schedule(() -> encode(upload), ENCODE_MS, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    }

    void stop() {
        mWorker.shutdownNow();
    }

    private ObjectNode upload(HttpCall call) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "method_not_allowed", "uploads take POST");
        }
        Seed.User user = null;
        String key = call.header("Authorization");
        for (Seed.User candidate : mState.data.users) {
            if (key != null && key.equals(mState.serviceKey(candidate))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new ApiError(401, "unauthorized", "no or wrong upload key");
        }
        String contentType = call.header("Content-Type");
        Map<String, Part> parts = parseMultipart(call.bodyBytes(), contentType);
        String channel = text(parts.get("channel"));
        if (!("android_test_" + user.id + "_" + user.username).equals(channel)) {
            throw ApiError.forbidden("channel " + channel + " is not the user's");
        }
        if (!"kaltura".equals(text(parts.get("service")))) {
            throw ApiError.badRequest("service must be kaltura");
        }
        String mediaType = text(parts.get("media_type"));
        if (!"image".equals(mediaType) && !"video".equals(mediaType)) {
            throw ApiError.badRequest("media_type must be image or video: " + mediaType);
        }
        Part file = parts.get("datafile");
        if (file == null || file.fileName == null || file.content.length == 0) {
            throw ApiError.badRequest("no file in datafile");
        }

        Upload upload = new Upload();
        upload.id = String.valueOf(++mNextUploadId);
        upload.entryId = "0_up" + String.format("%05d", mNextUploadId);
        upload.user = user.id;
        upload.mediaType = mediaType;
        upload.fileName = file.fileName;
        // a part without a type (the app's wall upload sends none) is typed by its content
        upload.contentType = file.contentType != null ? file.contentType : sniffedType(file.content, mediaType);
        upload.content = file.content;
        upload.channel = channel;
        mState.uploads.put(upload.entryId, upload);
        mWorker.schedule(() -> sendOn(upload), SEND_MS, TimeUnit.MILLISECONDS);

        ObjectNode answer = CampusState.JSON.createObjectNode();
        answer.putObject("datafile").put("id", upload.id);
        return answer;
    }

    /** The file has reached Kaltura: it is an entry now, to be encoded. */
    private void sendOn(Upload upload) {
        synchronized (mState) {
            upload.status = "uploaded";
            publish(upload);
            if (!mEncodingHeld) {
                mWorker.schedule(() -> encode(upload), ENCODE_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void encode(Upload upload) {
        synchronized (mState) {
            if (!"uploaded".equals(upload.status)) {
                return;
            }
            upload.status = "image".equals(upload.mediaType) && !isImage(upload.content) ? "failed" : "encoded";
            publish(upload);
        }
    }

    private void publish(Upload upload) {
        ObjectNode message = CampusState.JSON.createObjectNode();
        message.put("id", upload.id);
        message.put("status", upload.status);
        message.put("entry_id", upload.entryId);
        mPubNub.publish(upload.channel, message);
    }

    private static String sniffedType(byte[] content, String mediaType) {
        if (startsWith(content, 0x89, 'P', 'N', 'G')) {
            return "image/png";
        } else if (startsWith(content, 'G', 'I', 'F', '8')) {
            return "image/gif";
        } else if (startsWith(content, 0xFF, 0xD8, 0xFF)) {
            return "image/jpeg";
        }
        return "image".equals(mediaType) ? "application/octet-stream" : "video/mp4";
    }

    /** JPEG, PNG or GIF, by their first bytes. */
    private static boolean isImage(byte[] content) {
        return startsWith(content, 0xFF, 0xD8, 0xFF) || startsWith(content, 0x89, 'P', 'N', 'G')
                || startsWith(content, 'G', 'I', 'F', '8');
    }

    private static boolean startsWith(byte[] content, int... prefix) {
        if (content.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((content[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- multipart/form-data

    private static final class Part {
        String fileName;
        String contentType;
        byte[] content;
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.content, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.startsWith("boundary=")) {
                    boundary = piece.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw ApiError.badRequest("not multipart/form-data: " + contentType);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        List<Integer> starts = new ArrayList<>();
        for (int at = indexOf(body, delimiter, 0); at >= 0; at = indexOf(body, delimiter, at + delimiter.length)) {
            starts.add(at);
        }
        for (int i = 0; i + 1 < starts.size(); i++) {
            int from = starts.get(i) + delimiter.length + 2; // CRLF after the delimiter
            int to = starts.get(i + 1) - 2; // CRLF before the next one
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headersEnd < 0 || headersEnd > to) {
                throw ApiError.badRequest("a part without headers");
            }
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String header : headers.split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, Math.max(0, to - headersEnd - 4));
            part.content = content.toByteArray();
            if (name != null) {
                parts.put(name, part);
            }
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
