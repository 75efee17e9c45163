// Local replacement for the app's servers (server configuration, LMS web service, REST API,
// Kaltura API): one small HTTP server on 127.0.0.1:18080 whose state lives in memory, seeded from
// backend/seed.json on the class path. Started by the tests and the README's start command.
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend replacement. Addresses:
 * <ul>
 * <li>{@code GET /config/server_configuration.json}: the server configuration login fetches
 * (refused with 503 after {@link #refuseConfiguration(boolean)});</li>
 * <li>{@code /webservice/rest/server.php?wstoken=..&return_type=json&wsfunction=twotor_*}: the LMS
 * web service ({@link LmsService});</li>
 * <li>{@code /api/...}: the REST API ({@link RestApi});</li>
 * <li>{@code /kaltura/api_v3/?service=..&action=..}: Kaltura's API ({@link KalturaApi}).</li>
 * <li>{@code /kaltura/p/<partner>/sp/<subpartner>/...}: Kaltura's CDN, thumbnails and play URLs
 * ({@link KalturaApi}).</li>
 * <li>{@code /s3/videos/<id>/...}: the S3 bucket of course videos: manifests, renditions, posters,
 * subtitles ({@link S3Videos}).</li>
 * <li>{@code /acp/api/xml}, {@code /acp/<room>/}: the Adobe Connect server ({@link AcpServer}).</li>
 * <li>{@code /pluginfile.php/<post id>/<file name>}: files attached to wall posts ({@link LmsService}).</li>
 * <li>{@code /course_files/<course id>/<file id>/<file name>}: files of courses ({@link LmsService}).</li>
 * <li>{@code /aws/cognito-identity/} and {@code /aws/sns/}: Amazon Cognito Identity and SNS, for
 * the push registration ({@link AwsApi}).</li>
 * <li>{@code /media/upload}: the media upload service ({@link MediaUploadService}); its images'
 * thumbnails come from Kaltura's CDN above.</li>
 * <li>{@code /v2/subscribe/..}, {@code /time/0}, {@code /v2/presence/..}: PubNub, for the upload
 * service's messages ({@link PubNubService}).</li>
 * </ul>
 * Any other address answers 404 with a JSON error, also printed to stderr.
 */
public final class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    /** Base of every address the replacement hands out, without a trailing '/'. */
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    static final String LMS_PATH = "/webservice/rest/server.php";
    static final String CONFIG_PATH = "/config/server_configuration.json";

    private static BackendServer sRunning;
    /**
     * JVM-wide record of the server holding the port: its {@link #mStopper}, kept in the system
     * properties, which all Robolectric sandboxes share.
     */
    private static final String OWNER_KEY = "backend.BackendServer.running";

    private final Runnable mStopper = this::stop;

    /** Replaced when the server comes back in reach ({@link #setReachable}). */
    private volatile HttpServer mServer;
    private final ExecutorService mExecutor;
    private final CampusState mState;
    private final LmsService mLms;
    private final RestApi mRest;
    private final KalturaApi mKaltura;
    private final AcpServer mAcp;
    private final AwsApi mAws;
    private final PubNubService mPubNub;
    private final MediaUploadService mMediaUpload;
    private final S3Videos mS3;
    private final boolean mVerbose;
    /** While set, the configuration is refused, as when its store cannot be reached. */
    private volatile boolean mConfigurationRefused;
    /** False while out of reach, see {@link #setReachable}. */
    private boolean mReachable = true;

    private BackendServer(CampusState state, boolean verbose) throws IOException {
        mState = state;
        mVerbose = verbose;
        mLms = new LmsService(state);
        mRest = new RestApi(state);
        mKaltura = new KalturaApi(state);
        mAcp = new AcpServer(state);
        mAws = new AwsApi(state);
        mPubNub = new PubNubService(state.data.site.pubnub_subscribe_key);
        mMediaUpload = new MediaUploadService(state, mPubNub);
        mS3 = new S3Videos(state);
        mServer = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        mExecutor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts the server once per JVM (state loaded from seed.json) and returns the running one.
     * Called from a test class of another Robolectric sandbox, it stops the other sandbox's server
     * and starts a new one from the seed.
     * Request logging on stdout is on with {@code -Dbackend.log=true}.
     */
    public static synchronized BackendServer start() {
        return start(Boolean.getBoolean("backend.log"));
    }

    private static synchronized BackendServer start(boolean verbose) {
        if (sRunning != null && System.getProperties().get(OWNER_KEY) != sRunning.mStopper) {
            // another Robolectric sandbox has taken the port over since
            sRunning = null;
        }
        if (sRunning == null) {
            Object other = System.getProperties().get(OWNER_KEY);
            if (other instanceof Runnable) {
                // the server of another sandbox (test classes of another configuration load this
                // class apart, with statics of their own) holds the port: stop it
                ((Runnable) other).run();
            }
            try {
                BackendServer server = new BackendServer(CampusState.load(), verbose);
                server.mServer.start();
                sRunning = server;
                System.getProperties().put(OWNER_KEY, server.mStopper);
            } catch (IOException e) {
                throw new IllegalStateException("backend replacement cannot listen on " + BASE_URL
                        + " (is another one running?): " + e.getMessage(), e);
            }
        }
        return sRunning;
    }

    /** Stops the server; the next {@link #start()} starts a new one from the seed. */
    public void stop() {
        synchronized (BackendServer.class) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mPubNub.stop();
            mMediaUpload.stop();
            if (sRunning == this) {
                sRunning = null;
            }
            System.getProperties().remove(OWNER_KEY, mStopper);
        }
    }

    /** Ends every LMS session, as a server restart would: clients must log in again. */
    public void expireSessions() {
        synchronized (mState) {
            mState.expireSessions();
        }
    }

    /** The number of Kaltura sessions (ks) started and not yet expired. */
    public int kalturaSessionCount() {
        synchronized (mState) {
            return mState.validKalturaSessionCount();
        }
    }

    /** Ends every Kaltura session, as when their time is over: flavor lookups are refused. */
    public void expireKalturaSessions() {
        synchronized (mState) {
            mState.expireKalturaSessions();
        }
    }

    /**
     * Switches the site's login mode: with green light the configuration says
     * greenlight_implemented and api/sessions and api/accounts serve the sign-in.
     */
    public void setGreenLight(boolean greenLight) {
        synchronized (mState) {
            mState.greenLight = greenLight;
        }
    }

    /** Gives a user a new password, as when it is changed on the site; sessions stay valid. */
    public void changePassword(String username, String password) {
        synchronized (mState) {
            for (Seed.User user : mState.data.users) {
                if (user.username.equals(username)) {
                    user.password = password;
                    return;
                }
            }
            throw new IllegalArgumentException("no user " + username);
        }
    }

    /**
     * While held, the media upload service stops each upload at "uploaded" (a video still
     * encoding); letting go encodes them.
     */
    public void holdEncoding(boolean held) {
        mMediaUpload.holdEncoding(held);
    }

    /** While refused, the server configuration answers 503 and the app cannot start a login. */
    public void refuseConfiguration(boolean refused) {
        mConfigurationRefused = refused;
    }

    /**
     * Out of reach, the server stops listening (its connections are closed, new ones refused), as
     * for a device that has lost its network; back in reach it listens again, with the same state.
     * The tests switch the app's connectivity with it.
     */
    public synchronized void setReachable(boolean reachable) {
        if (reachable == mReachable) {
            return;
        }
        mReachable = reachable;
        if (!reachable) {
            mServer.stop(0);
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            server.setExecutor(mExecutor);
            server.createContext("/", this::handle);
            server.start();
            mServer = server;
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement cannot listen again on " + BASE_URL, e);
        }
    }

    /** Starts the server with request logging and runs until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend replacement listening on " + BASE_URL
                + " (configuration: " + BASE_URL + CONFIG_PATH + ")");
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            HttpCall call = new HttpCall(exchange);
            if (mVerbose) {
                System.out.println("[backend] " + call.describe());
            }
            if (PubNubService.serves(call.path())) {
                // a subscribe may be held until a message comes: not under the state's lock
                mPubNub.serve(call);
                return;
            }
            synchronized (mState) {
                route(call);
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("[backend] failure on " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            try {
                ObjectNode error = CampusState.JSON.createObjectNode();
                error.put("error", "server_error");
                error.put("message", String.valueOf(e));
                byte[] bytes = CampusState.JSON.writeValueAsBytes(error);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (IOException | RuntimeException ignored) {
                // the answer may already be under way
            }
            exchange.close();
        }
    }

    private void route(HttpCall call) throws IOException {
        String path = call.path();
        if (path.equals(CONFIG_PATH)) {
            serveConfiguration(call);
        } else if (path.equals(LMS_PATH)) {
            mLms.serve(call);
        } else if (path.startsWith("/api/")) {
            mRest.serve(call, path.substring("/api/".length()));
        } else if (path.equals("/kaltura/api_v3") || path.startsWith("/kaltura/api_v3/")) {
            mKaltura.serve(call);
        } else if (path.startsWith("/kaltura/p/")) {
            mKaltura.serveCdn(call, path.substring("/kaltura/p/".length()));
        } else if (path.startsWith(S3Videos.PATH)) {
            mS3.serve(call, path.substring(S3Videos.PATH.length()));
        } else if (path.startsWith(AcpServer.PATH)) {
            mAcp.serve(call, path.substring(AcpServer.PATH.length()));
        } else if (path.startsWith(LmsService.FILE_PATH)) {
            mLms.serveFile(call);
        } else if (path.startsWith(LmsService.COURSE_FILE_PATH)) {
            mLms.serveCourseFile(call);
        } else if (path.equals(AwsApi.COGNITO_PATH)) {
            mAws.serveCognito(call);
        } else if (path.equals(AwsApi.SNS_PATH)) {
            mAws.serveSns(call);
        } else if (path.equals(MediaUploadService.PATH)) {
            mMediaUpload.serve(call);
        } else if (mState.webFile(path) != null) {
            serveWebFile(call, mState.webFile(path));
        } else {
            missing("no handler for " + call.describe());
            ObjectNode error = CampusState.JSON.createObjectNode();
            error.put("error", "unknown_path");
            error.put("message", "The backend replacement does not serve " + call.method() + " " + path);
            call.sendJson(404, error);
        }
    }

    /**
     * The ServerConfiguration document (keys = its @JsonProperty names).
     */
    private void serveConfiguration(HttpCall call) throws IOException {
        if (!call.method().equals("GET")) {
            refused(call.describe(), 405, "method_not_allowed", "only GET");
            ObjectNode error = CampusState.JSON.createObjectNode();
            error.put("error", "method_not_allowed");
            call.sendJson(405, error);
            return;
        }
        if (mConfigurationRefused) {
            refused(call.describe(), 503, "unavailable", "the configuration is refused");
            ObjectNode error = CampusState.JSON.createObjectNode();
            error.put("error", "unavailable");
            call.sendJson(503, error);
            return;
        }
        Seed.Site site = mState.data.site;
        ObjectNode config = CampusState.JSON.createObjectNode();
        config.put("greenlight_implemented", mState.greenLight);
        config.put("support_email", site.support_email);
        config.put("support_number", site.support_phone);
        config.put("lms_services_url", BASE_URL + LMS_PATH);
        config.put("lms_token", site.lms_token);
        config.put("login_screen_forgot_password", BASE_URL + "/login/forgot_password.php");
        config.put("login_screen_privacy_statement", BASE_URL + "/privacy");
        config.put("login_screen_terms_and_conditions", BASE_URL + "/terms");
        config.put("support", CampusState.JSON.writeValueAsString(site.support_contacts));
        config.put("SNS_topic_id", site.sns_topic_id);
        config.put("url_about_us_greenlight", BASE_URL + "/about");
        call.sendJson(200, config);
    }

    /** GET of a file of the site's web content (a page's stylesheet, image, document). */
    private void serveWebFile(HttpCall call, Seed.WebFile file) throws IOException {
        if (!call.method().equals("GET")) {
            refused(call.describe(), 405, "method_not_allowed", "only GET");
            call.send(405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = file.base64 != null ? Base64.getDecoder().decode(file.base64)
                : file.text.getBytes(StandardCharsets.UTF_8);
        call.send(200, file.content_type, bytes);
    }

    /** A call the replacement does not know: always on stderr, so missing calls are easy to spot. */
    static void missing(String what) {
        System.err.println("[backend] MISSING: " + what);
    }

    /** A refused request (wrong password, no session, bad parameter...), on stderr. */
    static void refused(String what, int status, String code, String message) {
        System.err.println("[backend] refused " + what + ": " + status + " " + code + " - " + message);
    }
}
