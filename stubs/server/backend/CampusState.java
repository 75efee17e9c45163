// Local replacement for the app's servers: the state of the backend replacement. Loaded from
// seed.json at start, kept in memory, read and changed by the requests (logins, posts,
// recommendations, notifications, Kaltura sessions).
package backend;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All data and the rules on it. Not thread-safe by itself: the server runs every request while
 * holding this object's monitor.
 */
final class CampusState {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final Pattern RELATIVE_TIME = Pattern.compile("-(\\d+)([mhd])");
    private static final DateTimeFormatter LMS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy 'at' h:mm a", Locale.US);
    private static final SecureRandom RANDOM = new SecureRandom();

    final Seed data;
    private final Instant mStartTime;
    private final Map<Integer, Seed.User> mUsers = new LinkedHashMap<>();
    /** LMS session cookie value to user id. */
    private final Map<String, Integer> mSessions = new HashMap<>();
    /** Adobe Connect session cookie (BREEZESESSION) to user id. */
    private final Map<String, Integer> mAcpSessions = new HashMap<>();
    /** Kaltura session (ks) to its end. */
    private final Map<String, Instant> mKalturaSessions = new HashMap<>();
    /** Per user, the key of the web API and of the media upload service. */
    private final Map<Integer, String> mServiceKeys = new HashMap<>();
    /** Files sent to the media upload service, by their Kaltura entry id. */
    final Map<String, MediaUploadService.Upload> uploads = new LinkedHashMap<>();
    private int mNextPostId;
    private int mNextFeedItemId;
    private int mNextCommentId;
    private int mNextNotificationId;
    /**
     * The site's login mode: with green light the app signs in at api/sessions with e-mail and
     * password and then at the LMS with that session's cookie (the configuration says which).
     */
    boolean greenLight;
    /** Per user, the notification settings chosen (the site's defaults until the first change). */
    private final Map<Integer, List<Seed.NotificationSetting>> mNotificationSettings = new HashMap<>();

    private CampusState(Seed seed, Instant startTime) {
        data = seed;
        mStartTime = startTime;
    }

    /**
     * Reads backend/seed.json from the class path and checks that its references hold.
     */
    static CampusState load() {
        Seed seed;
        try (InputStream in = CampusState.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            ObjectMapper reader = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
            seed = reader.readValue(in, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend/seed.json: " + e.getMessage(), e);
        }
        CampusState state = new CampusState(seed, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        state.index();
        return state;
    }

    private void index() {
        for (Seed.User user : data.users) {
            mUsers.put(user.id, user);
        }
        // contacts are mutual
        for (Seed.User user : data.users) {
            for (int contactId : new ArrayList<>(user.contacts)) {
                Seed.User contact = requireSeedUser(contactId, "contact of " + user.username);
                if (!contact.contacts.contains(user.id)) {
                    contact.contacts.add(user.id);
                }
            }
        }
        for (Seed.ContactRequest request : data.contact_requests) {
            requireSeedUser(request.from, "contact request");
            requireSeedUser(request.to, "contact request");
        }
        for (Seed.Course course : data.courses) {
            for (Seed.Section section : course.sections) {
                section.instructors.forEach(id -> requireSeedUser(id, "instructor of " + section.name));
                section.students.forEach(id -> requireSeedUser(id, "student of " + section.name));
            }
        }
        for (Seed.Group group : data.groups) {
            group.members.forEach(id -> requireSeedUser(id, "member of " + group.name));
            requireSeedUser(group.owner, "owner of " + group.name);
        }
        Map<Integer, Seed.Course> moduleCourses = new HashMap<>();
        for (Seed.Course course : data.courses) {
            for (Seed.Unit unit : course.units) {
                for (Seed.Module module : unit.modules) {
                    if (moduleCourses.put(module.id, course) != null) {
                        throw new IllegalStateException("seed.json: module id " + module.id + " used twice");
                    }
                    module.completed_by.forEach(id -> requireSeedUser(id, "completion of module " + module.id));
                    module.content = module.content == null ? null : module.content.replace("{site}", BackendServer.BASE_URL);
                }
            }
        }
        moduleCourses.forEach((moduleId, course) -> {
            Integer required = module(moduleId).requires;
            if (required != null && moduleCourses.get(required) != course) {
                throw new IllegalStateException("seed.json: module " + moduleId + " requires " + required
                        + ", which is not a module of the same course");
            }
        });
        for (Seed.Post post : data.posts) {
            requireSeedUser(post.author, "author of post " + post.id);
            if (post.feed_item_id == 0) {
                post.feed_item_id = post.id + 1000;
            }
            post.createdAt = time(post.created);
            post.text = post.text == null ? null : post.text.replace("{site}", BackendServer.BASE_URL);
            wallName(post.wall_type, post.wall_context_id); // fails for an unknown wall
            mNextPostId = Math.max(mNextPostId, post.id);
            mNextFeedItemId = Math.max(mNextFeedItemId, post.feed_item_id);
            for (Seed.Comment comment : post.comments) {
                requireSeedUser(comment.author, "author of comment " + comment.id);
                comment.createdAt = time(comment.created);
                mNextCommentId = Math.max(mNextCommentId, comment.id);
            }
        }
        for (Seed.Notification notification : data.notifications) {
            requireSeedUser(notification.user, "notification " + notification.id);
            notification.createdAt = time(notification.created);
            mNextNotificationId = Math.max(mNextNotificationId, notification.id);
        }
        for (Seed.Meeting meeting : data.meetings) {
            requireSeedUser(meeting.host, "host of meeting " + meeting.id);
            if (meeting.room == null || meeting.room.isEmpty()) {
                throw new IllegalStateException("seed.json: meeting " + meeting.id + " has no room");
            }
            meeting.startAt = time(meeting.start);
            for (Seed.Invitee invitee : meeting.invitees) {
                if (inviteeName(invitee) == null) {
                    throw new IllegalStateException("seed.json: unknown " + invitee.type + " " + invitee.id
                            + " (invitee of meeting " + meeting.id + ")");
                }
            }
        }
        for (Seed.Course course : data.courses) {
            if (course.has_syllabus && course.syllabus.isEmpty()) {
                throw new IllegalStateException("seed.json: course " + course.id + " has_syllabus but no syllabus");
            }
            for (Seed.GradeItem item : course.grade_items) {
                item.grades.keySet().forEach(id -> requireSeedUser(id, "grade of " + item.name));
            }
            for (Seed.CourseFile file : course.files) {
                if (file.section != 0 && courseOfSection(file.section) != course) {
                    throw new IllegalStateException("seed.json: file " + file.id + " of course " + course.id
                            + " names section " + file.section + " of another course");
                }
                file.modifiedAt = time(file.modified);
            }
            for (Seed.ActivityEntry entry : course.activity) {
                if (unitIndexOf(course, entry.module) < 0) {
                    throw new IllegalStateException("seed.json: activity of course " + course.id
                            + " names module " + entry.module + " of another course");
                }
                entry.at = time(entry.time);
            }
        }
    }

    private Seed.User requireSeedUser(int id, String what) {
        Seed.User user = mUsers.get(id);
        if (user == null) {
            throw new IllegalStateException("seed.json: unknown user " + id + " (" + what + ")");
        }
        return user;
    }

    /** "-3h" / "-2d" / "-45m" before the start, or an ISO instant. */
    private Instant time(String text) {
        if (text == null || text.isEmpty()) {
            return mStartTime;
        }
        // "+2d": as long after the start as "-2d" is before it
        if (text.trim().startsWith("+")) {
            return mStartTime.plus(Duration.between(time("-" + text.trim().substring(1)), mStartTime));
        }
        Matcher matcher = RELATIVE_TIME.matcher(text.trim());
        if (matcher.matches()) {
            long amount = Long.parseLong(matcher.group(1));
            switch (matcher.group(2)) {
                case "m":
                    return mStartTime.minus(Duration.ofMinutes(amount));
                case "h":
                    return mStartTime.minus(Duration.ofHours(amount));
                default:
                    return mStartTime.minus(Duration.ofDays(amount));
            }
        }
        return Instant.parse(text.trim());
    }

    static String randomToken(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        StringBuilder text = new StringBuilder();
        for (byte b : raw) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- users and sessions

    Seed.User user(int id) {
        return mUsers.get(id);
    }

    Seed.User requireUser(int id) {
        Seed.User user = mUsers.get(id);
        if (user == null) {
            throw ApiError.notFound("no user " + id);
        }
        return user;
    }

    /**
     * @return the user whose name (any case) and password match
     * @throws ApiError 403 "invalidlogin" otherwise
     */
    Seed.User checkPassword(String username, String password) {
        if (username != null && password != null) {
            for (Seed.User user : data.users) {
                if (user.username.equalsIgnoreCase(username.trim()) && user.password.equals(password)) {
                    return user;
                }
            }
        }
        throw new ApiError(403, "invalidlogin", "Invalid login, please try again");
    }

    /**
     * The green light sign-in: the account is found by its e-mail (any case).
     *
     * @throws ApiError 401 "invalid_credentials" when e-mail and password do not match
     */
    Seed.User checkEmailPassword(String email, String password) {
        if (email != null && password != null) {
            for (Seed.User user : data.users) {
                if (user.email.equalsIgnoreCase(email.trim()) && user.password.equals(password)) {
                    return user;
                }
            }
        }
        throw new ApiError(401, "invalid_credentials", "Invalid e-mail or password");
    }

    /** The green light account id of a user (the same uuid the login response carries). */
    static String accountUuid(Seed.User user) {
        return UUID.nameUUIDFromBytes(("campus-user-" + user.id).getBytes()).toString();
    }

    /** Starts a session and returns the value of its cookie. */
    String openSession(Seed.User user) {
        String token = randomToken(16);
        mSessions.put(token, user.id);
        return token;
    }

    /** @return the user of the session, or null when the cookie is missing or not (any more) valid */
    Seed.User sessionUser(String token) {
        Integer userId = token == null ? null : mSessions.get(token);
        return userId == null ? null : mUsers.get(userId);
    }

    /** Ends every LMS session: the next request of each client needs a new login. */
    void expireSessions() {
        mSessions.clear();
    }

    String serviceKey(Seed.User user) {
        return mServiceKeys.computeIfAbsent(user.id, id -> randomToken(12));
    }

    String timeZone(Seed.User user) {
        return user.timezone != null ? user.timezone : data.site.timezone;
    }

    /** Local time in the user's zone, the form the app parses ("2025-01-20T09:00:00"). */
    String lmsDate(Instant time, Seed.User viewer) {
        return LMS_DATE.format(time.atZone(ZoneId.of(timeZone(viewer))));
    }

    String shownDate(Instant time, Seed.User viewer) {
        return SHOWN_DATE.format(time.atZone(ZoneId.of(timeZone(viewer))));
    }

    Instant now() {
        return Instant.now();
    }

    boolean isContact(Seed.User a, Seed.User b) {
        return a.contacts.contains(b.id);
    }

    /**
     * Contact state of target as seen by viewer: "contact", "sent" (viewer asked), "approve"
     * (target asked the viewer) or "not contact".
     */
    String contactState(Seed.User viewer, Seed.User target) {
        if (isContact(viewer, target)) {
            return "contact";
        }
        for (Seed.ContactRequest request : data.contact_requests) {
            if (request.from == viewer.id && request.to == target.id) {
                return "sent";
            }
            if (request.from == target.id && request.to == viewer.id) {
                return "approve";
            }
        }
        return "not contact";
    }

    /** The user's confirmed contacts, by last and first name. */
    List<Seed.User> contactsOf(Seed.User user) {
        List<Seed.User> result = new ArrayList<>();
        for (int id : user.contacts) {
            result.add(mUsers.get(id));
        }
        result.sort(Comparator.comparing((Seed.User u) -> u.lastname.toLowerCase(Locale.ROOT))
                .thenComparing(u -> u.firstname.toLowerCase(Locale.ROOT)));
        return result;
    }

    private Seed.ContactRequest contactRequest(int from, int to) {
        for (Seed.ContactRequest request : data.contact_requests) {
            if (request.from == from && request.to == to) {
                return request;
            }
        }
        return null;
    }

    /**
     * The user asks target to become a contact; target hears about it.
     *
     * @throws ApiError 400 when they are contacts already or a request between them is open
     */
    void requestContact(Seed.User user, Seed.User target) {
        if (isContact(user, target)) {
            throw ApiError.badRequest(target.username + " is a contact of " + user.username + " already");
        }
        if (contactRequest(user.id, target.id) != null) {
            throw ApiError.badRequest(user.username + " has asked " + target.username + " already");
        }
        if (contactRequest(target.id, user.id) != null) {
            throw ApiError.badRequest(target.username + " has asked " + user.username + " already: confirm that request");
        }
        Seed.ContactRequest request = new Seed.ContactRequest();
        request.from = user.id;
        request.to = target.id;
        data.contact_requests.add(request);
        addNotification(target.id, "request-contact", user.id);
    }

    /**
     * The user answers the request of requester: confirmed, both become contacts; else it is
     * dropped.
     *
     * @throws ApiError 404 when requester has not asked the user
     */
    void answerContactRequest(Seed.User user, Seed.User requester, boolean confirm) {
        Seed.ContactRequest request = contactRequest(requester.id, user.id);
        if (request == null) {
            throw ApiError.notFound(requester.username + " has not asked " + user.username + " to be a contact");
        }
        data.contact_requests.remove(request);
        if (confirm) {
            user.contacts.add(requester.id);
            requester.contacts.add(user.id);
        }
    }

    boolean canEditLastName(Seed.User user) {
        return user.can_edit_lastname != null ? user.can_edit_lastname : data.site.can_edit_lastname;
    }

    /** True when profiles of the user's role have the category. */
    boolean hasCategory(Seed.User user, Seed.InfoCategory category) {
        return category.roles == null || category.roles.contains(user.role);
    }

    // ---------------------------------------------------------------- courses and groups

    boolean isAdmin(Seed.User user) {
        return user.role == 6;
    }

    boolean inSection(Seed.User user, Seed.Section section) {
        return isAdmin(user) || section.students.contains(user.id) || section.instructors.contains(user.id);
    }

    /** Sections of the course the user studies or teaches in (every section for an admin). */
    List<Seed.Section> sectionsOf(Seed.User user, Seed.Course course) {
        List<Seed.Section> result = new ArrayList<>();
        for (Seed.Section section : course.sections) {
            if (inSection(user, section)) {
                result.add(section);
            }
        }
        return result;
    }

    List<Seed.Course> coursesOf(Seed.User user) {
        List<Seed.Course> result = new ArrayList<>();
        for (Seed.Course course : data.courses) {
            if (!sectionsOf(user, course).isEmpty()) {
                result.add(course);
            }
        }
        return result;
    }

    Seed.Course courseOfSection(int sectionId) {
        for (Seed.Course course : data.courses) {
            for (Seed.Section section : course.sections) {
                if (section.id == sectionId) {
                    return course;
                }
            }
        }
        return null;
    }

    Seed.Section section(int sectionId) {
        Seed.Course course = courseOfSection(sectionId);
        if (course != null) {
            for (Seed.Section section : course.sections) {
                if (section.id == sectionId) {
                    return section;
                }
            }
        }
        return null;
    }

    Seed.Course course(int courseId) {
        for (Seed.Course course : data.courses) {
            if (course.id == courseId) {
                return course;
            }
        }
        return null;
    }

    /** True when the user teaches a section of any course. */
    boolean isInstructor(Seed.User user) {
        if (user.role == 2) {
            return true;
        }
        for (Seed.Course course : data.courses) {
            for (Seed.Section section : course.sections) {
                if (section.instructors.contains(user.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    Seed.Group group(int groupId) {
        for (Seed.Group group : data.groups) {
            if (group.id == groupId) {
                return group;
            }
        }
        return null;
    }

    List<Seed.Group> groupsOf(Seed.User user) {
        List<Seed.Group> result = new ArrayList<>();
        for (Seed.Group group : data.groups) {
            if (group.members.contains(user.id)) {
                result.add(group);
            }
        }
        return result;
    }

    Seed.Group requireGroup(int groupId) {
        Seed.Group group = group(groupId);
        if (group == null) {
            throw ApiError.notFound("no group " + groupId);
        }
        return group;
    }

    /** "academic" or "community"; null or empty means both. */
    static void checkGroupType(String type) {
        if (type != null && !type.isEmpty() && !type.equals("academic") && !type.equals("community")) {
            throw ApiError.badRequest("unknown grouptype: " + type + " (academic or community)");
        }
    }

    /** Who may see the members of a group: as for its wall (academic groups: members only). */
    boolean canSeeMembers(Seed.User viewer, Seed.Group group) {
        return canRead(viewer, group.type + "_group", group.id);
    }

    /**
     * The user joins (join=true) or leaves the group. Joining twice or leaving a group one is not
     * in changes nothing; the owner cannot leave the own group.
     */
    void setMembership(Seed.User user, Seed.Group group, boolean join) {
        if (join) {
            if (!group.members.contains(user.id)) {
                group.members.add(user.id);
            }
        } else {
            if (group.owner == user.id) {
                throw ApiError.forbidden("the owner cannot leave the group " + group.id);
            }
            group.members.remove(Integer.valueOf(user.id));
        }
    }

    // ---------------------------------------------------------------- coursework

    /**
     * The course, for a user enrolled in it (a student or instructor of one of its sections, or an
     * admin).
     *
     * @throws ApiError 404 when there is no such course, 403 when the user is not enrolled
     */
    Seed.Course requireEnrolledCourse(Seed.User user, int courseId) {
        Seed.Course course = course(courseId);
        if (course == null) {
            throw ApiError.notFound("no course " + courseId);
        }
        if (sectionsOf(user, course).isEmpty()) {
            throw ApiError.forbidden("user " + user.id + " is not enrolled in course " + courseId);
        }
        return course;
    }

    Seed.Module module(int moduleId) {
        for (Seed.Course course : data.courses) {
            for (Seed.Unit unit : course.units) {
                for (Seed.Module module : unit.modules) {
                    if (module.id == moduleId) {
                        return module;
                    }
                }
            }
        }
        return null;
    }

    Seed.Course courseOfModule(int moduleId) {
        for (Seed.Course course : data.courses) {
            if (unitIndexOf(course, moduleId) >= 0) {
                return course;
            }
        }
        return null;
    }

    /** Index of the course's unit holding the module, or -1. */
    int unitIndexOf(Seed.Course course, int moduleId) {
        for (int i = 0; i < course.units.size(); i++) {
            for (Seed.Module module : course.units.get(i).modules) {
                if (module.id == moduleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The module, for a user enrolled in its course.
     *
     * @throws ApiError 404 when there is no such module, 403 when the user is not enrolled
     */
    Seed.Module requireReadableModule(Seed.User user, int moduleId) {
        Seed.Course course = courseOfModule(moduleId);
        if (course == null) {
            throw ApiError.notFound("no module " + moduleId);
        }
        requireEnrolledCourse(user, course.id);
        return module(moduleId);
    }

    boolean isComplete(Seed.Module module, Seed.User user) {
        return module.completed_by.contains(user.id);
    }

    /** A module opens when the module it requires (if any) is complete for the user. */
    boolean isAvailable(Seed.Module module, Seed.User user) {
        return module.requires == null || isComplete(module(module.requires), user);
    }

    /** Why a module is not available (HTML), or null when it is. */
    String availabilityInfo(Seed.Module module, Seed.User user) {
        if (isAvailable(module, user)) {
            return null;
        }
        return "Not available unless: The activity <strong>" + module(module.requires).name
                + "</strong> is marked complete";
    }

    /**
     * Marks the module complete or not complete for the user.
     *
     * @throws ApiError 403 when the module is not available to the user
     */
    void setComplete(Seed.Module module, Seed.User user, boolean complete) {
        if (!isAvailable(module, user)) {
            throw ApiError.forbidden("module " + module.id + " is not available to user " + user.id);
        }
        module.completed_by.remove(Integer.valueOf(user.id));
        if (complete) {
            module.completed_by.add(user.id);
        }
    }

    /**
     * Records that the user viewed the module; a module completed by viewing becomes complete.
     *
     * @throws ApiError 403 when the module is not available to the user
     */
    void markViewed(Seed.Module module, Seed.User user) {
        if (!isAvailable(module, user)) {
            throw ApiError.forbidden("module " + module.id + " is not available to user " + user.id);
        }
        if (!module.viewedBy.contains(user.id)) {
            module.viewedBy.add(user.id);
        }
        if (module.complete_on_view && !isComplete(module, user)) {
            module.completed_by.add(user.id);
        }
    }

    // ---------------------------------------------------------------- walls

    /**
     * Name of a wall, e.g. the section or group name, or the owner's name for a profile wall.
     *
     * @throws ApiError 404 when there is no such wall
     */
    String wallName(String wallType, int contextId) {
        switch (wallType == null ? "" : wallType) {
            case "profile": {
                Seed.User owner = mUsers.get(contextId);
                if (owner != null) {
                    return owner.fullName();
                }
                break;
            }
            case "course_group": {
                Seed.Section section = section(contextId);
                if (section != null) {
                    return section.name;
                }
                break;
            }
            case "academic_group":
            case "community_group": {
                Seed.Group group = group(contextId);
                if (group != null && wallType.equals(group.type + "_group")) {
                    return group.name;
                }
                break;
            }
            default:
                throw ApiError.badRequest("unknown wall_type: " + wallType);
        }
        throw ApiError.notFound("no " + wallType + " wall " + contextId);
    }

    /**
     * Who may read a wall: a profile wall its owner and the owner's contacts; a course section
     * wall its students and instructors; an academic group wall its members; a community group
     * wall everybody.
     */
    boolean canRead(Seed.User viewer, String wallType, int contextId) {
        wallName(wallType, contextId);
        switch (wallType) {
            case "profile":
                return viewer.id == contextId || isAdmin(viewer) || isContact(viewer, mUsers.get(contextId));
            case "course_group":
                return inSection(viewer, section(contextId));
            case "academic_group":
                return isAdmin(viewer) || group(contextId).members.contains(viewer.id);
            default:
                return true;
        }
    }

    /**
     * Who may post on a wall: as for reading, but a community group wall needs membership too.
     */
    boolean canWrite(Seed.User viewer, String wallType, int contextId) {
        if ("community_group".equals(wallType)) {
            wallName(wallType, contextId);
            return isAdmin(viewer) || group(contextId).members.contains(viewer.id);
        }
        return canRead(viewer, wallType, contextId);
    }

    /**
     * The home feed of the viewer: the posts of the walls the viewer belongs to (own and
     * contacts' profile walls, the sections, the groups).
     */
    boolean isOnHomeFeed(Seed.User viewer, Seed.Post post) {
        switch (post.wall_type) {
            case "profile":
                return post.wall_context_id == viewer.id || viewer.contacts.contains(post.wall_context_id);
            case "course_group":
                return inSection(viewer, section(post.wall_context_id));
            default:
                return group(post.wall_context_id).members.contains(viewer.id);
        }
    }

    Seed.Post postByFeedItem(int feedItemId) {
        for (Seed.Post post : data.posts) {
            if (post.feed_item_id == feedItemId) {
                return post;
            }
        }
        return null;
    }

    /** Last activity: the post or its latest comment. */
    Instant updatedAt(Seed.Post post) {
        Instant latest = post.createdAt;
        for (Seed.Comment comment : post.comments) {
            if (comment.createdAt.isAfter(latest)) {
                latest = comment.createdAt;
            }
        }
        return latest;
    }

    /** "recent": latest activity first; "top": most recommendations and comments first. */
    Comparator<Seed.Post> postOrder(String orderBy) {
        Comparator<Seed.Post> recent = Comparator.comparing(this::updatedAt).reversed()
                .thenComparing(Comparator.comparingInt((Seed.Post post) -> post.id).reversed());
        switch (orderBy) {
            case "recent":
                return recent;
            case "top":
                return Comparator.comparingInt((Seed.Post post) -> post.likes.size() + post.comments.size())
                        .reversed().thenComparing(recent);
            default:
                throw ApiError.badRequest("unknown orderby: " + orderBy + " (recent or top)");
        }
    }

    Seed.Post addPost(Seed.User author, String wallType, int contextId, String text, Seed.Attachment attachment) {
        Seed.Post post = new Seed.Post();
        post.id = ++mNextPostId;
        post.feed_item_id = ++mNextFeedItemId;
        post.wall_type = wallType;
        post.wall_context_id = contextId;
        post.author = author.id;
        post.text = text;
        post.attachment = attachment;
        post.createdAt = now();
        data.posts.add(post);
        // the owner of a profile wall hears about posts others leave on it
        if ("profile".equals(wallType) && contextId != author.id) {
            Seed.Notification notification = addNotification(contextId, "post-comment-mywall", author.id);
            notification.message_name = "wallnotif-postcommentmywall-post";
            notification.post = post.id;
        }
        return post;
    }

    Seed.Comment addComment(Seed.Post post, Seed.User author, String text) {
        Seed.Comment comment = new Seed.Comment();
        comment.id = ++mNextCommentId;
        comment.author = author.id;
        comment.text = text;
        comment.createdAt = now();
        post.comments.add(comment);
        return comment;
    }

    Seed.Notification addNotification(int userId, String type, Integer from) {
        Seed.Notification notification = new Seed.Notification();
        notification.id = ++mNextNotificationId;
        notification.user = userId;
        notification.type = type;
        notification.from = from;
        notification.createdAt = now();
        data.notifications.add(notification);
        return notification;
    }

    Seed.Post post(int postId) {
        for (Seed.Post post : data.posts) {
            if (post.id == postId) {
                return post;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- notifications

    /** The user's notifications, newest first. */
    List<Seed.Notification> notificationsOf(Seed.User user) {
        List<Seed.Notification> result = new ArrayList<>();
        for (Seed.Notification notification : data.notifications) {
            if (notification.user == user.id) {
                result.add(notification);
            }
        }
        result.sort(Comparator.comparing((Seed.Notification n) -> n.createdAt).reversed()
                .thenComparing(Comparator.comparingInt((Seed.Notification n) -> n.id).reversed()));
        return result;
    }

    int unseenCount(Seed.User user) {
        int count = 0;
        for (Seed.Notification notification : notificationsOf(user)) {
            if (!notification.seen) {
                count++;
            }
        }
        return count;
    }

    void markAllSeen(Seed.User user) {
        for (Seed.Notification notification : notificationsOf(user)) {
            notification.seen = true;
        }
    }

    /** The user's notification settings, one per type of the site, in the site's order. */
    List<Seed.NotificationSetting> notificationSettings(Seed.User user) {
        return mNotificationSettings.computeIfAbsent(user.id, id -> {
            List<Seed.NotificationSetting> settings = new ArrayList<>();
            for (Seed.NotificationSetting type : data.site.notification_types) {
                settings.add(type.copy());
            }
            return settings;
        });
    }

    /**
     * Takes the user's choices for the types listed ({type, online, email, push}); types left out
     * keep theirs.
     *
     * @throws ApiError 400 for an entry without a known type (nothing is changed then)
     */
    void setNotificationSettings(Seed.User user, JsonNode options) {
        Map<String, Seed.NotificationSetting> byType = new HashMap<>();
        for (Seed.NotificationSetting setting : notificationSettings(user)) {
            byType.put(setting.type, setting);
        }
        for (JsonNode option : options) {
            if (!byType.containsKey(option.path("type").asText())) {
                throw ApiError.badRequest("unknown notification type: " + option.path("type").asText());
            }
        }
        for (JsonNode option : options) {
            Seed.NotificationSetting setting = byType.get(option.path("type").asText());
            setting.online = option.path("online").asBoolean(setting.online);
            setting.email = option.path("email").asBoolean(setting.email);
            setting.push = option.path("push").asBoolean(setting.push);
        }
    }

    // ---------------------------------------------------------------- Kaltura

    String startKalturaSession(String partnerId, String secret, long expirySeconds) {
        Seed.Kaltura kaltura = data.site.kaltura;
        if (partnerId == null || !partnerId.equals(kaltura.partner_id)) {
            throw new ApiError(200, "INVALID_PARTNER_ID", "Invalid partner id [" + partnerId + "]");
        }
        if (secret == null || !secret.equals(kaltura.secret)) {
            throw new ApiError(200, "INVALID_SECRET", "Invalid secret");
        }
        if (expirySeconds <= 0) {
            expirySeconds = 86400;
        }
        String ks = randomToken(24);
        mKalturaSessions.put(ks, now().plusSeconds(expirySeconds));
        return ks;
    }

    int validKalturaSessionCount() {
        return (int) mKalturaSessions.values().stream().filter(end -> now().isBefore(end)).count();
    }

    void expireKalturaSessions() {
        mKalturaSessions.clear();
    }

    boolean isValidKalturaSession(String ks) {
        Instant end = ks == null ? null : mKalturaSessions.get(ks);
        return end != null && now().isBefore(end);
    }

    /**
     * Whether the site knows the Kaltura entry: a video entry, or the picture of a user or group,
     * a portfolio item or a post's attachment.
     */
    boolean isKalturaEntry(String entryId) {
        if (kalturaEntry(entryId) != null) {
            return true;
        }
        for (Seed.User user : data.users) {
            if (entryId.equals(user.picture)) {
                return true;
            }
        }
        for (Seed.Group group : data.groups) {
            if (entryId.equals(group.picture)) {
                return true;
            }
        }
        for (Seed.Media media : data.media) {
            if (entryId.equals(media.entry_id)) {
                return true;
            }
        }
        for (Seed.Post post : data.posts) {
            if (post.attachment != null && entryId.equals(post.attachment.entry_id)) {
                return true;
            }
        }
        return false;
    }

    Seed.S3Video s3Video(String id) {
        for (Seed.S3Video video : data.s3_videos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    Seed.KalturaEntry kalturaEntry(String entryId) {
        for (Seed.KalturaEntry entry : data.kaltura_entries) {
            if (entry.id.equals(entryId)) {
                return entry;
            }
        }
        MediaUploadService.Upload upload = uploads.get(entryId);
        if (upload != null && upload.isEncoded() && "video".equals(upload.mediaType)) {
            // an encoded video upload: one web flavor, its file as uploaded
            Seed.KalturaEntry entry = new Seed.KalturaEntry();
            entry.id = entryId;
            entry.name = upload.fileName;
            Seed.Flavor flavor = new Seed.Flavor();
            flavor.id = entryId + "_fl";
            flavor.width = 640;
            flavor.height = 360;
            flavor.size = upload.content.length / 1024;
            flavor.tags = "mobile,web";
            entry.flavors.add(flavor);
            return entry;
        }
        return null;
    }

    // ---------------------------------------------------------------- meetings

    Seed.Meeting meeting(int meetingId) {
        for (Seed.Meeting meeting : data.meetings) {
            if (meeting.id == meetingId) {
                return meeting;
            }
        }
        return null;
    }

    /** Name of an invited user, section or group; null when there is no such one. */
    String inviteeName(Seed.Invitee invitee) {
        switch (invitee.type == null ? "" : invitee.type) {
            case "user": {
                Seed.User user = mUsers.get(invitee.id);
                return user == null ? null : user.fullName();
            }
            case "section": {
                Seed.Section section = section(invitee.id);
                return section == null ? null : section.name;
            }
            case "group": {
                Seed.Group group = group(invitee.id);
                return group == null ? null : group.name;
            }
            default:
                return null;
        }
    }

    /**
     * The users an invitee stands for: the user; a section's instructors, then its students; a
     * group's members.
     */
    List<Seed.User> inviteeMembers(Seed.Invitee invitee) {
        List<Integer> ids = new ArrayList<>();
        switch (invitee.type) {
            case "user":
                ids.add(invitee.id);
                break;
            case "section": {
                Seed.Section section = section(invitee.id);
                ids.addAll(section.instructors);
                ids.addAll(section.students);
                break;
            }
            default:
                ids.addAll(group(invitee.id).members);
        }
        List<Seed.User> result = new ArrayList<>();
        for (int id : ids) {
            result.add(mUsers.get(id));
        }
        return result;
    }

    /** The host and every invited user (directly, through a section or a group) may attend. */
    boolean canAttend(Seed.User user, Seed.Meeting meeting) {
        if (meeting.host == user.id) {
            return true;
        }
        for (Seed.Invitee invitee : meeting.invitees) {
            for (Seed.User member : inviteeMembers(invitee)) {
                if (member.id == user.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The meetings the user may attend that start in [since, until), by start. */
    List<Seed.Meeting> meetingsOf(Seed.User user, Instant since, Instant until) {
        List<Seed.Meeting> result = new ArrayList<>();
        for (Seed.Meeting meeting : data.meetings) {
            if (!meeting.startAt.isBefore(since) && meeting.startAt.isBefore(until) && canAttend(user, meeting)) {
                result.add(meeting);
            }
        }
        result.sort(Comparator.comparing((Seed.Meeting m) -> m.startAt).thenComparingInt(m -> m.id));
        return result;
    }

    // ---------------------------------------------------------------- Adobe Connect

    /** Starts an Adobe Connect session and returns the value of its cookie. */
    String openAcpSession(Seed.User user) {
        String token = randomToken(16);
        mAcpSessions.put(token, user.id);
        return token;
    }

    /** @return the user of the Adobe Connect session, or null */
    Seed.User acpSessionUser(String token) {
        Integer userId = token == null ? null : mAcpSessions.get(token);
        return userId == null ? null : mUsers.get(userId);
    }

    /** The site's web file at this path (e.g. "/static/flipbook/flipbook.css"), or null. */
    Seed.WebFile webFile(String path) {
        for (Seed.WebFile file : data.web_files) {
            if (file.path.equals(path)) {
                return file;
            }
        }
        return null;
    }
}
