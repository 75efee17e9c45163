// Local replacement for the app's servers: the records the backend replacement keeps in memory.
// Jackson fills them from seed.json at start; requests then read and change them.
package backend;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole data set. Unknown keys in seed.json fail the load, so a typo does not go unnoticed.
 */
final class Seed {

    public Site site;
    public List<User> users = new ArrayList<>();
    public List<ContactRequest> contact_requests = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<KalturaEntry> kaltura_entries = new ArrayList<>();
    public List<Meeting> meetings = new ArrayList<>();
    public List<Lesson> lessons = new ArrayList<>();
    public List<LessonAnswers> lesson_answers = new ArrayList<>();
    public List<Form> forms = new ArrayList<>();
    public List<SubmittedFile> files = new ArrayList<>();
    public List<Media> media = new ArrayList<>();
    public List<LessonThread> lesson_comments = new ArrayList<>();
    public List<S3Video> s3_videos = new ArrayList<>();
    public List<WebFile> web_files = new ArrayList<>();

    static final class Site {
        public String name;
        /** Zone of the dates the LMS sends (the session's timezone_name). */
        public String timezone;
        public String lms_token;
        public String sns_topic_id;
        public String support_email;
        public String support_phone;
        /** Name to {phone, email}; sent as JSON text in the configuration's "support". */
        public Map<String, Map<String, String>> support_contacts = new LinkedHashMap<>();
        public boolean can_edit_lastname;
        public boolean show_city_state;
        public boolean show_country;
        public List<InfoCategory> info_categories = new ArrayList<>();
        public List<ProfileField> profile_fields = new ArrayList<>();
        public Kaltura kaltura;
        public String acp_account_id;
        public String pubnub_subscribe_key;
        public String pubnub_publish_key;
        /** Amazon's push registration: the Cognito identity pool and the SNS platform application. */
        public Aws aws;
        /** The notification types users can switch, with their defaults. */
        public List<NotificationSetting> notification_types = new ArrayList<>();
    }

    static final class Aws {
        /** Identity pool the app gets its AWS credentials from (CampusConstants.AWS.AWS_POOL_ID). */
        public String identity_pool_id;
        /** SNS platform application the devices register with (R.string.sns_application_arn). */
        public String platform_application_arn;
        public String region;
        public String account;
    }

    /** Whether a notification type is shown in the app, e-mailed and pushed. */
    static final class NotificationSetting {
        public String type;
        public String title;
        public boolean online;
        public boolean email;
        public boolean push;

        NotificationSetting copy() {
            NotificationSetting copy = new NotificationSetting();
            copy.type = type;
            copy.title = title;
            copy.online = online;
            copy.email = email;
            copy.push = push;
            return copy;
        }
    }

    static final class InfoCategory {
        public int id;
        public String title;
        /** "personal" or "educational": the profile list the category's fields go to. */
        public String kind;
        /** Roles (User.role) whose profiles have the category; none: every role. */
        public List<Integer> roles;
    }

    static final class ProfileField {
        public String name;
        public String title;
        public int category;
    }

    static final class Kaltura {
        public String partner_id;
        public String subpartner_id;
        public String secret;
    }

    static final class User {
        public int id;
        public String username;
        public String password;
        /** 1 student, 2 teacher, 6 admin. */
        public int role;
        public String firstname;
        public String lastname;
        public String email;
        public String city;
        public String state;
        public String country;
        /** Kaltura entry id or URL of the picture; none shows the initials. */
        public String picture;
        /** Overrides the site's zone. */
        public String timezone;
        /** Profile field name to value (names from site.profile_fields). */
        public Map<String, String> profile = new LinkedHashMap<>();
        /** Ids of the confirmed contacts (kept symmetric at load). */
        public List<Integer> contacts = new ArrayList<>();
        /** Overrides the site's can_edit_lastname for this user. */
        public Boolean can_edit_lastname;
        /**
         * Contact details by the profile's key without "contact_" (phone, url, linkedin, twitter,
         * skype, gtalk, yahoo, msn, aim); the e-mail is {@link #email}.
         */
        public Map<String, String> contact = new LinkedHashMap<>();
        /** Availability as the JSON text the app sends ({"preferred":{..},"additional":{..}}). */
        public String availability;

        @JsonIgnore
        String fullName() {
            return firstname + " " + lastname;
        }
    }

    static final class ContactRequest {
        public int from;
        public int to;
        public String created;
    }

    static final class Course {
        public int id;
        public String fullname;
        public String shortname;
        public String category;
        public boolean has_syllabus;
        public List<Section> sections = new ArrayList<>();
        /** The coursework: units in order (the app's "sectionid" is the unit's index). */
        public List<Unit> units = new ArrayList<>();
        /** The syllabus, in parts (has_syllabus true needs at least one). */
        public List<SyllabusPart> syllabus = new ArrayList<>();
        /** Graded items with each user's score. */
        public List<GradeItem> grade_items = new ArrayList<>();
        /** Files of the course (the Files tab). */
        public List<CourseFile> files = new ArrayList<>();
        /** Recent changes to modules of the course (the Report tab). */
        public List<ActivityEntry> activity = new ArrayList<>();
    }

    /** A part of a course syllabus. */
    static final class SyllabusPart {
        public String name;
        /** HTML. */
        public String content;
    }

    /** A graded item of a course: its highest score and the scores of the users graded so far. */
    static final class GradeItem {
        public String name;
        public double max = 100;
        /** User id to score. */
        public Map<Integer, Double> grades = new LinkedHashMap<>();
    }

    /** A file of a course, for every section (section 0) or one; served under LmsService.COURSE_FILE_PATH. */
    static final class CourseFile {
        public int id;
        public String name;
        public String mimetype;
        public int section;
        public String modified;
        /** The file's text content. */
        public String content;

        @JsonIgnore
        Instant modifiedAt;
    }

    /** A change to a module of the course. */
    static final class ActivityEntry {
        public int module;
        /** HTML, e.g. "New reading added". */
        public String text;
        public String time;

        @JsonIgnore
        Instant at;
    }

    /** A coursework unit of a course. */
    static final class Unit {
        public String name;
        /** HTML. */
        public String summary;
        public List<Module> modules = new ArrayList<>();
    }

    /** A module of a unit: a page of HTML the app shows, or an activity (quiz, forum...). */
    static final class Module {
        public int id;
        /** "page", "book", "url", "quiz", "lesson", "forum"... */
        public String type;
        /** HTML. */
        public String name;
        /** HTML shown above the content. */
        public String intro;
        /** HTML of the page. */
        public String content;
        /** Viewing the module completes it. */
        public boolean complete_on_view;
        /** Id of a module of the same course that must be complete before this one opens. */
        public Integer requires;
        /** Users who completed the module (changed by the requests). */
        public List<Integer> completed_by = new ArrayList<>();

        /** Users who viewed the module. */
        @JsonIgnore
        List<Integer> viewedBy = new ArrayList<>();
    }

    /** A course section; the app calls it a course group. Its wall is "course_group" + id. */
    static final class Section {
        public int id;
        public String name;
        public List<Integer> instructors = new ArrayList<>();
        public List<Integer> students = new ArrayList<>();
    }

    /** A social group; its wall is "academic_group" or "community_group" + id. */
    static final class Group {
        public int id;
        /** "academic" or "community". */
        public String type;
        public String name;
        public int owner;
        public String description;
        public String picture;
        public List<Integer> members = new ArrayList<>();
        /** HTML: who the group is for. */
        public String who_should_join;
    }

    static final class Post {
        public int id;
        /** Feed item id; the seed may leave it out (then id + 1000). */
        public int feed_item_id;
        /** "profile", "course_group", "academic_group" or "community_group". */
        public String wall_type;
        public int wall_context_id;
        public int author;
        public String created;
        /** HTML. */
        public String text;
        public boolean announcement;
        public Attachment attachment;
        public List<Integer> likes = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();

        @JsonIgnore
        Instant createdAt;
    }

    static final class Attachment {
        /** "photo", "file", "video" or "url". */
        public String type;
        public String entry_id;
        public String title;
        public String file_name;
        public String file_url;
        /** Text of a file kept by the replacement (served under LmsService.FILE_PATH); none: file_found "0". */
        public String file_content;
    }

    static final class Comment {
        public int id;
        public int author;
        public String created;
        public String text;
        public List<Integer> likes = new ArrayList<>();

        @JsonIgnore
        Instant createdAt;
    }

    /**
     * A notification of one user. The details the app shows (names, wall ids) are filled from the
     * referenced post, user and course when it is sent; the other keys are passed on as they are.
     */
    static final class Notification {
        public int id;
        public int user;
        public String type;
        public String message_name;
        public String created;
        public boolean seen;
        /** Post the notification is about. */
        public Integer post;
        /** User who caused it (contact requests). */
        public Integer from;
        public Integer course;
        /** Group it is about (joins, invitations). */
        public Integer group;
        /** Coursework module it is about (assignments due). */
        public Integer module;
        public String itemname;
        public String survey_title;
        public String event_name;

        @JsonIgnore
        Instant createdAt;
    }

    static final class KalturaEntry {
        public String id;
        public String name;
        public List<Flavor> flavors = new ArrayList<>();
    }

    static final class Flavor {
        public String id;
        public int width;
        public int height;
        /** kbit/s. */
        public int bitrate;
        /** KB. */
        public long size;
        public String tags;
        @JsonProperty("original")
        public boolean original;
    }

    /**
     * A live meeting (an Adobe Connect room) with its host and invitees. Its start is an instant
     * or an age relative to the server start ("-10m", "+1d").
     */
    static final class Meeting {
        public int id;
        public String name;
        /** Shown under the name, e.g. "Class session". */
        public String type;
        public String start;
        /** Seconds. */
        public int duration;
        public int host;
        /** Room name; the meeting is at &lt;server&gt;/acp/&lt;room&gt;/. */
        public String room;
        public List<Invitee> invitees = new ArrayList<>();
        /** Once over, the meeting is listed as a recording among the live sessions. */
        public boolean recorded;

        @JsonIgnore
        Instant startAt;
    }

    /** An invited user, course section or group. */
    static final class Invitee {
        /** "user", "section" or "group". */
        public String type;
        public int id;
    }

    /**
     * A lesson ("guided discussion"): its cards in order, each as the app reads it (card_id,
     * card_type, title, question, choices, options, short_answers, slides...). A choice's value is
     * set to its index at load.
     */
    static final class Lesson {
        public String id;
        public String title;
        public List<ObjectNode> cards = new ArrayList<>();
    }

    /**
     * One user's answers to a lesson in a module of a course section, as the app posts them:
     * {submitted, cards: [{id, card_id, attempts, completed, viewed, answers: [{id, value,
     * timestamp}]}]}. Changed by the requests.
     */
    static final class LessonAnswers {
        public String lesson;
        public int course;
        public int section;
        public int module;
        public int user;
        public boolean submitted;
        public ArrayNode cards;
    }

    /**
     * An input form of a lesson: {_id, name, answers_are_editable, questions: [{_id, type
     * (essay, select, choice, multiple-selection), question, choices: [{label, value}]}]}.
     */
    static final class Form {
        public String _id;
        public String name;
        public boolean answers_are_editable;
        public List<ObjectNode> questions = new ArrayList<>();
        /** "course:user" to question id to answer (changed by the requests). */
        @JsonIgnore
        Map<String, ObjectNode> answers = new LinkedHashMap<>();
    }

    /** A file a user handed in on the web site (api/files/<id>). */
    static final class SubmittedFile {
        public String id;
        public int owner;
        public int course;
        public String name;
        public String content_type;
        /** The file's text content. */
        public String text;
    }

    /** An item of a user's portfolio ("my media"), a Kaltura entry. */
    static final class Media {
        public int user;
        public String entry_id;
        /** "video" or "image". */
        public String type;
        public String title;
        /** An instant, e.g. "2025-01-18T10:00:00Z". */
        public String created;
        /** Seconds, as text. */
        public String duration;
    }

    /**
     * The discussion of one answer: the answer is the first answer of the card at position
     * {@code card} in the answer set of {@code user} (lesson_answers), which must be submitted.
     * Who recommended it, and the comments on it, oldest first.
     */
    static final class LessonThread {
        public String lesson;
        public int course;
        public int section;
        public int module;
        public int user;
        public int card;
        public List<Integer> recommended_by = new ArrayList<>();
        public List<LessonComment> comments = new ArrayList<>();
    }

    /** A comment in a lesson discussion: a text, or a video (a kaltura://partner/entry ref). */
    static final class LessonComment {
        public int user;
        public String body;
        public String video;
        /** An instant, e.g. "2025-01-21T09:00:00Z". */
        public String created;
        public List<Integer> recommended_by = new ArrayList<>();
    }

    /** A course video in the S3 bucket: its renditions, one poster per rendition, its subtitles. */
    static final class S3Video {
        public String id;
        public String title;
        public List<Rendition> renditions = new ArrayList<>();
        /** File type of the posters, "jpg" or "png". */
        public String poster_type;
        /** Language (file name without ".vtt") to WebVTT text. */
        public Map<String, String> subtitles = new LinkedHashMap<>();
    }

    static final class Rendition {
        /** "low", "med" or "high". */
        public String quality;
        /** "mp4", "webm"... */
        public String type;
        public int width;
        public int height;
    }

    /**
     * A file of the site's web content that pages link (stylesheets, images, documents), served
     * at its path: text, or base64 for binary content.
     */
    static final class WebFile {
        public String path;
        public String content_type;
        public String text;
        public String base64;
    }
}
