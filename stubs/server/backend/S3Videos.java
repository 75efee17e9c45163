// Local replacement for the app's servers: the S3 bucket of course videos (/s3/videos/<id>/...):
// each video's manifest.json, its renditions, their posters and its subtitles.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Rules, for a video of seed.json's s3_videos (GET only, else 404 as S3 answers a missing key):
 * <ul>
 * <li>{@code manifest.json}: the JSONP text {@code videosCallback([{"type","quality","posterType",
 * "width","height"}, ...])}, one object per rendition;</li>
 * <li>{@code <quality>.<type>}: the MP4 of a rendition; {@code <quality>.<poster_type>}: its poster
 * (JPEG or PNG, the rendition's size);</li>
 * <li>{@code <lang>.vtt}: the video's subtitles in that language (WebVTT text).</li>
 * </ul>
 */
final class S3Videos {

    static final String PATH = "/s3/videos/";

    private final CampusState mState;

    S3Videos(CampusState state) {
        mState = state;
    }

    /** {@code rest} is the path after {@link #PATH}: "<video id>/<file name>". */
    void serve(HttpCall call, String rest) throws IOException {
        int slash = rest.indexOf('/');
        Seed.S3Video video = slash < 0 ? null : mState.s3Video(rest.substring(0, slash));
        String file = slash < 0 ? "" : rest.substring(slash + 1);
        if (!call.method().equals("GET") || video == null) {
            notFound(call, file);
            return;
        }
        if (file.equals("manifest.json")) {
            ArrayNode list = CampusState.JSON.createArrayNode();
            for (Seed.Rendition rendition : video.renditions) {
                ObjectNode item = list.addObject();
                item.put("type", rendition.type);
                item.put("quality", rendition.quality);
                item.put("posterType", video.poster_type);
                item.put("width", rendition.width);
                item.put("height", rendition.height);
            }
            call.send(200, "application/javascript; charset=utf-8",
                    ("videosCallback(" + CampusState.JSON.writeValueAsString(list) + ")").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file.endsWith(".vtt") && video.subtitles.containsKey(file.substring(0, file.length() - 4))) {
            call.send(200, "text/vtt; charset=utf-8",
                    video.subtitles.get(file.substring(0, file.length() - 4)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Seed.Rendition rendition : video.renditions) {
            if (file.equals(rendition.quality + "." + rendition.type)) {
                call.send(200, "video/" + rendition.type, MediaFiles.video("S3 video " + video.id + " (" + video.title
                        + "), " + rendition.quality + " " + rendition.width + "x" + rendition.height));
                return;
            }
            if (file.equals(rendition.quality + "." + video.poster_type)) {
                call.send(200, video.poster_type.equals("png") ? "image/png" : "image/jpeg",
                        MediaFiles.picture(video.id, rendition.width, rendition.height, video.poster_type));
                return;
            }
        }
        notFound(call, file);
    }

    private static void notFound(HttpCall call, String key) throws IOException {
        BackendServer.refused("S3 " + call.describe(), 404, "NoSuchKey", "no such key " + key);
        call.send(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }
}
