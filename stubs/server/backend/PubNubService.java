// Local replacement for the app's servers: the part of PubNub's REST protocol that the PubNub SDK
// (pubnub-gson 4.x) calls to receive messages - subscribe (long poll), time, and the presence
// calls leave and heartbeat - for the messages the media upload service publishes.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Rules:
 * <ul>
 * <li>{@code GET /v2/subscribe/{subKey}/{channel[,channel]}/0?tt=..&tr=..}: with tt=0 (or none)
 * answers at once with the current timetoken and no messages: {"t":{"t":"<tt>","r":1},"m":[]};
 * with a timetoken, answers the channels' messages published after it, and when there are none
 * holds the request until one is published or {@link #POLL_SECONDS} pass (then no messages and
 * the same timetoken). A message: {"a","f":0,"i":publisher,"p":{"t":"<tt>","r":1},"k":subKey,
 * "c":channel,"d":payload}.</li>
 * <li>{@code GET /time/0}: [timetoken].</li>
 * <li>{@code GET /v2/presence/sub-key/{subKey}/channel/{channel}/leave} and {@code .../heartbeat}:
 * {"status":200,"message":"OK","service":"Presence"}.</li>
 * <li>An unknown subscribe key answers 400 {"status":400,"error":true,"message":"Invalid
 * Subscribe Key"}.</li>
 * </ul>
 * Timetokens are 17 digits (tenths of microseconds since 1970) and grow with each message. Each
 * channel keeps its last {@link #KEPT_MESSAGES} messages. A held request takes no server thread:
 * it is answered from the thread that publishes, or from the timer.
 */
final class PubNubService {

    static final String SUBSCRIBE_PATH = "/v2/subscribe/";
    static final String TIME_PATH = "/time/0";
    static final String PRESENCE_PATH = "/v2/presence/";

    /** How long a subscribe request with nothing to answer is held. */
    static final int POLL_SECONDS = 60;
    private static final int KEPT_MESSAGES = 100;
    /** Issuing client of the messages: the upload service. */
    private static final String PUBLISHER = "campus-media-upload";

    private final String mSubscribeKey;
    private final Object mLock = new Object();
    private final Map<String, Deque<ObjectNode>> mMessages = new HashMap<>();
    private final List<Poll> mPolls = new ArrayList<>();
    private long mLastTimetoken;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "backend-pubnub");
        thread.setDaemon(true);
        return thread;
    });

    PubNubService(String subscribeKey) {
        mSubscribeKey = subscribeKey;
    }

    static boolean serves(String path) {
        return path.startsWith(SUBSCRIBE_PATH) || path.equals(TIME_PATH) || path.startsWith(PRESENCE_PATH);
    }

    /** Called without the state's lock: a subscribe may be held. */
    void serve(HttpCall call) throws IOException {
        String path = call.path();
        if (path.equals(TIME_PATH)) {
            ArrayNode time = CampusState.JSON.createArrayNode();
            synchronized (mLock) {
                time.add(nextTimetoken());
            }
            call.sendJson(200, time);
            return;
        }
        boolean subscribe = path.startsWith(SUBSCRIBE_PATH);
        String[] parts = path.substring(subscribe ? SUBSCRIBE_PATH.length() : PRESENCE_PATH.length()).split("/");
        String subscribeKey = subscribe ? parts[0] : parts.length > 1 ? parts[1] : "";
        if (!subscribeKey.equals(mSubscribeKey)) {
            BackendServer.refused("PubNub " + call.describe(), 400, "invalid_key", "Invalid Subscribe Key");
            ObjectNode error = CampusState.JSON.createObjectNode();
            error.put("status", 400);
            error.put("error", true);
            error.put("service", "Access Manager");
            error.put("message", "Invalid Subscribe Key");
            call.sendJson(400, error);
            return;
        }
        if (!subscribe) {
            // leave and heartbeat: nothing is kept about who listens
            ObjectNode answer = CampusState.JSON.createObjectNode();
            answer.put("status", 200);
            answer.put("message", "OK");
            answer.put("service", "Presence");
            call.sendJson(200, answer);
            return;
        }
        try {
            if (parts.length < 3 || parts[1].isEmpty()) {
                throw ApiError.badRequest("no channel to subscribe to");
            }
            subscribe(call, Arrays.asList(parts[1].split(",")), timetoken(call.param("tt")));
        } catch (ApiError error) {
            BackendServer.refused("PubNub " + call.describe(), error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("status", error.status);
            body.put("error", true);
            body.put("message", error.getMessage());
            call.sendJson(error.status, body);
        }
    }

    /** Publishes the payload on the channel and answers the requests waiting for it. */
    void publish(String channel, JsonNode payload) {
        synchronized (mLock) {
            ObjectNode message = CampusState.JSON.createObjectNode();
            long timetoken = nextTimetoken();
            message.put("a", "4");
            message.put("f", 0);
            message.put("i", PUBLISHER);
            ObjectNode published = message.putObject("p");
            published.put("t", String.valueOf(timetoken));
            published.put("r", 1);
            message.put("k", mSubscribeKey);
            message.put("c", channel);
            message.set("d", payload);
            Deque<ObjectNode> kept = mMessages.computeIfAbsent(channel, key -> new ArrayDeque<>());
            kept.addLast(message);
            if (kept.size() > KEPT_MESSAGES) {
                kept.removeFirst();
            }
            for (Iterator<Poll> iterator = mPolls.iterator(); iterator.hasNext(); ) {
                Poll poll = iterator.next();
                if (poll.channels.contains(channel)) {
                    iterator.remove();
                    poll.timeout.cancel(false);
                    answer(poll.call, poll.channels, poll.timetoken);
                }
            }
        }
    }

    /** Ends the held requests and the timer. */
    void stop() {
        synchronized (mLock) {
            for (Poll poll : mPolls) {
                poll.timeout.cancel(false);
            }
            mPolls.clear();
        }
        mTimer.shutdownNow();
    }

    private void subscribe(HttpCall call, List<String> channels, long timetoken) {
        synchronized (mLock) {
            if (timetoken == 0 || !newer(channels, timetoken).isEmpty()) {
                answer(call, channels, timetoken == 0 ? nextTimetoken() : timetoken);
                return;
            }
            Poll poll = new Poll(call, channels, timetoken);
            mPolls.add(poll);
            poll.timeout = mTimer.schedule(() -> {
                synchronized (mLock) {
                    if (mPolls.remove(poll)) {
                        answer(poll.call, poll.channels, poll.timetoken);
                    }
                }
            }, POLL_SECONDS, TimeUnit.SECONDS);
        }
    }

    /** Answers the messages after the timetoken; the next timetoken is the last one's. */
    private void answer(HttpCall call, List<String> channels, long timetoken) {
        List<ObjectNode> messages = newer(channels, timetoken);
        long next = timetoken;
        ObjectNode envelope = CampusState.JSON.createObjectNode();
        ArrayNode list = CampusState.JSON.createArrayNode();
        for (ObjectNode message : messages) {
            list.add(message);
            next = Math.max(next, Long.parseLong(message.get("p").get("t").asText()));
        }
        ObjectNode meta = envelope.putObject("t");
        meta.put("t", String.valueOf(next));
        meta.put("r", 1);
        envelope.set("m", list);
        try {
            call.sendJson(200, envelope);
        } catch (IOException e) {
            // the client has gone (e.g. it unsubscribed); its messages stay for its next request
            System.err.println("[backend] PubNub answer not delivered: " + e);
        }
    }

    private List<ObjectNode> newer(List<String> channels, long timetoken) {
        List<ObjectNode> result = new ArrayList<>();
        for (String channel : channels) {
            Deque<ObjectNode> kept = mMessages.get(channel);
            if (kept != null) {
                for (ObjectNode message : kept) {
                    if (Long.parseLong(message.get("p").get("t").asText()) > timetoken) {
                        result.add(message);
                    }
                }
            }
        }
        result.sort((a, b) -> Long.compare(Long.parseLong(a.get("p").get("t").asText()),
                Long.parseLong(b.get("p").get("t").asText())));
        return result;
    }

    private long nextTimetoken() {
        mLastTimetoken = Math.max(mLastTimetoken + 1, System.currentTimeMillis() * 10000L);
        return mLastTimetoken;
    }

    private static long timetoken(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("tt is not a timetoken: " + value);
        }
    }

    private static final class Poll {
        final HttpCall call;
        final List<String> channels;
        final long timetoken;
        ScheduledFuture<?> timeout;

        Poll(HttpCall call, List<String> channels, long timetoken) {
            this.call = call;
            this.channels = channels;
            this.timetoken = timetoken;
        }
    }
}
