// Local replacement for the app's servers: the lesson part of the REST API under
// <scheme>//<host>/api/ (guided_discussions, forms, files), over the lessons, answers, forms and
// handed-in files of the seed.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules (every route needs the LMS session cookie, else 200 with the error "user_login_required"):
 * <ul>
 * <li>GET guided_discussions/{lesson}: {"id", "title", "cards"}; a choice's value is its index,
 * as the app reads the chosen value back as an index.</li>
 * <li>GET guided_discussions/{lesson}/courses/{c}/sections/{g}/modules/{m}/users/{me}: the user's
 * answer set {"submitted", "cards"}, {"submitted": false, "cards": []} before the first post.
 * POST (JSON body of the same shape) replaces it; answers without an id get one. A set once
 * submitted is final (409 "already_submitted"). The section must be one of the course's and hold
 * the user (404 / 403), {me} must be the session user (403), the module must be one of the
 * course's whose page holds the lesson (404), the set has at most one entry per card (400).</li>
 * <li>GET guided_discussions/{lesson}/courses/{c}/sections/{g}/modules/{m}?includeComments=y: the
 * discussion, {"results": [the user's own answer set and the others' submitted ones: {"user_id",
 * "user": {id, name, thumbnail_url}, "submitted", "cards", "guided_discussion_id", "course_id",
 * "section_id", "module_id"}], "comments": [per answer with recommendations or comments:
 * {"parent_id" (the answer id), "num_recommendations", "recommendations": [{"id", "user_id",
 * "user"}], "comments": [{"id", "user_id", "user", "permissions" (student, teacher, admin),
 * "timestamp" (seconds), "deleted", "body", "attachments": [{"data", "content_type": "video"}],
 * "num_recommendations", "recommendations"}]}]}. On a submitted answer, under .../users/{me}/answers/{a}/:
 * POST comments (a body or a video of the site's Kaltura partner, else 400), DELETE comments/{c}
 * (its author only, 403; kept as deleted), POST [comments/{c}/]recommendations (once a user, 409),
 * DELETE [comments/{c}/]recommendations/{r} (its author only, 403). Same section and module rules
 * as the answers.</li>
 * <li>GET forms/{form}/course/{c}/user: the form with the user's answers ("answer" per answered
 * question, "answered"); POST (the whole form) stores each question's answer: essay a text, select and
 * choice one of the choice values, multiple-selection an object of choice values to booleans
 * (400 otherwise). A form whose answers are not editable takes one post (409 after). The user
 * must be in a section of the course (403).</li>
 * <li>GET files/{id}: the file as an attachment (Content-Disposition with its name), for its
 * owner and the people of its course (403 otherwise).</li>
 * <li>Errors: {"error", "message"} with 400/403/404/405/409, an ended session with 200 (written by {@link RestApi}).</li>
 * </ul>
 */
final class LessonApi {

    private final CampusState mState;
    /** "lesson|course|section|module|user" to the stored answer set. */
    private final Map<String, Seed.LessonAnswers> mAnswers = new LinkedHashMap<>();
    private int mNextAnswerId;
    /** Answer id to its discussion (recommendations and comments). */
    private final Map<String, Discussion> mDiscussions = new HashMap<>();
    private int mNextCommentId;
    private int mNextRecommendationId;

    LessonApi(CampusState state) {
        mState = state;
        for (Seed.Lesson lesson : state.data.lessons) {
            for (ObjectNode card : lesson.cards) {
                if (!card.hasNonNull("card_type")) {
                    throw new IllegalStateException("a card of lesson " + lesson.id + " has no card_type");
                }
                JsonNode choices = card.get("choices");
                if (choices != null && choices.isArray()) {
                    for (int i = 0; i < choices.size(); i++) {
                        ((ObjectNode) choices.get(i)).put("value", i);
                    }
                }
            }
        }
        for (Seed.LessonAnswers answers : state.data.lesson_answers) {
            lesson(answers.lesson);
            if (answers.cards == null) {
                answers.cards = CampusState.JSON.createArrayNode();
            }
            for (JsonNode card : answers.cards) {
                for (JsonNode answer : card.path("answers")) {
                    String id = answer.path("id").asText("");
                    if (id.startsWith("ans-")) {
                        mNextAnswerId = Math.max(mNextAnswerId, Integer.parseInt(id.substring(4)));
                    }
                }
            }
            mAnswers.put(key(answers.lesson, answers.course, answers.section, answers.module, answers.user), answers);
        }
        for (Seed.LessonAnswers answers : state.data.lesson_answers) {
            assignAnswerIds(answers.cards);
        }
        for (Seed.LessonThread thread : state.data.lesson_comments) {
            Seed.LessonAnswers answers = mAnswers.get(key(thread.lesson, thread.course, thread.section, thread.module, thread.user));
            String answerId = answers == null || !answers.submitted ? null : firstAnswerId(answers.cards.path(thread.card));
            if (answerId == null) {
                throw new IllegalStateException("seed.json: lesson_comments: user " + thread.user + " submitted no answer to card "
                        + thread.card + " of lesson " + thread.lesson + " in module " + thread.module);
            }
            Discussion discussion = new Discussion();
            thread.recommended_by.forEach(user -> discussion.recommendations.add(seedRecommendation(user)));
            for (Seed.LessonComment seeded : thread.comments) {
                Comment comment = new Comment();
                comment.id = "com-" + (++mNextCommentId);
                comment.user = seedUser(seeded.user).id;
                comment.body = seeded.body;
                comment.video = seeded.video;
                comment.timestamp = Instant.parse(seeded.created).getEpochSecond();
                seeded.recommended_by.forEach(user -> comment.recommendations.add(seedRecommendation(user)));
                discussion.comments.add(comment);
            }
            mDiscussions.put(answerId, discussion);
        }
    }

    private Seed.User seedUser(int id) {
        Seed.User user = mState.user(id);
        if (user == null) {
            throw new IllegalStateException("seed.json: lesson_comments: unknown user " + id);
        }
        return user;
    }

    private Recommendation seedRecommendation(int user) {
        Recommendation recommendation = new Recommendation();
        recommendation.id = "rec-" + (++mNextRecommendationId);
        recommendation.user = seedUser(user).id;
        return recommendation;
    }

    static boolean serves(String resource) {
        return resource.startsWith("guided_discussions/") || resource.startsWith("forms/")
                || resource.startsWith("files/");
    }

    /**
     * @param resource the path after "/api/"
     * @return the JSON answer, or null when the answer was sent already (a file)
     */
    ObjectNode serve(HttpCall call, String resource, Seed.User me) throws IOException {
        String[] parts = resource.split("/");
        if (parts[0].equals("guided_discussions") && parts.length == 2) {
            requireMethod(call, "GET");
            return lessonCards(lesson(parts[1]));
        }
        if (parts[0].equals("guided_discussions") && parts.length == 10 && parts[2].equals("courses")
                && parts[4].equals("sections") && parts[6].equals("modules") && parts[8].equals("users")) {
            return answers(call, me, lesson(parts[1]), number(parts[3]), number(parts[5]), number(parts[7]), parts[9]);
        }
        if (parts[0].equals("guided_discussions") && parts.length == 8 && parts[2].equals("courses")
                && parts[4].equals("sections") && parts[6].equals("modules")) {
            requireMethod(call, "GET");
            return discussion(call, me, lesson(parts[1]), number(parts[3]), number(parts[5]), number(parts[7]));
        }
        if (parts[0].equals("guided_discussions") && parts.length >= 13 && parts[2].equals("courses")
                && parts[4].equals("sections") && parts[6].equals("modules") && parts[8].equals("users")
                && parts[10].equals("answers")) {
            return discuss(call, me, lesson(parts[1]), number(parts[3]), number(parts[5]), number(parts[7]), parts[9],
                    parts[11], Arrays.copyOfRange(parts, 12, parts.length));
        }
        if (parts[0].equals("forms") && parts.length == 5 && parts[2].equals("course") && parts[4].equals("user")) {
            return form(call, me, parts[1], number(parts[3]));
        }
        if (parts[0].equals("files") && parts.length == 2) {
            requireMethod(call, "GET");
            sendFile(call, me, parts[1]);
            return null;
        }
        BackendServer.missing("REST " + call.describe());
        throw new ApiError(404, "unknown_path", "The backend replacement does not serve "
                + call.method() + " /api/" + resource);
    }

    // ---------------------------------------------------------------- lessons and answers

    private Seed.Lesson lesson(String id) {
        for (Seed.Lesson lesson : mState.data.lessons) {
            if (lesson.id.equals(id)) {
                return lesson;
            }
        }
        throw ApiError.notFound("no lesson " + id);
    }

    private ObjectNode lessonCards(Seed.Lesson lesson) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("id", lesson.id);
        node.put("title", lesson.title);
        ArrayNode cards = node.putArray("cards");
        lesson.cards.forEach(cards::add);
        return node;
    }

    private ObjectNode answers(HttpCall call, Seed.User me, Seed.Lesson lesson, int courseId, int sectionId,
                               int moduleId, String userId) throws IOException {
        requireLessonModule(me, lesson, courseId, sectionId, moduleId);
        if (!userId.equals(String.valueOf(me.id))) {
            throw ApiError.forbidden("these are not your answers");
        }
        String key = key(lesson.id, courseId, sectionId, moduleId, me.id);
        Seed.LessonAnswers stored = mAnswers.get(key);
        switch (call.method()) {
            case "GET":
                return answerSet(stored);
            case "POST":
                break;
            default:
                throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
        if (stored != null && stored.submitted) {
            throw new ApiError(409, "already_submitted", "The answers were submitted and can no longer change");
        }
        JsonNode body = readJson(call);
        JsonNode cards = body.path("cards");
        if (!body.isObject() || !cards.isArray()) {
            throw ApiError.badRequest("the body must be an object with a cards array");
        }
        if (cards.size() > lesson.cards.size()) {
            throw ApiError.badRequest("lesson " + lesson.id + " has " + lesson.cards.size() + " cards, not " + cards.size());
        }
        for (JsonNode card : cards) {
            JsonNode answerList = card.path("answers");
            if (!card.isObject() || !(answerList.isMissingNode() || answerList.isNull() || answerList.isArray())) {
                throw ApiError.badRequest("each card must be an object with an answers array");
            }
            for (JsonNode answer : answerList) {
                if (!answer.isObject()) {
                    throw ApiError.badRequest("each answer must be an object");
                }
            }
        }
        if (stored == null) {
            stored = new Seed.LessonAnswers();
            stored.lesson = lesson.id;
            stored.course = courseId;
            stored.section = sectionId;
            stored.module = moduleId;
            stored.user = me.id;
            mAnswers.put(key, stored);
        }
        stored.submitted = body.path("submitted").asBoolean(false);
        stored.cards = (ArrayNode) cards.deepCopy();
        assignAnswerIds(stored.cards);
        return answerSet(stored);
    }

    /**
     * The course's section must hold the user, and the module must be one of the course's whose
     * page holds the lesson.
     *
     * @return the section
     */
    private Seed.Section requireLessonModule(Seed.User me, Seed.Lesson lesson, int courseId, int sectionId, int moduleId) {
        Seed.Course course = mState.course(courseId);
        if (course == null) {
            throw ApiError.notFound("no course " + courseId);
        }
        Seed.Section section = mState.section(sectionId);
        if (section == null || mState.courseOfSection(sectionId) != course) {
            throw ApiError.notFound("course " + courseId + " has no section " + sectionId);
        }
        if (!mState.inSection(me, section)) {
            throw ApiError.forbidden("you are not in section " + sectionId);
        }
        Seed.Module module = mState.module(moduleId);
        if (module == null || mState.unitIndexOf(course, moduleId) < 0 || module.content == null
                || !module.content.contains("data-guided-discussion=\"" + lesson.id + "\"")) {
            throw ApiError.notFound("course " + courseId + " has no module " + moduleId + " with lesson " + lesson.id);
        }
        return section;
    }

    private static ObjectNode answerSet(Seed.LessonAnswers stored) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("submitted", stored != null && stored.submitted);
        node.set("cards", stored == null ? CampusState.JSON.createArrayNode() : stored.cards.deepCopy());
        return node;
    }

    private void assignAnswerIds(ArrayNode cards) {
        for (JsonNode card : cards) {
            for (JsonNode answer : card.path("answers")) {
                if (answer.path("id").asText("").isEmpty()) {
                    ((ObjectNode) answer).put("id", "ans-" + (++mNextAnswerId));
                }
            }
        }
    }

    private static String key(String lesson, int course, int section, int module, int user) {
        return lesson + "|" + course + "|" + section + "|" + module + "|" + user;
    }

    // ---------------------------------------------------------------- discussions

    /** The recommendations and comments of one answer. */
    private static final class Discussion {
        final List<Recommendation> recommendations = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static final class Comment {
        String id;
        int user;
        String body;
        /** kaltura://partner/entry of a video comment, else null. */
        String video;
        /** Seconds since 1970. */
        long timestamp;
        boolean deleted;
        final List<Recommendation> recommendations = new ArrayList<>();
    }

    private static final class Recommendation {
        String id;
        int user;
    }

    /**
     * The answer sets of the module's section: the user's own and the submitted ones of the
     * others, each with the ids the comment routes take; with includeComments=y also the
     * discussion of each answer in them.
     */
    private ObjectNode discussion(HttpCall call, Seed.User me, Seed.Lesson lesson, int courseId, int sectionId,
                                  int moduleId) {
        requireLessonModule(me, lesson, courseId, sectionId, moduleId);
        ObjectNode node = CampusState.JSON.createObjectNode();
        ArrayNode results = node.putArray("results");
        ArrayNode discussions = CampusState.JSON.createArrayNode();
        for (Seed.LessonAnswers answers : mAnswers.values()) {
            if (!answers.lesson.equals(lesson.id) || answers.course != courseId || answers.section != sectionId
                    || answers.module != moduleId || (!answers.submitted && answers.user != me.id)) {
                continue;
            }
            Seed.User owner = mState.user(answers.user);
            ObjectNode result = results.addObject();
            result.put("user_id", String.valueOf(owner.id));
            result.set("user", person(owner));
            result.put("submitted", answers.submitted);
            result.set("cards", answers.cards.deepCopy());
            result.put("guided_discussion_id", lesson.id);
            result.put("course_id", String.valueOf(courseId));
            result.put("section_id", String.valueOf(sectionId));
            result.put("module_id", String.valueOf(moduleId));
            for (JsonNode card : answers.cards) {
                String answerId = firstAnswerId(card);
                Discussion discussion = answerId == null ? null : mDiscussions.get(answerId);
                if (discussion != null) {
                    ObjectNode thread = discussions.addObject();
                    thread.put("parent_id", answerId);
                    putRecommendations(thread, discussion.recommendations);
                    ArrayNode comments = thread.putArray("comments");
                    discussion.comments.forEach(comment -> comments.add(commentNode(comment)));
                }
            }
        }
        if ("y".equals(call.query().get("includeComments"))) {
            node.set("comments", discussions);
        }
        return node;
    }

    /**
     * .../users/{me}/answers/{answer}/ then: POST comments (body {"body"} or a video attachment
     * {"attachments": [{"data": "kaltura://partner/entry", "content_type": "video"}]}; answers the
     * comment); DELETE comments/{c} (the author only); POST [comments/{c}/]recommendations (once a
     * user; answers {"id"}); DELETE [comments/{c}/]recommendations/{r} (the recommender only).
     * The answer must be in a submitted answer set of the module.
     */
    private ObjectNode discuss(HttpCall call, Seed.User me, Seed.Lesson lesson, int courseId, int sectionId,
                               int moduleId, String userId, String answerId, String[] rest) {
        requireLessonModule(me, lesson, courseId, sectionId, moduleId);
        if (!userId.equals(String.valueOf(me.id))) {
            throw ApiError.forbidden("you can only comment and recommend as yourself");
        }
        boolean found = false;
        for (Seed.LessonAnswers answers : mAnswers.values()) {
            if (answers.lesson.equals(lesson.id) && answers.course == courseId && answers.section == sectionId
                    && answers.module == moduleId && answers.submitted) {
                for (JsonNode card : answers.cards) {
                    found |= answerId.equals(firstAnswerId(card));
                }
            }
        }
        if (!found) {
            throw ApiError.notFound("no submitted answer " + answerId + " in module " + moduleId);
        }
        Discussion discussion = mDiscussions.computeIfAbsent(answerId, id -> new Discussion());
        String path = String.join("/", rest);
        if (path.equals("comments")) {
            requireMethod(call, "POST");
            return commentNode(addComment(call, me, discussion));
        }
        if (path.equals("recommendations")) {
            requireMethod(call, "POST");
            return recommend(me, discussion.recommendations);
        }
        if (rest[0].equals("recommendations") && rest.length == 2) {
            requireMethod(call, "DELETE");
            return unrecommend(me, discussion.recommendations, rest[1]);
        }
        if (rest[0].equals("comments") && rest.length >= 2 && rest.length <= 4) {
            Comment comment = null;
            for (Comment candidate : discussion.comments) {
                if (candidate.id.equals(rest[1]) && !candidate.deleted) {
                    comment = candidate;
                }
            }
            if (comment == null) {
                throw ApiError.notFound("answer " + answerId + " has no comment " + rest[1]);
            }
            if (rest.length == 2) {
                requireMethod(call, "DELETE");
                if (comment.user != me.id) {
                    throw ApiError.forbidden("only its author can delete a comment");
                }
                comment.deleted = true;
                return commentNode(comment);
            }
            if (rest[2].equals("recommendations") && rest.length == 3) {
                requireMethod(call, "POST");
                return recommend(me, comment.recommendations);
            }
            if (rest[2].equals("recommendations")) {
                requireMethod(call, "DELETE");
                return unrecommend(me, comment.recommendations, rest[3]);
            }
        }
        throw new ApiError(404, "unknown_path", "The backend replacement does not serve "
                + call.method() + " .../answers/" + answerId + "/" + path);
    }

    private Comment addComment(HttpCall call, Seed.User me, Discussion discussion) {
        JsonNode body = readJson(call);
        String text = body.path("body").asText("").trim();
        String video = null;
        for (JsonNode attachment : body.path("attachments")) {
            if (attachment.isNull()) {
                continue;
            }
            String data = attachment.path("data").asText("");
            if (!"video".equals(attachment.path("content_type").asText())
                    || !data.matches("kaltura://" + mState.data.site.kaltura.partner_id + "/[^/]+")) {
                throw ApiError.badRequest("an attachment must be a video of this site: "
                        + "{\"data\": \"kaltura://<partner>/<entry>\", \"content_type\": \"video\"}");
            }
            video = data;
        }
        if (text.isEmpty() && video == null) {
            throw ApiError.badRequest("a comment needs a body or a video");
        }
        Comment comment = new Comment();
        comment.id = "com-" + (++mNextCommentId);
        comment.user = me.id;
        comment.body = text.isEmpty() ? null : text;
        comment.video = video;
        comment.timestamp = mState.now().getEpochSecond();
        discussion.comments.add(comment);
        return comment;
    }

    private ObjectNode recommend(Seed.User me, List<Recommendation> recommendations) {
        for (Recommendation recommendation : recommendations) {
            if (recommendation.user == me.id) {
                throw new ApiError(409, "already_recommended", "You recommended this already");
            }
        }
        Recommendation recommendation = new Recommendation();
        recommendation.id = "rec-" + (++mNextRecommendationId);
        recommendation.user = me.id;
        recommendations.add(recommendation);
        return recommendationNode(recommendation);
    }

    private ObjectNode unrecommend(Seed.User me, List<Recommendation> recommendations, String id) {
        for (Recommendation recommendation : recommendations) {
            if (recommendation.id.equals(id)) {
                if (recommendation.user != me.id) {
                    throw ApiError.forbidden("only its author can take back a recommendation");
                }
                recommendations.remove(recommendation);
                return recommendationNode(recommendation);
            }
        }
        throw ApiError.notFound("no recommendation " + id);
    }

    private ObjectNode commentNode(Comment comment) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("id", comment.id);
        Seed.User author = mState.user(comment.user);
        node.put("user_id", String.valueOf(author.id));
        node.set("user", person(author));
        node.put("permissions", author.role == 6 ? "admin" : mState.isInstructor(author) ? "teacher" : "student");
        node.put("timestamp", comment.timestamp);
        node.put("deleted", comment.deleted);
        if (!comment.deleted) {
            node.put("body", comment.body);
            ArrayNode attachments = node.putArray("attachments");
            if (comment.video != null) {
                attachments.addObject().put("data", comment.video).put("content_type", "video");
            }
        }
        putRecommendations(node, comment.recommendations);
        return node;
    }

    private void putRecommendations(ObjectNode node, List<Recommendation> recommendations) {
        node.put("num_recommendations", recommendations.size());
        ArrayNode list = node.putArray("recommendations");
        recommendations.forEach(recommendation -> list.add(recommendationNode(recommendation)));
    }

    private ObjectNode recommendationNode(Recommendation recommendation) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("id", recommendation.id);
        node.put("user_id", String.valueOf(recommendation.user));
        node.set("user", person(mState.user(recommendation.user)));
        return node;
    }

    /** {"id", "name", "thumbnail_url"} */
    private static ObjectNode person(Seed.User user) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("id", String.valueOf(user.id));
        node.put("name", user.fullName());
        node.put("thumbnail_url", user.picture);
        return node;
    }

    private static String firstAnswerId(JsonNode card) {
        JsonNode answers = card.path("answers");
        return answers.size() == 0 ? null : answers.get(0).path("id").asText(null);
    }

    // ---------------------------------------------------------------- forms

    private ObjectNode form(HttpCall call, Seed.User me, String formId, int courseId) throws IOException {
        Seed.Form form = null;
        for (Seed.Form candidate : mState.data.forms) {
            if (candidate._id.equals(formId)) {
                form = candidate;
            }
        }
        if (form == null) {
            throw ApiError.notFound("no form " + formId);
        }
        Seed.Course course = mState.course(courseId);
        if (course == null) {
            throw ApiError.notFound("no course " + courseId);
        }
        if (mState.sectionsOf(me, course).isEmpty()) {
            throw ApiError.forbidden("you are not in course " + courseId);
        }
        String key = courseId + ":" + me.id;
        switch (call.method()) {
            case "GET":
                return formOf(form, form.answers.get(key));
            case "POST":
                break;
            default:
                throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
        ObjectNode stored = form.answers.get(key);
        if (stored != null && !form.answers_are_editable) {
            throw new ApiError(409, "not_editable", "The answers to this form can not be changed");
        }
        JsonNode posted = readJson(call).path("questions");
        if (!posted.isArray()) {
            throw ApiError.badRequest("the body must be the form with its questions");
        }
        ObjectNode answers = CampusState.JSON.createObjectNode();
        for (JsonNode question : posted) {
            JsonNode answer = question.path("answer");
            if (answer.isMissingNode() || answer.isNull()) {
                continue;
            }
            ObjectNode asked = question(form, question.path("_id").asText());
            checkAnswer(asked, answer);
            answers.set(asked.path("_id").asText(), answer);
        }
        form.answers.put(key, answers);
        return formOf(form, answers);
    }

    private static ObjectNode question(Seed.Form form, String id) {
        for (ObjectNode question : form.questions) {
            if (question.path("_id").asText().equals(id)) {
                return question;
            }
        }
        throw ApiError.badRequest("form " + form._id + " has no question " + id);
    }

    private static void checkAnswer(ObjectNode question, JsonNode answer) {
        String type = question.path("type").asText();
        JsonNode choices = question.path("choices");
        switch (type) {
            case "essay":
                if (!answer.isTextual()) {
                    throw ApiError.badRequest("the answer to " + question.path("_id").asText() + " must be a text");
                }
                return;
            case "select":
            case "choice":
                if (!isChoiceValue(choices, answer.asText())) {
                    throw ApiError.badRequest(answer + " is not a choice of " + question.path("_id").asText());
                }
                return;
            case "multiple-selection":
                if (!answer.isObject()) {
                    throw ApiError.badRequest("the answer to " + question.path("_id").asText() + " must be an object");
                }
                for (Iterator<Map.Entry<String, JsonNode>> it = answer.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    if (!isChoiceValue(choices, entry.getKey()) || !entry.getValue().isBoolean()) {
                        throw ApiError.badRequest(entry.getKey() + " is not a choice of " + question.path("_id").asText());
                    }
                }
                return;
            default:
                throw ApiError.badRequest("question " + question.path("_id").asText() + " takes no answer");
        }
    }

    private static boolean isChoiceValue(JsonNode choices, String value) {
        for (JsonNode choice : choices) {
            if (choice.path("value").asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static ObjectNode formOf(Seed.Form form, ObjectNode answers) {
        ObjectNode node = CampusState.JSON.createObjectNode();
        node.put("_id", form._id);
        node.put("name", form.name);
        node.put("answers_are_editable", form.answers_are_editable);
        node.put("answered", answers != null);
        ArrayNode questions = node.putArray("questions");
        for (ObjectNode question : form.questions) {
            ObjectNode copy = question.deepCopy();
            JsonNode answer = answers == null ? null : answers.get(question.path("_id").asText());
            if (answer != null) {
                copy.set("answer", answer);
            }
            questions.add(copy);
        }
        return node;
    }

    // ---------------------------------------------------------------- files

    private void sendFile(HttpCall call, Seed.User me, String id) throws IOException {
        for (Seed.SubmittedFile file : mState.data.files) {
            if (file.id.equals(id)) {
                Seed.Course course = mState.course(file.course);
                if (file.owner != me.id && (course == null || mState.sectionsOf(me, course).isEmpty())) {
                    throw ApiError.forbidden("you may not read file " + id);
                }
                call.addHeader("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
                call.send(200, file.content_type, file.text.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        throw ApiError.notFound("no file " + id);
    }

    // ---------------------------------------------------------------- helpers

    private static void requireMethod(HttpCall call, String method) {
        if (!call.method().equals(method)) {
            throw new ApiError(405, "method_not_allowed", call.method() + " is not allowed here");
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(text + " is not a number");
        }
    }

    private static JsonNode readJson(HttpCall call) {
        try {
            return CampusState.JSON.readTree(call.body());
        } catch (IOException e) {
            throw ApiError.badRequest("the body is not JSON: " + e.getMessage());
        }
    }
}
