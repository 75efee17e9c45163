// Local replacement for the app's servers: Kaltura's API v3 (/kaltura/api_v3/?service=..&action=..,
// format=1 = JSON), for the Kaltura session and the flavors of a video entry.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;

/**
 * Rules:
 * <ul>
 * <li>service=session&action=start: partnerId and secret must be the site's (from the login
 * response); answers the new ks as a JSON string, valid for expiry seconds.</li>
 * <li>service=flavorasset&action=getbyentryid: needs a valid ks and a known entryId; answers the
 * list of KalturaFlavorAsset objects.</li>
 * <li>{@code /kaltura/p/<partner>/sp/<subpartner>/thumbnail/entry_id/<id>/...} (the CDN): the
 * thumbnail of an image sent to the media upload service is the image itself (any size asked);
 * other entries have none here (404).</li>
 * <li>Errors are answered as Kaltura does: HTTP 200 with
 * {"objectType":"KalturaAPIException","code","message","args":{}}.</li>
 * </ul>
 */
final class KalturaApi {

    /** The CDN's address under the replacement (the login response's kaltura_cdn_base_url). */
    static final String CDN_PATH = "/kaltura/p/";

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

    /** @param resource the path after {@link #CDN_PATH} */
    void serveThumbnail(HttpCall call, String resource) throws IOException {
        String[] parts = resource.split("/");
        Seed.Kaltura kaltura = mState.data.site.kaltura;
        MediaUploadService.Upload upload = null;
        if (parts.length >= 6 && parts[0].equals(kaltura.partner_id) && parts[1].equals("sp")
                && parts[2].equals(kaltura.subpartner_id) && parts[3].equals("thumbnail") && parts[4].equals("entry_id")) {
            upload = mState.uploads.get(parts[5]);
        }
        if (upload == null || !upload.isEncoded() || !"image".equals(upload.mediaType)) {
            BackendServer.refused("Kaltura thumbnail " + resource, 404, "not_found", "no thumbnail");
            call.send(404, "text/plain; charset=utf-8", "no thumbnail".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        call.send(200, upload.contentType != null ? upload.contentType : "image/jpeg", upload.content);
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
}
