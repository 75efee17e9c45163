package com.ixletix.android.campus.util.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ProfileUpdateEvent;
import com.ixletix.android.campus.model.event.PubnubEvent;
import com.ixletix.android.campus.model.event.PubnubEvent.PubnubMessage;
import com.ixletix.android.campus.model.event.wall.WallPostCreatedEvent;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.network.dto.wall.NewPostResultDTO;
import com.ixletix.android.campus.network.dto.wall.WallPendingPostDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.helper.pubnub.PubnubControllerV2;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to the user's PubNub channel ({@link CampusConfig#getPubnubChannel()}), on which the
 * media upload service reports each uploaded file: {"id": upload id, "status": "uploaded" |
 * "encoded" | "failed", "entry_id": Kaltura entry id}. Every message is posted as a sticky
 * {@link PubnubEvent}. Besides, it finishes two jobs that wait for such messages: wall posts
 * written while their attachment was encoding, and a profile picture change.
 * <p>
 * The PubNub origin (host:port) and whether it is reached over TLS come from the settings
 * {@code pubnub_origin} and {@code pubnub_secure}; the keys from the session, else from the
 * settings {@code pubnub_subscribe_key} and {@code pubnub_publish_key}. Used on the main thread.
 */
public class PubnubController {

    private static final String TAG = PubnubController.class.getSimpleName();
    /**
     * How many ids reported encoded, and how many recent messages, are kept.
     */
    private static final int MAX_REMEMBERED = 50;

    private static PubnubController sInstance;

    private final Context mContext;
    private final CampusConfig mCampusConfig;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private PubNub mPubNub;
    /**
     * Origin, TLS flag and keys mPubNub was built with; a change builds a new client.
     */
    private String mConfigurationKey;
    private String mChannel;

    /**
     * Posts waiting for their attachment to be encoded, and posts being created.
     */
    private final List<WallPendingPostDTO> mPendingPosts = new ArrayList<>();
    private final List<WallPendingPostDTO> mPublishingPosts = new ArrayList<>();
    /**
     * Upload ids and entry ids already reported encoded, for posts handed over just after their
     * message.
     */
    private final Set<String> mEncodedIds = new LinkedHashSet<>();
    /**
     * The upload response can come after the first messages about the file; these are replayed
     * once its id is known.
     */
    private final ArrayDeque<PubnubMessage> mRecentMessages = new ArrayDeque<>();
    private ProfileUpdate mProfileUpdate;

    private PubnubController(Context context) {
        mContext = context.getApplicationContext();
        mCampusConfig = CampusConfig.getInstance(mContext);
    }

    public static synchronized PubnubController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PubnubController(context);
        }
        return sInstance;
    }

    /**
     * Starts listening to the current user's channel. Does nothing when already listening, and
     * logs when there is no session or PubNub is not configured.
     */
    public void subscribe() {
        LoginResponse session = mCampusConfig.getSession();
        String channel = mCampusConfig.getPubnubChannel();
        if (session == null || channel == null) {
            CampusLogger.logE(TAG, "No session, not subscribing");
            return;
        }
        String origin = mContext.getString(R.string.pubnub_origin).trim();
        boolean secure = Boolean.parseBoolean(mContext.getString(R.string.pubnub_secure).trim());
        String subscribeKey = !TextUtils.isEmpty(session.pubnub_subscribe_key)
                ? session.pubnub_subscribe_key : mContext.getString(R.string.pubnub_subscribe_key).trim();
        String publishKey = !TextUtils.isEmpty(session.pubnub_publish_key)
                ? session.pubnub_publish_key : mContext.getString(R.string.pubnub_publish_key).trim();
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(subscribeKey)) {
            CampusLogger.logE(TAG, "PubNub origin or subscribe key not configured, not subscribing");
            return;
        }

        String configurationKey = origin + "|" + secure + "|" + subscribeKey + "|" + publishKey;
        if (mPubNub != null && !configurationKey.equals(mConfigurationKey)) {
            releaseClient();
        }
        if (mPubNub == null) {
            mPubNub = createClient(origin, secure, subscribeKey, publishKey);
            mConfigurationKey = configurationKey;
        }
        if (!channel.equals(mChannel)) {
            if (mChannel != null) {
                mPubNub.unsubscribe().channels(Collections.singletonList(mChannel)).execute();
            }
            mPubNub.subscribe().channels(Collections.singletonList(channel)).execute();
            mChannel = channel;
            CampusLogger.log(TAG, "Subscribed to " + channel);
        }
    }

    /**
     * Stops listening, unless a pending post, a profile picture change or a queued upload of
     * {@link PubnubControllerV2} still waits for messages.
     */
    public void unsubscribe() {
        if (!mPendingPosts.isEmpty() || !mPublishingPosts.isEmpty() || mProfileUpdate != null
                || PubnubControllerV2.getInstance(mContext).getTasks().iterator().hasNext()) {
            CampusLogger.log(TAG, "Pending work, staying subscribed");
            return;
        }
        if (mPubNub != null && mChannel != null) {
            mPubNub.unsubscribe().channels(Collections.singletonList(mChannel)).execute();
            CampusLogger.log(TAG, "Unsubscribed from " + mChannel);
        }
        mChannel = null;
    }

    /**
     * True while a post with this attachment waits for the encoding or is being created.
     */
    public boolean hasPendingPost(String entryId) {
        return !TextUtils.isEmpty(entryId)
                && (findPost(mPendingPosts, entryId) != null || findPost(mPublishingPosts, entryId) != null);
    }

    /**
     * Keeps the post until its attachment is reported encoded, then adds the attachment to the
     * user's portfolio, creates the post and posts a sticky {@link WallPostCreatedEvent}. The
     * post text is sent as the new post screen returns it (line breaks as "&lt;br /&gt;\n").
     */
    public void addPendingPost(String entryId, WallPendingPostDTO pendingPost) {
        if (pendingPost == null) {
            return;
        }
        if (TextUtils.isEmpty(pendingPost.getAttachmentEntryId())) {
            pendingPost.setAttachmentEntryId(entryId);
        }
        mPendingPosts.add(pendingPost);
        subscribe();
        if (isEncoded(pendingPost.getAttachmentId()) || isEncoded(pendingPost.getAttachmentEntryId())) {
            publishPendingPost(pendingPost);
        }
    }

    /**
     * Uploads the picture, and once it is encoded saves it as the profile picture. A
     * {@link ProfileUpdateEvent} tells the outcome: its profile holds the new picture, or the old
     * one when the change failed. A change still running is dropped.
     */
    public void requestPendingProfileUpdate(MediaFile mediaFile, BasicInformationDTO userData) {
        if (mediaFile == null || userData == null) {
            return;
        }
        if (mProfileUpdate != null) {
            mProfileUpdate.upload.cancel(true);
            mProfileUpdate = null;
        }
        String fileUri = mediaFile.getCompressedUri() != null ? mediaFile.getCompressedUri() : mediaFile.getUri();
        final FileUploadTask upload = new FileUploadTask(fileUri, mediaFile.getStringType(), mContext);
        final ProfileUpdate update = new ProfileUpdate(userData, upload);
        upload.setCallback(new FileUploadTask.FileUploadCallback() {
            @Override
            public void onUploaded(String attachmentId) {
                onProfilePictureUploaded(update, attachmentId);
            }

            @Override
            public void onFailed() {
                finishProfileUpdate(update);
            }
        });
        mProfileUpdate = update;
        subscribe();
        upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean hasPendingProfileUpdateTask() {
        return mProfileUpdate != null;
    }

    private PubNub createClient(String origin, boolean secure, String subscribeKey, String publishKey) {
        PNConfiguration configuration = new PNConfiguration();
        configuration.setOrigin(origin);
        configuration.setSecure(secure);
        configuration.setSubscribeKey(subscribeKey);
        if (!TextUtils.isEmpty(publishKey)) {
            configuration.setPublishKey(publishKey);
        }
        // Keeps polling after network loss or a restart of the origin; presence is not used.
        configuration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        configuration.setSuppressLeaveEvents(true);

        PubNub pubNub = new PubNub(configuration);
        pubNub.addListener(new MessageListener());
        return pubNub;
    }

    private void releaseClient() {
        mPubNub.unsubscribeAll();
        mPubNub.destroy();
        mPubNub = null;
        mConfigurationKey = null;
        mChannel = null;
    }

    /**
     * Main thread.
     */
    private void onMessage(PubnubMessage message) {
        CampusLogger.log(TAG, "Upload " + message.getId() + ": " + message.getStatus());
        remember(message);
        EventBus.getDefault().postSticky(new PubnubEvent(message));

        for (WallPendingPostDTO pendingPost : new ArrayList<>(mPendingPosts)) {
            if (isAbout(message, pendingPost)) {
                if (TextUtils.isEmpty(pendingPost.getAttachmentEntryId())) {
                    pendingPost.setAttachmentEntryId(message.getEntryId());
                }
                if (message.isEncoded()) {
                    publishPendingPost(pendingPost);
                } else if (message.isFailed()) {
                    CampusLogger.logE(TAG, "Attachment failed, post dropped");
                    mPendingPosts.remove(pendingPost);
                }
            }
        }

        if (mProfileUpdate != null && message.getId().equals(mProfileUpdate.uploadId)) {
            onProfilePictureMessage(mProfileUpdate, message);
        }
    }

    private void remember(PubnubMessage message) {
        mRecentMessages.addLast(message);
        if (mRecentMessages.size() > MAX_REMEMBERED) {
            mRecentMessages.removeFirst();
        }
        if (message.isEncoded()) {
            addEncodedId(message.getId());
            addEncodedId(message.getEntryId());
        }
    }

    private void addEncodedId(String id) {
        if (!TextUtils.isEmpty(id)) {
            mEncodedIds.add(id);
            if (mEncodedIds.size() > MAX_REMEMBERED) {
                Iterator<String> iterator = mEncodedIds.iterator();
                iterator.next();
                iterator.remove();
            }
        }
    }

    private boolean isEncoded(String id) {
        return !TextUtils.isEmpty(id) && mEncodedIds.contains(id);
    }

    private static boolean isAbout(PubnubMessage message, WallPendingPostDTO pendingPost) {
        return message.getId().equals(pendingPost.getAttachmentId())
                || (!TextUtils.isEmpty(message.getEntryId())
                && message.getEntryId().equals(pendingPost.getAttachmentEntryId()));
    }

    private static WallPendingPostDTO findPost(List<WallPendingPostDTO> posts, String entryId) {
        for (WallPendingPostDTO post : posts) {
            if (entryId.equals(post.getAttachmentEntryId())) {
                return post;
            }
        }
        return null;
    }

    /**
     * Like a post sent at once: the attachment goes to the portfolio first, then the post is
     * created, also when the portfolio copy failed.
     */
    private void publishPendingPost(final WallPendingPostDTO pendingPost) {
        if (!mPendingPosts.remove(pendingPost)) {
            return;
        }
        mPublishingPosts.add(pendingPost);
        MediaFile attachment = pendingPost.getAttachment();
        String title = attachment != null && attachment.getTitle() != null ? attachment.getTitle() : "";
        String type = attachment == null || attachment.isImage() ? "photo" : "video";
        mCampusConfig.postMedia(title, type, pendingPost.getAttachmentEntryId(),
                new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
                    @Override
                    public void onSuccess(BaseResponse<StatusDTO> result) {
                        createWallPost(pendingPost);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        createWallPost(pendingPost);
                    }
                });
    }

    private void createWallPost(final WallPendingPostDTO pendingPost) {
        final String postText = pendingPost.getPostText() != null
                ? pendingPost.getPostText().replaceAll("(\r\n|\n)", "<br />\n") : "";
        final String entryId = pendingPost.getAttachmentEntryId();
        MediaFile attachment = pendingPost.getAttachment();
        mCampusConfig.createWallPost(postText, pendingPost.getWallType(), pendingPost.getWallId(), entryId,
                attachment != null ? attachment.getPostContentType() : null,
                new HandledDataRequestCallback<BaseResponse<NewPostResultDTO>>() {
                    @Override
                    public void onSuccess(BaseResponse<NewPostResultDTO> result) {
                        mPublishingPosts.remove(pendingPost);
                        if (result != null && result.body != null && result.body.length > 0 && result.body[0] != null) {
                            EventBus.getDefault().postSticky(new WallPostCreatedEvent(result.body[0],
                                    pendingPost.getUserId(), postText, entryId));
                        } else {
                            CampusLogger.logE(TAG, "Pending post created without result");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        CampusLogger.logE(TAG, "Pending post not created");
                        mPublishingPosts.remove(pendingPost);
                    }
                });
    }

    private void onProfilePictureUploaded(ProfileUpdate update, String uploadId) {
        if (update != mProfileUpdate) {
            return;
        }
        update.uploadId = uploadId;
        for (PubnubMessage message : new ArrayList<>(mRecentMessages)) {
            if (uploadId.equals(message.getId()) && update == mProfileUpdate) {
                onProfilePictureMessage(update, message);
            }
        }
    }

    private void onProfilePictureMessage(ProfileUpdate update, PubnubMessage message) {
        if (update.saving) {
            return;
        }
        if (!TextUtils.isEmpty(message.getEntryId())) {
            update.entryId = message.getEntryId();
        }
        if (message.isFailed() || (message.isEncoded() && TextUtils.isEmpty(update.entryId))) {
            finishProfileUpdate(update);
        } else if (message.isEncoded()) {
            saveProfilePicture(update);
        }
    }

    private void saveProfilePicture(final ProfileUpdate update) {
        update.saving = true;
        final String oldPicture = update.profile.picture;
        if (mCampusConfig.getSession() == null) {
            finishProfileUpdate(update);
            return;
        }
        update.profile.picture = update.entryId;
        mCampusConfig.updateUserProfile(false, update.profile, new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
            @Override
            public void onSuccess(BaseResponse<StatusDTO> result) {
                finishProfileUpdate(update);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                update.profile.picture = oldPicture;
                finishProfileUpdate(update);
            }
        });
    }

    /**
     * Not sticky: the profile screen takes the picture of any event it gets, so a stale one must
     * not be replayed to a later profile screen.
     */
    private void finishProfileUpdate(ProfileUpdate update) {
        if (update != mProfileUpdate) {
            return;
        }
        mProfileUpdate = null;
        EventBus.getDefault().post(new ProfileUpdateEvent(update.profile));
    }

    /**
     * The message payload is the JSON object itself, or a string holding it.
     */
    private static PubnubMessage parse(JsonElement payload) {
        if (payload == null || payload.isJsonNull()) {
            return null;
        }
        String json = payload.isJsonPrimitive() && payload.getAsJsonPrimitive().isString()
                ? payload.getAsString() : payload.toString();
        try {
            return JsonMapper.get().readValue(json, PubnubMessage.class);
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Unreadable message: " + json);
            return null;
        }
    }

    private static class ProfileUpdate {
        final BasicInformationDTO profile;
        final FileUploadTask upload;
        String uploadId;
        String entryId;
        boolean saving;

        ProfileUpdate(BasicInformationDTO profile, FileUploadTask upload) {
            this.profile = profile;
            this.upload = upload;
        }
    }

    /**
     * Runs on the SDK's thread and hands messages to the main thread.
     */
    private class MessageListener extends SubscribeCallback {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
            if (status.isError()) {
                CampusLogger.logE(TAG, "PubNub " + status.getOperation() + ": " + status.getCategory());
            } else {
                CampusLogger.log(TAG, "PubNub " + status.getCategory());
            }
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult result) {
            final PubnubMessage message = parse(result.getMessage());
            if (message == null || TextUtils.isEmpty(message.getId())) {
                CampusLogger.logE(TAG, "Message without upload id ignored");
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessage(message);
                }
            });
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {
        }

        @Override
        public void signal(PubNub pubnub, PNSignalResult signal) {
        }

        @Override
        public void user(PubNub pubnub, PNUserResult user) {
        }

        @Override
        public void space(PubNub pubnub, PNSpaceResult space) {
        }

        @Override
        public void membership(PubNub pubnub, PNMembershipResult membership) {
        }

        @Override
        public void messageAction(PubNub pubnub, PNMessageActionResult messageAction) {
        }
    }
}
