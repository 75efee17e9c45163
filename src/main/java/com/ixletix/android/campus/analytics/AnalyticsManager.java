/*
 * Reports app events to two analytics back ends: Fabric Answers, used whenever Fabric is
 * initialized, and the Segment Analytics client, used only when the stored login session has its
 * analytics flag set to "1". Most reporting methods follow the same steps: log locally, send an
 * Answers event if Fabric is up, then build a Segment Properties object and track an event named
 * by the constants in Events. init installs the Segment singleton, built from the session's secret
 * key, that Analytics.with later returns. Video events are serialized to JSON, and the VideoEvent
 * Jackson annotations control how the event name is written.
 */
package com.ixletix.android.campus.analytics;

import android.content.Context;

import com.amazonaws.util.StringUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.analytics.AnalyticsManager.Events.BLT;
import com.ixletix.android.campus.analytics.AnalyticsManager.Events.ContentMedia;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * Does nothing but log when analytics is disabled, so no Segment singleton is installed for
     * sessions without the flag.
     */
    public static void init(Context context) {

        if (checkAnalyticsEnabled(context)) {
            LoginResponse session = CampusConfig.getInstance(context).getSession();
            // checkAnalyticsEnabled has just required a session, so the write key comes from the
            // currently stored login response.
            String secretKey = session != null ? session.analytics_secret_key : null;

            try {
                Analytics analytics = new Analytics.Builder(context, secretKey)
                        // Enable this to record certain application events automatically!
                        .trackApplicationLifecycleEvents()
                        .build();

                // Segment throws IllegalStateException if a singleton is already set, so a second
                // init call keeps the first client and the exception is swallowed.
                Analytics.setSingletonInstance(analytics);

                CampusLogger.log(TAG, "Analytics enabled");

            }catch (IllegalStateException e) {
            }

        } else {
            CampusLogger.log(TAG, "Analytics disabled");
        }
    }

    /**
     * The Answers login event is sent even with no session, carrying a null uuid attribute.
     * Segment receives both uuid and site, but only when analytics is enabled and a session
     * exists.
     */
    public static void trackLogin(Context context) {

        CampusLogger.log(TAG, "User signed in");

        LoginResponse session = CampusConfig.getInstance(context).getSession();

        if (isFabricInitialized()) {
            Answers.getInstance().logLogin(new LoginEvent()
                    .putCustomAttribute(Events.Properties.USER_UUID, session != null ? session.uuid : null));
        }

        if (checkAnalyticsEnabled(context) && session != null) {

            Properties properties = new Properties()
                    .putValue(Events.Properties.USER_UUID, session.uuid)
                    .putValue(Events.Properties.SITE, session.site);
            Analytics.with(context).track(Events.User.SIGNED_IN, properties);
        }
    }

    /**
     * Answers gets one "blt" event whose attribute key is the action name and whose value is the
     * id. Segment uses the action name itself as the event name, with the id as a property. The
     * other BLT methods follow this split.
     */
    public static void BLTSubmitted(Context context, final String id) {

        CampusLogger.log(TAG, "BLT Submitted: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.SUBMIT, id));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties().putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.SUBMIT, properties);

        }
    }

    /**
     * The Answers attribute holds only the card type, while Segment receives both the card type
     * and the id.
     */
    public static void BLTCompleted(Context context, final String id, final String cardType) {

        CampusLogger.log(TAG, "BLT Completed: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.CARD_COMPLETED, cardType));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties()
                    .putValue(Events.Properties.CARD_TYPE, cardType)
                    .putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.CARD_COMPLETED, properties);

        }
    }

    /**
     * Same shape as BLTCompleted: the card type goes to Answers, and the card type plus id go to
     * Segment under the card_viewed action.
     */
    public static void BLTViewed(Context context, final String id, final String cardType) {

        CampusLogger.log(TAG, "BLT Viewed: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.CARD_VIEWED, cardType));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties().putValue(Events.Properties.CARD_TYPE, cardType)
                    .putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.CARD_VIEWED, properties);

        }
    }

    public static void BLTSaved(Context context, final String id) {

        CampusLogger.log(TAG, "BLT Saved: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.SAVE, id));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties().putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.SAVE, properties);

        }
    }

    public static void BLTDownloaded(Context context, final String id) {

        CampusLogger.log(TAG, "BLT Downloaded: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.DOWNLOAD, id));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties().putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.DOWNLOAD, properties);

        }
    }

    /**
     * No id is available here, so the literal "true" is sent as the Answers attribute value and as
     * the Segment id property.
     */
    public static void BLTNotificationOpened(Context context) {

        CampusLogger.log(TAG, "BLT Notification Opened");

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.NAME)
                    .putCustomAttribute(BLT.NOTIFICATION_OPENED, "true"));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties().putValue(Events.Properties.ID, "true");
            Analytics.with(context).track(BLT.NOTIFICATION_OPENED, properties);

        }
    }

    /**
     * Reported under the separate "blt-discussions" Answers event name rather than "blt". Segment
     * still receives the id and card type.
     */
    public static void BLTDiscussionOpened(Context context, final String id, final String cardType) {

        CampusLogger.log(TAG, "BLT Discussion opened: " + id);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.Discussions.NAME)
                    .putCustomAttribute(BLT.Discussions.OPENED, cardType));
        }

        if (checkAnalyticsEnabled(context)) {

            Properties properties = new Properties()
                    .putValue(Events.Properties.CARD_TYPE, cardType)
                    .putValue(Events.Properties.ID, id);
            Analytics.with(context).track(BLT.Discussions.OPENED, properties);

        }
    }

    /**
     * The comment type becomes the Answers attribute value and a Segment property next to the id.
     * BLTDiscussionCommentDeleted does the same under the deleted action.
     */
    public static void BLTDiscussionCommentAdded(Context context, final String id, final String commentType) {

        CampusLogger.log(TAG, "BLT Discussion comment added : " + id
                + " comment type : " + commentType);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.Discussions.NAME)
                    .putCustomAttribute(BLT.Discussions.COMMENT_ADDED, commentType));
        }

        if (checkAnalyticsEnabled(context)) {
            Properties properties = new Properties()
                    .putValue(Events.Properties.COMMENT_TYPE, commentType)
                    .putValue(Events.Properties.ID, id);

            Analytics.with(context).track(BLT.Discussions.COMMENT_ADDED, properties);
        }
    }

    public static void BLTDiscussionCommentDeleted(Context context, final String id, final String commentType) {

        CampusLogger.log(TAG, "BLT Discussion comment deleted : " + id
                + " comment type : " + commentType);

        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(BLT.Discussions.NAME)
                    .putCustomAttribute(BLT.Discussions.COMMENT_DELETED, commentType));
        }

        if (checkAnalyticsEnabled(context)) {
            Properties properties = new Properties()
                    .putValue(Events.Properties.COMMENT_TYPE, commentType)
                    .putValue(Events.Properties.ID, id);

            Analytics.with(context).track(BLT.Discussions.COMMENT_DELETED, properties);
        }
    }

    /**
     * videoAnalytics.getEvent() must be non-null, because getStringName switches on it and a
     * switch on null throws NullPointerException.
     */
    public static void videoPlayerAnalytics(Context context, VideoAnalytics videoAnalytics) {

        // The role is filled in before serialization so that the JSON payload carries it. An
        // existing role is left as is.
        if (videoAnalytics.getUserRole() == null) {
            videoAnalytics.setUserRole(Utils.getUserRole(context));
        }

        String payload = JsonMapper.string(videoAnalytics);

        // The payload is logged on every call, even when nothing is sent to Segment.
        CampusLogger.log(TAG, payload);

        LoginResponse session = CampusConfig.getInstance(context).getSession();

        if (checkAnalyticsEnabled(context) && session != null) {

            // Segment receives the whole JSON payload as one string property, alongside a readable
            // label such as "Video Paused" and the user uuid.
            Properties props = new Properties()
                    .putValue(Events.Properties.PROPERTIES, payload)
                    .putValue(Events.Properties.EVENT, VideoEvent.getStringName(videoAnalytics.getEvent()))
                    .putValue(Events.Properties.USER_UUID, session.uuid);
            Analytics.with(context).track(ContentMedia.VIDEO, props);
        }

    }

    /**
     * Checking if Analytics is enabled
     *
     * @return if the analytics for given session is enabled or not
     */

    private static boolean checkAnalyticsEnabled(Context context) {
        LoginResponse session = CampusConfig.getInstance(context).getSession();
        // The flag is compared as the string "1", so any other value, such as "0" or "true", or a
        // null flag disables Segment tracking.
        return session != null && session.analytics != null && session.analytics.equals("1");
    }

    /**
     * Event names and property keys used for both Answers and Segment. The action strings serve as
     * Answers attribute keys and as Segment event names.
     */
    public static final class Events {

        public static final class BLT {
            public static final String NAME = "blt";

            public static final String BEGIN = "action.begin";
            public static final String OPEN = "action.open";
            public static final String SAVE = "action.save";
            public static final String SUBMIT = "action.submit";
            public static final String RESUME = "action.resume";
            public static final String RESET = "action.reset";
            public static final String CARD_COMPLETED = "action.card_completed";
            public static final String DOWNLOAD = "action.download";
            public static final String NOTIFICATION_OPENED = "action.notification_opened";
            public static final String CARD_VIEWED = "action.card_viewed";

            public static final class Discussions {
                public static final String NAME = "blt-discussions";
                public static final String OPENED = "action.discussion_opened";
                public static final String COMMENT_ADDED = "action.discussion_comment_added";
                public static final String COMMENT_DELETED = "action.discussion_comment_deleted";
            }

        }

        public static final class User {
            public static final String SIGNED_IN = "lms.users.session.success.signed_in";
        }

        public static final class ContentMedia {
            public static final String VIDEO = "content.media.video.play";
        }

        /**
         * Name of the Answers event sent by sendRecyclerViewErrorEvent.
         */
        public static final String RECYCLER_VIEW = "recycler_view_error";

        public static final class Properties {
            public static final String ID = "id";
            public static final String CARD_TYPE = "card_type";
            public static final String EVENT = "event";
            public static final String PROPERTIES = "properties";
            public static final String USER_UUID = "user_uuid";
            public static final String SITE = "site";
            public static final String COMMENT_TYPE = "comment_type";
        }
    }

    public enum VideoEvent {
        PLAYED, PLAYING, PAUSED, SEEKED, ENDED, VOLUME_CHANGED, RATE_CHANGED;

        /**
         * Maps lowercase wire names to constants. forValue and toValue both read this map, so it
         * defines the JSON form in both directions.
         */
        private static Map<String, VideoEvent> namesMap = new HashMap<>(3);
        static {
            namesMap.put("lms.course.content.video.played", PLAYED);
            namesMap.put("lms.course.content.video.playing", PLAYING);
            namesMap.put("lms.course.content.video.paused", PAUSED);
            namesMap.put("lms.course.content.video.seeked", SEEKED);
            namesMap.put("lms.course.content.video.ended", ENDED);
            namesMap.put("lms.course.content.video.volume_changed", VOLUME_CHANGED);
            namesMap.put("lms.course.content.video.playback_rate_changed", RATE_CHANGED);
        }

        /**
         * Input is lowercased before lookup, so "LMS.Course.Content.Video.Paused" gives PAUSED. A
         * string that is not in the map returns null instead of throwing.
         */
        @JsonCreator
        public static VideoEvent forValue(String value) {
            return namesMap.get(StringUtils.lowerCase(value));
        }

        @JsonValue
        public String toValue() {
            // Linear reverse lookup over the map entries. Each of the seven constants has an
            // entry, so the null return is not reached for the current constants.
            for (Map.Entry<String, VideoEvent> entry : namesMap.entrySet()) {
                if (entry.getValue() == this)
                    return entry.getKey();
            }

            return null;
        }

        /**
         * Gives the readable label sent as Segment's "event" property. For example, RATE_CHANGED
         * gives "Video Playback Rate Changed".
         */
        public static String getStringName(VideoEvent eventName) {
            String returnEventName = "";
            switch (eventName) {
                case PLAYED:
                    returnEventName = "Video Played";
                    break;
                case PLAYING:
                    returnEventName = "Video Playing";
                    break;
                case PAUSED:
                    returnEventName = "Video Paused";
                    break;
                case SEEKED:
                    returnEventName = "Video Seeked";
                    break;
                case ENDED:
                    returnEventName = "Video Ended";
                    break;
                case VOLUME_CHANGED:
                    returnEventName = "Video Volume Changed";
                    break;
                case RATE_CHANGED:
                    returnEventName = "Video Playback Rate Changed";
                    break;
                default:
                    returnEventName = "";
                    break;
            }

            return returnEventName;
        }
    }

    /**
     * The constants are lowercase, so name() returns "text" or "video" unchanged.
     */
    public enum BLTDiscussionCommentType {
        text, video
    }

    /**
     * Goes only to Answers. It takes no Context, so no session check or Segment call is possible.
     */
    public static void sendRecyclerViewErrorEvent(String errorMessage) {
        if (isFabricInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(Events.RECYCLER_VIEW)
                    .putCustomAttribute(Events.Properties.EVENT, errorMessage));
        }
    }

    /**
     * Each Answers call is guarded by this check, so events are skipped rather than sent through
     * an SDK that was never started.
     */
    private static boolean isFabricInitialized() {
        return Fabric.isInitialized();
    }
}
