/*
 * Holds only string constants, and two fixed lists built from them, for code that loads and
 * rewrites web content in an Android web view. The constants are grouped by topic in nested static
 * classes: URL pieces and headers, HTML tag and attribute names, content type names, offline-mode
 * paths, HTML and JavaScript templates, and injected CSS. There are no methods. Every field is
 * final except the API URL field in Url.Kaltura, which any code can reassign. Templates come in
 * three forms: String.format strings with positional slots such as %1$s, text with angle-bracket
 * markers such as <kalturaId> that String.format does not fill, and regular expressions in
 * Content.Parameter.Kaltura that capture the three quoted values of a {kaltura:..., width:...,
 * height:...} marker. Several simple names repeat at different depths (Kaltura, Content, Type), so
 * a short name resolves to the nearest enclosing one and callers must qualify the path.
 */
package com.ixletix.android.campus.util.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves only as a namespace: every member is static and is reached by its full nested path, for
 * example WebConstants.Url.Extension.PHP.
 */
public class WebConstants {

    /**
     * The private constructor means only code inside WebConstants could create an instance, and
     * nothing here does.
     */
    private WebConstants() {

    }
    /**
     * An enumerator type that contains all unique list Url's.
     */
    public static final class Url {

        /**
         * enum of parameters that may be parsed from a URL.
         */
        public static final class Parameters {
            /**
             * the context in which the link will be routed.
             */
            public static final String CONTEXT = "context";
        }

        /**
         * Enum for extension types in android
         */
        public static final class Extension {
            /**
             * Each extension keeps its leading dot, so a suffix test on "index.php" matches while
             * a name merely ending in "php" without a dot does not.
             */
            public static final String PHP = ".php";
            /**
             * Compared the same way as PHP, dot included, so "app.js" matches and "json" does not.
             */
            public static final String JS = ".js";
            /**
             * Carries the leading dot like the other two extensions, so "style.css" matches but a
             * bare "css" does not.
             */
            public static final String CSS = ".css";
        }


        /**
         * URL prefixes.
         */
        public static final class Prefix {
            /**
             * Has no "://", so a startsWith test with it is also true for every "https" URL;
             * telling the two schemes apart needs the HTTPS test first.
             */
            public static final String HTTP = "http";
            /**
             * Also carries no "://" suffix, so it matches only as a prefix of the whole scheme
             * text.
             */
            public static final String HTTPS = "https";
            public static final String FILE = "file://";
            public static final String ANDROID_ASSETS = "android_asset";
        }

        /**
         * HTTP header names.
         */
        public static final class Header {

            /**
             * Referer header
             */
            public static final String REFERER = "Referer";

            /**
             * Content type header
             */
            public static final String CONTENT_TYPE = "Content-Type";
        }


        /**
         * Enum for Types
         */
        public static final class ContentType {
            /**
             * Text MimeType
             */
            public static final String TEXT = "text/html";
            /**
             * Javascript MIME Type
             */
            public static final String JAVASCRIPT = "application/javascript";
        }

        /**
         * Kaltura URLs.
         */
        public static final class Kaltura {
            /**
             * URL for getting video flavor assets by entry id.
             */
            public static String VIDEO_API_URL = "https://www.kaltura.com/api_v3/?service=flavorasset&action=getbyentryid&ks=";
        }


        /**
         * Mobile Event For Camera Button Click
         */
        public static final String CAMERA_CLICKED = "call://cameraClickedButtonPressed";

        /**
         * Enters Video into Presentation Mode
         */
        public static final String ENTER_PRESENTATION_MODE = "call://enterPresentationMode";

        /**
         * Exits Video from Presentation Mode.
         */
        public static final String EXIT_PRESENTATION_MODE = "call://exitPresentationMode";

        /**
         * Change Orientation To Portrait.
         */
        public static final String CHANGE_ORIENTATION_PORTRAIT = "call://changeOrientation/portrait";

        /**
         * Change Orientation To Landscape.
         */
        public static final String CHANGE_ORIENTATION_LANDSCAPE = "call://changeOrientation/landscape";


    }

    /**
     * A 'java enum' that contains unique list of Contents
     */
    public static final class Content {

        /**
         * Contains Parameters of Different Contents.
         */
        public static final class Parameter {

            /**
             * Enum For oyster JS callback Parameters.
             */
            public static final class Oyster {
                /**
                 * The characteristics identifier of oyster's JS callback.
                 */
                public static final String CALLBACK_PARAMETER_NAME = "callbackParameters";
                /**
                 * The presence of this String in the script tag's text attribute indicates that this script is a JS callback.
                 */
                public static final String CALLBACK = "callback=jQuery";

            }

            /**
             * Enum for Parameters of Kaltura Contents.
             */
            public static final class Kaltura {

                /**
                 * The characteristics identifier of kaltura's script.
                 */
                public static final String ENTITY = "kaltura";
                /**
                 * key for entry id in kaltura embed url parameters.
                 */
                public static final String ENTRY_ID = "entryId";
                /**
                 * key for partner id in kaltura embed url parameters.
                 */
                public static final String PARTNER_ID = "partnerId";
                /**
                 * key of flavor id in kaltura embed url parameters.
                 */
                public static final String FLAVOR_ID = "flavorId";
                /**
                 * key of subpartner id in kaltura embed url parameters.
                 */
                public static final String SUBPARTNER_ID = "subPartnerId";
                /**
                 * key for entry id in kaltura resource url parameters.
                 */
                public static final String RESOURCE_ENTRY_ID = "entry_id";

                /**
                 * Ends with a colon and no slashes, nine characters in all, so
                 * "videoRef:abc".substring(9) yields "abc".
                 */
                public static final String S3VIDEO_SCHEME = "videoRef:";

                public static final String KALTURAS3_SCHEME = "kalturas3://";
                /**
                 * video url patterns of kaltura, namely the values of paramters for content pattern below.
                 */
                public static final String PATTERN_PATH_PARTNER = "<kalturaPartnerID>";
                /**
                 * video url patterns of kaltura, namely the values of parameters for content pattern below.
                 */
                public static final String PATTERN_PATH_SUBPARTNER = "<kalturaSubPartnerID>";
                /**
                 * video url patterns of kaltura, namely the values of parameters for content pattern below.
                 */
                public static final String PATTERN_PATH_KALTURA_ID = "<kalturaId>";
                /**
                 * video url patterns of kaltura, namely the values of parameters for content pattern below.
                 */
                public static final String PATTERN_PATH_FLAVOR_ID = "<flavorId>";
                /**
                 * Video URL Pattern
                 */
                public static final String VIDEO_URL_PATTERN = "https://cdnsecakmi.kaltura.com/p/" + PATTERN_PATH_PARTNER + "/sp/" + PATTERN_PATH_SUBPARTNER + "/playManifest/entryId/" + PATTERN_PATH_KALTURA_ID + "/flavorId/" + PATTERN_PATH_FLAVOR_ID + "/format/url/protocol/http/a.mp4";
                /**
                 * video url patterns of kaltura_video image
                 */
                public static final String PATTERN_PATH_VIDEO_URL = "<video_url>";
                /**
                 * video url patterns of kaltura_video image
                 */
                public static final String PATTERN_PATH_VIDEO_WIDTH = "<video_width>";
                /**
                 * Watch Video Image Pattern
                 */
                public static final String WATCH_VIDEO_LOCAL_IMAGE_PATTERN = "<a href='" + PATTERN_PATH_VIDEO_URL + "'><img src='file:///android_asset/watch_video_default.png'></a>";
                /**
                 * video url patterns of kaltura_video original.
                 */
                public static final String CONTENT_PATTERN = "\\{kaltura:.(.*?)., width:.(.*?)., height:.(.*?).\\}";
                /**
                 * video url patterns of kaltura_video.
                 */
                public static final String CONTENT_PATTERN_ENTRY_ID_SET = "\\{kaltura:.%s., width:.(.*?)., height:.(.*?).\\}";
                /**
                 * Prefix of local kaltura video file names.
                 */
                public static final String FILE_PREFIX = "kaltura_";


            }
        }

        /**
         * Enum for the Type Host.
         */
        public static final class Host {
            /**
             * Deliberately only the shared start of both YouTube host spellings, so a contains
             * test is true for "youtube.com" and for "youtu.be".
             */
            public static final String YOUTUBE = "youtu";
        }


        /**
         * Enum for specific used in android.
         */
        public static final class Specific {
            /**
             * File name of the Kaltura Video Default Image
             */
            public static final String KALTURA_VIDEO_PLAY_BUTTON_NAME = "watch_video_default.png";
            /**
             * Built at class load from the file name above, so renaming
             * KALTURA_VIDEO_PLAY_BUTTON_NAME changes this tag too, and the file must exist in the
             * app's asset folder. The watch-video pattern in Content.Parameter.Kaltura spells the
             * same file name out literally and does not follow that rename.
             */
            public static final String KALTURA_VIDEO_PLAY_BUTTON = "<img src='file:///android_asset/" + Specific.KALTURA_VIDEO_PLAY_BUTTON_NAME + "'>";
        }


        /**
         * A 'java enum' that contains all possible HTML attributes.
         */
        public static final class Attribute {
            /**
             * Attribute names are lowercase, matching how HTML parsers normalise them.
             */
            public static final String SRC = "src";
            /**
             * Holds the link target of an anchor, the attribute that the watch-video pattern in
             * Content.Parameter.Kaltura fills with the video URL.
             */
            public static final String HREF = "href";
            /**
             * Holds inline CSS; reading it returns the whole declaration text, not one property.
             */
            public static final String STYLE = "style";
            /**
             * Under HTML the value of this attribute is a space-separated list, so testing for one
             * class name needs a token match rather than equality with the whole value.
             */
            public static final String CLASS = "class";

        }

        /**
         * A 'java enum' that contains all possible HTML tags.
         */
        public static final class Tag {
            /**
             * Tag names are lowercase like the attribute names above, the form HTML parsers
             * report.
             */
            public static final String OBJECT = "object";
            /**
             * Same text as the tag whose body the Oyster CALLBACK marker is searched for.
             */
            public static final String SCRIPT = "script";
            public static final String LINK = "link";
            /**
             * In HTML this tag appears as a child of a video element and points at a timed text
             * file through its src attribute.
             */
            public static final String TRACK = "track";
            public static final String HEAD = "head";
            /**
             * Same text as Content.Type.VIDEO, but the two are separate constants and changing one
             * leaves the other as it is.
             */
            public static final String VIDEO = "video";
            /**
             * Its image source lives in the src attribute, the same attribute the asset image tags
             * in this class set.
             */
            public static final String IMG = "img";
            /**
             * The single-letter anchor tag, whose target is read from the HREF attribute.
             */
            public static final String A = "a";
        }

        /**
         * A 'java enum' that contains list of Type assets
         */
        public static final class Type {
            /**
             * Same text as the first part of OfflineMode.Content.ContentMarker only by name; the
             * marker string itself is different.
             */
            public static final String BLT = "blt";
            /**
             * Holds the same text as Content.Parameter.Kaltura.ENTITY, yet they are independent
             * constants, so a change to one does not carry over to the other.
             */
            public static final String KALTURA = "kaltura";
            public static final String WUFOO = "wufoo";
            public static final String PAGE = "page";
            public static final String OYSTER = "oyster";
            /**
             * Shares its text with Tag.VIDEO; string equality on "video" cannot tell a content
             * type from a tag name.
             */
            public static final String VIDEO = "video";
            public static final String FLIPBOOK = "flipbook";
        }
    }

    /**
     * A 'java enum' that contains unique list of configuration parameters.
     */
    public static final class Config {
        /**
         * Same text as Url.ContentType.TEXT, held separately, so the two can drift apart if one is
         * edited.
         */
        public static final String DEFAULT_MIME_TYPE = "text/html";
        /**
         * Lowercase, and Java charset lookup ignores case, so "utf-8" and "UTF-8" name the same
         * charset.
         */
        public static final String DEFAULT_ENCODING = "utf-8";
        /**
         * A fixed external address on plain http, kept as the fallback URL value of this group.
         */
        public static final String DEFAULT_FAIL_URL = "http://www.google.com";
    }

    /**
     * Names for files and folders used when content is stored for offline reading.
     */
    public static final class OfflineMode {
        public static final class Path {
            /**
             * Starts with a slash and has no trailing slash, so it is appended to a base folder
             * path, then followed by a file name that carries its own slash: base + "/OfflineMode"
             * + "/index.html".
             */
            public static final String ROOT = "/OfflineMode";
            /**
             * Carries its own leading slash, so it joins a folder path by plain concatenation.
             */
            public static final String TEMP_FILE = "/download.tmp";
            /**
             * Like the temp file name, begins with a slash for the same concatenation.
             */
            public static final String INDEX_FILE = "/index.html";


            /**
             * The class name is spelled as it stands and must be referenced exactly that way.
             */
            public static final class Paramter {
                /**
                 * Each key ends in an underscore so an id is appended directly: COURSE_ID + 42
                 * gives "courseID_42".
                 */
                public static final String COURSE_ID = "courseID_";
                /**
                 * Same joining rule: MODULE_ID + 7 gives "moduleID_7".
                 */
                public static final String MODULE_ID = "moduleID_";
                /**
                 * Appended the same way, for example "unitID_3".
                 */
                public static final String UNIT_ID = "unitID_";
                /**
                 * Appended the same way, for example "userID_12".
                 */
                public static final String USER_ID = "userID_";
            }
        }

        public static final class Link {
            /**
             * Begins with "#", the form of a URL fragment, so it can be placed in an href without
             * naming a real page.
             */
            public static final String EXTERNAL_URL = "#external_url";
        }

        /**
         * Inside OfflineMode the simple name Content refers to this class, not to the top-level
         * WebConstants.Content.
         */
        public static final class Content {
            /**
             * This nested Type shadows WebConstants.Content.Type, which is why the list below
             * resolves Type.QUIZ here.
             */
            public static final class Type {
                /**
                 * Each of these three values ends up in the list of types marked unsupported.
                 */
                public static final String QUIZ = "quiz";
                public static final String LESSON = "lesson";
                public static final String FORUM = "forum";
            }

            /**
             * Arrays.asList gives a fixed-size list: add and remove throw
             * UnsupportedOperationException, while set succeeds and changes the shared list for
             * every reader. Matching is case-sensitive, so contains("quiz") is true and
             * contains("Quiz") is false.
             */
            public static final List<String> UNSUPPORTED_CONTENT_TYPES = Arrays.asList(Type.QUIZ, Type.LESSON, Type.FORUM);

            /**
             * Text markers, as opposed to type names, for spotting content that is not handled
             * offline.
             */
            public static final class ContentMarker {
                /**
                 * Includes the trailing "=" so it matches an assignment such as
                 * guided-discussion=... and not the bare words.
                 */
                public static final String BLT = "guided-discussion=";
            }

            /**
             * Collections.singletonList is immutable and holds exactly this one marker; any add,
             * remove or set throws UnsupportedOperationException.
             */
            public static final List<String> UNSUPPORTED_CONTENT_MARKERS = Collections.singletonList(ContentMarker.BLT);

        }
    }

    /**
     * HTML fragments and page wrappers put together around course content.
     */
    public static final class Html {
        /**
         * Takes two arguments. The first goes in raw between the line break and the paragraph, the
         * second inside the paragraph. String.format(RESTRICTED_CONTENT_HTML, "A", "B") gives
         * "<h2>This module is currently unavailable.</h2><br/>A<p>B</p>". Arguments are inserted
         * unescaped, so any HTML in them is rendered.
         */
        public static final String RESTRICTED_CONTENT_HTML = "<h2>This module is currently unavailable.</h2>"
                + "<br/>" + "%1$s" + "<p>%2$s</p>";
        /**
         * Ends with a space so a date text appended directly reads as a sentence, for example "The
         * due date was " + d.
         */
        public static final String RESTRICTED_CONTENT_PREFIX_UNTIL = "The due date was ";
        /**
         * Ends with a space for the same direct appending as the prefix above.
         */
        public static final String RESTRICTED_CONTENT_PREFIX_FROM = "Please check back on ";
        /**
         * The standard URL of an empty document, which a web view can load to show a blank page.
         */
        public static final String HTML_EMPTY_PAGE = "about:blank";
        /**
         * Produces only the kaltura key, as in {kaltura:"abc"}. It has no width or height, so the
         * capture patterns in Content.Parameter.Kaltura, which need both, do not match its output.
         */
        public static final String KALTURA_CONTENT_WRAP_HTML = "{kaltura:\"%1$s\"}";
        /**
         * Opens html, head and body but closes only head, so page content must follow and
         * COURSE_CONTENT_BODY_END_HTML must end it. The viewport allows zoom up to three times,
         * and the inline style hides the media player's loading overlay. SCALE_HANDLING_SCRIPT
         * leaves this viewport alone, because "maximum-scale=3" does not contain
         * "maximum-scale=1".
         */
        public static final String COURSE_CONTENT_HEAD_HTML = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi, " +
                "width=device-width, maximum-scale=3, user-scalable=1\"/><link rel=\"stylesheet\" href=\"https://static-assets.example/flipbook/flipbook.css\" ><style>.mejs-overlay-loading{display: none;}</style></head><body>";
        /**
         * Closes exactly the two elements left open by COURSE_CONTENT_HEAD_HTML.
         */
        public static final String COURSE_CONTENT_BODY_END_HTML = "</body></html>";
        /**
         * Plain text with no tags, so it takes the styling of wherever it is placed.
         */
        public static final String COURSE_CONTENT_EMPTY_PAGE_HTML = "This page is empty.";

    }

    /**
     * JavaScript templates: some are complete script elements, some are bare statements, and some
     * are javascript: URLs meant to be loaded into the view.
     */
    public static final class Script {
        /**
         * Wraps one argument as the body of a script element; a literal "</script>" inside the
         * argument would end the element early under HTML parsing rules.
         */
        public static final String COMMON_SCRIPT_BODY = "<script language=\"javascript\">%1$s</script>";
        /**
         * After the window load event it walks every viewport meta tag and, when its content holds
         * "maximum-scale=1", replaces that text with "maximum-scale=5". A JavaScript string
         * replace with a string pattern changes only the first occurrence, and it matches
         * substrings, so "maximum-scale=10" becomes "maximum-scale=50". The null check skips meta
         * tags without a content attribute, since getAttribute returns null then.
         */
        public static final String SCALE_HANDLING_SCRIPT = "<script language=\"javascript\">window.addEventListener('load', function() " +
                "{ var list = document.querySelectorAll(\"meta[name=viewport]\"); " +
                "for (i = 0; i < list.length; ++i) { " +
                " var content = list[i].getAttribute('content'); console.log(content); " +
                "if(content !== 'undefined' && content != null && content.indexOf('maximum-scale=1') > -1) { " +
                "content = content.replace('maximum-scale=1', 'maximum-scale=5');" +
                " list[i].setAttribute('content', content);" + " console.log('done!'); } } console.log('timeout function done'); }" +
                ", false);</script>";
        /**
         * A bare statement with no script tag. It keeps any existing u object and sets one key on
         * it. Slots 1 and 2 go in unquoted as JavaScript literals, and slot 3 sits inside double
         * quotes: format(..., 3, 120, "00:01:05") gives "{card: 3, duration: 120, timecode:
         * "00:01:05"}".
         */
        public static final String BLT_INIT_TIMECODE_SCRIPT = "u = u || {}; u.blt_init_options = {card: %1$s, duration: %2$s, timecode: \"%3$s\"}; ";
        /**
         * Argument order is duration then timecode, which differs from the BLT template, so
         * callers cannot reuse one argument list across them.
         */
        public static final String OYSTER_INIT_TIMECODE_SCRIPT = "u = u || {}; u.oyster_init_timecode = {duration: %1$s, timecode: \"%2$s\"}; ";
        /**
         * Order is selector, timecode, duration; the first two are quoted strings and the third an
         * unquoted literal, so a selector holding a double quote ends the string early.
         */
        public static final String VIDEO_INIT_TIMECODE_SCRIPT = "u = u || {}; u.video_init_timecode = {selector:\"%1$s\", timecode: \"%2$s\", duration: %3$s}; ";
        /**
         * Defines a global function that, when called, builds a jQuery touchstart event at page
         * point 200,200 and triggers it on the back button under div.controls, then clicks the
         * back button under div.socraticbar. The $ name is only read at call time, so jQuery must
         * be loaded by then, not when the script is added.
         */
        public static final String BACK_BUTTON_HANDLER_SCRIPT = "<script language=\"javascript\">function backButtonPressedFromAndroid(){var event = $.Event( \"touchstart\", { pageX:200, pageY:200 } );$(\"div.controls .back button\").trigger(event); $(\"div.socraticbar .back button\").click();}</script>";
        /**
         * A javascript: URL that calls the function defined by BACK_BUTTON_HANDLER_SCRIPT, so it
         * has an effect only on a page where that script was already inserted.
         */
        public static final String CALL_BACK_BUTTON_TAP = "javascript:backButtonPressedFromAndroid()";
        /**
         * Registers a jQuery ajaxComplete handler that fires after every completed request, not
         * just one, storing the response text in a page global and passing it to
         * onGetKalturas3Json on a page object named android. The "javascript:" inside the function
         * body is parsed as a statement label, so the call after it still runs.
         */
        public static final String OYSTER_KALTURA_S3_GET_JSON_SCRIPT = "<script>var kalturas3Json = 0; $(document).ajaxComplete(function( event, xhr, settings ) { kalturas3Json = xhr.responseText; console.log(kalturas3Json); javascript:android.onGetKalturas3Json(kalturas3Json); });</script>";
        /**
         * The opening half of a script whose other half is OYSTER_KALTURA_S3_VIDEO_END_SCRIPT;
         * text placed between them becomes the argument passed to settings.success on every
         * completed jQuery request.
         */
        public static final String OYSTER_KALTURA_S3_VIDEO_START_SCRIPT = "<script>$(document).ajaxComplete(function( event, xhr, settings ) { settings.success(";
        /**
         * Closes the call and handler opened by the start script: start + "data" + end gives
         * "...settings.success(data) });</script>".
         */
        public static final String OYSTER_KALTURA_S3_VIDEO_END_SCRIPT = ") });</script>";
        /**
         * innerHTML of the html element covers head and body but not the html tag itself or the
         * doctype, so the text passed to window.android.print lacks both.
         */
        public static final String PRINT_HTML = "javascript:window.android.print(document.getElementsByTagName('html')[0].innerHTML);";
        /**
         * Both arguments are placed inside double-quoted JavaScript strings, so a value holding a
         * double quote or backslash must be escaped by the caller or the call breaks.
         */
        public static final String BLT_APPEND_VIDEO = "javascript:GD.videoRecordingCompleted(\"%1$s\",\"%2$s\");";
        /**
         * Loaded as a URL, it calls a page function; if the page never defined
         * enableNativeMobileBehavior, JavaScript raises a TypeError in the page.
         */
        public static final String CALL_MOBILE_SESSION_ON = "javascript:window.enableNativeMobileBehavior()";
        /**
         * The single argument fills both %1$s slots and names the object that receives the
         * callbacks. format(..., "Bridge") defines mobileEventLoginSuccess and
         * mobileEventLoginFailed as globals that forward to Bridge.mobileEventLoginSuccess and
         * Bridge.mobileEventLoginFailed. There is no script tag, so it needs a wrapper such as
         * COMMON_SCRIPT_BODY to be embedded as HTML.
         */
        public static final String SSO_SUCCESS_CALLBACK_SCRIPT = "function mobileEventLoginSuccess(session){%1$s.mobileEventLoginSuccess(session);}" +
                "function mobileEventLoginFailed(error){%1$s.mobileEventLoginFailed(error);}";
    }

    /**
     * Raw CSS text with no style element around it, so it has to be wrapped or injected before the
     * page applies it.
     */
    public static final class CSS {
        /**
         * Forces body text black with 10px padding and no margin through !important, caps images
         * at the width of their container, and sets heading sizes to 28, 22 and 20px for h1 to h3
         * and 17px for h4 to h6.
         */
        public static final String BLT = "html { }body { font-size: 15px; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica; color: #000000 !important; padding: 10px !important; margin: 0px !important; }img { max-width: 100% !important; } h1, h2, h3, h4, h5, h6 { font-weight: normal; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica; color: #000000; }h1 { font-size: 28px; }h2 { font-size: 22px; }h3 { font-size: 20px; }h4, h5, h6 { font-size: 17px; }";
        /**
         * Colors short token classes inside highlighted code blocks, with every rule but one
         * scoped under #contentwrap. It holds two palettes: rules under the highlight class's pre,
         * and rules under its .syntax pre. The second kind carries one more class, so inside a
         * .syntax block it wins on specificity, with one id and three classes against one id and
         * two. One piece lacks a trailing "\n", so ".syntax pre .hll" runs on from the rule before
         * it and is not scoped under #contentwrap.
         */
        public static final String BLT_HIGHLIGHT = "#contentwrap .twou-syntax-highlight pre { white-space: pre; }\n" +
                "#contentwrap #slides div.slide .twou-syntax-highlight { line-height: 120%; }\n" +
                "#contentwrap .oyster.oyster-desktop .presentation .slides .slide .twou-syntax-highlight pre { font-size:11px; line-height:1.3; }\n" +
                "#contentwrap #socraticcontent .twou-syntax-highlight pre { font-size:12px !important; }\n" +
                "#contentwrap .oyster.oyster-desktop .presentation .slides .slide .twou-syntax-highlight pre span.highlight { padding:0; }\n" +
                "#contentwrap .twou-syntax-highlight pre .hll { background-color: #ffffcc }\n" +
                "#contentwrap .twou-syntax-highlight pre  { background: #f0f0f0; }\n" +
                "#contentwrap .twou-syntax-highlight pre .c { color: #60a0b0; font-style: italic } /* Comment */\n" +
                "#contentwrap .twou-syntax-highlight pre .err { border: 1px solid #FF0000 } /* Error */\n" +
                "#contentwrap .twou-syntax-highlight pre .k { color: #007020; font-weight: bold } /* Keyword */\n" +
                "#contentwrap .twou-syntax-highlight pre .o { color: #666666 } /* Operator */\n" +
                "#contentwrap .twou-syntax-highlight pre .cm { color: #60a0b0; font-style: italic } /* Comment.Multiline */\n" +
                "#contentwrap .twou-syntax-highlight pre .cp { color: #007020 } /* Comment.Preproc */\n" +
                "#contentwrap .twou-syntax-highlight pre .c1 { color: #60a0b0; font-style: italic } /* Comment.Single */\n" +
                "#contentwrap .twou-syntax-highlight pre .cs { color: #60a0b0; background-color: #fff0f0 } /* Comment.Special */\n" +
                "#contentwrap .twou-syntax-highlight pre .gd { color: #A00000 } /* Generic.Deleted */\n" +
                "#contentwrap .twou-syntax-highlight pre .ge { font-style: italic } /* Generic.Emph */\n" +
                "#contentwrap .twou-syntax-highlight pre .gr { color: #FF0000 } /* Generic.Error */\n" +
                "#contentwrap .twou-syntax-highlight pre .gh { color: #000080; font-weight: bold } /* Generic.Heading */\n" +
                "#contentwrap .twou-syntax-highlight pre .gi { color: #00A000 } /* Generic.Inserted */\n" +
                "#contentwrap .twou-syntax-highlight pre .go { color: #888888 } /* Generic.Output */\n" +
                "#contentwrap .twou-syntax-highlight pre .gp { color: #c65d09; font-weight: bold } /* Generic.Prompt */\n" +
                "#contentwrap .twou-syntax-highlight pre .gs { font-weight: bold } /* Generic.Strong */\n" +
                "#contentwrap .twou-syntax-highlight pre .gu { color: #800080; font-weight: bold } /* Generic.Subheading */\n" +
                "#contentwrap .twou-syntax-highlight pre .gt { color: #0044DD } /* Generic.Traceback */\n" +
                "#contentwrap .twou-syntax-highlight pre .kc { color: #007020; font-weight: bold } /* Keyword.Constant */\n" +
                "#contentwrap .twou-syntax-highlight pre .kd { color: #007020; font-weight: bold } /* Keyword.Declaration */\n" +
                "#contentwrap .twou-syntax-highlight pre .kn { color: #007020; font-weight: bold } /* Keyword.Namespace */\n" +
                "#contentwrap .twou-syntax-highlight pre .kp { color: #007020 } /* Keyword.Pseudo */\n" +
                "#contentwrap .twou-syntax-highlight pre .kr { color: #007020; font-weight: bold } /* Keyword.Reserved */\n" +
                "#contentwrap .twou-syntax-highlight pre .kt { color: #902000 } /* Keyword.Type */\n" +
                "#contentwrap .twou-syntax-highlight pre .m { color: #40a070 } /* Literal.Number */\n" +
                "#contentwrap .twou-syntax-highlight pre .s { color: #4070a0 } /* Literal.String */\n" +
                "#contentwrap .twou-syntax-highlight pre .na { color: #4070a0 } /* Name.Attribute */\n" +
                "#contentwrap .twou-syntax-highlight pre .nb { color: #007020 } /* Name.Builtin */\n" +
                "#contentwrap .twou-syntax-highlight pre .nc { color: #0e84b5; font-weight: bold } /* Name.Class */\n" +
                "#contentwrap .twou-syntax-highlight pre .no { color: #60add5 } /* Name.Constant */\n" +
                "#contentwrap .twou-syntax-highlight pre .nd { color: #555555; font-weight: bold } /* Name.Decorator */\n" +
                "#contentwrap .twou-syntax-highlight pre .ni { color: #d55537; font-weight: bold } /* Name.Entity */\n" +
                "#contentwrap .twou-syntax-highlight pre .ne { color: #007020 } /* Name.Exception */\n" +
                "#contentwrap .twou-syntax-highlight pre .nf { color: #06287e } /* Name.Function */\n" +
                "#contentwrap .twou-syntax-highlight pre .nl { color: #002070; font-weight: bold } /* Name.Label */\n" +
                "#contentwrap .twou-syntax-highlight pre .nn { color: #0e84b5; font-weight: bold } /* Name.Namespace */\n" +
                "#contentwrap .twou-syntax-highlight pre .nt { color: #062873; font-weight: bold } /* Name.Tag */\n" +
                "#contentwrap .twou-syntax-highlight pre .nv { color: #bb60d5 } /* Name.Variable */\n" +
                "#contentwrap .twou-syntax-highlight pre .ow { color: #007020; font-weight: bold } /* Operator.Word */\n" +
                "#contentwrap .twou-syntax-highlight pre .w { color: #bbbbbb } /* Text.Whitespace */\n" +
                "#contentwrap .twou-syntax-highlight pre .mf { color: #40a070 } /* Literal.Number.Float */\n" +
                "#contentwrap .twou-syntax-highlight pre .mh { color: #40a070 } /* Literal.Number.Hex */\n" +
                "#contentwrap .twou-syntax-highlight pre .mi { color: #40a070 } /* Literal.Number.Integer */\n" +
                "#contentwrap .twou-syntax-highlight pre .mo { color: #40a070 } /* Literal.Number.Oct */\n" +
                "#contentwrap .twou-syntax-highlight pre .sb { color: #4070a0 } /* Literal.String.Backtick */\n" +
                "#contentwrap .twou-syntax-highlight pre .sc { color: #4070a0 } /* Literal.String.Char */\n" +
                "#contentwrap .twou-syntax-highlight pre .sd { color: #4070a0; font-style: italic } /* Literal.String.Doc */\n" +
                "#contentwrap .twou-syntax-highlight pre .s2 { color: #4070a0 } /* Literal.String.Double */\n" +
                "#contentwrap .twou-syntax-highlight pre .se { color: #4070a0; font-weight: bold } /* Literal.String.Escape */\n" +
                "#contentwrap .twou-syntax-highlight pre .sh { color: #4070a0 } /* Literal.String.Heredoc */\n" +
                "#contentwrap .twou-syntax-highlight pre .si { color: #70a0d0; font-style: italic } /* Literal.String.Interpol */\n" +
                "#contentwrap .twou-syntax-highlight pre .sx { color: #c65d09 } /* Literal.String.Other */\n" +
                "#contentwrap .twou-syntax-highlight pre .sr { color: #235388 } /* Literal.String.Regex */\n" +
                "#contentwrap .twou-syntax-highlight pre .s1 { color: #4070a0 } /* Literal.String.Single */\n" +
                "#contentwrap .twou-syntax-highlight pre .ss { color: #517918 } /* Literal.String.Symbol */\n" +
                "#contentwrap .twou-syntax-highlight pre .bp { color: #007020 } /* Name.Builtin.Pseudo */\n" +
                "#contentwrap .twou-syntax-highlight pre .vc { color: #bb60d5 } /* Name.Variable.Class */\n" +
                "#contentwrap .twou-syntax-highlight pre .vg { color: #bb60d5 } /* Name.Variable.Global */\n" +
                "#contentwrap .twou-syntax-highlight pre .vi { color: #bb60d5 } /* Name.Variable.Instance */\n" +
                "#contentwrap .twou-syntax-highlight pre .il { color: #40a070 } /* Literal.Number.Integer.Long */" +
                ".syntax pre .hll { background-color: #ffffcc }\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre  { background: #f8f8f8; }\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .c { color: #408080; font-style: italic } /* Comment */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .err { border: 1px solid #FF0000 } /* Error */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .k { color: #008000; font-weight: bold } /* Keyword */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .o { color: #666666 } /* Operator */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .cm { color: #408080; font-style: italic } /* Comment.Multiline */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .cp { color: #BC7A00 } /* Comment.Preproc */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .c1 { color: #408080; font-style: italic } /* Comment.Single */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .cs { color: #408080; font-style: italic } /* Comment.Special */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gd { color: #A00000 } /* Generic.Deleted */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .ge { font-style: italic } /* Generic.Emph */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gr { color: #FF0000 } /* Generic.Error */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gh { color: #000080; font-weight: bold } /* Generic.Heading */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gi { color: #00A000 } /* Generic.Inserted */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .go { color: #888888 } /* Generic.Output */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gp { color: #000080; font-weight: bold } /* Generic.Prompt */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gs { font-weight: bold } /* Generic.Strong */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gu { color: #800080; font-weight: bold } /* Generic.Subheading */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .gt { color: #0044DD } /* Generic.Traceback */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kc { color: #008000; font-weight: bold } /* Keyword.Constant */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kd { color: #008000; font-weight: bold } /* Keyword.Declaration */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kn { color: #008000; font-weight: bold } /* Keyword.Namespace */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kp { color: #008000 } /* Keyword.Pseudo */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kr { color: #008000; font-weight: bold } /* Keyword.Reserved */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .kt { color: #B00040 } /* Keyword.Type */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .m { color: #666666 } /* Literal.Number */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .s { color: #BA2121 } /* Literal.String */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .na { color: #7D9029 } /* Name.Attribute */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nb { color: #008000 } /* Name.Builtin */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nc { color: #0000FF; font-weight: bold } /* Name.Class */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .no { color: #880000 } /* Name.Constant */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nd { color: #AA22FF } /* Name.Decorator */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .ni { color: #999999; font-weight: bold } /* Name.Entity */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .ne { color: #D2413A; font-weight: bold } /* Name.Exception */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nf { color: #0000FF } /* Name.Function */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nl { color: #A0A000 } /* Name.Label */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nn { color: #0000FF; font-weight: bold } /* Name.Namespace */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nt { color: #008000; font-weight: bold } /* Name.Tag */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .nv { color: #19177C } /* Name.Variable */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .ow { color: #AA22FF; font-weight: bold } /* Operator.Word */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .w { color: #bbbbbb } /* Text.Whitespace */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .mf { color: #666666 } /* Literal.Number.Float */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .mh { color: #666666 } /* Literal.Number.Hex */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .mi { color: #666666 } /* Literal.Number.Integer */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .mo { color: #666666 } /* Literal.Number.Oct */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sb { color: #BA2121 } /* Literal.String.Backtick */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sc { color: #BA2121 } /* Literal.String.Char */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sd { color: #BA2121; font-style: italic } /* Literal.String.Doc */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .s2 { color: #BA2121 } /* Literal.String.Double */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .se { color: #BB6622; font-weight: bold } /* Literal.String.Escape */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sh { color: #BA2121 } /* Literal.String.Heredoc */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .si { color: #BB6688; font-weight: bold } /* Literal.String.Interpol */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sx { color: #008000 } /* Literal.String.Other */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .sr { color: #BB6688 } /* Literal.String.Regex */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .s1 { color: #BA2121 } /* Literal.String.Single */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .ss { color: #19177C } /* Literal.String.Symbol */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .bp { color: #008000 } /* Name.Builtin.Pseudo */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .vc { color: #19177C } /* Name.Variable.Class */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .vg { color: #19177C } /* Name.Variable.Global */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .vi { color: #19177C } /* Name.Variable.Instance */\n" +
                "#contentwrap .twou-syntax-highlight .syntax pre .il { color: #666666 } /* Literal.Number.Integer.Long */\n" +
                ".twou-syntax-highlight .highlight { background-color: #fff98a; .rounded-corners(3px); }";
    }
}
