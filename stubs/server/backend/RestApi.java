// Local replacement for the app's servers: the LMS REST API under <scheme>//<host>/api/
// (support contacts, notifications; lessons, forms and files in LessonApi; the portfolio in
// PortfolioApi).
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Rules:
 * <ul>
 * <li>GET support: the support contacts; needs no session.</li>
 * <li>notifications needs the LMS session cookie (else 401 "user_login_required").
 * GET without page: {"count": unseen}; GET with page (1-based) and itemsPerPage (default 20):
 * {"count", "page", "itemsPerPage", "total", "notifications": [newest first]}; POST marks all seen
 * and answers {"count": 0}.</li>
 * <li>Errors: {"error", "message"} with 400/401/404/405.</li>
 * </ul>
 */
final class RestApi {

    private static final DateTimeFormatter ISO_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    private final CampusState mState;
    private final LessonApi mLessons;
    private final PortfolioApi mPortfolio;

    RestApi(CampusState state) {
        mState = state;
        mLessons = new LessonApi(state);
        mPortfolio = new PortfolioApi(state);
    }

    /**
     * @param resource the path after "/api/", e.g. "notifications"
     */
    void serve(HttpCall call, String resource) throws IOException {
        try {
            ObjectNode answer;
            switch (resource) {
                case "support":
                    requireMethod(call, "GET");
                    answer = support();
                    break;
                case "notifications":
                    answer = notifications(call, requireSession(call));
                    break;
                default:
                    if (LessonApi.serves(resource)) {
                        answer = mLessons.serve(call, resource, requireSession(call));
                        if (answer == null) {
                            return;
                        }
                        break;
                    }
                    if (PortfolioApi.serves(resource)) {
                        call.sendJson(200, mPortfolio.serve(call, resource, requireSession(call)));
                        return;
                    }
                    BackendServer.missing("REST " + call.describe());
                    throw new ApiError(404, "unknown_path", "The backend replacement does not serve "
                            + call.method() + " /api/" + resource);
            }
            call.sendJson(200, answer);
        } catch (ApiError error) {
            BackendServer.refused(call.describe(), error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("error", error.code);
            body.put("message", error.getMessage());
            call.sendJson(error.status, body);
        }
    }

    private static void requireMethod(HttpCall call, String method) {
        if (!call.method().equals(method)) {
            throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
    }

    private Seed.User requireSession(HttpCall call) {
        Seed.User me = mState.sessionUser(call.cookie("session_id"));
        if (me == null) {
            throw new ApiError(401, "user_login_required", "You are not logged in or your session has expired");
        }
        return me;
    }

    private ObjectNode support() {
        ObjectNode support = CampusState.JSON.createObjectNode();
        support.put("email", mState.data.site.support_email);
        support.put("phone", mState.data.site.support_phone);
        return support;
    }

    private ObjectNode notifications(HttpCall call, Seed.User me) {
        ObjectNode answer = CampusState.JSON.createObjectNode();
        switch (call.method()) {
            case "POST":
                mState.markAllSeen(me);
                answer.put("count", 0);
                return answer;
            case "GET":
                break;
            default:
                throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
        answer.put("count", mState.unseenCount(me));
        if (call.param("page") == null) {
            return answer;
        }
        int page = Math.max(1, call.intParam("page", 1));
        int perPage = call.intParam("itemsPerPage", 20);
        if (perPage <= 0) {
            throw ApiError.badRequest("itemsPerPage must be positive");
        }
        List<Seed.Notification> all = mState.notificationsOf(me);
        int from = Math.min((page - 1) * perPage, all.size());
        int to = Math.min(from + perPage, all.size());
        answer.put("page", page);
        answer.put("itemsPerPage", perPage);
        answer.put("total", all.size());
        ArrayNode list = answer.putArray("notifications");
        for (Seed.Notification notification : all.subList(from, to)) {
            list.add(notification(notification));
        }
        return answer;
    }

    /**
     * A notification as NotificationsDTO reads it; data[0] is filled from the referenced user,
     * post and course.
     */
    private ObjectNode notification(Seed.Notification notification) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("id", notification.id);
        node.put("type", notification.type);
        node.put("create_time", ISO_TIME.format(notification.createdAt));
        node.put("seen", notification.seen);
        ObjectNode data = node.putArray("data").addObject();
        data.put("message_name", notification.message_name);
        ArrayNode filter = CampusState.JSON.createArrayNode();

        if (notification.from != null) {
            Seed.User from = mState.user(notification.from);
            if (from != null) {
                data.put("poster_fullname", from.fullName());
                data.put("profilename", from.fullName());
                ObjectNode entry = filter.addObject();
                entry.put("profileid", from.id);
                entry.put("profileName", from.fullName());
            }
        }
        Integer courseId = notification.course;
        if (notification.post != null) {
            Seed.Post post = mState.post(notification.post);
            if (post != null) {
                Seed.User author = mState.user(post.author);
                data.put("poster_fullname", author.fullName());
                data.put("wall_feed_item_id", post.feed_item_id);
                data.put("wall_context_id", post.wall_context_id);
                data.put("wall_type", post.wall_type);
                switch (post.wall_type) {
                    case "course_group": {
                        Seed.Course course = mState.courseOfSection(post.wall_context_id);
                        courseId = course.id;
                        break;
                    }
                    case "profile": {
                        Seed.User owner = mState.user(post.wall_context_id);
                        ObjectNode entry = filter.addObject();
                        entry.put("profileid", owner.id);
                        entry.put("profileName", owner.fullName());
                        entry.put("contextid", post.wall_context_id);
                        break;
                    }
                    default: {
                        Seed.Group group = mState.group(post.wall_context_id);
                        data.put("group_name", group.name);
                        ObjectNode entry = filter.addObject();
                        entry.put("groupid", group.id);
                        entry.put("groupName", group.name);
                        entry.put("grouptype", group.type);
                        entry.put("contextid", post.wall_context_id);
                    }
                }
            }
        }
        if (courseId != null) {
            Seed.Course course = mState.course(courseId);
            if (course != null) {
                data.put("courseid", course.id);
                data.put("course_id", course.id);
                data.put("course_name", course.fullname);
                data.put("coursename", course.fullname);
            }
        }
        data.put("itemname", notification.itemname);
        data.put("survey_title", notification.survey_title);
        data.put("event_name", notification.event_name);
        data.set("filterdata", filter);
        return node;
    }
}
