// Local replacement for the app's servers: the LMS web service
// (<lms_services_url>?wstoken=<lms_token>&return_type=json&wsfunction=twotor_*), answering the
// {"body":[...]} envelope of the app's BaseResponse and the errors its JsonResponseParser knows.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Rules:
 * <ul>
 * <li>wstoken must be the configuration's lms_token (else 403 "invalidtoken"); return_type json.</li>
 * <li>twotor_user_login with username and password starts a session (cookie "session_id");
 * a wrong pair is refused with 403 "invalidlogin". Without credentials it answers for the
 * session of the cookie.</li>
 * <li>Every other function needs the session cookie; without a valid one the answer is HTTP 200
 * with errorcode "user_login_required", which the app turns into a silent re-login. A "userid"
 * parameter must be the session's user.</li>
 * <li>A wall action (recommend, comment, delete) names its post by wall_feed_item_id; a
 * wall_context_id or wall_type sent with it must be the post's wall ("home" for the feed).</li>
 * <li>The course tabs (mygrades, syllabus, files, activity, livesessions) answer for a course the
 * user is enrolled in; a section (groupid) must be one of the course the user is in, a group
 * (livesessions with courseid 0) one the user is a member of. Course files are served to such
 * users only.</li>
 * <li>Errors: {"exception", "errorcode", "message"} with 400 (bad parameter), 403 (not allowed),
 * 404 (no such record or function).</li>
 * </ul>
 */
final class LmsService {

    private static final int DEFAULT_LIMIT = 20;
    private static final int MAX_LIMIT = 100;
    /** Files attached to posts: FILE_PATH + post id + "/" + file name. */
    static final String FILE_PATH = "/pluginfile.php/";
    /** Files of courses: COURSE_FILE_PATH + course id + "/" + file id + "/" + file name. */
    static final String COURSE_FILE_PATH = "/course_files/";

    private final CampusState mState;

    LmsService(CampusState state) {
        mState = state;
    }

    void serve(HttpCall call) throws IOException {
        String function = call.param("wsfunction");
        try {
            if (!mState.data.site.lms_token.equals(call.query().get("wstoken"))) {
                throw new ApiError(403, "invalidtoken", "Invalid token - token not found");
            }
            String returnType = call.query().get("return_type");
            if (returnType != null && !returnType.equals("json")) {
                throw ApiError.badRequest("return_type must be json");
            }
            if (function == null || function.isEmpty()) {
                throw ApiError.badRequest("missing parameter: wsfunction");
            }
            call.sendJson(200, envelope(dispatch(call, function)));
        } catch (ApiError error) {
            BackendServer.refused(String.valueOf(function), error.status, error.code, error.getMessage());
            ObjectNode body = CampusState.JSON.createObjectNode();
            body.put("exception", exceptionName(error));
            body.put("errorcode", error.code);
            body.put("message", error.getMessage());
            call.sendJson(error.status, body);
        }
    }

    private static String exceptionName(ApiError error) {
        if (error.code.equals("user_login_required")) {
            return "require_login_exception";
        }
        return error.status == 400 ? "invalid_parameter_exception" : "moodle_exception";
    }

    private static ObjectNode envelope(List<? extends JsonNode> items) {
        ObjectNode envelope = CampusState.JSON.createObjectNode();
        envelope.putArray("body").addAll(items);
        return envelope;
    }

    private List<? extends JsonNode> dispatch(HttpCall call, String function) {
        if (function.equals("twotor_user_login")) {
            return single(login(call));
        }
        Seed.User me = requireSession(call);
        switch (function) {
            case "twotor_social_get_wall_feeds":
                return single(wallFeeds(call, me));
            case "twotor_social_get_wall_aux":
                return single(wallAux(call, me));
            case "twotor_social_create_post":
                return single(createPost(call, me));
            case "twotor_social_add_like":
                return setPostLike(call, me, true);
            case "twotor_social_delete_like_post":
                return setPostLike(call, me, false);
            case "twotor_course_get_mycourses":
                return myCourses(call, me);
            case "twotor_social_get_contacts":
                return single(contacts(call, me));
            case "twotor_social_post_contact_action":
                return contactAction(call, me);
            case "twotor_user_post_profile_data":
                return postProfileData(call, me);
            case "twotor_course_get_coursework_sections":
                return courseworkSections(call, me);
            case "twotor_course_get_coursework_modules":
                return courseworkModules(call, me);
            case "twotor_course_get_coursework_module_data":
                return single(moduleData(call, me));
            case "twotor_course_post_coursework_viewed":
                return moduleViewed(call, me);
            case "twotor_course_post_coursework_completion":
                return single(moduleCompletion(call, me));
            case "twotor_user_get_profile":
                return single(profile(call, me));
            case "twotor_social_delete_post":
                return deletePost(call, me);
            case "twotor_social_create_comment":
                return single(createComment(call, me));
            case "twotor_social_add_like_comment":
                return setCommentLike(call, me, true);
            case "twotor_social_delete_like_comment":
                return setCommentLike(call, me, false);
            case "twotor_social_delete_comment":
                return deleteComment(call, me);
            case "twotor_user_get_settings":
                return single(notificationSettings(me));
            case "twotor_user_post_settings":
                return saveNotificationSettings(call, me);
            case "twotor_social_get_mygroups":
                return myGroups(call, me);
            case "twotor_social_get_groups":
                return groups(call, me);
            case "twotor_social_group_action":
                return groupAction(call, me);
            case "twotor_social_get_members":
                return members(call, me);
            case "twotor_course_get_mygrades":
                return myGrades(call, me);
            case "twotor_course_get_syllabus":
                return syllabus(call, me);
            case "twotor_course_get_files":
                return courseFiles(call, me);
            case "twotor_course_get_activity":
                return courseActivity(call, me);
            case "twotor_course_get_livesessions":
                return liveSessions(call, me);
            default:
                BackendServer.missing("LMS function " + function + " (" + call.describe() + ")");
                throw new ApiError(404, "unknown_wsfunction",
                        "The backend replacement does not implement " + function);
        }
    }

    private static List<ObjectNode> single(ObjectNode node) {
        List<ObjectNode> list = new ArrayList<>();
        list.add(node);
        return list;
    }

    private Seed.User requireSession(HttpCall call) {
        Seed.User me = mState.sessionUser(call.cookie("session_id"));
        if (me == null) {
            throw new ApiError(200, "user_login_required", "You are not logged in or your session has expired");
        }
        String userId = call.param("userid");
        if (userId != null && !userId.equals(String.valueOf(me.id))) {
            throw ApiError.forbidden("userid " + userId + " is not the logged in user " + me.id);
        }
        return me;
    }

    // ---------------------------------------------------------------- twotor_user_login

    private ObjectNode login(HttpCall call) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_user_login takes POST");
        }
        String username = call.param("username");
        String password = call.param("password");
        Seed.User user;
        if (username == null && password == null) {
            // login by the session cookie (single sign-on and green light logins)
            user = mState.sessionUser(call.cookie("session_id"));
            if (user == null) {
                throw new ApiError(200, "user_login_required", "No session to log in with");
            }
        } else {
            user = mState.checkPassword(username, password);
            call.addCookie("session_id", mState.openSession(user));
        }
        return loginResponse(user);
    }

    private ObjectNode loginResponse(Seed.User user) {
        Seed.Site site = mState.data.site;
        String base = BackendServer.BASE_URL + "/";
        ObjectNode session = CampusState.JSON.createObjectNode();
        session.put("id", user.id);
        session.put("username", user.username);
        session.put("firstname", user.firstname);
        session.put("lastname", user.lastname);
        session.put("picture", user.picture);
        session.put("picture_thumbnail_url", user.picture);
        session.put("timezone_name", mState.timeZone(user));
        session.put("uuid", UUID.nameUUIDFromBytes(("campus-user-" + user.id).getBytes()).toString());
        session.put("site", base);
        session.put("highest_role", user.role);
        session.put("can_edit_lastname", mState.canEditLastName(user) ? "1" : "0");
        session.put("show_city_state", site.show_city_state ? "1" : "0");
        session.put("show_country", site.show_country ? "1" : "0");
        ObjectNode categories = session.putObject("user_info_categories");
        for (Seed.InfoCategory category : site.info_categories) {
            categories.put(String.valueOf(category.id), category.title);
        }
        session.put("lms_content_base_url", base);
        session.put("www_user_program_root", base);
        session.put("www_alias", "campus");
        session.put("api_url", base + "webapi/");
        session.put("api_key", mState.serviceKey(user));
        session.put("media_upload_url", base + "media/upload");
        session.put("media_upload_key", mState.serviceKey(user));
        session.put("pubnub_subscribe_key", site.pubnub_subscribe_key);
        session.put("pubnub_publish_key", site.pubnub_publish_key);
        session.put("kaltura_cdn_base_url", base + "kaltura/");
        session.put("kaltura_partner_id", site.kaltura.partner_id);
        session.put("kaltura_subpartner_id", site.kaltura.subpartner_id);
        session.put("kaltura_secret", site.kaltura.secret);
        session.put("acp_server_url", base + "acp/api/xml");
        session.put("acp_username", user.username);
        session.put("acp_password", mState.serviceKey(user));
        session.put("acp_account_id", site.acp_account_id);
        session.put("analytics", "0");
        session.put("analytics_secret_key", "");
        return session;
    }

    // ---------------------------------------------------------------- walls

    /**
     * twotor_social_get_wall_feeds: one page (offset, limit) of a wall ordered by orderby; with
     * wall_feed_item_id only that post. include_announcements=0 leaves announcements out.
     */
    private ObjectNode wallFeeds(HttpCall call, Seed.User me) {
        boolean announcements = call.intParam("include_announcements", 0) == 1;
        int offset = Math.max(0, call.intParam("offset", 0));
        int limit = call.intParam("limit", DEFAULT_LIMIT);
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        limit = Math.min(limit, MAX_LIMIT);
        int feedItemId = call.intParam("wall_feed_item_id", 0);

        List<Seed.Post> posts = new ArrayList<>();
        if (feedItemId > 0) {
            Seed.Post post = mState.postByFeedItem(feedItemId);
            if (post == null) {
                throw ApiError.notFound("no wall post with feed item " + feedItemId);
            }
            if (!mState.canRead(me, post.wall_type, post.wall_context_id)) {
                throw ApiError.forbidden("post " + feedItemId + " is on a wall the user cannot read");
            }
            posts.add(post);
        } else {
            String wallType = call.requireParam("wall_type");
            int contextId = call.intParam("wall_context_id", wallType.equals("home") ? me.id : 0);
            String orderBy = call.param("orderby") == null ? "recent" : call.param("orderby");
            if (wallType.equals("home")) {
                if (contextId != me.id) {
                    throw ApiError.forbidden("the home feed of user " + contextId + " is not the user's own");
                }
                for (Seed.Post post : mState.data.posts) {
                    if (mState.isOnHomeFeed(me, post) && (announcements || !post.announcement)) {
                        posts.add(post);
                    }
                }
            } else {
                if (!mState.canRead(me, wallType, contextId)) {
                    throw ApiError.forbidden("the user cannot read the " + wallType + " wall " + contextId);
                }
                for (Seed.Post post : mState.data.posts) {
                    if (post.wall_type.equals(wallType) && post.wall_context_id == contextId
                            && (announcements || !post.announcement)) {
                        posts.add(post);
                    }
                }
            }
            posts.sort(mState.postOrder(orderBy));
            posts = posts.subList(Math.min(offset, posts.size()), Math.min(offset + limit, posts.size()));
        }

        ObjectNode wall = CampusState.JSON.createObjectNode();
        ArrayNode list = wall.putArray("posts");
        for (Seed.Post post : posts) {
            list.add(wallPost(post, me));
        }
        return wall;
    }

    private ObjectNode wallPost(Seed.Post post, Seed.User me) {
        Seed.User author = mState.user(post.author);
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("wall_feed_item_id", post.feed_item_id);
        node.put("wall_post_id", post.id);
        node.put("wall_context_id", post.wall_context_id);
        node.put("wall_type", post.wall_type);
        node.put("wall_context_name", mState.wallName(post.wall_type, post.wall_context_id));
        node.put("create_user_id", author.id);
        node.put("posterData_id", author.id);
        node.put("posterData_fullname", Html.escape(author.fullName()));
        node.put("posterData_picture", author.picture);
        node.put("posterData_picture_thumbnail_url", author.picture);
        node.put("posterData_instructor_role", mState.isInstructor(author) ? 1 : 0);
        node.put("isAnnouncement", post.announcement);
        node.put("post_text", post.text);
        Seed.Attachment attachment = post.attachment;
        node.put("post_content_type", attachment == null ? "" : "wall-attachment-" + attachment.type);
        node.put("attachment_entry_id", attachment == null ? null : attachment.entry_id);
        node.put("attachment_title", attachment == null ? null : attachment.title);
        String fileUrl = attachment == null ? null : attachment.file_url;
        if (attachment != null && fileUrl == null && attachment.file_name != null) {
            // a file kept here: served by serveFile, found while it has content
            fileUrl = BackendServer.BASE_URL + FILE_PATH + post.id + "/" + attachment.file_name;
        }
        node.put("file_found", fileUrl == null ? null : attachment.file_url != null || attachment.file_content != null ? "1" : "0");
        node.put("file_name", attachment == null ? null : attachment.file_name);
        node.put("file_data", fileUrl);
        node.put("date_updated", mState.lmsDate(mState.updatedAt(post), me));
        node.put("date_updated_formatted", mState.shownDate(mState.updatedAt(post), me));
        node.put("iLike", post.likes.contains(me.id) ? 1 : 0);
        node.put("num_of_likes", post.likes.size());
        node.put("num_of_comments", post.comments.size());
        return node;
    }

    private Seed.Post readablePost(HttpCall call, Seed.User me) {
        int feedItemId = call.requireIntParam("wall_feed_item_id");
        Seed.Post post = mState.postByFeedItem(feedItemId);
        if (post == null) {
            throw ApiError.notFound("no wall post with feed item " + feedItemId);
        }
        if (!mState.canRead(me, post.wall_type, post.wall_context_id)) {
            throw ApiError.forbidden("post " + feedItemId + " is on a wall the user cannot read");
        }
        int postId = call.intParam("wall_post_id", post.id);
        if (postId != post.id) {
            throw ApiError.badRequest("wall_post_id " + postId + " is not the post of feed item " + feedItemId);
        }
        return post;
    }

    /** twotor_social_get_wall_aux: the recommendations and comments of a post. */
    private ObjectNode wallAux(HttpCall call, Seed.User me) {
        Seed.Post post = readablePost(call, me);
        ObjectNode aux = CampusState.JSON.createObjectNode();
        ArrayNode likes = aux.putArray("likes");
        for (int userId : post.likes) {
            Seed.User user = mState.user(userId);
            ObjectNode like = likes.addObject();
            like.put("userid", user.id);
            like.put("fullname", user.fullName());
            like.put("picture", user.picture);
        }
        ArrayNode comments = aux.putArray("comments");
        List<Seed.Comment> sorted = new ArrayList<>(post.comments);
        sorted.sort((a, b) -> a.createdAt.compareTo(b.createdAt));
        for (Seed.Comment comment : sorted) {
            Seed.User author = mState.user(comment.author);
            ObjectNode node = comments.addObject();
            node.put("commentId", comment.id);
            node.put("posterDataId", author.id);
            node.put("posterDataFullName", Html.escape(author.fullName()));
            node.put("posterDataPicture", author.picture);
            node.put("posterDataPictureThumbnailUrl", author.picture);
            node.put("commentText", comment.text);
            node.put("dateUpdated", mState.lmsDate(comment.createdAt, me));
            node.put("iLike", comment.likes.contains(me.id) ? 1 : 0);
            node.put("numOfLikes", comment.likes.size());
        }
        return aux;
    }

    /**
     * twotor_social_create_post (POST): post_text on the wall wall_type/wall_context_id ("home"
     * means the user's own profile wall), with an optional attachment (wall_attachment = Kaltura
     * entry id, post_content_type).
     */
    private ObjectNode createPost(HttpCall call, Seed.User me) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_social_create_post takes POST");
        }
        String text = call.requireParam("post_text");
        if (text.trim().isEmpty()) {
            throw ApiError.badRequest("post_text is empty");
        }
        String wallType = call.requireParam("wall_type");
        int contextId = call.requireIntParam("wall_context_id");
        if (wallType.equals("home")) {
            wallType = "profile";
        }
        if (!mState.canWrite(me, wallType, contextId)) {
            throw ApiError.forbidden("the user cannot post on the " + wallType + " wall " + contextId);
        }
        Seed.Attachment attachment = null;
        String entryId = call.param("wall_attachment");
        if (entryId != null && !entryId.isEmpty()) {
            attachment = new Seed.Attachment();
            attachment.entry_id = entryId;
            String type = call.param("post_content_type");
            if (type == null || type.isEmpty()) {
                throw ApiError.badRequest("wall_attachment needs post_content_type");
            }
            attachment.type = type.startsWith("wall-attachment-") ? type.substring("wall-attachment-".length()) : type;
        }
        Seed.Post post = mState.addPost(me, wallType, contextId, text, attachment);
        ObjectNode result = CampusState.JSON.createObjectNode();
        result.put("wall_feed_item_id", post.feed_item_id);
        result.put("wall_post_id", post.id);
        return result;
    }

    /** twotor_social_add_like / twotor_social_delete_like_post: the user (un)recommends a post. */
    private List<ObjectNode> setPostLike(HttpCall call, Seed.User me, boolean like) {
        Seed.Post post = readablePost(call, me);
        requireWallOf(call, post);
        if (like && !post.likes.contains(me.id)) {
            post.likes.add(me.id);
        } else if (!like) {
            post.likes.remove(Integer.valueOf(me.id));
        }
        return new ArrayList<>();
    }

    /**
     * wall_context_id and wall_type, when sent with a post action, must name the post's wall
     * ("home" stands for the feed the post was seen on).
     */
    private static void requireWallOf(HttpCall call, Seed.Post post) {
        int contextId = call.intParam("wall_context_id", 0);
        if (contextId > 0 && contextId != post.wall_context_id) {
            throw ApiError.badRequest("wall_context_id " + contextId + " is not the wall of post "
                    + post.feed_item_id + " (" + post.wall_type + " " + post.wall_context_id + ")");
        }
        String wallType = call.param("wall_type");
        if (wallType != null && !wallType.isEmpty() && !wallType.equals("home") && !wallType.equals(post.wall_type)) {
            throw ApiError.badRequest("wall_type " + wallType + " is not the wall of post " + post.feed_item_id);
        }
    }

    /**
     * twotor_social_delete_post: its author, the owner of the profile wall it is on, or an admin
     * removes a post with its comments.
     */
    private List<ObjectNode> deletePost(HttpCall call, Seed.User me) {
        Seed.Post post = readablePost(call, me);
        requireWallOf(call, post);
        boolean wallOwner = post.wall_type.equals("profile") && post.wall_context_id == me.id;
        if (post.author != me.id && !wallOwner && !mState.isAdmin(me)) {
            throw ApiError.forbidden("post " + post.feed_item_id + " is not the user's to delete");
        }
        mState.data.posts.remove(post);
        return new ArrayList<>();
    }

    private static Seed.Comment requireComment(HttpCall call, Seed.Post post) {
        int commentId = call.requireIntParam("comment_id");
        for (Seed.Comment comment : post.comments) {
            if (comment.id == commentId) {
                return comment;
            }
        }
        throw ApiError.notFound("no comment " + commentId + " on post " + post.feed_item_id);
    }

    /** twotor_social_create_comment (POST): comment_text under a post of a wall the user may write on. */
    private ObjectNode createComment(HttpCall call, Seed.User me) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_social_create_comment takes POST");
        }
        String text = call.requireParam("comment_text");
        if (text.trim().isEmpty()) {
            throw ApiError.badRequest("comment_text is empty");
        }
        Seed.Post post = readablePost(call, me);
        requireWallOf(call, post);
        if (!mState.canWrite(me, post.wall_type, post.wall_context_id)) {
            throw ApiError.forbidden("the user cannot comment on the " + post.wall_type + " wall " + post.wall_context_id);
        }
        Seed.Comment comment = mState.addComment(post, me, text);
        ObjectNode result = CampusState.JSON.createObjectNode();
        result.put("comment_id", comment.id);
        return result;
    }

    /** twotor_social_add_like_comment / twotor_social_delete_like_comment: the user (un)recommends a comment. */
    private List<ObjectNode> setCommentLike(HttpCall call, Seed.User me, boolean like) {
        Seed.Post post = readablePost(call, me);
        requireWallOf(call, post);
        Seed.Comment comment = requireComment(call, post);
        if (like && !comment.likes.contains(me.id)) {
            comment.likes.add(me.id);
        } else if (!like) {
            comment.likes.remove(Integer.valueOf(me.id));
        }
        return new ArrayList<>();
    }

    /** twotor_social_delete_comment: its author, the owner of the profile wall or an admin removes a comment. */
    private List<ObjectNode> deleteComment(HttpCall call, Seed.User me) {
        Seed.Post post = readablePost(call, me);
        requireWallOf(call, post);
        Seed.Comment comment = requireComment(call, post);
        boolean wallOwner = post.wall_type.equals("profile") && post.wall_context_id == me.id;
        if (comment.author != me.id && !wallOwner && !mState.isAdmin(me)) {
            throw ApiError.forbidden("comment " + comment.id + " is not the user's to delete");
        }
        post.comments.remove(comment);
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- groups

    /** twotor_social_get_mygroups: the groups of grouptype (none: both) the user is a member of. */
    private List<ObjectNode> myGroups(HttpCall call, Seed.User me) {
        String type = call.param("grouptype");
        CampusState.checkGroupType(type);
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.Group group : sortedGroups()) {
            if (group.members.contains(me.id) && (type == null || type.isEmpty() || type.equals(group.type))) {
                result.add(groupNode(group, me));
            }
        }
        return result;
    }

    /**
     * twotor_social_get_groups: groups of grouptype by name, one page from offset; searchfield 0
     * looks query up as a group id, other fields match query in the name (4: in the name or the
     * description; an empty query lists all). Academic groups are listed to their members only.
     */
    private List<ObjectNode> groups(HttpCall call, Seed.User me) {
        String type = call.param("grouptype");
        CampusState.checkGroupType(type);
        String query = call.param("query") == null ? "" : call.param("query").trim();
        boolean byId = "0".equals(call.param("searchfield"));
        boolean inDescription = "4".equals(call.param("searchfield"));
        int offset = Math.max(0, call.intParam("offset", 0));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.Group group : sortedGroups()) {
            if (type != null && !type.isEmpty() && !type.equals(group.type)) {
                continue;
            }
            boolean matches = byId ? query.equals(String.valueOf(group.id))
                    : group.name.toLowerCase().contains(query.toLowerCase())
                    || inDescription && group.description != null
                    && group.description.toLowerCase().contains(query.toLowerCase());
            if (matches && (group.type.equals("community") || group.members.contains(me.id) || mState.isAdmin(me))) {
                result.add(groupNode(group, me));
            }
        }
        return result.subList(Math.min(offset, result.size()), Math.min(offset + DEFAULT_LIMIT, result.size()));
    }

    private List<Seed.Group> sortedGroups() {
        List<Seed.Group> groups = new ArrayList<>(mState.data.groups);
        groups.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return groups;
    }

    private ObjectNode groupNode(Seed.Group group, Seed.User me) {
        Seed.User owner = mState.user(group.owner);
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("groupid", group.id);
        node.put("grouptype", group.type);
        node.put("name", group.name);
        node.put("picture", group.picture);
        node.put("is_member", group.members.contains(me.id) ? 1 : 0);
        node.put("members_count", group.members.size());
        node.put("description", group.description);
        node.put("who_should_join", group.who_should_join);
        node.put("owner_id", group.owner);
        node.put("owner_name", owner == null ? null : owner.fullName());
        node.put("owner_picture", owner == null ? null : owner.picture);
        return node;
    }

    /** twotor_social_group_action: action "join" or "remove" (leave) on group_id. */
    private List<ObjectNode> groupAction(HttpCall call, Seed.User me) {
        String action = call.requireParam("action");
        if (!action.equals("join") && !action.equals("remove")) {
            throw ApiError.badRequest("unknown action: " + action + " (join or remove)");
        }
        Seed.Group group = mState.requireGroup(call.requireIntParam("group_id"));
        mState.setMembership(me, group, action.equals("join"));
        return new ArrayList<>();
    }

    /** twotor_social_get_members: the members of groupid, by last and first name. */
    private List<ObjectNode> members(HttpCall call, Seed.User me) {
        Seed.Group group = mState.requireGroup(call.requireIntParam("groupid"));
        if (!mState.canSeeMembers(me, group)) {
            throw ApiError.forbidden("the members of group " + group.id + " are shown to its members only");
        }
        List<Seed.User> users = new ArrayList<>();
        for (int userId : group.members) {
            users.add(mState.user(userId));
        }
        users.sort((a, b) -> (a.lastname + " " + a.firstname).compareToIgnoreCase(b.lastname + " " + b.firstname));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.User user : users) {
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("userid", user.id);
            node.put("firstname", user.firstname);
            node.put("lastname", user.lastname);
            node.put("picture", user.picture);
            node.put("picture_thumbnail_url", user.picture);
            result.add(node);
        }
        return result;
    }

    // ---------------------------------------------------------------- courses

    /**
     * twotor_course_get_mycourses: the courses the user studies or teaches in (category "all" or
     * none for every category); with getgroups=1 each course lists the user's sections and their
     * instructors.
     */
    private List<ObjectNode> myCourses(HttpCall call, Seed.User me) {
        boolean withGroups = call.intParam("getgroups", 0) == 1;
        String category = call.param("category");
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.Course course : mState.coursesOf(me)) {
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("all")
                    && !category.equalsIgnoreCase(course.category)) {
                continue;
            }
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("id", course.id);
            node.put("fullname", course.fullname);
            node.put("shortname", course.shortname);
            node.put("category", course.category);
            node.put("has_syllabus", course.has_syllabus ? "1" : "0");
            if (withGroups) {
                ArrayNode groups = node.putArray("groups");
                for (Seed.Section section : mState.sectionsOf(me, course)) {
                    ObjectNode group = groups.addObject();
                    group.put("id", section.id);
                    group.put("name", section.name);
                    ArrayNode instructors = group.putArray("instructors");
                    for (int instructorId : section.instructors) {
                        Seed.User instructor = mState.user(instructorId);
                        ObjectNode entry = instructors.addObject();
                        entry.put("id", instructor.id);
                        entry.put("firstname", instructor.firstname);
                        entry.put("lastname", instructor.lastname);
                        entry.put("picture", instructor.picture);
                        entry.put("picture_thumbnail_url", instructor.picture);
                    }
                }
            }
            result.add(node);
        }
        return result;
    }

    // ---------------------------------------------------------------- coursework

    /**
     * twotor_course_get_coursework_sections: the units of courseid in order (sectionid = index),
     * each with the share of its modules the user completed (percentage_complete, "" for a unit
     * without modules) and, with get_modules=1, its modules.
     */
    private List<ObjectNode> courseworkSections(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        boolean withModules = call.intParam("get_modules", 0) == 1;
        List<ObjectNode> result = new ArrayList<>();
        for (int index = 0; index < course.units.size(); index++) {
            Seed.Unit unit = course.units.get(index);
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("sectionid", index);
            node.put("name", unit.name);
            node.put("summary", unit.summary);
            int completed = 0;
            for (Seed.Module module : unit.modules) {
                if (mState.isComplete(module, me)) {
                    completed++;
                }
            }
            node.put("percentage_complete", unit.modules.isEmpty() ? ""
                    : String.valueOf(completed * 100 / unit.modules.size()));
            if (withModules) {
                ArrayNode modules = node.putArray("modules");
                for (Seed.Module module : unit.modules) {
                    modules.add(courseModule(module, index, me));
                }
            }
            result.add(node);
        }
        return result;
    }

    private ObjectNode courseModule(Seed.Module module, int unitIndex, Seed.User me) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("moduleid", module.id);
        node.put("sectionid", unitIndex);
        node.put("moduletype", module.type);
        node.put("instancename", module.name);
        node.put("completionstatus", mState.isComplete(module, me) ? 1 : 0);
        node.put("available", mState.isAvailable(module, me));
        node.put("availabilityinfo", mState.availabilityInfo(module, me));
        return node;
    }

    /** twotor_course_get_coursework_modules: the modules of unit sectionid of courseid. */
    private List<ObjectNode> courseworkModules(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        int index = call.requireIntParam("sectionid");
        if (index < 0 || index >= course.units.size()) {
            throw ApiError.notFound("course " + course.id + " has no unit " + index);
        }
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.Module module : course.units.get(index).modules) {
            result.add(courseModule(module, index, me));
        }
        return result;
    }

    /**
     * twotor_course_get_coursework_module_data: the page of moduleid (of type moduletype, when
     * given). A module that is not available to the user comes with an empty intro and content,
     * with availabilityinfo saying why. With data_type=routing: its courseid and sectionnum (the
     * index of its unit).
     */
    private ObjectNode moduleData(HttpCall call, Seed.User me) {
        int moduleId = call.requireIntParam("moduleid");
        Seed.Module module = mState.requireReadableModule(me, moduleId);
        String type = call.param("moduletype");
        if (type != null && !type.isEmpty() && !type.equals(module.type)) {
            throw ApiError.notFound("module " + moduleId + " is a " + module.type + ", not a " + type);
        }
        if ("routing".equals(call.param("data_type"))) {
            // where the module lives: its course and the index of its unit (links to a module)
            Seed.Course course = mState.courseOfModule(moduleId);
            ObjectNode routing = CampusState.JSON.createObjectNode();
            routing.put("courseid", course.id);
            routing.put("sectionnum", mState.unitIndexOf(course, moduleId));
            return routing;
        }
        boolean available = mState.isAvailable(module, me);
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("moduleid", module.id);
        node.put("moduletype", module.type);
        node.put("name", module.name);
        node.put("intro", available && module.intro != null ? module.intro : "");
        node.put("content", available && module.content != null ? module.content : "");
        node.put("available", available);
        node.put("availabilityinfo", mState.availabilityInfo(module, me));
        node.put("availablefrom", "");
        node.put("availableuntil", "");
        return node;
    }

    private Seed.Module moduleOfCourse(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        int moduleId = call.requireIntParam("moduleid");
        if (mState.unitIndexOf(course, moduleId) < 0) {
            throw ApiError.notFound("course " + course.id + " has no module " + moduleId);
        }
        return mState.module(moduleId);
    }

    /** twotor_course_post_coursework_viewed: the user opened moduleid of courseid. */
    private List<ObjectNode> moduleViewed(HttpCall call, Seed.User me) {
        mState.markViewed(moduleOfCourse(call, me), me);
        return new ArrayList<>();
    }

    /**
     * twotor_course_post_coursework_completion: value 1 marks moduleid of courseid complete for
     * the user, 0 not complete; answers the stored state.
     */
    private ObjectNode moduleCompletion(HttpCall call, Seed.User me) {
        Seed.Module module = moduleOfCourse(call, me);
        int value = call.requireIntParam("value");
        if (value != 0 && value != 1) {
            throw ApiError.badRequest("value must be 0 or 1, not " + value);
        }
        mState.setComplete(module, me, value == 1);
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("moduleid", module.id);
        node.put("completionstatus", mState.isComplete(module, me) ? 1 : 0);
        return node;
    }

    // ---------------------------------------------------------------- profile

    /**
     * twotor_user_get_profile: the profile of targetuserid (default: the user). Contact details
     * are given to the user and the user's contacts only.
     */
    private ObjectNode profile(HttpCall call, Seed.User me) {
        int targetId = call.intParam("targetuserid", me.id);
        Seed.User target = mState.requireUser(targetId);
        boolean self = target.id == me.id;
        boolean close = self || mState.isContact(me, target) || mState.isAdmin(me);

        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("userid", target.id);
        node.put("firstname", target.firstname);
        node.put("lastname", target.lastname);
        node.put("city", target.city);
        node.put("state", target.state);
        node.put("country", target.country);
        node.put("gender", target.profile.get("gender"));
        node.put("picture", target.picture);
        node.put("picture_thumbnail_url", target.picture);
        node.put("profile_request_state", self ? "not contact" : mState.contactState(me, target));
        node.put("contact_email", close ? target.email : null);
        node.putNull("contact_availability");
        if (close) {
            for (String key : CONTACT_KEYS) {
                node.put("contact_" + key, target.contact.get(key));
            }
            node.put("contact_availability", target.availability);
        }

        StringBuilder courses = new StringBuilder();
        for (Seed.Course course : mState.coursesOf(target)) {
            courses.append("<li>").append(Html.escape(course.fullname)).append("</li>");
        }
        node.put("courses", courses.length() == 0 ? "" : "<ul>" + courses + "</ul>");
        StringBuilder groups = new StringBuilder();
        for (Seed.Group group : mState.groupsOf(target)) {
            groups.append("<li>").append(Html.escape(group.name)).append("</li>");
        }
        node.put("social_groups", groups.length() == 0 ? "" : "<ul>" + groups + "</ul>");

        ArrayNode personal = node.putArray("personal_info");
        ArrayNode educational = node.putArray("educational_info");
        for (Seed.InfoCategory category : mState.data.site.info_categories) {
            if (!mState.hasCategory(target, category)) {
                continue;
            }
            ObjectNode block = CampusState.JSON.createObjectNode();
            block.put("category", category.id);
            block.put("title", category.title);
            ArrayNode fields = block.putArray("fields");
            for (Seed.ProfileField field : mState.data.site.profile_fields) {
                if (field.category == category.id) {
                    ObjectNode entry = fields.addObject();
                    entry.put("name", field.name);
                    entry.put("title", field.title);
                    String value = target.profile.get(field.name);
                    entry.put("value", value == null ? "" : value);
                }
            }
            ("educational".equals(category.kind) ? educational : personal).add(block);
        }
        return node;
    }

    /**
     * GET FILE_PATH + post id + "/" + file name: the file attached to a post, for a session that
     * may read the post's wall (the download sends the LMS cookies).
     */
    void serveFile(HttpCall call) throws IOException {
        String[] parts = call.path().substring(FILE_PATH.length()).split("/", 2);
        Seed.User me = mState.sessionUser(call.cookie("session_id"));
        Seed.Post post = null;
        try {
            post = mState.post(Integer.parseInt(parts[0]));
        } catch (NumberFormatException e) {
            // not a post id: not found below
        }
        Seed.Attachment attachment = post == null ? null : post.attachment;
        if (me == null) {
            BackendServer.refused(call.describe(), 403, "nosession", "file without a session cookie");
            call.send(403, "text/plain; charset=utf-8", "Not logged in".getBytes(StandardCharsets.UTF_8));
        } else if (attachment == null || attachment.file_content == null || parts.length < 2
                || !parts[1].equals(attachment.file_name)) {
            BackendServer.refused(call.describe(), 404, "nofile", "no such file");
            call.send(404, "text/plain; charset=utf-8", "File not found".getBytes(StandardCharsets.UTF_8));
        } else if (!mState.canRead(me, post.wall_type, post.wall_context_id)) {
            BackendServer.refused(call.describe(), 403, "nopermissions", "file on a wall the user cannot read");
            call.send(403, "text/plain; charset=utf-8", "Not allowed".getBytes(StandardCharsets.UTF_8));
        } else {
            call.send(200, "application/octet-stream", attachment.file_content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Contact details of a profile, sent and received as "contact_" + key. */
    private static final String[] CONTACT_KEYS = {"phone", "url", "linkedin", "twitter", "skype", "gtalk", "yahoo", "msn", "aim"};

    /**
     * twotor_user_post_profile_data (POST): the user's own profile. firstname is required;
     * lastname only where the user may change it; city, state, country, contact_* (an e-mail must
     * look like one), the fields of the user's profile categories by name (gender, company..) and
     * contact_availability (JSON {"preferred":{days,time_start,time_end},"additional":{..}}) are
     * stored when sent; other parameters are ignored.
     */
    private List<ObjectNode> postProfileData(HttpCall call, Seed.User me) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_user_post_profile_data takes POST");
        }
        String firstname = call.requireParam("firstname").trim();
        String lastname = call.param("lastname");
        if (lastname != null) {
            if (!mState.canEditLastName(me)) {
                throw ApiError.forbidden(me.username + " may not change the last name");
            }
            if (lastname.trim().isEmpty()) {
                throw ApiError.badRequest("lastname is empty");
            }
        }
        String email = call.param("contact_email");
        if (email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw ApiError.badRequest("contact_email is not an e-mail address: " + email);
        }
        String availability = call.param("contact_availability");
        if (availability != null && !availability.trim().isEmpty()) {
            checkAvailability(availability);
        }

        me.firstname = firstname;
        if (lastname != null) {
            me.lastname = lastname.trim();
        }
        if (call.param("city") != null) {
            me.city = call.param("city").trim();
        }
        if (call.param("state") != null) {
            me.state = call.param("state").trim();
        }
        if (call.param("country") != null) {
            me.country = call.param("country").trim();
        }
        if (email != null) {
            me.email = email.trim();
        }
        for (String key : CONTACT_KEYS) {
            String value = call.param("contact_" + key);
            if (value != null) {
                me.contact.put(key, value.trim());
            }
        }
        if (availability != null) {
            me.availability = availability.trim().isEmpty() ? null : availability.trim();
        }
        for (Seed.InfoCategory category : mState.data.site.info_categories) {
            if (!mState.hasCategory(me, category)) {
                continue;
            }
            for (Seed.ProfileField field : mState.data.site.profile_fields) {
                String value = call.param(field.name);
                if (field.category == category.id && value != null) {
                    me.profile.put(field.name, value.trim());
                }
            }
        }
        return new ArrayList<>();
    }

    /** @throws ApiError 400 unless the text is an availability the profile can hold */
    private static void checkAvailability(String text) {
        JsonNode root;
        try {
            root = CampusState.JSON.readTree(text);
        } catch (IOException e) {
            throw ApiError.badRequest("contact_availability is not JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) {
            throw ApiError.badRequest("contact_availability is not a JSON object");
        }
        java.util.Iterator<String> names = root.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            if (name.equals("timezone")) {
                continue;
            }
            if (!name.equals("preferred") && !name.equals("additional")) {
                throw ApiError.badRequest("contact_availability: unknown block " + name);
            }
            JsonNode days = root.get(name).get("days");
            if (days != null) {
                for (JsonNode day : days) {
                    if (!java.util.Arrays.asList("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT").contains(day.asText())) {
                        throw ApiError.badRequest("contact_availability: unknown day " + day.asText());
                    }
                }
            }
        }
    }

    /**
     * twotor_social_get_contacts: one page (offset, limit) of the confirmed contacts of
     * targetuserid (default: the user), by name. Only the user, the target's contacts and admins
     * may see them.
     */
    private ObjectNode contacts(HttpCall call, Seed.User me) {
        Seed.User target = mState.requireUser(call.intParam("targetuserid", me.id));
        if (target.id != me.id && !mState.isContact(me, target) && !mState.isAdmin(me)) {
            throw ApiError.forbidden("the contacts of " + target.username + " are shown to their contacts only");
        }
        int offset = Math.max(0, call.intParam("offset", 0));
        int limit = call.intParam("limit", DEFAULT_LIMIT);
        limit = Math.min(limit <= 0 ? DEFAULT_LIMIT : limit, MAX_LIMIT);
        List<Seed.User> all = mState.contactsOf(target);
        ObjectNode wrapper = CampusState.JSON.createObjectNode();
        wrapper.put("total", all.size());
        ArrayNode list = wrapper.putArray("contacts");
        for (Seed.User contact : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
            ObjectNode node = list.addObject();
            node.put("userid", contact.id);
            node.put("firstname", contact.firstname);
            node.put("lastname", contact.lastname);
            node.put("picture", contact.picture);
            node.put("picture_thumbnail_url", contact.picture);
        }
        return wrapper;
    }

    /**
     * twotor_social_post_contact_action (POST): action "add" asks contactid to become a contact;
     * "confirm" and "ignore" answer the request contactid sent the user.
     */
    private List<ObjectNode> contactAction(HttpCall call, Seed.User me) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_social_post_contact_action takes POST");
        }
        Seed.User other = mState.requireUser(call.requireIntParam("contactid"));
        if (other.id == me.id) {
            throw ApiError.badRequest("contactid is the user");
        }
        String action = call.requireParam("action");
        switch (action) {
            case "add":
                mState.requestContact(me, other);
                break;
            case "confirm":
                mState.answerContactRequest(me, other, true);
                break;
            case "ignore":
                mState.answerContactRequest(me, other, false);
                break;
            default:
                throw ApiError.badRequest("unknown action: " + action + " (add, confirm or ignore)");
        }
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- notification settings

    /**
     * twotor_user_get_settings: {"properties": [{type, title, online, email, push}]}, one entry per
     * notification type of the site, with the user's choices.
     */
    private ObjectNode notificationSettings(Seed.User me) {
        ObjectNode settings = CampusState.JSON.createObjectNode();
        ArrayNode properties = settings.putArray("properties");
        for (Seed.NotificationSetting setting : mState.notificationSettings(me)) {
            ObjectNode node = properties.addObject();
            node.put("type", setting.type);
            node.put("title", setting.title);
            node.put("online", setting.online);
            node.put("email", setting.email);
            node.put("push", setting.push);
        }
        return settings;
    }

    /**
     * twotor_user_post_settings (POST): notify_opts_json, a JSON list of {type, online, email,
     * push}, replaces the user's choices for those types.
     */
    private List<ObjectNode> saveNotificationSettings(HttpCall call, Seed.User me) {
        if (!call.method().equals("POST")) {
            throw new ApiError(405, "invalidmethod", "twotor_user_post_settings takes POST");
        }
        JsonNode options;
        try {
            options = CampusState.JSON.readTree(call.requireParam("notify_opts_json"));
        } catch (IOException e) {
            throw ApiError.badRequest("notify_opts_json is not JSON: " + e.getMessage());
        }
        if (!options.isArray()) {
            throw ApiError.badRequest("notify_opts_json must be a list");
        }
        mState.setNotificationSettings(me, options);
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- course tabs

    /**
     * twotor_course_get_mygrades: the graded items of courseid with the user's grade ("-" for
     * both grade and grade_percentage where the user has none yet).
     */
    private List<ObjectNode> myGrades(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.GradeItem item : course.grade_items) {
            Double score = item.grades.get(me.id);
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("instancename", item.name);
            node.put("grade", score == null ? "-" : String.format(java.util.Locale.US, "%.2f", score));
            node.put("grademax", String.format(java.util.Locale.US, "%.2f", item.max));
            node.put("grade_percentage", score == null ? "-"
                    : String.format(java.util.Locale.US, "%.2f %%", score * 100 / item.max));
            result.add(node);
        }
        return result;
    }

    /** twotor_course_get_syllabus: the parts of the syllabus of courseid (none: an empty list). */
    private List<ObjectNode> syllabus(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.SyllabusPart part : course.syllabus) {
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("name", part.name);
            node.put("content", part.content);
            result.add(node);
        }
        return result;
    }

    /**
     * The section groupid of the course, for a user in it; groupid 0 stands for the user's
     * sections of the course.
     */
    private Seed.Section requireSectionOf(Seed.Course course, int groupId, Seed.User me) {
        if (groupId == 0) {
            return null;
        }
        Seed.Section section = mState.section(groupId);
        if (section == null || mState.courseOfSection(groupId) != course) {
            throw ApiError.notFound("course " + course.id + " has no section " + groupId);
        }
        if (!mState.inSection(me, section)) {
            throw ApiError.forbidden("user " + me.id + " is not in section " + groupId);
        }
        return section;
    }

    /** Whether the user may have a file of the course: one of every section, or of the user's. */
    private boolean canHaveFile(Seed.User me, Seed.CourseFile file) {
        return file.section == 0 || mState.inSection(me, mState.section(file.section));
    }

    /**
     * twotor_course_get_files: the files of courseid for section groupid (those of every section
     * and those of that one; groupid 0: of the user's sections).
     */
    private List<ObjectNode> courseFiles(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        Seed.Section section = requireSectionOf(course, call.intParam("groupid", 0), me);
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.CourseFile file : course.files) {
            if (section == null ? !canHaveFile(me, file) : file.section != 0 && file.section != section.id) {
                continue;
            }
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("filename", file.name);
            node.put("fileurl", BackendServer.BASE_URL + COURSE_FILE_PATH + course.id + "/" + file.id + "/" + file.name);
            node.put("mimetype", file.mimetype);
            node.put("filesize", file.content.getBytes(StandardCharsets.UTF_8).length);
            node.put("timemodified", file.modifiedAt.getEpochSecond());
            result.add(node);
        }
        return result;
    }

    /**
     * GET COURSE_FILE_PATH + course id + "/" + file id + "/" + file name: a file of a course, for
     * a session of a user who may have it (the download sends the LMS cookies).
     */
    void serveCourseFile(HttpCall call) throws IOException {
        String[] parts = call.path().substring(COURSE_FILE_PATH.length()).split("/", 3);
        Seed.User me = mState.sessionUser(call.cookie("session_id"));
        Seed.CourseFile file = null;
        Seed.Course course = null;
        try {
            course = parts.length < 3 ? null : mState.course(Integer.parseInt(parts[0]));
            for (Seed.CourseFile candidate : course == null ? new ArrayList<Seed.CourseFile>() : course.files) {
                if (candidate.id == Integer.parseInt(parts[1]) && candidate.name.equals(parts[2])) {
                    file = candidate;
                }
            }
        } catch (NumberFormatException e) {
            // not a course or file id: not found below
        }
        if (me == null) {
            BackendServer.refused(call.describe(), 403, "nosession", "file without a session cookie");
            call.send(403, "text/plain; charset=utf-8", "Not logged in".getBytes(StandardCharsets.UTF_8));
        } else if (file == null) {
            BackendServer.refused(call.describe(), 404, "nofile", "no such file");
            call.send(404, "text/plain; charset=utf-8", "File not found".getBytes(StandardCharsets.UTF_8));
        } else if (mState.sectionsOf(me, course).isEmpty() || !canHaveFile(me, file)) {
            BackendServer.refused(call.describe(), 403, "nopermissions", "file of a course or section the user is not in");
            call.send(403, "text/plain; charset=utf-8", "Not allowed".getBytes(StandardCharsets.UTF_8));
        } else {
            call.send(200, file.mimetype, file.content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * twotor_course_get_activity: the recent changes to modules of courseid, newest first: the
     * module (id, unit index, type, name), what changed and when (seconds).
     */
    private List<ObjectNode> courseActivity(HttpCall call, Seed.User me) {
        Seed.Course course = mState.requireEnrolledCourse(me, call.requireIntParam("courseid"));
        List<Seed.ActivityEntry> entries = new ArrayList<>(course.activity);
        entries.sort((a, b) -> b.at.compareTo(a.at));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.ActivityEntry entry : entries) {
            Seed.Module module = mState.module(entry.module);
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("moduleid", module.id);
            node.put("sectionnum", mState.unitIndexOf(course, module.id));
            node.put("moduletype", module.type);
            node.put("instancename", module.name);
            node.put("text", entry.text);
            node.put("timemodified", entry.at.getEpochSecond());
            result.add(node);
        }
        return result;
    }

    private static final java.time.format.DateTimeFormatter SESSION_START =
            java.time.format.DateTimeFormatter.ofPattern("EEE, MMM d, h:mm a", java.util.Locale.US);
    private static final java.time.format.DateTimeFormatter SESSION_END =
            java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.US);

    /**
     * twotor_course_get_livesessions: the meetings section groupid of courseid is invited to
     * (courseid 0: group groupid, for its members), by start: those not over yet, and with
     * recording_flag=1 also the recorded ones that are over (eventtype "recording"). Times in
     * seconds; timeserver is now.
     */
    private List<ObjectNode> liveSessions(HttpCall call, Seed.User me) {
        int courseId = call.requireIntParam("courseid");
        int groupId = call.requireIntParam("groupid");
        boolean recordings = call.intParam("recording_flag", 0) == 1;
        String inviteeType;
        if (courseId == 0) {
            Seed.Group group = mState.requireGroup(groupId);
            if (!group.members.contains(me.id) && !mState.isAdmin(me)) {
                throw ApiError.forbidden("the live sessions of group " + groupId + " are shown to its members only");
            }
            inviteeType = "group";
        } else {
            Seed.Course course = mState.requireEnrolledCourse(me, courseId);
            if (requireSectionOf(course, groupId, me) == null) {
                throw ApiError.badRequest("groupid must name a section of course " + courseId);
            }
            inviteeType = "section";
        }
        java.time.Instant now = mState.now();
        java.time.ZoneId zone = java.time.ZoneId.of(mState.timeZone(me));
        List<Seed.Meeting> meetings = new ArrayList<>(mState.data.meetings);
        meetings.sort((a, b) -> a.startAt.compareTo(b.startAt));
        List<ObjectNode> result = new ArrayList<>();
        for (Seed.Meeting meeting : meetings) {
            boolean invited = false;
            for (Seed.Invitee invitee : meeting.invitees) {
                invited |= invitee.type.equals(inviteeType) && invitee.id == groupId;
            }
            java.time.Instant end = meeting.startAt.plusSeconds(meeting.duration);
            boolean over = !end.isAfter(now);
            if (!invited || over && !(recordings && meeting.recorded)) {
                continue;
            }
            Seed.User host = mState.user(meeting.host);
            ObjectNode node = CampusState.JSON.createObjectNode();
            node.put("name", meeting.name);
            node.put("eventtype", over ? "recording" : "live");
            node.put("upicture", host.picture);
            node.put("ufirstname", host.firstname);
            node.put("timeperiodformatted", SESSION_START.format(meeting.startAt.atZone(zone)) + " &ndash; "
                    + SESSION_END.format(end.atZone(zone)));
            node.put("timestart", meeting.startAt.getEpochSecond());
            node.put("timeduration", meeting.duration);
            node.put("timeserver", now.getEpochSecond());
            node.put("url", AcpServer.meetingPath(meeting));
            result.add(node);
        }
        return result;
    }

    /** Tiny HTML escaping for names put into HTML fields. */
    static final class Html {
        private Html() {
        }

        static String escape(String text) {
            if (text == null) {
                return null;
            }
            StringBuilder out = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    case '&':
                        out.append("&amp;");
                        break;
                    case '"':
                        out.append("&quot;");
                        break;
                    default:
                        out.append(c);
                }
            }
            return out.toString();
        }
    }
}
