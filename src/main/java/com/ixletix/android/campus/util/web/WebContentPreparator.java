/*
 * Builds an HTML string for rendering by appending and replacing text in one shared buffer through
 * a chained Builder. build closes the document if the text does not already end with the body and
 * html closing tags.
 */
package com.ixletix.android.campus.util.web;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can be used for preparation of {@link String} representation
 * for webpages which can be used for rendering.
 */

public class WebContentPreparator {

    /**
     * Starts empty, so isEmpty is true for a new builder and build alone returns just the closing
     * tags.
     */
    private String mContent = "";

    private WebContentPreparator() {
    }

    public static final class Builder {

        /**
         * Every builder call changes this one instance, and build returns its current text; calls
         * made after build keep changing the same content.
         */
        private WebContentPreparator mPreparator;

        public Builder() {
            mPreparator = new WebContentPreparator();
        }

        public Builder withContent(String content) {
            mPreparator.mContent = content;
            return this;
        }

        /**
         * This appends unconditionally; build checks the ending first, so calling both still
         * yields a single closing pair.
         */
        public Builder appendBodyEnd() {
            mPreparator.mContent += "</body></html>";

            return this;
        }

        public Builder appendHtml(String html) {
            mPreparator.mContent += html;

            return this;
        }

        /**
         * The text is passed through String.format, so a literal percent sign must be written as
         * %%; the single-argument overload appends the text as is.
         */
        public Builder appendHtml(String html, Object... args) {
            mPreparator.mContent += String.format(html, args);

            return this;
        }

        public Builder applyScript(String script, Object... args) {
            return applyScript(false, script, args);
        }

        /**
         * Example: applyScript(true, "init(%1$s);", 5) appends <script
         * language="javascript">init(5);</script>.
         */
        public Builder applyScript(boolean appendTags, String script, Object... args) {
            String content = String.format(script, args);
            if (appendTags) {
                content = String.format("<script language=\"javascript\">%1$s</script>", content);
            }
            mPreparator.mContent += content;

            return this;
        }

        /**
         * Example: url u appends {kaltura:"u"}; quotes inside the url are not escaped.
         */
        public Builder applyKalturaWrapper(String url) {
            mPreparator.mContent += String.format("{kaltura:\"%1$s\"}", url);

            return this;
        }

        public Builder replaceFirst(Pattern pattern, String preparedKey) {
            replace(pattern, preparedKey, false);
            return this;
        }

        public Builder replaceAll(Pattern pattern, String preparedKey) {
            replace(pattern, preparedKey, true);
            return this;
        }

        /**
         * A single pass is made: replaceFirst replaces only the first match, and replaceAll
         * replaces every match present in the content.
         */
        private void replace(Pattern pattern, String preparedKey, boolean shouldReplaceAll) {
            // preparedKey is a Matcher replacement string, so $ and backslash are special in it.
            // When nothing matches, the content stays unchanged.
            Matcher matcher = pattern.matcher(mPreparator.mContent);
            String resourceName;

            if (matcher.find()) {
                resourceName = shouldReplaceAll ?
                        matcher.replaceAll(preparedKey) :
                        matcher.replaceFirst(preparedKey);

                mPreparator.mContent = resourceName;
            }
        }

        /**
         * Unlike replace below, target is read as a regular expression and preparedKey may use $
         * group references.
         */
        public Builder replaceAll(String target, String preparedKey) {
            mPreparator.mContent = mPreparator.mContent.replaceAll(target, preparedKey);

            return this;
        }

        /**
         * Literal replacement of every occurrence, so no characters are special.
         */
        public Builder replace(String target, String preparedKey) {
            mPreparator.mContent = mPreparator.mContent.replace(target, preparedKey);

            return this;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(mPreparator.mContent);
        }

        public String build() {
            // Only the exact ending is checked; content that closes with </BODY></HTML> or has
            // trailing whitespace gets a second closing pair.
            if (!mPreparator.mContent.endsWith("</body></html>")) {
                appendBodyEnd();
            }
            return mPreparator.mContent;
        }
    }
}
