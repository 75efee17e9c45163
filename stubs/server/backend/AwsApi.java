// Local replacement for the app's servers: the two Amazon services of the push registration, as
// the AWS SDK speaks to them: Cognito Identity (/aws/cognito-identity/, JSON 1.1, X-Amz-Target),
// which hands out the AWS credentials, and SNS (/aws/sns/, query API, XML answers), which keeps
// the devices' platform endpoints, the topics and their subscriptions.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules:
 * <ul>
 * <li>Cognito GetId: IdentityPoolId must be the site's pool; answers a new identity id.
 * GetCredentialsForIdentity: for a known identity, new temporary credentials (one hour).
 * Errors: HTTP 400 {"__type", "message"}.</li>
 * <li>SNS needs a request signed with credentials handed out here (the Authorization header's
 * Credential key id and the X-Amz-Security-Token), else 403 InvalidClientTokenId.
 * CreatePlatformEndpoint: the site's platform application and a token; the same token gives the
 * same endpoint. CreateTopic: the topic of that name, made on first use. Subscribe: protocol
 * "application" subscribes a known endpoint to a known topic. Unsubscribe: drops a known
 * subscription (NotFound otherwise). Errors: XML ErrorResponse with 400/403/404.</li>
 * </ul>
 */
final class AwsApi {

    /**
     * Each identity, credential, endpoint, topic and subscription lives only in this object's
     * maps, so it lasts as long as the object does, whereas the real Cognito and SNS keep them
     * across restarts. Region, account, identity pool and platform application all come from the
     * site seed, not from the request.
     */
    static final String COGNITO_PATH = "/aws/cognito-identity/";
    static final String SNS_PATH = "/aws/sns/";

    private static final String SNS_NAMESPACE = "http://sns.amazonaws.com/doc/2010-03-31/";
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");
    private static final Pattern TOPIC_NAME = Pattern.compile("[A-Za-z0-9_-]{1,256}");

    private final CampusState mState;
    /** Cognito identities handed out. */
    private final List<String> mIdentities = new ArrayList<>();
    /** Access key id to its session token and end. */
    private final Map<String, Credentials> mCredentials = new HashMap<>();
    /** Device token to its platform endpoint ARN. */
    private final Map<String, String> mEndpoints = new LinkedHashMap<>();
    /** Topic ARNs. */
    private final List<String> mTopics = new ArrayList<>();
    /** Subscription ARN to the subscribed endpoint. */
    private final Map<String, Subscription> mSubscriptions = new LinkedHashMap<>();

    private static final class Credentials {
        String sessionToken;
        Instant expiration;
    }

    private static final class Subscription {
        String topicArn;
        String endpointArn;
    }

    AwsApi(CampusState state) {
        mState = state;
    }

    // ---------------------------------------------------------------- Cognito Identity

    void serveCognito(HttpCall call) throws IOException {
        String target = String.valueOf(call.header("X-Amz-Target"));
        try {
            if (!call.method().equals("POST")) {
                throw new ApiError(400, "InvalidParameterException", "Cognito takes POST");
            }
            JsonNode request = CampusState.JSON.readTree(call.body().isEmpty() ? "{}" : call.body());
            ObjectNode answer = CampusState.JSON.createObjectNode();
            switch (target) {
                case "AWSCognitoIdentityService.GetId": {
                    String pool = request.path("IdentityPoolId").asText();
                    if (!pool.equals(aws().identity_pool_id)) {
                        throw new ApiError(400, "ResourceNotFoundException", "IdentityPool '" + pool + "' not found.");
                    }
                    String identity = aws().region + ":" + UUID.randomUUID();
                    mIdentities.add(identity);
                    answer.put("IdentityId", identity);
                    break;
                }
                case "AWSCognitoIdentityService.GetCredentialsForIdentity": {
                    String identity = request.path("IdentityId").asText();
                    if (!mIdentities.contains(identity)) {
                        throw new ApiError(400, "ResourceNotFoundException", "Identity '" + identity + "' not found.");
                    }
                    String keyId = "ASIA" + CampusState.randomToken(8).toUpperCase();
                    Credentials credentials = new Credentials();
                    credentials.sessionToken = CampusState.randomToken(24);
                    credentials.expiration = mState.now().plus(Duration.ofHours(1));
                    mCredentials.put(keyId, credentials);
                    answer.put("IdentityId", identity);
                    ObjectNode node = answer.putObject("Credentials");
                    node.put("AccessKeyId", keyId);
                    // The secret key is random and never kept, so nothing here can check a
                    // signature made with it. In AWS, SNS verifies each request's signature
                    // against this secret.
                    node.put("SecretKey", CampusState.randomToken(20));
                    node.put("SessionToken", credentials.sessionToken);
                    node.put("Expiration", credentials.expiration.getEpochSecond());
                    break;
                }
                default:
                    BackendServer.missing("Cognito " + target);
                    throw new ApiError(400, "UnknownOperationException", "The backend replacement does not serve " + target);
            }
            call.send(200, "application/x-amz-json-1.1", CampusState.JSON.writeValueAsBytes(answer));
        } catch (ApiError error) {
            BackendServer.refused("Cognito " + target, error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("__type", error.code);
            body.put("message", error.getMessage());
            call.send(error.status, "application/x-amz-json-1.1", CampusState.JSON.writeValueAsBytes(body));
        }
    }

    // ---------------------------------------------------------------- SNS

    void serveSns(HttpCall call) throws IOException {
        String action = String.valueOf(call.param("Action"));
        try {
            requireSignature(call);
            StringBuilder result = new StringBuilder();
            switch (action) {
                case "CreatePlatformEndpoint": {
                    String application = call.param("PlatformApplicationArn");
                    if (!aws().platform_application_arn.equals(application)) {
                        throw new ApiError(404, "NotFound", "PlatformApplication does not exist: " + application);
                    }
                    String token = call.param("Token");
                    if (token == null || token.isEmpty()) {
                        throw new ApiError(400, "InvalidParameter", "Invalid parameter: Token");
                    }
                    String endpoint = mEndpoints.computeIfAbsent(token,
                            t -> application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
                    element(result, "EndpointArn", endpoint);
                    break;
                }
                case "CreateTopic": {
                    String name = String.valueOf(call.param("Name"));
                    if (!TOPIC_NAME.matcher(name).matches()) {
                        throw new ApiError(400, "InvalidParameter", "Invalid parameter: Topic Name");
                    }
                    String topic = "arn:aws:sns:" + aws().region + ":" + aws().account + ":" + name;
                    if (!mTopics.contains(topic)) {
                        mTopics.add(topic);
                    }
                    element(result, "TopicArn", topic);
                    break;
                }
                case "Subscribe": {
                    String topic = call.param("TopicArn");
                    if (!mTopics.contains(topic)) {
                        throw new ApiError(404, "NotFound", "Topic does not exist");
                    }
                    // Only the application protocol is accepted here. SNS also subscribes http,
                    // https, email, sqs, lambda and sms endpoints.
                    if (!"application".equals(call.param("Protocol"))) {
                        throw new ApiError(400, "InvalidParameter", "Invalid parameter: Protocol (application only)");
                    }
                    String endpoint = call.param("Endpoint");
                    if (!mEndpoints.containsValue(endpoint)) {
                        throw new ApiError(404, "NotFound", "Endpoint does not exist");
                    }
                    String arn = null;
                    for (Map.Entry<String, Subscription> entry : mSubscriptions.entrySet()) {
                        if (entry.getValue().topicArn.equals(topic) && entry.getValue().endpointArn.equals(endpoint)) {
                            arn = entry.getKey();
                        }
                    }
                    if (arn == null) {
                        arn = topic + ":" + UUID.randomUUID();
                        Subscription subscription = new Subscription();
                        subscription.topicArn = topic;
                        subscription.endpointArn = endpoint;
                        mSubscriptions.put(arn, subscription);
                    }
                    element(result, "SubscriptionArn", arn);
                    break;
                }
                case "Unsubscribe": {
                    String arn = call.param("SubscriptionArn");
                    if (mSubscriptions.remove(arn) == null) {
                        throw new ApiError(404, "NotFound", "Subscription does not exist");
                    }
                    break;
                }
                default:
                    BackendServer.missing("SNS " + call.describe() + " Action=" + action);
                    throw new ApiError(400, "InvalidAction", "The backend replacement does not serve " + action);
            }
            String xml = "<" + action + "Response xmlns=\"" + SNS_NAMESPACE + "\">"
                    + (result.length() == 0 ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                    + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                    + "</" + action + "Response>";
            call.send(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        } catch (ApiError error) {
            BackendServer.refused("SNS " + action, error.status, error.code, error.getMessage());
            String xml = "<ErrorResponse xmlns=\"" + SNS_NAMESPACE + "\"><Error><Type>Sender</Type>"
                    + "<Code>" + error.code + "</Code><Message>" + escape(error.getMessage()) + "</Message></Error>"
                    + "<RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
            call.send(error.status, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The key id of the signature and the session token must be credentials handed out here. */
    private void requireSignature(HttpCall call) {
        String authorization = call.header("Authorization");
        Matcher matcher = CREDENTIAL.matcher(authorization == null ? "" : authorization);
        // Only the key id taken from the Authorization header and the session token are compared.
        // The SigV4 signature itself is never recomputed, unlike SNS, which rejects a request
        // whose signature does not match its credentials.
        Credentials credentials = matcher.find() ? mCredentials.get(matcher.group(1)) : null;
        if (credentials == null || !credentials.sessionToken.equals(call.header("X-Amz-Security-Token"))) {
            throw new ApiError(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
        }
        if (mState.now().isAfter(credentials.expiration)) {
            throw new ApiError(403, "ExpiredToken", "The security token included in the request is expired");
        }
    }

    private Seed.Aws aws() {
        return mState.data.site.aws;
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
