/*
 * Builds and submits a new wall post made of text and an optional photo or video. Media chosen
 * from the popup menu comes back through onActivityResult. A local file is uploaded as a multipart
 * OkHttp request, and the id the server returns is matched against incoming PubnubEvents, which
 * supply the entry id or the encoded flag and end the uploading state. Portfolio media already has
 * an entry id and skips the upload. Every change to the text, upload state, entry id or connection
 * goes through updateButtonsState to enable the toolbar post button. Finishing returns the post
 * through the result intent, or hands an unencoded upload to PubnubController as a pending post.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.StringPart;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.PubnubEvent;
import com.ixletix.android.campus.navigation.activity.ImageBrowserActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivityAutoBundle;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.network.dto.wall.WallPendingPostDTO;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivityAutoBundle;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.ui.base.activity.AbstractMediaSelectActivity;
import com.ixletix.android.campus.util.AlertUtil;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.util.helper.FileUploadTask;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.DetailImageView;
import com.ixletix.android.campus.view.DetailKalturaImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the toolbar post button, for the attach popup menu and for
 * FileUploadTask callbacks.
 */
@ToolbarLayout(R.layout.toolbar_layout)
public class NewWallPostActivity extends AbstractMediaSelectActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, FileUploadTask.FileUploadCallback {

    private static final String FILENAME = "temp_image.jpg";
    public static final String KEY_WALL_ID = "wall_id";
    public static final String KEY_WALL_TYPE = "wall_type";
    /**
     * Request codes that onRequestPermissionsResult and handleResult compare against.
     */
    public static final int REQUEST_TAKE_PHOTO = 200;
    public static final int REQUEST_WRITE_STORAGE = 202;

    private static final String TAG = NewWallPostActivity.class.getSimpleName();
    private static final String UPLOADING_TAG = "Media uploading";

    /**
     * These fields are filled by ButterKnife.bind(this) in onCreate, so any code running before
     * that call sees null.
     */
    @Bind (R.id.poster_fullname)
    protected View mFullname;
    @Bind (R.id.container)
    protected View mContainerView;
    @Bind (R.id.poster_image)
    protected View mPosterImage;
    @Bind (R.id.take_photo)
    protected View mTakePhotoView;
    @Bind (R.id.play_video_button)
    protected View mPlayVideoButton;
    @Bind (R.id.post_attachment)
    protected View mAttachmentContainer;
    @Bind (R.id.attachment_uploading_container)
    protected View mAttachmentUploadingContainer;
    @Bind (R.id.attachment_uploading_text)
    protected CustomTextView mAttachmentUploadingText;
    @Bind (R.id.footer)
    protected View mFooterView;
    @Bind (R.id.post_title)
    protected TextView mPostTitleView;
    @Bind (R.id.text_input)
    protected EditText mInput;
    @Bind (R.id.post_image)
    protected DetailKalturaImageView mPostImageView;
    @Bind (R.id.post_image_local)
    protected DetailImageView mPostImageViewLocal;
    @Bind (R.id.post_content_scrollview)
    protected ScrollView mPostScrollContentView;
    @Bind (R.id.post_uploading_indicator)
    protected ProgressBar mPostUploadingIndicatorView;
    @Bind (R.id.date)
    protected CustomTextView mPostDate;

    /**
     * mSelectedMediaFile survives removeAttachment so Undo can reattach it. mIsUploading is set
     * through setUploading. mIsEncoded is set by a Pubnub event or by a portfolio pick.
     */
    private MediaFile mSelectedMediaFile;
    private boolean mIsUploading, mIsEncoded;
    private FileUploadTask mFileUploadTask;
    /**
     * Holds the latest OkHttp upload call so cancelUploading can cancel it.
     */
    private Call mUploadCall;
    /**
     * mAttachmentId is the server's id for the current upload and is compared with Pubnub message
     * ids. mAttachmentEntryId is filled once Pubnub reports the upload done, or from a portfolio
     * item, and enables posting the attachment.
     */
    private String mAttachmentId;
    private String mAttachmentEntryId;
    /**
     * Defaults to 0 when the launching intent has no wall id extra.
     */
    private int mWallId;
    private String mWallType;
    /**
     * Chooses the onPostImageClick branch and makes attachMediaFile route Undo through
     * mediaFromPortfolio.
     */
    private boolean mIsFromPortfolio = false;

    @OnClick (R.id.take_photo)
    protected void onCameraClick() {
        showTakePhotoPopupMenu();
    }

    @OnClick (R.id.input_area)
    protected void onScrollViewClick() {
        mInput.requestFocus();
        Utils.showKeyboard(this, mInput);
    }

    @OnClick (R.id.poster_image)
    protected void onPosterImageClick() {
        startActivity(ProfileActivityAutoBundle.builder().mUserId(0).build(this));
    }

    @OnClick (R.id.post_remove_button)
    protected void onPostRemoveClicked() {
        // Only the UI and upload state are reset; the selected file is kept for the Undo action.
        removeAttachment();
    }

    @OnClick (R.id.post_image_local)
    protected void onPosterImageLocalClick() {
        // A tap on the local preview behaves the same as a tap on the remote thumbnail.
        onPostImageClick();
    }

    /**
     * Portfolio media opens the details screen by entry id. A local image opens the browser on its
     * uri. Any other file is played as a video from its resolved path, using the compressed copy
     * when one exists.
     */
    @OnClick (R.id.post_image)
    protected void onPostImageClick() {
        if (mIsFromPortfolio) {
            Intent intent = new Intent(this, WallPostAttachmentDetailsActivity.class);
            intent.putExtra("entry_id", mSelectedMediaFile.getEntryId());
            intent.putExtra("is_video", !mSelectedMediaFile.isImage());
            ViewUtils.startActivityAnim(this, intent);
        } else if(mSelectedMediaFile.getType() == MediaFile.Type.IMAGE) {
            ViewUtils.startActivityAnim(this, ImageBrowserActivityAutoBundle.builder(mSelectedMediaFile.getUri())
                    .mTitle(mSelectedMediaFile.getTitle()).build(this));
        } else {
            String contentUrl = getFilePath(true);
            ViewUtils.startActivityAnim(this, VideoPlayerActivityAutoBundle
                    .builder("file://" + contentUrl)
                    .build(this));
        }
    }

    private String getFilePath(boolean preferCompressed) {
        String contentUrl;
        if (mSelectedMediaFile.getCompressedUri() != null && preferCompressed) {
            contentUrl = mSelectedMediaFile.getCompressedUri();
        } else {
            contentUrl = mSelectedMediaFile.getUri();
        }
        if(contentUrl == null) contentUrl = "";
        else {
            if (contentUrl.startsWith("content://")) {
                contentUrl = FileUtils.getRealPathFromURI(this, Uri.parse(contentUrl));
            }
            CampusLogger.log(TAG, contentUrl);
        }
        return contentUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the bound lookups would find no
        // views.
        setContentView(R.layout.activity_new_wall_post);
        setTitle(getString(R.string.wall_post_new));
        setToolbarBackgroundResource(R.color.post_header_background);
        setNavigationIcon(R.drawable.icon_close);
        ButterKnife.bind(this);

        // A missing wall type stays null. Both values are later copied into the result intent or
        // the pending post.
        if (getIntent() != null) {
            mWallId = getIntent().getIntExtra(KEY_WALL_ID, 0);
            mWallType = getIntent().getStringExtra(KEY_WALL_TYPE);
        }

        // The post button starts disabled; updateButtonsState is what enables it.
        addToolbarButton(R.drawable.icon_post_on_wall_button_disabled, 0, R.id.wall_post_new, this);
        changeButtonEnabledState(R.id.wall_post_new, false);

        ((KalturaImage)mPosterImage).getImageThumbByEntryIdWithPosterName(CampusConfig.getInstance(this).getUserPicture(), 50, 50, CampusConfig.getInstance(this).getUserName());
        ((CustomTextView)mFullname).setText(CampusConfig.getInstance(this).getUserName());
        // The time text is formatted once here and is returned later as wall_post_time, so it
        // shows when the screen opened, not when the post was sent.
        mPostDate.setText(getCurrentTime());
        mPostUploadingIndicatorView.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_IN);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showKeyboard(NewWallPostActivity.this, mInput);
            }
        }, 100L);

        // Every edit re-evaluates the post button, because any non-empty text is enough to enable
        // it.
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonsState();
            }
        });
        Answers.getInstance().logCustom(new CustomEvent("ui.wall-post-controller"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unregistering first prevents a second registration when onResume runs again, which
        // EventBus rejects. registerSticky then delivers the latest sticky PubnubEvent, so an
        // upload result posted while the screen was stopped is still seen.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        // While stopped, the screen gets no events, apart from sticky ones picked up again on the
        // next onResume.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setEmptyView(String emptyViewText) {

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while an upload runs. An uploaded attachment that is not yet encoded is
        // handed off as a pending post. Otherwise the post is sent, first through postMedia when an
        // entry id exists.
        if (v.getId() == R.id.wall_post_new) {
            // The branch order matters: an upload in progress is checked before the pending-post
            // case, and both are checked before a normal send.
            if (isNeedToUpload() && mIsUploading) {

            } else if (isNeedToUpload() && !mIsEncoded && mAttachmentId != null) {
                // The pending post carries everything needed to publish later and is stored under
                // mAttachmentEntryId in PubnubController.
                WallPendingPostDTO pendingPost = new WallPendingPostDTO();
                pendingPost.setAttachment(mSelectedMediaFile);
                pendingPost.setAttachmentId(mAttachmentId);
                pendingPost.setAttachmentEntryId(mAttachmentEntryId);
                pendingPost.setPostText(mInput.getText().toString());
                pendingPost.setWallId(mWallId);
                pendingPost.setWallType(mWallType);
                pendingPost.setUserId(getCampusConfig().getUserId());

                PubnubController.getInstance(this).addPendingPost(mAttachmentEntryId, pendingPost);

                // false goes out as wall_request_to_post, telling the caller this screen did not
                // request the send itself.
                setResultAndFinish(false);
            } else {
                // With no entry id there is no attachment to register, so the screen finishes at
                // once with the text.
                if (TextUtils.isEmpty(mAttachmentEntryId)) {
                    setResultAndFinish(true);
                } else {
                    showPopupLoadingBar();
                    // The media is first registered through postMedia, with type "photo" or
                    // "video" taken from isImage, and the screen finishes only when that request
                    // succeeds.
                    CampusConfig.getInstance(this).postMedia(mSelectedMediaFile.getTitle(), mSelectedMediaFile.isImage() ? "photo" : "video", mAttachmentEntryId,
                            new ActivityHandledDataRequestCallback<BaseResponse<StatusDTO>>(this, this) {
                                @Override
                                public void onHandledResult(BaseResponse<StatusDTO> response) {
                                    setResultAndFinish(true);
                                }

                                @Override
                                public void onHandledException(Exception e) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Line breaks in the text become HTML breaks: "a\nb" and "a\r\nb" both become "a<br />\nb".
     * Attachment extras are added only when an entry id and a selected file both exist, so after
     * removeAttachment the result carries text only.
     */
    private void setResultAndFinish(boolean isRequestedToSend) {
        Intent data = new Intent();
        String postText = mInput.getText().toString().replaceAll("(\r\n|\n)", "<br />\n");
        data.putExtra("wall_post_text", postText);
        data.putExtra("wall_post_time", mPostDate.getText().toString());
        data.putExtra("wall_type", mWallType);
        data.putExtra("wall_request_to_post", isRequestedToSend);
        if (!TextUtils.isEmpty(mAttachmentEntryId) && mSelectedMediaFile != null) {
            data.putExtra("wall_post_attachment_entry_id", mAttachmentEntryId);
            data.putExtra("wall_post_attachment_title", mSelectedMediaFile.getTitle());
            data.putExtra("wall_post_attachment_type", mSelectedMediaFile.getPostContentType());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only messages whose id equals the current mAttachmentId are handled. The sticky event is
     * removed so the next registerSticky does not deliver it again. The state change is posted to
     * mContainerView so it runs on the UI thread. A message that is both uploaded and encoded only
     * sets the entry id, and either kind ends the uploading state.
     */
    @SuppressWarnings("unused")
    public void onEvent(final PubnubEvent event) {
        if (event != null
                && event.pubnubMessage != null
                && !TextUtils.isEmpty(mAttachmentId)
                && mAttachmentId.equals(event.pubnubMessage.getId())) {
            EventBus.getDefault().removeStickyEvent(event);
            mContainerView.post(new Runnable() {
                @Override
                public void run() {
                    if (event.pubnubMessage.isUploaded()) {
                        mAttachmentEntryId = event.pubnubMessage.getEntryId();
                    } else if (event.pubnubMessage.isEncoded()) {
                        mIsEncoded = true;
                    }
                    setUploading(false);
                }
            });
        }
    }

    /**
     * Being online is part of the post button condition, so a connectivity change refreshes it.
     */
    @Override
    public void onEvent(@NonNull final ConnectionStateChangeEvent connectionStateChangeEvent) {
        updateButtonsState();
    }

    /**
     * Clears the entry id and encoded flag and cancels any upload, but keeps mSelectedMediaFile
     * and mIsFromPortfolio. Undo then re-enters attachMediaFile, which re-uploads a local file or
     * re-applies a portfolio item.
     */
    private void removeAttachment() {
        mPostTitleView.setText("");
        mPostImageView.setImageBitmap(null);
        mAttachmentContainer.setVisibility(View.GONE);
        mTakePhotoView.setVisibility(View.VISIBLE);
        mPlayVideoButton.setVisibility(View.GONE);
        mAttachmentEntryId = null;
        mIsEncoded = false;

        // If the item was deleted before uploading finished,
        // the uploading will be canceled.
        cancelUploading();

        Snackbar snackBar = Snackbar.make(mContainerView, R.string.new_wall_post_attachment_delete_msg, Snackbar.LENGTH_LONG);
        snackBar.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackBar.setAction(R.string.common_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachMediaFile(mSelectedMediaFile);
            }
        });
        // The snackbar is lifted by the footer's height so it sits above the footer. Only
        // CoordinatorLayout and FrameLayout params get the margin; other params are set back
        // unchanged.
        ViewGroup.LayoutParams lp = snackBar.getView().getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).bottomMargin = mFooterView.getHeight();
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).bottomMargin = mFooterView.getHeight();
        }
        snackBar.getView().setLayoutParams(lp);
        snackBar.show();
    }

    /**
     * True only while an attachment is both selected and visible. After removeAttachment hides the
     * container it is false, even though mSelectedMediaFile is still set.
     */
    private boolean isNeedToUpload() {
        return mSelectedMediaFile != null && mAttachmentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 14:05 formats as "2:05 PM" and is placed into the wall_post_current_time string. Locale.US
     * keeps the AM/PM marker in English.
     */
    private String getCurrentTime() {
        SimpleDateFormat fmt = new SimpleDateFormat("h:mm a", Locale.US);
        fmt.setCalendar(GregorianCalendar.getInstance());
        String dateFormatted = fmt.format(GregorianCalendar.getInstance().getTime());
        return String.format(getString(R.string.wall_post_current_time), dateFormatted);
    }

    /**
     * Any running upload is canceled first. mAttachmentId is cleared so Pubnub messages for an
     * earlier upload no longer match, and the Pubnub subscription starts before the request is
     * sent.
     */
    private void uploadMediaFile() {
        if (mIsUploading) {
            cancelUploading();
        }
        setUploading(true);
        mAttachmentId = null;
        PubnubController pubnubController = PubnubController.getInstance(this);
        pubnubController.subscribe();
        CampusLogger.log(UPLOADING_TAG, "Uploading started");
        // The OkHttp upload is the method in use.
        switch (2) {
            case 0: {
                CampusLogger.log(UPLOADING_TAG, "Native uploading method.");
                // The task gets the compressed uri when present and reports back through this
                // activity's FileUploadCallback methods.
                mFileUploadTask = new FileUploadTask(mSelectedMediaFile.getCompressedUri() != null ?
                        mSelectedMediaFile.getCompressedUri() : mSelectedMediaFile.getUri(),
                        mSelectedMediaFile.getType() == MediaFile.Type.IMAGE ?
                                "image" : "video", this);
                mFileUploadTask.setCallback(this);
                mFileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case 1: {
                CampusLogger.log(UPLOADING_TAG, "Ion uploading method.");
                uploadFileIon();
                break;
            }
            case 2: {
                CampusLogger.log(UPLOADING_TAG, "OkHttp uploading method.");
                uploadFileOk();
                break;
            }
        }
    }

    /**
     * Returns early with uploading cleared when there is no session, the file is missing, or the
     * file is too large. Otherwise the request is sent asynchronously and its result arrives on
     * OkHttp's thread.
     */
    private void uploadFileOk() {
        LoginResponse session = CampusConfig.getInstance(this).getSession();
        if (session == null) {
            setUploading(false);
            return;
        }
        String channel = CampusConfig.getInstance(this).getPubnubChannel();
        String mediaFile;
        if (mSelectedMediaFile.getCompressedUri() != null) {
            mediaFile = mSelectedMediaFile.getCompressedUri();
        } else {
            mediaFile = mSelectedMediaFile.getUri();
        }
        String type = mSelectedMediaFile.getType() == MediaFile.Type.IMAGE ? "image" : "video";
        MediaType mediaType = MediaType.parse(type);
        File file = FileUtils.getFile(this, mediaFile);
        if (file == null || !file.exists()) {
            setUploading(false);
            return;
        }
        // A file of 299,999,999 bytes is accepted; one byte more shows the size alert and stops
        // the upload.
        if (file.length() > 299999999) {
            AlertUtil.alert(this, getString(R.string.video_uploading_file_size_error), getString(R.string.error));
            setUploading(false);
            return;
        }

        // Connect, write and read all use the same upload timeout, in seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CampusConstants.Config.UPLOAD_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CampusConstants.Config.UPLOAD_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CampusConstants.Config.UPLOAD_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // The form sends the Pubnub channel name, the kaltura service, the media type string and
        // the file itself under datafile.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("channel", channel)
                .addFormDataPart("service", "kaltura")
                .addFormDataPart("media_type", type)
                .addFormDataPart("datafile", file.getName(), RequestBody.create(mediaType, file))
                .build();
        // Both the upload URL and the Authorization value come from the login session.
        Request request = new Request.Builder()
                .header("Authorization", session.media_upload_key)
                .url(session.media_upload_url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        mUploadCall = call;

        // An id found in the response only sets mAttachmentId; the uploading state ends later,
        // when the matching PubnubEvent arrives. Canceled calls return without effect because
        // cancelUploading already reset the state.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                CampusLogger.logE(UPLOADING_TAG, "Error: " + e.getMessage());
                onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) return;
                try {
                    String result = response.body().string();
                    CampusLogger.log(UPLOADING_TAG, result);

                    // The response is expected to be an object whose values are objects. Each
                    // value with an "id" calls onUploaded, so the last one wins. For example,
                    // {"a":{"id":"7"}} sets mAttachmentId to "7". An object without any id calls onFailed.
                    JSONObject allResponses = new JSONObject(result);
                    // hasId decides failure after the loop, so one object with an id among several
                    // without one still counts as success.
                    boolean hasId = false;
                    if (allResponses.length() > 0) {
                        Iterator<String> iterator = allResponses.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object obj = allResponses.get(key);
                            if (obj instanceof JSONObject && ((JSONObject) obj).has("id")) {
                                String id = ((JSONObject) obj).getString("id");
                                onUploaded(id);
                                hasId = true;
                            }
                        }
                    }
                    if (!hasId) onFailed();
                } catch (JSONException e) {
                    CampusLogger.logE(UPLOADING_TAG, e.getMessage());
                    onFailed();
                }
            }
        });
    }

    /**
     * Sends the same fields as uploadFileOk, plus the file name as a separate "name" part, with a
     * 60000 ms timeout.
     */
    private void uploadFileIon() {
        LoginResponse session = CampusConfig.getInstance(this).getSession();
        if (session == null) return;
        String channel = CampusConfig.getInstance(this).getPubnubChannel();
        String mediaFile;
        if (mSelectedMediaFile.getCompressedUri() != null) {
            mediaFile = mSelectedMediaFile.getCompressedUri();
        } else {
            mediaFile = mSelectedMediaFile.getUri();
        }

        List<Part> parts = new ArrayList<>();
        parts.add(new StringPart("channel", channel));
        parts.add(new StringPart("service", "kaltura"));
        parts.add(new StringPart("media_type",
                mSelectedMediaFile.getType() == MediaFile.Type.IMAGE ?
                        "image" : "video"));
        parts.add(new StringPart("name",
                FileUtils.getFile(this, mediaFile).getName()));

        Ion.with(this)
                .load(session.media_upload_url)
                .setHeader("Authorization", session.media_upload_key)
                .setTimeout(60000)
                .setMultipartFile("datafile", FileUtils.getFile(this, mediaFile))
                .addMultipartParts(parts)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            CampusLogger.logE(UPLOADING_TAG, e.getMessage());
                            onFailed();
                        } else {
                            CampusLogger.log(UPLOADING_TAG, result);
                            // An empty result skips parsing. A JSON object with no id calls
                            // neither onUploaded nor onFailed; only a parse error or a request
                            // exception calls onFailed.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject allResponses = new JSONObject(result);
                                    if (allResponses.length() > 0) {
                                        Iterator<String> iterator = allResponses.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            Object obj = allResponses.get(key);
                                            if (obj instanceof JSONObject && ((JSONObject) obj).has("id")) {
                                                String id = ((JSONObject) obj).getString("id");
                                                onUploaded(id);
                                            }
                                        }
                                    }
                                } catch (JSONException ex) {
                                    CampusLogger.logE(UPLOADING_TAG, "Error: " + ex.getMessage());
                                    onFailed();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stops Pubnub messages, cancels a FileUploadTask or upload call that is still running, and
     * clears the uploading flag. That flag re-evaluates the post button.
     */
    private void cancelUploading() {
        PubnubController.getInstance(this).unsubscribe();

        if (mUploadCall != null) {
            mUploadCall.cancel();
        }

        if (mFileUploadTask != null && mFileUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mFileUploadTask.cancel(true);
        }
        setUploading(false);
    }

    private void showTakePhotoPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(NewWallPostActivity.this, mTakePhotoView);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.menu_wall_post_photo_popup);
        // Without a camera, only the gallery and portfolio entries remain in the menu.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            popupMenu.getMenu().findItem(R.id.wall_take_photo).setVisible(false);
            popupMenu.getMenu().findItem(R.id.wall_take_video).setVisible(false);
        }
        popupMenu.show();
    }

    /**
     * Each branch hides the keyboard before leaving the screen, and every click is reported as
     * handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.wall_choose_gallery) {
            Utils.hideKeyboard(this, mInput);
            ViewUtils.startActivityForResultAnim(this, new Intent(this, ImageGalleryActivity.class), ImageGalleryActivity.ACTION_CHOOSE_MEDIA_FILE);
        } else if (menuItem.getItemId() == R.id.wall_choose_gallery_video) {
            Utils.hideKeyboard(this, mInput);
            chooseVideoFromGallery();
        } else if (menuItem.getItemId() == R.id.wall_take_photo) {
            Utils.hideKeyboard(this, mInput);
            takeNewPhoto();
        } else if (menuItem.getItemId() == R.id.wall_take_video) {
            Utils.hideKeyboard(this, mInput);
            takeNewVideo();
        } else if (menuItem.getItemId() == R.id.wall_select_portfolio) {
            Utils.hideKeyboard(this, mInput);
            openPortfolio(this);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset only when a local file is attached (codes 100 and 101), so only a portfolio result
        // (code 250) marks the attachment as coming from the portfolio.
        if (resultCode == RESULT_OK && (requestCode == ImageGalleryActivity.ACTION_CHOOSE_MEDIA_FILE || requestCode == ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE)) mIsFromPortfolio = false;
        if (requestCode == ImageGalleryActivity.ACTION_CHOOSE_MEDIA_FILE && resultCode == RESULT_OK) {
            attachMediaFile((MediaFile) data.getParcelableExtra("bundle_key_media_file"));
        } else if (requestCode == ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE && resultCode == RESULT_OK) {
            attachMediaFile((MediaFile) data.getParcelableExtra("bundle_key_media_file"));
        } else if (requestCode == CampusConstants.ResultCode.MEDIA_SELECTED && resultCode == RESULT_OK) {
            MediaFile selectedMedia = data.getParcelableExtra("bundle_key_media_file");
            if (selectedMedia != null)
                mediaFromPortfolio(selectedMedia);

        }
    }

    /**
     * A null file is ignored. While mIsFromPortfolio is set, for example on Undo after removing a
     * portfolio item, the file is applied without uploading. Otherwise it is shown locally and
     * uploaded.
     */
    private void attachMediaFile(MediaFile mediaFile) {
        if (mediaFile == null) return;
        if (mIsFromPortfolio) {
            mediaFromPortfolio(mediaFile);
        } else {
            mSelectedMediaFile = mediaFile;

            mPostTitleView.setText(mediaFile.getTitle());
            mAttachmentContainer.setVisibility(View.VISIBLE);
            mAttachmentUploadingContainer.setVisibility(View.GONE);
            mTakePhotoView.setVisibility(View.GONE);

            // Images are loaded from their uri with no memory or disk cache. Videos get a
            // full-screen thumbnail built from the resolved path.
            if (mediaFile.isImage()) {
                ImageLoaderHelper.getImageLoader(this).displayImage(mSelectedMediaFile.getUri(), mPostImageViewLocal,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(false)
                                .imageScaleType(ImageScaleType.NONE_SAFE)
                                .build());
                mPostImageViewLocal.setVisibility(View.VISIBLE);
                mPostImageView.setVisibility(View.GONE);
                uploadMediaFile();
            } else {
                String contentUrl = getFilePath(true);
                mPostImageViewLocal.setImageBitmap(ThumbnailUtils.createVideoThumbnail(contentUrl, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
                uploadMediaFile();
                mPostImageViewLocal.setVisibility(View.VISIBLE);
                mPostImageView.setVisibility(View.GONE);
            }
            // The scroll to the bottom waits 300 ms so the newly shown attachment is brought into
            // view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPostScrollContentView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 300L);
        }
    }

    /**
     * Every change to the upload flag goes through here so the button and the indicators follow
     * it.
     */
    private void setUploading(boolean isUploading) {
        mIsUploading = isUploading;
        updateButtonsState();
    }

    private void updateButtonsState() {
        // The post button is enabled when the device is online and there is either text or a
        // finished upload with an entry id. For example, online with empty text: while uploading
        // it is disabled, and once Pubnub supplies the entry id and uploading ends it is enabled.
        // The icon uses the same condition.
        changeButtonEnabledState(R.id.wall_post_new, Utils.isOnline(this) && (mInput.getText().length() > 0 || (!mIsUploading && mAttachmentEntryId != null)));
        changeButtonDrawableId(Utils.isOnline(this) && (mInput.getText().length() > 0 || (!mIsUploading && mAttachmentEntryId != null)) ? R.drawable.icon_post_on_wall_button : R.drawable.icon_post_on_wall_button_disabled, R.id.wall_post_new);
        mAttachmentUploadingContainer.setVisibility(mIsUploading ? View.VISIBLE : View.GONE);
        if (mIsUploading) {
            mAttachmentUploadingText.setText(getResources().getText(R.string.new_wall_post_attachment_uploading));
        } else {
            mAttachmentUploadingText.setText(getResources().getText(R.string.new_wall_post_attachment_compressing));
        }
        // The play button shows only for a selected video that is not uploading.
        mPlayVideoButton.setVisibility(mIsUploading || mSelectedMediaFile == null || mSelectedMediaFile.isImage() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array, as for an interrupted request, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeNewPhoto();
                } else {
                    Snackbar.make(mContainerView, R.string.new_wall_post_error_write_permissions, Snackbar.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Both request codes open the details screen for the captured media, whose result returns as
     * ACTION_ATTACH_MEDIA_FILE.
     */
    @Override
    public void handleResult(int requestCode, @NonNull final MediaFile mediaFile) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            ViewUtils.startActivityForResultAnim(this, ImageGalleryDetailsActivityAutoBundle.builder(mediaFile).build(this), ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE);
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            ViewUtils.startActivityForResultAnim(this, ImageGalleryDetailsActivityAutoBundle.builder(mediaFile).build(this), ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE);
        }
    }

    /**
     * May run on a network thread, and each id found overwrites the last. The uploading state is
     * left to the PubnubEvent handler.
     */
    @Override
    public void onUploaded(String attachmentId) {
        mAttachmentId = attachmentId;
    }

    @Override
    public void onFailed() {
        // The upload is over (called from OkHttp's thread too): the screen no longer shows it
        // uploading, so a text post can still be sent.
        mContainerView.post(() -> setUploading(false));
    }

    /**
     * Portfolio media already has an entry id, so nothing is uploaded. Setting mIsEncoded makes
     * onClick take the postMedia path instead of a pending post. mIsUploading is written directly,
     * so updateButtonsState is called at the end.
     */
    private void mediaFromPortfolio(MediaFile mediaFile) {
        mSelectedMediaFile = mediaFile;

        mPostTitleView.setText(mediaFile.getTitle());
        mPostImageView.getImageThumbByEntryId(mediaFile.getEntryId(), 64, 64);
        mPostImageViewLocal.setVisibility(View.GONE);
        mPostImageView.setVisibility(View.VISIBLE);

        mAttachmentEntryId = mediaFile.getEntryId();
        mIsEncoded = true;
        mIsUploading = false;
        mIsFromPortfolio = true;

        mAttachmentContainer.setVisibility(View.VISIBLE);
        mTakePhotoView.setVisibility(View.GONE);

        updateButtonsState();
    }
}
