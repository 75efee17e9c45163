// Local replacement for the app's servers: Kaltura's API v3 (/kaltura/api_v3/?service=..&action=..,
// format=1 = JSON), for the Kaltura session and the flavors of a video entry, and Kaltura's CDN
// (/kaltura/p/<partner>/sp/<subpartner>/...), for thumbnails and play URLs.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules:
 * <ul>
 * <li>service=session&action=start: partnerId and secret must be the site's (from the login
 * response); answers the new ks as a JSON string, valid for expiry seconds.</li>
 * <li>service=flavorasset&action=getbyentryid: needs a valid ks and a known entryId; answers the
 * list of KalturaFlavorAsset objects.</li>
 * <li>Errors are answered as Kaltura does: HTTP 200 with
 * {"objectType":"KalturaAPIException","code","message","args":{}}.</li>
 * <li>CDN, under the site's partner and subpartner: {@code thumbnail/entry_id/<id>[/width/W]
 * [/height/H][/type/T][/bgcolor/C]} answers a PNG still of an entry the site knows (0 or no size:
 * 120 wide, the other side from the entry's picture shape, 16:9 for videos, 4:3 otherwise);
 * {@code playManifest/entryId/<id>[/flavorId/<flavor>]/format/url/protocol/http/a.mp4} answers the
 * MP4 of that flavor of a video entry (without a flavor: its first flavor that is not the
 * original). Unknown partners, entries or flavors: 404. The thumbnail of an image sent to the
 * media upload service is the image itself (any size asked); an upload is an entry once encoded.</li>
 * </ul>
 */
final class KalturaApi {

    private final CampusState mState;

    KalturaApi(CampusState state) {
        mState = state;
    }

    void serve(HttpCall call) throws IOException {
        String service = String.valueOf(call.param("service")).toLowerCase();
        String action = String.valueOf(call.param("action")).toLowerCase();
        try {
            String format = call.param("format");
            if (format != null && !format.equals("1")) {
                throw new ApiError(200, "INVALID_FORMAT", "Only format=1 (JSON) is served");
            }
            String target = service + "." + action;
            switch (target) {
                case "session.start":
                    call.sendJson(200, TextNode.valueOf(startSession(call)));
                    break;
                case "flavorasset.getbyentryid":
                    call.sendJson(200, flavors(call));
                    break;
                default:
                    BackendServer.missing("Kaltura " + call.describe());
                    throw new ApiError(200, "SERVICE_ACTION_FORBIDDEN",
                            "The backend replacement does not serve " + target);
            }
        } catch (ApiError error) {
            BackendServer.refused("Kaltura " + service + "." + action, error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("objectType", "KalturaAPIException");
            body.put("code", error.code);
            body.put("message", error.getMessage());
            body.putObject("args");
            call.sendJson(error.status, body);
        }
    }

    private String startSession(HttpCall call) {
        long expiry;
        try {
            String value = call.param("expiry");
            expiry = value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(200, "INVALID_EXPIRY", "expiry is not a number");
        }
        return mState.startKalturaSession(call.param("partnerId"), call.param("secret"), expiry);
    }

    private ArrayNode flavors(HttpCall call) {
        if (!mState.isValidKalturaSession(call.param("ks"))) {
            throw new ApiError(200, "INVALID_KS", "Invalid KS \"" + call.param("ks") + "\"");
        }
        String entryId = call.param("entryId");
        Seed.KalturaEntry entry = entryId == null ? null : mState.kalturaEntry(entryId);
        if (entry == null) {
            throw new ApiError(200, "ENTRY_ID_NOT_FOUND", "Entry id \"" + entryId + "\" not found");
        }
        ArrayNode list = CampusState.JSON.createArrayNode();
        for (Seed.Flavor flavor : entry.flavors) {
            ObjectNode node = list.addObject();
            node.put("objectType", "KalturaFlavorAsset");
            node.put("id", flavor.id);
            node.put("entryId", entry.id);
            node.put("partnerId", Integer.parseInt(mState.data.site.kaltura.partner_id));
            node.put("flavorParamsId", flavor.original ? 0 : flavor.height);
            node.put("width", flavor.width);
            node.put("height", flavor.height);
            node.put("bitrate", flavor.bitrate);
            node.put("size", flavor.size);
            node.put("fileExt", "mp4");
            node.put("containerFormat", "isom");
            node.put("tags", flavor.tags);
            node.put("isOriginal", flavor.original);
            node.put("isWeb", true);
            node.put("status", 2);
        }
        return list;
    }

    /** A CDN address; {@code rest} is the path after "/kaltura/p/". */
    void serveCdn(HttpCall call, String rest) throws IOException {
        String[] parts = rest.split("/");
        Seed.Kaltura kaltura = mState.data.site.kaltura;
        if (parts.length < 4 || !parts[0].equals(kaltura.partner_id) || !parts[1].equals("sp")
                || !parts[2].equals(kaltura.subpartner_id)) {
            cdnNotFound(call, "no such partner folder");
            return;
        }
        Map<String, String> options = new HashMap<>();
        for (int i = 4; i + 1 < parts.length; i += 2) {
            options.put(parts[i], parts[i + 1]);
        }
        if (parts[3].equals("thumbnail")) {
            serveThumbnail(call, options);
        } else if (parts[3].equals("playManifest")) {
            servePlayManifest(call, options);
        } else {
            BackendServer.missing("Kaltura CDN " + call.describe());
            cdnNotFound(call, "the replacement serves thumbnail and playManifest only");
        }
    }

    private void serveThumbnail(HttpCall call, Map<String, String> options) throws IOException {
        String entryId = options.get("entry_id");
        MediaUploadService.Upload upload = entryId == null ? null : mState.uploads.get(entryId);
        if (upload != null && upload.isEncoded() && "image".equals(upload.mediaType)) {
            call.send(200, upload.contentType != null ? upload.contentType : "image/jpeg", upload.content);
            return;
        }
        if (entryId == null || !mState.isKalturaEntry(entryId) && (upload == null || !upload.isEncoded())) {
            cdnNotFound(call, "unknown entry " + entryId);
            return;
        }
        Seed.KalturaEntry entry = mState.kalturaEntry(entryId);
        float ratio = entry != null && !entry.flavors.isEmpty()
                ? (float) entry.flavors.get(0).width / entry.flavors.get(0).height : 4f / 3f;
        int width = size(options.get("width"));
        int height = size(options.get("height"));
        if (width == 0 && height == 0) {
            width = 120;
        }
        if (width == 0) {
            width = Math.round(height * ratio);
        } else if (height == 0) {
            height = Math.round(width / ratio);
        }
        call.send(200, "image/png", MediaFiles.picture(entryId, width, height, "png"));
    }

    private void servePlayManifest(HttpCall call, Map<String, String> options) throws IOException {
        Seed.KalturaEntry entry = mState.kalturaEntry(String.valueOf(options.get("entryId")));
        if (entry == null || entry.flavors.isEmpty()) {
            cdnNotFound(call, "no video entry " + options.get("entryId"));
            return;
        }
        Seed.Flavor flavor = null;
        String flavorId = options.get("flavorId");
        for (Seed.Flavor candidate : entry.flavors) {
            if (flavorId == null ? flavor == null && !candidate.original : candidate.id.equals(flavorId)) {
                flavor = candidate;
            }
        }
        if (flavor == null && flavorId == null) {
            flavor = entry.flavors.get(0);
        }
        if (flavor == null) {
            cdnNotFound(call, "entry " + entry.id + " has no flavor " + flavorId);
            return;
        }
        MediaUploadService.Upload upload = mState.uploads.get(entry.id);
        if (upload != null) {
            call.send(200, "video/mp4", upload.content);
            return;
        }
        call.send(200, "video/mp4", MediaFiles.video("Kaltura entry " + entry.id + " (" + entry.name + "), flavor "
                + flavor.id + ", " + flavor.width + "x" + flavor.height));
    }

    private static int size(String value) {
        try {
            return value == null ? 0 : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void cdnNotFound(HttpCall call, String why) throws IOException {
        BackendServer.refused("Kaltura CDN " + call.describe(), 404, "not_found", why);
        call.send(404, "text/plain; charset=utf-8", ("Not found: " + why).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
