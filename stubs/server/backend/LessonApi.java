// Local replacement for the app's servers: the lesson part of the REST API under
// <scheme>//<host>/api/ (guided_discussions, forms, files), over the lessons, answers, forms and
// handed-in files of the seed.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rules (every route needs the LMS session cookie, else 401 "user_login_required"):
 * <ul>
 * <li>GET guided_discussions/{lesson}: {"id", "title", "cards"}; a choice's value is its index,
 * as the app reads the chosen value back as an index.</li>
 * <li>GET guided_discussions/{lesson}/courses/{c}/sections/{g}/modules/{m}/users/{me}: the user's
 * answer set {"submitted", "cards"}, {"submitted": false, "cards": []} before the first post.
 * POST (JSON body of the same shape) replaces it; answers without an id get one. A set once
 * submitted is final (409 "already_submitted"). The section must be one of the course's and hold
 * the user (404 / 403), {me} must be the session user (403), the module must be one of the
 * course's whose page holds the lesson (404), the set has at most one entry per card (400).</li>
 * <li>GET forms/{form}/course/{c}/user: the form with the user's answers ("answer" per question,
 * "answered"); POST (the whole form) stores each question's answer: essay a text, select and
 * choice one of the choice values, multiple-selection an object of choice values to booleans
 * (400 otherwise). A form whose answers are not editable takes one post (409 after). The user
 * must be in a section of the course (403).</li>
 * <li>GET files/{id}: the file as an attachment (Content-Disposition with its name), for its
 * owner and the people of its course (403 otherwise).</li>
 * <li>Errors: {"error", "message"} with 400/401/403/404/405/409 (written by {@link RestApi}).</li>
 * </ul>
 */
final class LessonApi {

    private final CampusState mState;
    /** "lesson|course|section|module|user" to the stored answer set. */
    private final Map<String, Seed.LessonAnswers> mAnswers = new LinkedHashMap<>();
    private int mNextAnswerId;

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
        if (!userId.equals(String.valueOf(me.id))) {
            throw ApiError.forbidden("these are not your answers");
        }
        Seed.Module module = mState.module(moduleId);
        if (module == null || mState.unitIndexOf(course, moduleId) < 0 || module.content == null
                || !module.content.contains("data-guided-discussion=\"" + lesson.id + "\"")) {
            throw ApiError.notFound("course " + courseId + " has no module " + moduleId + " with lesson " + lesson.id);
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
            copy.set("answer", answer == null ? CampusState.JSON.nullNode() : answer);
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
