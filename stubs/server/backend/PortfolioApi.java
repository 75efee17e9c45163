// Local replacement for the app's servers: a user's portfolio ("my media") in the REST API under
// <scheme>//<host>/api/, over the media of the seed.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Rules (the LMS session cookie is needed, else 200 with the error "user_login_required"):
 * <ul>
 * <li>GET users/{me}/all_media/created/desc?{offset}&amp;{limit} lists the user's media, newest
 * first: [{"entry_id", "media_type", "title", "submitted_time", "duration"}]; users/{me}/videos/...
 * only the videos. The offset and the limit are the query's two bare values (default 0 and 20).</li>
 * <li>Another user's portfolio is refused (403).</li>
 * </ul>
 */
final class PortfolioApi {

    private static final DateTimeFormatter SUBMITTED =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

    private final CampusState mState;

    PortfolioApi(CampusState state) {
        mState = state;
    }

    static boolean serves(String resource) {
        String[] parts = resource.split("/");
        return parts.length == 5 && parts[0].equals("users") && (parts[2].equals("all_media") || parts[2].equals("videos"))
                && parts[3].equals("created") && parts[4].equals("desc");
    }

    ArrayNode serve(HttpCall call, String resource, Seed.User me) throws IOException {
        if (!call.method().equals("GET")) {
            throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
        String[] parts = resource.split("/");
        if (!parts[1].equals(String.valueOf(me.id))) {
            throw ApiError.forbidden("this is not your portfolio");
        }
        boolean onlyVideos = parts[2].equals("videos");
        String[] paging = new String[]{"0", "20"};
        String query = call.rawQuery();
        if (query != null && !query.isEmpty()) {
            String[] values = query.split("&");
            for (int i = 0; i < Math.min(2, values.length); i++) {
                paging[i] = values[i];
            }
        }
        int offset;
        int limit;
        try {
            offset = Integer.parseInt(paging[0]);
            limit = Integer.parseInt(paging[1]);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("offset and limit must be numbers: " + query);
        }
        if (offset < 0 || limit <= 0) {
            throw ApiError.badRequest("offset must not be negative and limit must be positive");
        }
        List<Seed.Media> media = new ArrayList<>();
        for (Seed.Media item : mState.data.media) {
            if (item.user == me.id && (!onlyVideos || "video".equals(item.type))) {
                media.add(item);
            }
        }
        media.sort(Comparator.comparing((Seed.Media item) -> Instant.parse(item.created)).reversed());
        ArrayNode list = CampusState.JSON.createArrayNode();
        for (Seed.Media item : media.subList(Math.min(offset, media.size()), Math.min(offset + limit, media.size()))) {
            list.addObject()
                    .put("entry_id", item.entry_id)
                    .put("media_type", item.type)
                    .put("title", item.title)
                    .put("submitted_time", SUBMITTED.format(Instant.parse(item.created)))
                    .put("duration", item.duration);
        }
        return list;
    }
}
