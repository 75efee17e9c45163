/*
 * Static helpers that turn server content for guided discussions into what the app shows. Raw HTML
 * is scanned with plain substring searches to read a discussion id, to detect markup or MathML,
 * and to cut an embedded video's script block out and parse its JSON with Gson. getBltHtmlText
 * wraps content in a full HTML page with fixed styles. A callback-wrapped video manifest is
 * unwrapped, parsed into S3ManifestItem objects and narrowed to one by quality through
 * getS3VideoByQuality. The class keeps no mutable state, so calls can come in any order.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.native_blt.EmbedVideoItem;
import com.ixletix.android.campus.model.native_blt.NativeBltVideoSubtitlesItem;
import com.ixletix.android.campus.model.native_blt.S3ManifestItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and is never instantiated by the code shown.
 */
public class NativeBltUtils {

    /**
     * Log tag passed to CampusLogger when getVideoFromHtml logs the JSON it extracted.
     */
    private static final String TAG = "NativeBltUtils";

    /**
     * get native blt's id
     */
    public static String getNativeBltId(String content) {

        // Empty string is the result both when the attribute is absent and when its value has no
        // closing quote, so callers cannot tell those cases apart. A null content throws at
        // indexOf.
        String bltId = "";
        // Includes the opening quote, so after skipping its length the index points at the first
        // character of the value.
        String needStr = "data-guided-discussion=\"";
        int index = content.indexOf(needStr);
        if (index != -1) {
            index = index + needStr.length();
            // The search starts at the value's first character, so the opening quote is not found
            // again. For content `<div data-guided-discussion="abc">`, the value starts just after
            // the quote and ends before the next quote, giving "abc".
            int endIndex = content.indexOf("\"", index);
            // Only the first matching attribute in the content is read, because indexOf is called
            // once.
            bltId = endIndex == -1 ? "" : content.substring(index, endIndex);
        }
        return bltId;
    }

    /**
     * make sure function is not blocked by any unsupported cards.
     */
    public static boolean hasUnsupportedCards(List<GuidedDiscussionDTO> cardList, GuidedDiscussionAnswerWrapperDTO answerWrapper) {
        //Only check when there is no answer wrapper or the answer is submitted
        if (answerWrapper != null && !answerWrapper.submitted) return false;
        // Reached when there is no wrapper or the answer has been submitted. An empty list returns
        // false, and a null list or a card with a null cardType throws.
        for (GuidedDiscussionDTO item : cardList) {
            //if not supported card type, return true.
            boolean isSupported = false;
            // The match ignores case, so a card type of "Text" would match an allowed entry
            // "text".
            for (String allowedCard : CampusConstants.NativeBlt.ALLOWED_NATIVE_BLT_TYPES) {
                if (item.cardType.equalsIgnoreCase(allowedCard)) {
                    isSupported = true;
                    break;
                }
            }
            // Stops at the first card whose type matches no allowed entry, so later cards are
            // never checked.
            if (!isSupported) return true;
        }
        return false;
    }

    //s3 video data structure : videosCallback([{ type, quality, posterType, url }, ...])

    /**
     * get preferred video (low, then med, then high quality, else the first one), return null if no video is in this wrapper
     */

    public static S3ManifestItem getBestS3Video(String data) {
        // Stays null if the input is empty, cannot be parsed, or yields no mp4 or mpeg4 entries.
        S3ManifestItem resultVideo = null;

        if (data == null || data.isEmpty()) return resultVideo;

        //1 make the data to json format, get video list

        String newString = data.replace("videosCallback(", "");
        // Drops the last character, which is taken to be the callback's closing parenthesis. For
        // `videosCallback([{...}])` the replace leaves `[{...}])` and this step leaves `[{...}]`.
        // A string of one character or less is left as it is.
        if (newString.length() > 1) {
            newString = newString.substring(0, newString.length() - 1);
        }

        // Filled inside the try, so entries parsed before a JSONException are kept and still take
        // part in the selection below.
        List<S3ManifestItem> videoList = new ArrayList<>();
        try {
            // Parses through the imported instrumentation wrapper's init call, which the code uses
            // in place of the plain JSONArray constructor.
            JSONArray array = JSONArrayInstrumentation.init(newString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the whole loop
                // and not just this entry.
                String type = object.getString("type");
                String quality = object.getString("quality");
                String posterType = object.getString("posterType");
                if (type == null) continue;

                // mpeg4 is renamed to mp4, and every other type is skipped, so only MP4 entries
                // can be chosen. Each item is built from type, quality and posterType only.
                if (type.equals("mpeg4")) type = "mp4";
                else if (!type.equals("mp4")) continue;

                S3ManifestItem model = new S3ManifestItem(type, quality, posterType);
                videoList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //2 get best video

        if (!videoList.isEmpty()) {
            // Quality strings are compared exactly, so "Low" or "medium" match none of these
            // passes and fall through to the first entry. With entries of quality high then med,
            // the low pass finds nothing and the med entry is returned.
            resultVideo = getS3VideoByQuality(videoList, "low");
            if (resultVideo == null) {
                resultVideo = getS3VideoByQuality(videoList, "med");
            }
            if (resultVideo == null) {
                resultVideo = getS3VideoByQuality(videoList, "high");
            }
            if (resultVideo == null) {
                // Fallback when no entry has one of the three known qualities. The list is known
                // to be non-empty here, so index 0 exists.
                resultVideo = videoList.get(0);
            }
        }
        return resultVideo;
    }

    /**
     * Returns the configured root URL. Any exception from reading the config is printed and turned
     * into a null return, so callers must handle null.
     */
    public static String getReferrer(Context mContext) {
        try {
            String url = CampusConfig.getInstance(mContext).getRootURL();
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a complete HTML page around content for a web view. A null content throws at the
     * first replaceAll.
     */
    public static String getBltHtmlText(String content) {
        // Removes fixed pixel widths so content can shrink to the device width set in the viewport
        // meta tag. Only a whole number in double quotes matches, so width="50%" stays. Together
        // with the img max-width rule this keeps images inside the screen.
        content = content.replaceAll("width=\"\\d+\"", "");
        // Removes only inline styles written exactly as `style="width: Npx;"`. Any extra property
        // or different spacing in the style attribute keeps it from matching.
        content = content.replaceAll("style=\"width: \\d+px;\"", "");
        // The math script is only added when isContainsMathML finds a `<math` tag, so pages
        // without MathML load no extra script.
        String jsMathJax = isContainsMathML(content) ? "<script type=\"text/javascript\" async src=\"https://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>" : "";
        // Every selector here is scoped under #contentwrap and the twou-syntax-highlight class,
        // which the page body and wrapper div below supply. The first group colours token classes
        // directly under pre, and the second group gives a separate palette for code nested under
        // a .syntax element.
        String syntaxStyle = "<style>#contentwrap .twou-syntax-highlight pre { white-space: pre; }\n" +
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
                ".twou-syntax-highlight .highlight { background-color: #fff98a; .rounded-corners(3px); }</style>";
        // The viewport tags and body rules set the text size and padding. The body id and the
        // wrapping div must keep these exact values, or none of the syntax highlighting rules
        // above will match.
        String resultContent = "<html><head> <meta name=\"viewport\" content=\"width=device-width\"><meta name=\"viewport\" content=\"initial-scale=1.0\"><style>html { }" +
                "body { font-size: 15px; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica; " +
                "color: #000000 !important; padding: 10px !important; margin: 0px !important; }img { max-width: 100% !important; } " +
                "h1, h2, h3, h4, h5, h6 { font-weight: normal; font-family: \"HelveticaNeue-Light\", \"Helvetica Neue Light\", \"Helvetica Neue\", Helvetica; color: #000000; }" +
                "h1 { font-size: 28px; }h2 { font-size: 22px; }h3 { font-size: 20px; }h4, h5, h6 { font-size: 17px; }</style>" +
                syntaxStyle + jsMathJax +
                "</head><body id=\"contentwrap\"><div class=\"twou-syntax-highlight\">" +
                content +
                "</div></body></html>";

        return resultContent;
    }

    /**
     * Returns false for null or empty content, since TextUtils.isEmpty covers both.
     */
    public static boolean isContainsHtml(String content) {
        boolean result = false;
        if (!TextUtils.isEmpty(content)) {
            // These are substring checks, so "<p" also matches tags such as "<pre" or "<param",
            // and uppercase tags such as "<P" are not seen. A `<math` tag alone is enough to make
            // the result true.
            if (content.contains("<p") || content.contains("<br") || content.contains("<div") || content.contains("<img")
                    || content.contains("<table") || content.contains("<style") || isContainsMathML(content)) {
                // Returns at once on the first match. The result variable stays false and is only
                // returned when nothing matched.
                return true;
            }
        }
        return result;
    }

    /**
     * Any exception in the parsing is printed and null is returned, so null means no player was
     * found or the markup could not be parsed.
     */
    public static EmbedVideoItem getVideoFromHtml(String contentHtml) {

        EmbedVideoItem result = null;
        try {
            // Only the first occurrence of the player name is used. If it is absent, the method
            // returns null without touching the content.
            int playerIndex = contentHtml.indexOf("embedVideoPlayer");
            if (playerIndex != -1) {
                //embedVideoPlayer is inside script, first find <script, find the last script whose index is smaller than embedVideoPlayer
                //lastBeginScriptIndex holds the position just after that "<", or 0 if there is none
                int index = -1;
                // Stores index + 1 so that 0 can mean no `<script` was found before the player.
                int lastBeginScriptIndex = 0;
                do {
                    // Each pass searches from one past the last hit. The loop ends at the first
                    // `<script` found after the player, or when there are none left.
                    index = contentHtml.indexOf("<script", index + 1);
                    if (index != -1 && index < playerIndex) {
                        lastBeginScriptIndex = index + 1;
                    }

                } while (index != -1 && index < playerIndex);
                // Finds the closing tag of the script that holds the player, searching from just
                // after its opening `<`.
                int endScriptIndex = contentHtml.indexOf("</script", lastBeginScriptIndex);

                if (endScriptIndex != -1) {
                    // The start index goes back one to include the `<`, and the end adds 9, the
                    // length of `</script>`, so the slice runs from the opening tag through the
                    // closing tag. This assumes `>` comes straight after `</script`. If no
                    // `<script` comes before the player, the start is -1, substring throws, and
                    // the catch returns null.
                    String videoString = contentHtml.substring(lastBeginScriptIndex - 1, endScriptIndex + 9);

                    //find the json data;
                    int beginIndex = videoString.indexOf(", {");
                    int endIndex = videoString.indexOf("});");

                    // The +2 skips the comma and space to start at `{`, and the +1 keeps the
                    // closing `}`. For `embedVideoPlayer("p", {"id":"v1"});` the result is
                    // `{"id":"v1"}`. If either marker is missing, the indexes go out of order and
                    // substring throws.
                    String jsonData = videoString.substring(beginIndex + 2, endIndex + 1);

                    Gson gson = new Gson();
                    // Parses through the instrumentation wrapper, using the plain Gson instance
                    // created above.
                    EmbedVideoItem item = GsonInstrumentation.fromJson(gson, jsonData, EmbedVideoItem.class);
                    result = item;
                    CampusLogger.log(TAG, "video data is " + jsonData);
                    //delete video from content.
                    String newContent = contentHtml.replace(videoString, "");
                    // The parsed item takes the remaining HTML. Callers read both the video data
                    // and the cleaned content from this one object.
                    result.content = newContent;


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the url of the first item whose type is exactly "subtitles". A null list or no match
     * gives an empty string, and an item with a null type throws.
     */
    public static String getSubtitlesLink(List<NativeBltVideoSubtitlesItem> list) {
        String result = "";

        if (list != null) {
            for (NativeBltVideoSubtitlesItem item : list) {
                if (item.type.equals("subtitles")) {
                    return item.url;
                }
            }
        }
        return result;
    }

    /**
     * Case-sensitive substring test, so `<MATH` is not found. A null content throws.
     */
    private static boolean isContainsMathML(String content) {
        boolean result = false;
        if (content.contains("<math"))
            result = true;
        return result;
    }

    /**
     * Returns the first item whose quality equals the given string exactly, or null when none
     * does, which makes getBestS3Video try the next preference.
     */
    private static S3ManifestItem getS3VideoByQuality(List<S3ManifestItem> list, String quality) {
        for (S3ManifestItem item : list) {
            if (item.getQuality().equals(quality)) return item;
        }
        return null;
    }
}
