// Local replacement for the app's servers: the LMS REST API under <scheme>//<host>/api/
// (support contacts, notifications, green light sessions and accounts, meetings; lessons, forms
// and files in LessonApi; the portfolio in PortfolioApi).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules:
 * <ul>
 * <li>GET support: the support contacts; needs no session.</li>
 * <li>notifications needs the LMS session cookie (else 200 with the error "user_login_required").
 * GET without page: {"count": unseen}; GET with page (1-based) and itemsPerPage (default 20):
 * {"count", "page", "itemsPerPage", "total", "notifications": [newest first]}; POST marks all seen
 * and answers {"count": 0}.</li>
 * <li>sessions and accounts exist only on a green light site: POST sessions with the JSON body
 * {"email", "password", "expire_seconds"} signs in (else 401 "invalid_credentials"), starts the
 * LMS session (cookie "session_id"; expire_seconds is not kept: sessions end with
 * BackendServer.expireSessions) and answers {"uuid", "email"}; GET accounts answers the same for
 * the session of the cookie.</li>
 * <li>GET meetings?since_ts=yyyy-MM-dd+HH:mm&until_ts=.. (UTC; session needed): {"meetings": [the
 * meetings the user hosts or is invited to (directly, by section or group) that start in
 * [since, until), by start]}; the host's picture fields only when named in addl_fields.</li>
 * <li>GET meetings/&lt;id&gt;/participants (session; host or invitee only, else 403): the invitees,
 * sections and groups with their members (instructors of a section as "instructor").</li>
 * <li>GET courses/&lt;course&gt;/sections/&lt;section&gt;/roster (session; a member of the section or
 * an admin, else 403): the section's students by last and first name.</li>
 * <li>Errors: {"error", "message"} with 400/401/404/405; a missing or ended session with 200.</li>
 * </ul>
 */
final class RestApi {

    private static final DateTimeFormatter ISO_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    /** since_ts / until_ts: UTC, with '+' (decoded to ' ') between date and time. */
    private static final DateTimeFormatter MEETING_RANGE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US).withZone(ZoneOffset.UTC);
    private static final Pattern PARTICIPANTS = Pattern.compile("meetings/(\\d+)/participants");
    private static final Pattern ROSTER = Pattern.compile("courses/(\\d+)/sections/(\\d+)/roster");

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
                case "sessions":
                    requireMethod(call, "POST");
                    answer = greenLightSignIn(call);
                    break;
                case "accounts":
                    requireMethod(call, "GET");
                    answer = greenLightAccount(requireGreenLight(requireSession(call)));
                    break;
                case "meetings":
                    requireMethod(call, "GET");
                    answer = meetings(call, requireSession(call));
                    break;
                default:
                    if (PARTICIPANTS.matcher(resource).matches()) {
                        requireMethod(call, "GET");
                        call.sendJson(200, participants(call, requireSession(call), resource));
                        return;
                    }
                    if (ROSTER.matcher(resource).matches()) {
                        requireMethod(call, "GET");
                        call.sendJson(200, roster(requireSession(call), resource));
                        return;
                    }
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
            // as the LMS does: HTTP 200 with the error in the body, which the app reads as an ended session
            throw new ApiError(200, "user_login_required", "You are not logged in or your session has expired");
        }
        return me;
    }

    private ObjectNode support() {
        ObjectNode support = CampusState.JSON.createObjectNode();
        support.put("email", mState.data.site.support_email);
        support.put("phone", mState.data.site.support_phone);
        return support;
    }

    private Seed.User requireGreenLight(Seed.User me) {
        if (!mState.greenLight) {
            throw new ApiError(404, "unknown_path", "this site has no green light accounts");
        }
        return me;
    }

    /**
     * POST sessions, JSON body {"email", "password", "expire_seconds"}: signs the account in and
     * starts its LMS session (cookie "session_id"); answers the account's uuid.
     */
    private ObjectNode greenLightSignIn(HttpCall call) {
        requireGreenLight(null);
        JsonNode body;
        try {
            body = CampusState.JSON.readTree(call.body());
        } catch (IOException e) {
            throw ApiError.badRequest("the body is not JSON: " + e.getMessage());
        }
        if (body == null || !body.hasNonNull("email") || !body.hasNonNull("password")) {
            throw ApiError.badRequest("email and password are required");
        }
        Seed.User user = mState.checkEmailPassword(body.get("email").asText(), body.get("password").asText());
        call.addCookie("session_id", mState.openSession(user));
        return greenLightAccount(user);
    }

    /** GET accounts: the account of the session. */
    private ObjectNode greenLightAccount(Seed.User user) {
        ObjectNode account = CampusState.JSON.createObjectNode();
        account.put("uuid", CampusState.accountUuid(user));
        account.put("email", user.email);
        return account;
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
                        filter.addObject().put("contextid", post.wall_context_id);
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
        if (notification.group != null) {
            Seed.Group group = mState.group(notification.group);
            if (group != null) {
                data.put("group_name", group.name);
                // first: the app reads the group from filterdata[0]
                ObjectNode entry = filter.insertObject(0);
                entry.put("groupid", group.id);
                entry.put("groupName", group.name);
                entry.put("grouptype", group.type);
            }
        }
        if (notification.module != null && mState.module(notification.module) != null) {
            Seed.Course course = mState.courseOfModule(notification.module);
            courseId = course.id;
            data.put("sectionnum", mState.unitIndexOf(course, notification.module));
            data.put("cmid", notification.module);
            data.put("itemname", mState.module(notification.module).name);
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
        if (notification.itemname != null) {
            data.put("itemname", notification.itemname);
        }
        data.put("survey_title", notification.survey_title);
        data.put("event_name", notification.event_name);
        data.set("filterdata", filter);
        return node;
    }

    private static Set<String> addlFields(HttpCall call) {
        String fields = call.param("addl_fields");
        return fields == null ? new HashSet<>() : new HashSet<>(Arrays.asList(fields.split(",")));
    }

    private static Instant rangeParam(HttpCall call, String name) {
        String value = call.requireParam(name).replace('+', ' ').trim();
        try {
            return Instant.from(MEETING_RANGE.parse(value));
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest(name + " is not yyyy-MM-dd+HH:mm: " + value);
        }
    }

    private ObjectNode meetings(HttpCall call, Seed.User me) {
        Instant since = rangeParam(call, "since_ts");
        Instant until = rangeParam(call, "until_ts");
        if (!since.isBefore(until)) {
            throw ApiError.badRequest("since_ts must be before until_ts");
        }
        Set<String> extra = addlFields(call);
        ObjectNode answer = CampusState.JSON.createObjectNode();
        ArrayNode list = answer.putArray("meetings");
        for (Seed.Meeting meeting : mState.meetingsOf(me, since, until)) {
            Seed.User host = mState.user(meeting.host);
            ObjectNode node = list.addObject();
            node.put("id", meeting.id);
            node.put("name", meeting.name);
            node.put("type", meeting.type);
            node.put("start_datetime", ISO_TIME.format(meeting.startAt));
            node.put("duration", meeting.duration);
            node.put("url", AcpServer.meetingPath(meeting));
            node.put("host_id", host.id);
            node.put("host", host.fullName());
            if (extra.contains("host_picture_entry_id")) {
                node.put("host_picture_entry_id", host.picture);
            }
            if (extra.contains("host_picture_thumbnail_url")) {
                node.put("host_picture_thumbnail_url", host.picture);
            }
        }
        return answer;
    }

    private ArrayNode participants(HttpCall call, Seed.User me, String resource) {
        Matcher matcher = PARTICIPANTS.matcher(resource);
        matcher.matches();
        int meetingId = Integer.parseInt(matcher.group(1));
        Seed.Meeting meeting = mState.meeting(meetingId);
        if (meeting == null) {
            throw new ApiError(404, "not_found", "no meeting " + meetingId);
        }
        if (!mState.canAttend(me, meeting)) {
            throw new ApiError(403, "forbidden", "user " + me.id + " is not invited to meeting " + meetingId);
        }
        Set<String> extra = addlFields(call);
        ArrayNode list = CampusState.JSON.createArrayNode();
        for (Seed.Invitee invitee : meeting.invitees) {
            ObjectNode node = list.addObject();
            node.put("invitee_id", invitee.id);
            node.put("invitee_type", invitee.type);
            node.put("name", mState.inviteeName(invitee));
            if (invitee.type.equals("user")) {
                continue;
            }
            Seed.Section section = invitee.type.equals("section") ? mState.section(invitee.id) : null;
            ArrayNode members = node.putArray("members");
            for (Seed.User member : mState.inviteeMembers(invitee)) {
                ObjectNode entry = members.addObject();
                entry.put("invitee_id", member.id);
                entry.put("invitee_type", section != null && section.instructors.contains(member.id) ? "instructor" : "user");
                entry.put("name", member.fullName());
                if (extra.contains("picture_entry_id")) {
                    entry.put("picture_entry_id", member.picture);
                }
                if (extra.contains("picture_thumbnail_url")) {
                    entry.put("picture_thumbnail_url", member.picture);
                }
                if (extra.contains("highest_role")) {
                    entry.put("highest_role", member.role);
                }
            }
        }
        return list;
    }

    private ArrayNode roster(Seed.User me, String resource) {
        Matcher matcher = ROSTER.matcher(resource);
        matcher.matches();
        int courseId = Integer.parseInt(matcher.group(1));
        int sectionId = Integer.parseInt(matcher.group(2));
        Seed.Section section = mState.section(sectionId);
        Seed.Course course = mState.courseOfSection(sectionId);
        if (section == null || course.id != courseId) {
            throw new ApiError(404, "not_found", "course " + courseId + " has no section " + sectionId);
        }
        if (!mState.inSection(me, section)) {
            throw new ApiError(403, "forbidden", "user " + me.id + " is not in section " + sectionId);
        }
        List<Seed.User> students = new java.util.ArrayList<>();
        for (int id : section.students) {
            students.add(mState.user(id));
        }
        students.sort((a, b) -> (a.lastname + " " + a.firstname).compareToIgnoreCase(b.lastname + " " + b.firstname));
        ArrayNode list = CampusState.JSON.createArrayNode();
        for (Seed.User student : students) {
            ObjectNode node = list.addObject();
            node.put("id", student.id);
            node.put("firstname", student.firstname);
            node.put("lastname", student.lastname);
            node.put("picture", student.picture);
            node.put("picture_thumbnail_url", student.picture);
        }
        return list;
    }
}
