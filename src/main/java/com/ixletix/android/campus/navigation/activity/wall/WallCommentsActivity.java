/*
 * Shows one wall post with its comments and likes, and lets the user add, recommend and remove
 * comments. onCreate binds the views and restores mWallPost, mWallId and mWallType from the intent
 * extras or the saved state. initData then fills in the post header, date, body, attachment and
 * comment form. loadData fetches comments and likes in one request, and appendComments builds the
 * adapter from the result. A new comment is shown locally before it is sent, and recommend or
 * remove events are passed to the server only when the device is online and the event's wall type
 * matches. Links tapped in the post are routed by onLinkClicked to course, profile, group or
 * content screens.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.WallCommentsAdapter;
import com.ixletix.android.campus.domain.misc.LinkRoutingCallback;
import com.ixletix.android.campus.model.LinkRoutingContainer;
import com.ixletix.android.campus.model.event.wall.WallCommentRecommendUnrecommendEvent;
import com.ixletix.android.campus.model.event.wall.WallCommentRemoveEvent;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseRoutingDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.wall.NewCommentResultDTO;
import com.ixletix.android.campus.network.dto.wall.WallCommentDTO;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostCommentLikeCombinedDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.ParcelableConverter;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.ixletix.android.campus.util.wall.WallUtils;
import com.ixletix.android.campus.util.web.CustomLinkMovementMethod;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.CustomTextView;
import com.yatatsu.autobundle.AutoBundle;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class WallCommentsActivity extends AbstractToolsActivity implements TextWatcher, LinkRoutingCallback {

    private static final String TAG = WallCommentsActivity.class.getSimpleName();

    /**
     * appendComments replaces this adapter each time it runs. onPostNewCommentClick creates one
     * only when none exists yet.
     */
    private WallCommentsAdapter mAdapter;

    /**
     * This is the list the adapter renders. appendComments swaps in a new list, so an adapter
     * always holds the list that existed when it was built.
     */
    private List<WallCommentDTO> mWallCommentsList;

    @Bind (R.id.recycler_view) protected RecyclerView mRecyclerView;

    @Bind (R.id.comment_poster_image) protected View        commentPosterImage;
    @Bind (R.id.poster_image)         protected View        posterImage;
    @Bind (R.id.poster_fullname)      protected CustomTextView posterName;
    @Bind (R.id.poster_message)       protected CustomTextView posterMessage;
    @Bind (R.id.post_data)            protected CustomTextView post;
    @Bind (R.id.date)                 protected View        date;

    @Bind (R.id.comment_poster_fullname) protected TextView commentPosterName;
    @Bind (R.id.add_comment_post_data)   protected EditText addCommentView;
    @Bind (R.id.wall_post_comment)       protected Button   commentButton;
    @Bind (R.id.wall_post_cancel)        protected Button   cancelButton;

    @Bind (R.id.container_image)                                     protected View     containerImage;
    @Bind (R.id.post_data_image)                                     protected View     postDataImage;
    @Bind (R.id.video_play_button)                                   protected View     postDataPlayButton;
    @Bind (R.id.post_data_attachment_title)                          protected View     attachmentTitle;
    @Bind (R.id.attachment_uploading_container)                      protected View     attachmentEncodingContainer;
    @Bind (R.id.interaction_history)                                 protected View     interactionHistory;
    @Bind (R.id.likes_comments_container)                            protected View     likesCommentsContainer;
    @Bind (R.id.wall_post_recomendations)                            protected View     recommendedText;

    /**
     * AutoBundle fills this from the launching intent or from the saved state, using
     * ParcelableConverter for the DTO. initData and the click handlers read its fields directly,
     * so the extras must contain it.
     */
    @AutoBundleField (converter = ParcelableConverter.class) public            WallPostDTO mWallPost;
    @AutoBundleField public                                                    int         mWallId;
    /**
     * Compared, ignoring case, with the wall type of incoming events, and passed to every wall
     * request.
     */
    @AutoBundleField public                                                    String      mWallType;

    /**
     * Filled by setWallLikesList from the likes loaded in appendComments, then handed to the users
     * list screen.
     */
    private List<WallLikeDTO> mWallLikesList;

    /**
     * No separate empty view is shown; a post with no comments just shows an empty list.
     */
    @Override
    public void setEmptyView(final String noDataText) {

    }

    /**
     * Requests the comments and likes of the post's feed item in a single call. On success only
     * the first combined entry of the response body is used. On failure loading is switched off
     * and the screen keeps whatever it shows.
     */
    @Override
    protected void loadData() {
        CampusConfig.getInstance(this)
                    .getWallCommentsAndLikes(mWallPost
                                                     .wall_feed_item_id, new ActivityHandledDataRequestCallback<BaseResponse<WallPostCommentLikeCombinedDTO>>(this, this) {
                        @Override public void onHandledResult(final BaseResponse<WallPostCommentLikeCombinedDTO> result) {
                            appendComments(result.body[0]);
                        }

                        @Override public void onHandledException(final Exception e) {
                            setLoading(false);
                        }
                    });
    }

    /**
     * Rebuilds the likes list and a fresh comment list from the server result, then attaches a new
     * adapter to the recycler view.
     */
    private void appendComments(WallPostCommentLikeCombinedDTO combinedDTO) {
        // The visibility check on the next line reads interactionHistory after
        // WallUtils.appendLikes has processed it, so these two steps must stay in this order.
        setWallLikesList(WallUtils.appendLikes(this, interactionHistory, combinedDTO.likes));
        if (interactionHistory.getVisibility() == View.VISIBLE)
            likesCommentsContainer.setVisibility(View.VISIBLE);

        mWallCommentsList = new ArrayList<>();
        if (combinedDTO.hasComments()) {
            mWallCommentsList.addAll(combinedDTO.comments);
            // The comment count is overwritten with the loaded size, so the recommendations text
            // computed next matches the list. For example, 3 loaded comments set num_of_comments
            // to 3, whatever the passed post said.
            mWallPost.num_of_comments = combinedDTO.comments.size();
            likesCommentsContainer.setVisibility(View.VISIBLE);
            WallUtils.processRecommendations(this, mWallPost, recommendedText);
        }
        // A new adapter is built on every load, which replaces any adapter created earlier by
        // onPostNewCommentClick along with its list.
        mAdapter = new WallCommentsAdapter(mWallPost.wall_post_id,
                mWallPost.wall_feed_item_id,
                WallUtils.getWallContextId(this, mWallPost, mWallType),
                mWallType,
                this,
                mWallCommentsList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so the views exist to be found.
        setContentView(R.layout.activity_wall_comments);
        ButterKnife.bind(this);

        // After a restart, the bundle written by onSaveInstanceState is used instead of the
        // original intent extras. Both branches must run before initData, which reads mWallPost.
        if (savedInstanceState != null) {
            AutoBundle.bind(this, savedInstanceState);
        } else {
            AutoBundle.bind(this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // setDisplayOptions with a single flag replaces all display options, so only
            // home-as-up remains enabled.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        }

        initData();
    }

    /**
     * Fills the parts of the screen that come from mWallPost: header, date, body, attachment, the
     * comment form and link handling. The comments themselves arrive later through loadData.
     */
    private void initData() {
        if (mWallCommentsList == null) {
            mWallCommentsList = new ArrayList<>();
        }

        if (mWallPost != null) {
            // The poster's name is HTML. For the 50 by 50 avatar, the thumbnail URL is preferred
            // and the full picture is used only when the thumbnail is null.
            posterName.setText(Html.fromHtml(mWallPost.posterData_fullname));

            ((KalturaImage) posterImage)
                    .getImageThumbByEntryIdWithPosterName(mWallPost.posterData_picture_thumbnail_url != null ?
                                                                  mWallPost.posterData_picture_thumbnail_url :
                                                                  mWallPost.posterData_picture, 50, 50,
                                                          mWallPost.posterData_fullname);

            WallUtils.processWallLink(this, mWallPost, posterMessage);
        }

        // The comment form shows the signed-in user's name here, and that user's picture further
        // down.
        commentPosterName.setText(CampusConfig.getInstance(this).getUserName());
        // The date is chosen in this order: dateNewPost if set, otherwise date_updated converted
        // with time zones, otherwise the server's preformatted text. If the conversion returns -1,
        // for example because date_updated cannot be parsed, date_updated_formatted is shown
        // instead.
        if (mWallPost.dateNewPost != null) {
            WallUtils.goneIfNull(date, mWallPost.dateNewPost);
        } else if (mWallPost.date_updated != null) {
            long time = DateUtils.getDateTimeWithTimezonesInMs(this, mWallPost.date_updated);
            if (time != -1) {
                WallUtils.goneIfNull(date, Utils.formatDateForWall(this, time));
            } else {
                WallUtils.goneIfNull(date, mWallPost.date_updated_formatted);
            }
        } else {
            WallUtils.goneIfNull(date, mWallPost.date_updated_formatted);
        }

        // Sets the send button's starting state. After the watcher is added below,
        // afterTextChanged keeps it in step with the field, so an empty field leaves the button
        // disabled.
        commentButton.setEnabled(addCommentView.getText().length() > 0);
        commentButton.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_button_app_theme_selector));
        addCommentView.addTextChangedListener(this);
        addCommentView.setVisibility(View.VISIBLE);
        // The field is focused and the keyboard opened so the user can start typing a comment
        // straight away.
        addCommentView.requestFocus();
        Utils.showKeyboard(this, addCommentView);
        // The post body is HTML. Inline images are loaded into the post view through
        // URLImageParser, and list tags are handled by ListTagHandler.
        WallUtils.goneIfNull(post, Html.fromHtml(mWallPost.post_text,
                                                 new WallUtils.URLImageParser(post, this),
                                                 new WallUtils.ListTagHandler()));
        post.setLinksClickable(true);
        post.setLinkTextColor(ContextCompat.getColor(this, R.color.link_color));
        // Web and email addresses in the text are turned into links on top of the spans produced
        // by Html.fromHtml.
        WallUtils.linkifyKeepingSpans(post, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        ((KalturaImage) commentPosterImage)
                .getImageThumbByEntryIdWithPosterName(CampusConfig.getInstance(this).getUserPicture(), 50, 50,
                                                      CampusConfig.getInstance(this).getUserName());

        WallUtils.processRecommendations(this, mWallPost, recommendedText);
        WallUtils.processWallAttachment(this, mWallPost, PubnubController.getInstance(this), containerImage,
                                        postDataImage, postDataPlayButton, attachmentTitle,
                                        attachmentEncodingContainer);

        // One movement method, with this activity passed as its callback, serves the message, the
        // post body and the attachment title. Link taps in any of them therefore reach
        // onLinkClicked, onUnsupportedLinkClicked or onEmailLinkClicked.
        CustomLinkMovementMethod customLinkMovementMethod = new CustomLinkMovementMethod(this, this);
        posterMessage.setMovementMethod(customLinkMovementMethod);
        post.setMovementMethod(customLinkMovementMethod);

        ((TextView) attachmentTitle).setMovementMethod(customLinkMovementMethod);

        // Comments are laid out in a vertical list, not reversed.
        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, CustomLinearLayoutManager.VERTICAL, false, TAG));
    }

    public WallCommentsAdapter getAdapter() {
        return mAdapter;
    }

    @OnClick (R.id.wall_post_cancel)
    protected void cancelButtonClick() {
        // Closes the screen. Text typed in the field is not kept.
        finish();
    }

    @OnClick ({ R.id.poster_image, R.id.poster_fullname })
    protected void onPosterClick() {
        // Opens the profile of the post's author, not the profile of a commenter.
        RoutingManager.openProfile(this, mWallPost.posterData_id);
    }

    @OnClick (R.id.wall_post_recomendations)
    protected void openRecommendations() {
        // Switches the container between GONE and VISIBLE. An INVISIBLE container matches neither
        // branch and stays as it is.
        if (likesCommentsContainer.getVisibility() == View.GONE) {
            likesCommentsContainer.setVisibility(View.VISIBLE);
        } else if (likesCommentsContainer.getVisibility() == View.VISIBLE) {
            likesCommentsContainer.setVisibility(View.GONE);
        }
    }

    @OnClick (R.id.interaction_history)
    public void onLikesListClick() {
        // Passes the list filled by the last load; if nothing has loaded yet, the list is empty.
        RoutingManager.openUsersList(this, getWallLikesList());
    }


    @OnClick ({ R.id.post_data_image, R.id.video_play_button })
    public void onMediaClick() {
        // Only video attachments react to a tap. The content type must equal
        // wall-attachment-video, ignoring case, and an entry id must be present; any other
        // attachment does nothing here.
        if (mWallPost.post_content_type.equalsIgnoreCase("wall-attachment-video")) {
            if (mWallPost.attachment_entry_id != null) {
                WallUtils.loadVideoData(this, mWallPost.attachment_entry_id);
            }
        }
    }

    /**
     * Adds the comment to the list at once, before the server answers. Its commentId is filled in
     * only on success. Until then, recommend or remove events for it carry the id as left by
     * createWallComment. On failure the local comment is removed and the count is lowered again.
     */
    @OnClick (R.id.wall_post_comment)
    public void onPostNewCommentClick() {

        // The list can still be null if neither initData nor appendComments has run.
        if (mWallCommentsList == null) {
            mWallCommentsList = new ArrayList<>();
        }

        // The text is read here and again for the request below. The field is cleared only
        // afterwards.
        WallCommentDTO newWallComment = createWallComment(addCommentView.getText().toString());
        mWallCommentsList.add(newWallComment);

        // No adapter means loadData has not finished yet. One is built around the same list so the
        // new comment appears at once.
        if (mAdapter == null) {
            mAdapter = new WallCommentsAdapter(mWallPost.wall_post_id,
                    mWallPost.wall_feed_item_id,
                    WallUtils.getWallContextId(this, mWallPost, mWallType),
                    mWallType,
                    this,
                    mWallCommentsList);
            mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, CustomLinearLayoutManager.VERTICAL, false, TAG));
            mRecyclerView.setAdapter(mAdapter);
        }

        CampusConfig.getInstance(this)
                    .createWallComment(addCommentView.getText().toString(), mWallType,
                                                    WallUtils.getWallContextId(this, mWallPost, mWallType), mWallPost.wall_feed_item_id,
                                                    mWallPost.posterData_id, mWallPost.wall_post_id,
                                                    new ActivityHandledDataRequestCallback<BaseResponse<NewCommentResultDTO>>(this, this) {
                                                        @Override public void onHandledResult(final BaseResponse<NewCommentResultDTO> result) {
                                                            // Stores the server's id on the local comment. Later
                                                            // recommend and remove events send this id.
                                                            newWallComment.commentId = result.body[0].getCommentId();
                                                        }

                                                        @Override public void onHandledException(final Exception e) {
                                                            // remove returns false if appendComments replaced
                                                            // the list in the meantime. In that case the count
                                                            // and views are left unchanged.
                                                            if (mWallCommentsList != null && mWallCommentsList.remove(newWallComment)) {
                                                                // This check keeps the count from going below zero.
                                                                if (mWallPost.num_of_comments > 0) {
                                                                    mWallPost.num_of_comments--;
                                                                }
                                                                if (mAdapter != null) {
                                                                    mAdapter.notifyDataSetChanged();
                                                                }
                                                                WallUtils.processRecommendations(WallCommentsActivity.this, mWallPost, recommendedText);
                                                            }
                                                        }
                                                    });

        // These lines run as soon as the request is sent, not when it returns, so the count
        // includes the pending comment. For example, 2 loaded comments become 3 here and drop back
        // to 2 if the request fails.
        addCommentView.setText("");
        mWallPost.num_of_comments++;
        mAdapter.notifyDataSetChanged();
        mRecyclerView.swapAdapter(mAdapter, false);

        // Recomputed so the recommendations text reflects the updated comment count.
        WallUtils.processRecommendations(this, mWallPost, recommendedText);
    }

    /**
     * Builds a local comment from the signed-in user's id, name and picture and the current time,
     * with no likes. commentId is not set here; it is assigned only when the server replies.
     */
    protected WallCommentDTO createWallComment(String text) {
        WallCommentDTO wallPost = new WallCommentDTO();
        CampusConfig config = CampusConfig.getInstance(this);

        wallPost.iLike = 0;
        wallPost.numOfLikes = 0;
        wallPost.posterDataId = config.getUserId();
        wallPost.commentText = text;
        Calendar theTime = GregorianCalendar.getInstance();
        wallPost.dateNewComment = theTime.getTime();
        // The display date is the formatted time followed by a " · " separator.
        wallPost.dateUpdated = Utils.formatDateForWall(this, theTime.getTimeInMillis()) + " · ";
        wallPost.posterDataPicture = config.getUserPicture();
        wallPost.posterDataFullName = config.getUserName();
        return wallPost;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // AutoBundle packs mWallPost, mWallId and mWallType so onCreate can restore them. The
        // comment and like lists are not packed.
        super.onSaveInstanceState(outState);
        AutoBundle.pack(this, outState);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Reads the field itself rather than s; both refer to the same text.
        commentButton.setEnabled(addCommentView.getText().length() > 0);
    }

    private List<WallLikeDTO> getWallLikesList() {
        // Created on first use, so callers never receive null.
        if (mWallLikesList == null) {
            mWallLikesList = new ArrayList<>();
        }
        return mWallLikesList;
    }

    /**
     * Copies the new likes into the existing list, so the list object stays the same across loads.
     * Clearing first means a repeated load does not duplicate likes. The argument must not be
     * null, because addAll throws on null.
     */
    private void setWallLikesList(List<WallLikeDTO> list) {
        getWallLikesList().clear();
        getWallLikesList().addAll(list);
    }

    /**
     * Handles a recommend or unrecommend tap on a comment. The event is ignored when offline or
     * when its wall type differs from mWallType. The server result is ignored either way, so
     * nothing on this screen changes here.
     */
    public void onEvent(@NonNull WallCommentRecommendUnrecommendEvent event) {
        if (Utils.isOnline(this) && event.wallType.equalsIgnoreCase(mWallType)) {
            final HandledDataRequestCallback<BaseResponse<Void>> callback =
                    new ActivityHandledDataRequestCallback<BaseResponse<Void>>(this, this) {
                        @Override public void onHandledResult(final BaseResponse<Void> result) {
                            // do nothing
                        }

                        @Override public void onHandledException(Exception e) {
                            // do nothing
                        }
                    };

            // recommend set to true sends a like for the comment's id; false deletes the like,
            // which needs only the feed item and comment id.
            if (event.recommend) {
                CampusConfig.getInstance(this)
                        .likeWallComment(event.wallPostId, event.wallFeedItemId, event.wallContextId, event.wallComment.commentId, event.wallType, callback);
            } else {
                CampusConfig.getInstance(this)
                        .deleteWallCommentLike(event.wallFeedItemId, event.wallComment.commentId, callback);
            }
        }
    }

    /**
     * Sends the removal of a comment. On success only the comment count and the recommendations
     * text are updated; the comment list is not changed here.
     */
    public void onEvent(@NonNull WallCommentRemoveEvent event) {
        if (Utils.isOnline(this) && event.wallType.equalsIgnoreCase(mWallType)) {
            CampusConfig.getInstance(this)
                        .deleteWallComment(WallUtils.getWallContextId(this, mWallPost, mWallType),
                                           event.wallComment.commentId, event.wallFeedItemId, event.wallType,
                                           new ActivityHandledDataRequestCallback<BaseResponse<Void>>(this, this) {
                                               @Override
                                               public void onHandledResult(final BaseResponse<Void> result) {
                                                   if (mWallPost.num_of_comments > 0) {
                                                       mWallPost.num_of_comments--;
                                                   }
                                                   WallUtils.processRecommendations(WallCommentsActivity.this, mWallPost, recommendedText);
                                               }

                                               @Override public void onHandledException(final Exception e) {
                                                   // do nothing
                                               }
                                           });
        }
    }

    @Override
    public void onLinkClicked(LinkRoutingContainer route) {
        // Routing depends only on the query string. A URL without "?" leaves params null, so the
        // tap does nothing.
        String url = route.getUrl();
        final CustomLinkMovementMethod.LMSPageContainer type = route.getType();
        Map<String, String> params = null;
        if (url.contains("?")) {
            // For example, "…?course_id=12&group=3" gives the params course_id=12 and group=3.
            params = Utils.getQueryMap(url.substring(url.indexOf("?") + 1));
        }

        if (params != null) {
            final Map<String, String> finalParams = params;
            switch (type.LMSType) {
                case Courses:
                    // When course_id is present and not empty, it is copied into id. Both link
                    // forms then open the same course, so course_id=12 sets id to 12.
                    if (finalParams.get("course_id") != null && !finalParams.get("course_id").isEmpty()) {
                        finalParams.put("id", finalParams.get("course_id"));
                    }
                    showPopupLoadingBar();
                    // Fetches the user's courses and looks for one whose id matches. Only a course
                    // found in that list opens; otherwise an access-error toast is shown.
                    CampusConfig.getInstance(this).getMyCoursesRequest(true,
                                                                       "all",
                                                                       new ActivityHandledDataRequestCallback<BaseResponse<CoursesDTO>>(this, this) {
                                                                           @Override
                                                                           public void onHandledResult(final BaseResponse<CoursesDTO> result) {
                                                                               hideLoadingBar();
                                                                               boolean enrolledIn = false;
                                                                               for (CoursesDTO course : result.body) {
                                                                                   // id is parsed again for each course that is
                                                                                   // compared.
                                                                                   if (course.id == Integer.valueOf(finalParams.get("id"))) {
                                                                                       RoutingManager.openCourse(course.fullname, course.shortname,
                                                                                                                 finalParams.get("id"),
                                                                                                                 finalParams.get("group"),
                                                                                                                 WallCommentsActivity.this, TAG, 0);
                                                                                       enrolledIn = true;
                                                                                       break;
                                                                                   }
                                                                               }
                                                                               if (!enrolledIn) {
                                                                                   RoutingManager.redirectionErrorToast(WallCommentsActivity.this, getString(R.string.course_no_access_error));
                                                                               }
                                                                           }

                                                                           @Override public void onHandledException(final Exception e) {
                                                                               hideLoadingBar();
                                                                           }
                                                                       });
                    break;
                case Profile:
                    // A missing or non-numeric "id" is logged and the link does nothing.
                    try {
                        RoutingManager.openProfile(this, Integer.valueOf(finalParams.get("id")));
                    } catch (NumberFormatException e) {
                        CampusLogger.logE(TAG, e.toString());
                    }
                    break;
                case Groups:
                    showPopupLoadingBar();
                    // type and groupid come from the query, and the third argument is fixed at
                    // "0". The first group returned is opened.
                    CampusConfig.getInstance(WallCommentsActivity.this).getGroups(finalParams.get("type"),
                                                                                  finalParams.get("groupid"), "0",
                                                                                  new ActivityHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
                        @Override public void onHandledResult(BaseResponse<GroupDTO> result) {
                            hideLoadingBar();
                            RoutingManager.openGroup(WallCommentsActivity.this, result.body[0], TAG);
                            setLoading(false);
                        }

                        @Override public void onHandledException(Exception e) {
                            hideLoadingBar();
                            setLoading(false);
                            CampusLogger.logE(TAG, e.toString());
                        }
                    });
                    break;
                case Content:
                    // Two requests run in turn. The module id yields the course id and section
                    // number, and then that course's coursework is loaded.
                    final String moduleId = finalParams.get("id");

                    showPopupLoadingBar();
                    CampusConfig.getInstance(this)
                                .getCourseIdByModuleId(moduleId, type.contentType, new ActivityHandledDataRequestCallback<BaseResponse<CourseRoutingDTO>>(this, this) {
                                    @Override
                                    public void onHandledResult(final BaseResponse<CourseRoutingDTO> result) {
                                        final CourseRoutingDTO data = result.body[0];
                                        CampusConfig.getInstance(WallCommentsActivity.this)
                                                    .getCourseworkRequest(data.courseid, new ActivityHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(WallCommentsActivity.this, WallCommentsActivity.this) {
                                                        @Override public void onHandledResult(BaseResponse<CourseworkDTO> result) {
                                                            hideLoadingBar();
                                                            // The section is picked by using sectionnum as an
                                                            // index into the coursework body.
                                                            CourseworkDTO courseworkDTO = result.body[data.sectionnum];
                                                            // position counts modules from 1. For example, the
                                                            // third module in the section opens at position 3.
                                                            // If no module matches, nothing opens.
                                                            int position = 1;
                                                            for (CourseModulesDTO courseModulesDTO : courseworkDTO.modules) {
                                                                if (courseModulesDTO.moduleid == Integer.valueOf(moduleId)) {
                                                                    RoutingManager.openContent(WallCommentsActivity.this, courseModulesDTO, data.courseid, data.sectionnum, position);
                                                                    break;
                                                                }
                                                                position++;
                                                            }
                                                        }

                                                        @Override public void onHandledException(Exception e) {
                                                            hideLoadingBar();
                                                            CampusLogger.logE(TAG, e.toString());
                                                        }
                                                    });
                                    }

                                    @Override
                                    public void onHandledException(final Exception e) {
                                        hideLoadingBar();
                                        CampusLogger.logE(TAG, e.toString());
                                    }
                                });
                    break;
            }
        }
    }

    @Override
    public void onUnsupportedLinkClicked(String link) {
        // Links the router does not handle open in an external browser.
        RoutingManager.openExternalBrowser(this, link);
    }

    @Override public void onEmailLinkClicked(final String link) {
        // Email links are passed to the routing manager, which handles opening them.
        RoutingManager.onEmailShouldOpen(this, link);
    }
}
