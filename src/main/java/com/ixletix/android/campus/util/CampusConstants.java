/*
 * Groups the app's fixed values into static nested holder classes: configuration numbers, result
 * codes, date patterns, wall and module type names, URL pieces, server identifiers, request
 * parameter keys, learning-content type names, analytics event names and notification type names.
 * Apart from two String arrays and an enum, every member is a compile-time constant. Such
 * constants are inlined into the classes that use them when those classes are built, so changing a
 * value needs those classes rebuilt too. Several nested classes reuse simple names such as
 * Kaltura, Wall, Profile, Group, Url, Parameters and Notifications, so the enclosing class decides
 * which one is meant. Some distinct constants share one string, and code matching on that string
 * cannot tell them apart.
 */
package com.ixletix.android.campus.util;

public class CampusConstants {

    /**
     * The private constructor stops the holder from being instantiated, so only its static members
     * can be reached.
     */
    private CampusConstants() {
    }

    /**
     * Numeric tuning values. The nested Kaltura class here is separate from Url.Kaltura, which has
     * the same simple name.
     */
    public static final class Config {
        /**
         * Page size. Application.Parameters.WALL_DEFAULT_ITEMS_LIMIT holds the same 20 as an
         * independent constant, so changing one leaves the other as it is.
         */
        public static final int REQUEST_ITEMS_LIMIT = 20;
        public static final int UPLOAD_REQUEST_TIMEOUT = 60;
        public static final class Kaltura {
            public static final long SESSION_MAX_LIFE_TIME = 172800;
        }

        public static final class OfflineMode {
            /**
             * The name gives the unit as milliseconds, so 30000 ms is 30 seconds.
             */
            public static final int CONTENT_DOWNLOAD_MAX_TIMEOUT_MS = 30000;
        }
    }

    /**
     * Distinct int codes. Code that branches on them relies on no two being equal, so a new code
     * must avoid 240, 247, 248 and 250.
     */
    public static final class ResultCode {
        public static final int MEDIA_SELECTED = 250;
        public static final int NEW_POST = 247;
        public static final int CHANGED_COMPLETION = 240;
        public static final int NEW_POST_COURSE_WALL = 248;
    }

    public static final class DateTime {
        /**
         * Uses SimpleDateFormat pattern letters: 'T' is a quoted literal, HH is an hour from 0 to
         * 23, and Z is a numeric zone offset such as -0500.
         */
        public static final String DEFAULT_INPUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
        /**
         * M and d are not zero-padded, so a month or day below 10 prints as one digit. The year
         * has four digits.
         */
        public static final String FILE_LIST_DEFAULT_DATE_FORMAT = "M/d/yyyy";
        /**
         * h is an hour from 1 to 12 and a is the AM/PM marker, unlike the 24-hour HH in the input
         * pattern.
         */
        public static final String DATE_FORMAT_HH_MM_A = "h:mm a";
    }

    public static final class ModuleType {
        public static final String PAGE = "page";
        public static final String ROUTING = "routing";
    }

    /**
     * COURSE is "course_group", not "course". POST holds the same string as
     * NotificationTypes.WALL_POST.
     */
    public static final class Wall {
        public static final String HOME = "home";
        public static final String POST = "post";
        public static final String COURSE = "course_group";
        public static final String PROFILE = "profile";
        public static final String GROUP = "group";
        public static final String TOP = "top";
        public static final String RECENT = "recent";
        public static final String COMMUNITY_GROUP = "community_group";
        public static final String ACADEMIC_GROUP = "academic_group";
    }

    public static final class Url {
        /**
         * Each prefix already includes "://", so a host or path is appended directly after it.
         * ADOBE_CONNECT uses its own scheme rather than http.
         */
        public static final class Prefix {
            public static final String HTTP = "http://";
            public static final String HTTPS = "https://";
            public static final String ADOBE_CONNECT = "connectpro://";
        }

        /**
         * Slashes sit in different places. COURSE, COURSES, USERS and EVENTS end with one; MEDIA
         * and ROSTER start with one; SECTIONS has one at both ends; the rest have none. For
         * example, COURSE + "12" + SECTIONS + "3" gives "course/12/sections/3". Pieces must be
         * joined so that exactly one slash falls between segments.
         */
        public static final class API {
            public static final String COURSE = "course/";
            public static final String COURSES = "courses/";
            public static final String MEDIA = "/created/desc";
            public static final String PARTICIPANTS = "participants";
            public static final String NATIVE_BLT_INPUT_FORM = "forms";
            public static final String USERS = "users/";
            public static final String EVENTS = "events/";
            public static final String NOTIFICATIONS = "notifications";
            public static final String SECTIONS = "/sections/";
            public static final String MEETING = "meetings";
            public static final String GUIDED_DISCUSSIONS = "guided_discussions";
            public static final String ROSTER = "/roster";
        }

        public static final class Kaltura {
            /**
             * The base ends in "?", so query pairs such as those keyed by Parameters.SERVICE and
             * Parameters.ACTION follow it directly, joined by "&".
             */
            public static final String API = "http://www.kaltura.com/api_v3/?";
        }
    }

    /**
     * These values are not paths but single underscore-separated identifiers. Every one of them
     * begins with "twotor_", and the nested classes only group them by area.
     */
    public static final class LmsUrl {
        public static final class Common {
            public static final String LOGIN = "twotor_user_login";
        }

        public static final class Course {
            /**
             * Completion and viewed are the two "post" identifiers in this group; the rest are
             * "get" identifiers.
             */
            public static final String COURSEWORK_MODULE_COMPLETION = "twotor_course_post_coursework_completion";
            public static final String COURSEWORK_MODULE_VIEWED = "twotor_course_post_coursework_viewed";
            public static final String COURSEWORK_SECTIONS = "twotor_course_get_coursework_sections";
            public static final String COURSEWORK_MODULES = "twotor_course_get_coursework_modules";
            public static final String COURSEWORK_MODULE_CONTENT = "twotor_course_get_coursework_module_data";
            public static final String MY_COURSES = "twotor_course_get_mycourses";
            public static final String COURSE_ACTIVITY = "twotor_course_get_activity";
            public static final String COURSE_ROSTER_STUDENTS = "twotor_course_get_students";
            public static final String COURSE_FILES = "twotor_course_get_files";
            public static final String COURSE_LIVE_SESSIONS = "twotor_course_get_livesessions";
            public static final String COURSE_SYLLABUS = "twotor_course_get_syllabus";
            public static final String COURSE_GRADES = "twotor_course_get_mygrades";
        }

        public static final class Group {
            public static final String ACTION = "twotor_social_group_action";
            public static final String MEMBERS = "twotor_social_get_members";
            public static final String MY_GROUPS = "twotor_social_get_mygroups";
            public static final String GROUPS = "twotor_social_get_groups";
        }

        public static final class Portfolio {
            public static final String POST_MEDIA = "twotor_portfolio_post_mymedia";
        }

        public static final class Profile {
            public static final String CONTACTS = "twotor_social_get_contacts";
            public static final String USER_PROFILE = "twotor_user_get_profile";
            public static final String CONTACT_ACTION = "twotor_social_post_contact_action";
            public static final String UPDATE_USER_PROFILE = "twotor_user_post_profile_data";
        }

        public static final class Wall {
            /**
             * Likes on posts and likes on comments each have their own add and delete identifier.
             * WALL_LIKE_COMMENT_COMBINED ends in "wall_aux" and does not follow the naming of the
             * others.
             */
            public static final String WALL = "twotor_social_get_wall_feeds";
            public static final String WALL_ADD_LIKE = "twotor_social_add_like";
            public static final String WALL_DELETE_LIKE = "twotor_social_delete_like_post";
            public static final String WALL_POST_NEW = "twotor_social_create_post";
            public static final String WALL_COMMENTS = "twotor_social_get_wall_comments";
            public static final String WALL_COMMENT_NEW = "twotor_social_create_comment";
            public static final String WALL_LIKES = "twotor_social_get_wall_likes";
            public static final String WALL_LIKE_COMMENT_COMBINED = "twotor_social_get_wall_aux";
            public static final String WALL_DELETE_COMMENT = "twotor_social_delete_comment";
            public static final String WALL_ADD_LIKE_COMMENT = "twotor_social_add_like_comment";
            public static final String WALL_DELETE_LIKE_COMMENT = "twotor_social_delete_like_comment";
            public static final String WALL_DELETE_POST = "twotor_social_delete_post";
        }

        public static final class Support {
            public static final String INFO = "twotor_site_get_support_info";
        }

        public static final class Notifications {
            /**
             * One identifier fetches notifications and a separate one fetches only their count.
             */
            public static final String NOTIFICATIONS_GET = "twotor_social_get_notification";
            public static final String NOTIFICATIONS_COUNT = "twotor_social_get_notification_count";
            public static final String GET_SETTINGS = "twotor_user_get_settings";
            public static final String SET_SETTINGS = "twotor_user_post_settings";
        }
    }

    public static final class NativeBlt {

        /**
         * FILE_UPLOAD_QUESTION is defined here but is left out of ALLOWED_NATIVE_BLT_TYPES. It
         * appears only in ALLOWED_NATIVE_BLT_DISCUSSIONS.
         */
        public static final String TYPE_CHOICE_QUESTION = "choice-question";
        public static final String TYPE_INPUT_QUESTION = "input-question";
        public static final String TYPE_VIDEO_INFO = "video-info";
        public static final String TYPE_INTRO = "intro";
        public static final String TYPE_OYSTER = "oyster";
        public static final String TYPE_HTML_INFO = "html-info";
        public static final String TYPE_SHORT_QUESTION = "short-question";
        public static final String TYPE_MATCHING_QUESTION = "matching-question";
        public static final String TYPE_VIDEO_RESPONSE_QUESTION = "video-response-question";
        public static final String TYPE_FILE_UPLOAD_QUESTION = "file-upload-question";
        public static final String TYPE_INPUT_FORM = "inputform";

        public static final String TYPE_SUBMIT = "submit";

        /**
         * Field types inside an input form use short names. "choice" is a different string from
         * "choice-question", so the two never match each other.
         */
        public static final String TYPE_INPUT_FORM_CHOICE = "choice";
        public static final String TYPE_INPUT_FORM_ESSAY = "essay";
        public static final String TYPE_INPUT_FORM_SELECT = "select";
        public static final String TYPE_INPUT_FORM_MULTIPLE_SELECTION = "multiple-selection";

        public static final String S3_VIDEO_MANIFEST = "manifest.json";
        /**
         * The scheme name has no "://", unlike the Url.Prefix values, and the upload path ends
         * with a slash so a file name can be appended.
         */
        public static final String KALTURA_VIDEO_SCHEME = "kaltura";
        public static final String KALTURA_FILE_UPLOAD_PATH = "api/files/";
        /**
         * A text marker, not a number. Integer.parseInt on "INFINITE" throws
         * NumberFormatException, so this value has to be checked before any numeric parse.
         */
        public static final String INFINITE_ATTEMPTS = "INFINITE";

        /**
         * These two strings bracket an attribute value. In text containing
         * data-guided-discussion="42", the value starts right after START and runs to the next
         * END, which gives "42". START itself ends with a quote, so the search for END must begin
         * after the end of START, or it will find START's own quote.
         */
        public static final String SEARCH_STRING_START = "data-guided-discussion=\"";
        public static final String SEARCH_STRING_END = "\"";

        /**
         * A packed int in hex. Its leading FF byte is the alpha channel of an Android ARGB color,
         * so the color is opaque, and as a Java int the literal is negative.
         */
        public static final int VIDEO_GREEN_LINES_COLOR = 0xFF1FFF09;

        /**
         * Fifteen entries: the intro and info types, every question type except file upload,
         * oyster, input form, submit, and the four input-form field types. Membership is by exact
         * string, and the trailing comma before the closing brace is legal Java.
         */
        public static final String[] ALLOWED_NATIVE_BLT_TYPES = {
                TYPE_INTRO,
                TYPE_VIDEO_INFO,
                TYPE_HTML_INFO,
                TYPE_CHOICE_QUESTION,
                TYPE_INPUT_QUESTION,
                TYPE_SHORT_QUESTION,
                TYPE_MATCHING_QUESTION,
                TYPE_VIDEO_RESPONSE_QUESTION,
                TYPE_OYSTER,
                TYPE_INPUT_FORM,
                TYPE_SUBMIT,
                TYPE_INPUT_FORM_CHOICE,
                TYPE_INPUT_FORM_ESSAY,
                TYPE_INPUT_FORM_SELECT,
                TYPE_INPUT_FORM_MULTIPLE_SELECTION,
        };

        /**
         * Six question types. Unlike the list above, this one includes file upload and leaves out
         * intro, the info types, oyster, input form, submit and the form field types.
         */
        public static final String[] ALLOWED_NATIVE_BLT_DISCUSSIONS = {
                TYPE_CHOICE_QUESTION,
                TYPE_INPUT_QUESTION,
                TYPE_SHORT_QUESTION,
                TYPE_MATCHING_QUESTION,
                TYPE_VIDEO_RESPONSE_QUESTION,
                TYPE_FILE_UPLOAD_QUESTION,
        };
    }

    /**
     * Undefined is declared first, so its ordinal is 0. Inserting or reordering constants shifts
     * ordinal() values, and renaming one changes what name() returns and what valueOf() accepts.
     */
    public enum LMSPageType {
        Undefined,
        Courses,
        Groups,
        Walls,
        Notifications,
        Profile,
        Content
    }

    /**
     * Request parameter keys. POSTER_ID and WALL_POSTER_ID are both "poster_id", and ACTION is
     * "action" here as well as in Profile, Group and Adobe, so these keys are identical when sent.
     * Case matters: ENTRY_ID is "entryId", while Portfolio.ENTRY_ID is "entryid".
     */
    public static final class Parameters {
        public static final String SECRET = "secret";
        public static final String USER_NAME = "username";
        public static final String PASSWORD = "password";
        public static final String USER_ID = "userid";
        public static final String SECTION_ID = "sectionid";
        public static final String TYPE = "type";
        public static final String MODULE_TYPE = "moduletype";
        public static final String MODULE_ID = "moduleid";
        public static final String COURSEWORK = "coursework";
        public static final String COURSE_ID = "courseid";
        public static final String ANNOUNCEMENTS = "include_announcements";
        public static final String COURSE_GROUP_ID = "groupid";
        public static final String GET_GROUPS = "getgroups";
        public static final String NG = "ng";
        public static final String ORDER_BY = "orderby";
        public static final String FORMAT = "format";
        public static final String LIMIT = "limit";
        public static final String SERVICE = "service";
        public static final String ACTION = "action";
        public static final String TITLE = "title";
        public static final String PARTNER_ID = "partnerId";
        public static final String KALTURA_SECRET = "ks";
        public static final String ENTRY_ID = "entryId";
        /**
         * EXPIRATION and EXPIRY are two different keys, "expire_seconds" and "expiry".
         */
        public static final String EXPIRATION = "expire_seconds";
        public static final String OFFSET = "offset";
        public static final String TARGET_USER_ID = "targetuserid";
        public static final String EMAIL = "email";
        public static final String EXPIRY = "expiry";
        public static final String DATA_TYPE = "data_type";
        public static final String ALL = "all";
        public static final String CATEGORY = "category";
        public static final String VALUE = "value";
        public static final String GET_MODULES = "get_modules";
        public static final String FIELDS = "addl_fields";
        public static final String WALL_TYPE = "wall_type";
        public static final String WALL_CONTEXT_ID = "wall_context_id";
        public static final String POSTER_ID = "poster_id";
        public static final String WALL_FEED_ITEM_ID = "wall_feed_item_id";
        public static final String WALL_COMMENT_ID = "comment_id";
        public static final String WALL_POST_TEXT = "post_text";
        public static final String WALL_COMMENT_TEXT = "comment_text";
        public static final String WALL_ATTACHMENT_CONTENT_TYPE = "post_content_type";
        public static final String WALL_ATTACHMENT_ENTRY_ID = "wall_attachment";
        public static final String WALL_POSTER_ID = "poster_id";
        public static final String WALL_POST_ID = "wall_post_id";
        /**
         * Two paging styles exist side by side: OFFSET with LIMIT, and PAGE with the camelCase
         * ITEMS_PER_PAGE.
         */
        public static final String PAGE = "page";
        public static final String ITEMS_PER_PAGE = "itemsPerPage";
        public static final String LIVESESSION_RECORDING_FLAG = "recording_flag";

        public static final class Portfolio {
            public static final String ENTRY_ID = "entryid";
        }

        /**
         * Contact fields share the "contact_" prefix, so EMAIL here is "contact_email", not the
         * top-level "email".
         */
        public static final class Profile {
            public static final String ACTION = "action";
            public static final String CONTACT_ID = "contactid";
            public static final String FIRST_NAME = "firstname";
            public static final String LAST_NAME = "lastname";
            public static final String CONTACT_URL = "contact_url";
            public static final String COUNTRY = "country";
            public static final String STATE = "state";
            public static final String CITY = "city";
            public static final String GENDER = "gender";
            public static final String PICTURE = "picture";
            public static final String CONTACT_AVAILABILITY = "contact_availability";
            public static final String PHONE = "contact_phone";
            public static final String SKYPE = "contact_skype";
            public static final String TWITTER = "contact_twitter";
            public static final String LINKEDIN = "contact_linkedin";
            public static final String EMAIL = "contact_email";
            public static final String MSN = "contact_msn";
            public static final String YAHOO = "contact_yahoo";
            public static final String GTALK = "contact_gtalk";
            public static final String AIM = "contact_aim";
            public static final String EDU_INFORMATION = "eduinfo";
            public static final String PERSONAL_INFORMATION = "personalinfo";
            public static final String VIDEO = "video";
        }

        /**
         * These are parameter values, not keys. GROUP_LEAVE sends "remove", GROUP_WORKING sends
         * "academic" and GROUP_SOCIAL sends "community", so the constant names do not match the
         * strings they hold.
         */
        public static final class Value {
            public static final String GET_BY_ENTRY_ID = "getbyentryid";
            public static final String FLAVOR_ASSET = "flavorasset";
            public static final String SESSION = "session";
            public static final String START = "start";
            public static final String GROUP_JOIN = "join";
            public static final String GROUP_LEAVE = "remove";
            public static final String GROUP_WORKING = "academic";
            public static final String GROUP_SOCIAL = "community";
            public static final String HOST_ENTRY_ID = "host_picture_entry_id";
            public static final String HOST_PICTURE_URL = "host_picture_thumbnail_url";
            public static final String PICTURE_ENTRY_ID = "picture_entry_id";
            public static final String PICTURE_URL = "picture_thumbnail_url";
            public static final String HIGHEST_ROLE = "highest_role";
            /**
             * The two search-field values are digits stored as Strings, so they can go into
             * parameters without conversion.
             */
            public static final String GROUP_DEFAULT_SEARCH_FIELD = "4";
            public static final String GROUP_SEARCH_BY_ID_FIELD = "0";
        }

        public static final class Meeting {
            public static final String DATE = "date";
            public static final String SINCE_TIMESTAMP = "since_ts";
            public static final String UNTIL_TIMESTAMP = "until_ts";
        }

        public static final class Group {
            public static final String ACTION = "action";
            public static final String QUERY = "query";
            public static final String TYPE = "grouptype";
            public static final String SEARCH_FIELD = "searchfield";
            public static final String GROUP_ID = "group_id";
        }

        public static final class Notifications {
            public static final String SETTINGS = "notify_opts_json";
        }

        public static final class Adobe {
            public static final String ACTION = "action";
            public static final String ACCOUNT_ID = "account-id";
            public static final String LOGIN = "login";
            public static final String PASSWORD = "password";
        }
    }

    public static final class Misc {
        public static final class FileType {
            public static final String VIDEO = "video";
            public static final String IMAGE = "image";
            public static final String PHOTO = "photo";
        }

        public static final class Url {
            /**
             * The viewer address ends in "url=", so the target address is appended as the last
             * query value. That target must be URL-encoded, or its own "&" and "?" are read as the
             * viewer's parameters.
             */
            public static final String GOOGLE_DOCS_EMBEDDED = "http://docs.google.com/viewer?embedded=true&url=";
        }

    }

    /**
     * UI_PORTFOLIO and UI_GALLERY hold the same string, so their events cannot be told apart once
     * they are logged.
     */
    public static final class AnalyticsEvents {
        public static final String BLT = "blt";

        public static final String UI_HOME = "ui.home-controller";

        public static final String UI_LOGIN_SCREEN = "ui.login-controller";

        public static final String UI_COURSES = "ui.courses-controller";
        public static final String UI_COURSE = "ui.course-controller";
        public static final String UI_COURSE_GRADES = "ui.course-grades-controller";
        public static final String UI_COURSE_ROSTERS = "ui.course-rosters-controller";
        public static final String UI_WALL_COURSE = "ui.course-wall-controller";
        public static final String UI_CONTENT = "ui.content-controller";
        public static final String UI_SCHEDULE = "ui.schedule-controller";
        public static final String UI_GALLERY = "ui.gallery-controller";

        public static final String UI_COURSEWORK = "ui.coursework-controller";

        public static final String UI_PORTFOLIO = "ui.gallery-controller";

        public static final String UI_GROUPS = "ui.groups-controller";
        public static final String UI_GROUPS_ROSTERS = "ui.groups-rosters-controller";
        public static final String UI_GROUPS_SEARCH = "ui.groups-search-controller";

        public static final String UI_SUPPORT = "ui.support-controller";

        public static final String UI_PROFILE = "ui.profile-controller";

        /**
         * CampusLogger.logE uses this value as the name of every error event it sends.
         */
        public static final String LOG_ERROR = "error.log";

        public static final String UI_NOTIFICATIONS = "ui.notifications-controller";
        public static final String UI_WALL_POST = "ui.wall-post-controller";

        /**
         * Only STARTED and COMPLETED carry the "lms.coursework." prefix. The other three begin
         * with "offline_content.".
         */
        public static final class ContentDownloading {
            public static final String STARTED = "lms.coursework.offline_content.started_download";
            public static final String COMPLETED = "lms.coursework.offline_content.completed_download";
            public static final String CANCELED = "offline_content.canceled_download";
            public static final String PAUSED = "offline_content.paused_download";
            public static final String DELETED = "offline_content.deleted";
        }

    }

    public static final class Application {
        public static final String PLAY_STORE_INTENT_PREFIX = "market://details?id=";
        public static final String PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
        public static final String ADOBE_CONNECT_PACKAGE_NAME = "air.com.adobe.connectpro";

        public static final class Parameters {
            /**
             * Both media suffixes start with "/", so they attach to a path without adding another
             * separator.
             */
            public static final String MEDIA_VIDEO_TYPE = "/videos";
            public static final String MEDIA_ALL_TYPE = "/all_media";
            public static final int WALL_DEFAULT_ITEMS_LIMIT = 20;
        }
    }

    public static final class AWS {
        public static final String AWS_POOL_ID = "YOUR_AWS_POOL_ID";
    }

    /**
     * STICKYNOTE and STICKY_NOTE_NEWS_FEED are both "stickynote", which is a different string from
     * STICKY_NOTE ("sticky-notes"). WALL_POST equals Wall.POST.
     */
    public static final class NotificationTypes {
        public static final String WALL_POST = "post";
        public static final String STICKYNOTE = "stickynote";
        public static final String STICKY_NOTE_NEWS_FEED = "stickynote";
        public static final String REMINDER = "reminder";
        public static final String CONFIRM_CONTACT = "confirm-contact";
        public static final String REQUEST_CONTACT = "request-contact";
        public static final String INVITATION_GROUP = "invitation-join-group";
        public static final String WALL_COMMENT = "post-comment-mywall";
        public static final String PERSONAL_POST_COMMENT = "personal-wall-post-comment";
        public static final String JOIN_GROUP = "joins-group";
        public static final String TEACHER_POST = "myteacher-posts";
        /**
         * The same event has an underscore spelling here and a hyphen spelling below, so a check
         * that should accept either form must test both strings.
         */
        public static final String LIVE_SESSION_IN_TWO_DAYS = "live_session_due_in_two_days";
        public static final String LIVE_SESSION_IN_TWO_DAYS_2 = "live-session-due-in-two-days";
        /**
         * A match has to use the value exactly as written, "recieve-survey", not the spelling in
         * the constant's name.
         */
        public static final String RECEIVE_SURVEY = "recieve-survey";
        public static final String GRADED = "graded";
        public static final String COURSE_POST = "course-posts";
        public static final String MY_POST_COMMENT = "comments-mypost";
        public static final String WALL_POST_LIKE = "wallnotif-postcommentmywall-likepost";
        public static final String JOIN_GROUP_ME = "wallnotif-joinsgroup-mejoined-dynamic";
        public static final String JOIN_GROUP_MEMBER = "wallnotif-joinsgroup-memberjoined-dynamic";
        public static final String MY_WALl_POST_COMMENT = "wallnotif-postcommentmywall-comment";
        public static final String GROUP_WALL_MY_POST_COMMENT = "wallnotif-commentsmypost-group-dynamic";
        public static final String PROFILE_WALL_POST_COMMENT = "wallnotif-postcommentprofilewall-commentmypost-dynamic";
        public static final String MY_WALL_LIKE_MY_COMMENT = "wallnotif-postcommentmywall-likemycomment";
        public static final String COURSE_POST_TEACHER_ST = "wallnotif-course-posts-student";
        public static final String MY_WALL_POST = "wallnotif-postcommentmywall-post";
        public static final String GROUP_WALL_LIKE_MY_COMMENT = "wallnotif-likesmycomment-group-dynamic";
        public static final String PROFILE_WALL_POST_LIKE_MY_COMMENT = "wallnotif-postcommentprofilewall-likemycomment-dynamic";
        public static final String ASSIGNMENT_SUBMITTED = "assignment-submitted";
        public static final String ACADEMIC_GROUP_WALL = "post-comment-my-academic-group-wall";
        public static final String ACADEMIC_GROUP_WALL_PUSH = "academic-comments-mypost";
        public static final String PROFILE_WALL_POST_LIKE = "wallnotif-postcommentprofilewall-likemypost-dynamic";
        public static final String GROUP_WALL_LIKE_MY_POST = "wallnotif-likesmypost-group-dynamic";
        public static final String ASSIGNMENT_DUE = "assignment-due";
        /**
         * ASSIGNMENT_PAST_DUE and ASSIGNMENT_IN_5DAYS have no hyphens, unlike ASSIGNMENT_DUE and
         * ASSIGNMENT_PAST.
         */
        public static final String ASSIGNMENT_PAST_DUE = "assignmentpastdue";
        public static final String COURSE_POST_TEACHER_T = "wallnotif-course-posts-teacher";
        public static final String ASSIGNMENT_SUBMISSION = "assignment-submission";
        public static final String ASSIGNMENT_GRADED = "assignment-graded";
        public static final String MY_WALL_POST_LIKE = "wallnotif-postcommentmywall-likemypost";
        public static final String STICKY_NOTE = "sticky-notes";
        public static final String RECORDING_AVAILABLE = "recording-available";
        public static final String ASSIGNMENT_PAST = "assignment-past";
        public static final String ASSIGNMENT_IN_5DAYS = "assignmentdue5days";
        public static final String OFFLINE_BLT_FOR_SYNC = "offline-blt-for-sync";
    }
}
