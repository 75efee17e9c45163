// Local replacement for the app's servers: the Adobe Connect server (the session's acp_server_url,
// <server>/acp/api/xml) and its meeting rooms (<server>/acp/<room>/), as the app's
// AdobeConnectHelper uses them to join a live meeting.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Rules:
 * <ul>
 * <li>GET acp/api/xml?action=login&login=..&password=..&account-id=..: the user name, the user's
 * acp_password of the login answer and the site's acp_account_id must match; then a session cookie
 * BREEZESESSION is set and the XML answer has status "ok". Otherwise status "no-data" and no
 * cookie.</li>
 * <li>GET acp/&lt;room&gt;/ with the BREEZESESSION cookie: the meeting page, holding the launch
 * parameters ("swfUrl=..." in single quotes) the Adobe Connect app opens. Without a valid session
 * the login page (no launch parameters); a user who is neither host nor invitee gets 403; an
 * unknown room 404.</li>
 * </ul>
 */
final class AcpServer {

    static final String PATH = "/acp/";
    static final String COOKIE = "BREEZESESSION";

    private final CampusState mState;

    AcpServer(CampusState state) {
        mState = state;
    }

    /** The meeting's address relative to the server root, as the meetings API gives it. */
    static String meetingPath(Seed.Meeting meeting) {
        return PATH.substring(1) + meeting.room + "/";
    }

    /**
     * @param resource the path after "/acp/", e.g. "api/xml" or "econ501-live/"
     */
    void serve(HttpCall call, String resource) throws IOException {
        if (resource.equals("api/xml")) {
            api(call);
            return;
        }
        String room = resource.endsWith("/") ? resource.substring(0, resource.length() - 1) : resource;
        Seed.Meeting meeting = null;
        for (Seed.Meeting candidate : mState.data.meetings) {
            if (candidate.room.equals(room)) {
                meeting = candidate;
            }
        }
        if (meeting == null) {
            BackendServer.refused("ACP " + call.describe(), 404, "no-room", "no meeting room " + room);
            html(call, 404, "Not found", "<p>The meeting room does not exist.</p>");
            return;
        }
        String session = call.cookie(COOKIE);
        Seed.User user = mState.acpSessionUser(session);
        if (user == null) {
            BackendServer.refused("ACP " + call.describe(), 200, "no-login", "no Adobe Connect session");
            html(call, 200, "Sign in", "<form method=\"post\"><input name=\"login\"/><input name=\"password\" type=\"password\"/></form>");
            return;
        }
        if (!mState.canAttend(user, meeting)) {
            BackendServer.refused("ACP " + call.describe(), 403, "no-access", user.username + " is not invited to " + room);
            html(call, 403, "No access", "<p>You are not invited to this meeting.</p>");
            return;
        }
        String launch = "swfUrl=" + BackendServer.BASE_URL + PATH + meeting.room + "/room?session=" + session
                + "&meeting=" + meeting.id;
        html(call, 200, meeting.name, "<script type=\"text/javascript\">var launch = '" + launch + "';</script>");
    }

    private void api(HttpCall call) throws IOException {
        String action = call.param("action");
        String status;
        if ("login".equals(action)) {
            Seed.User user = null;
            String login = call.param("login");
            for (Seed.User candidate : mState.data.users) {
                if (candidate.username.equals(login)) {
                    user = candidate;
                }
            }
            if (user != null && mState.serviceKey(user).equals(call.param("password"))
                    && mState.data.site.acp_account_id.equals(call.param("account-id"))) {
                call.addCookie(COOKIE, mState.openAcpSession(user));
                status = "ok";
            } else {
                BackendServer.refused("ACP login " + login, 200, "no-data", "wrong login, password or account-id");
                status = "no-data";
            }
        } else {
            BackendServer.missing("ACP " + call.describe());
            status = "invalid";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><results><status code=\"" + status + "\"/></results>";
        call.send(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpCall call, int status, String title, String body) throws IOException {
        String page = "<html><head><title>" + LmsService.Html.escape(title) + "</title></head><body>" + body
                + "</body></html>";
        call.send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
