/*
 * Renders a guided-discussion thread in a RecyclerView, where each entry is either a user's answer
 * (commentType 0) or a comment (commentType 1), and an answer's comments follow it in the list.
 * onBindViewHolder decides for each row whether text, a video, a file link or a custom view
 * supplied by the listener is shown. It also wires the recommend, comment, delete and profile
 * clicks back to OnDiscussionListener along with the row position. Across rows the adapter shares
 * a single sticky view that is moved into row 0, the last video that started playing (so a newly
 * started one pauses it), and a flag that restarts a comment video after a fullscreen switch.
 * Download file names are fetched on a background thread, and toasts and dialog calls are posted
 * back through the Handler.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.comments.BaseCommentItem;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.model.native_blt.comments.RecommendationItem;
import com.ixletix.android.campus.model.native_blt.comments.UserItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivityAutoBundle;
import com.ixletix.android.campus.network.BitmapNetworkCache;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.ui.native_blt.fragment.NativeBltFileUploadFragment;
import com.ixletix.android.campus.util.CustomImageLoader;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.FileDownloadHandler;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.SquareKalturaImage;
import com.ixletix.android.campus.view.dialog.MaterialDialogWrapper;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeBltDiscussionAdapter extends RecyclerView.Adapter<NativeBltDiscussionAdapter.ViewHolder> {
    private Context mContext;

    /**
     * Indexed directly by adapter position. The list comes from the caller and is read here
     * without being copied, so changes to it must be followed by a notify call.
     */
    private List<BaseCommentItem> mComments;
    /**
     * One view instance, reparented into whichever row is currently bound at position 0. It is
     * detached again when that row is rebound for another position.
     */
    private View mFirstCommentView;

    /**
     * Read once in the constructor. It is compared ignoring case to decide the "you" label, who
     * may delete a comment, and which recommendation belongs to the current user.
     */
    private String mUserId;

    private OnDiscussionListener mOnDiscussionListener;

    /**
     * Created on the thread that constructs the adapter. The download thread posts its toast and
     * its dialog show and hide calls through it.
     */
    private Handler mHandler;

    /**
     * Shared by the avatar loaders that setUserData creates on every bind.
     */
    private BitmapNetworkCache mBitmapNetworkCache;

    /**
     * Set when a comment video switches fullscreen mode. Every comment video's prepared listener
     * checks this one adapter-wide flag, and the first one that fires starts playback and clears
     * it.
     */
    private boolean isPreparedFromFullscreen = false;

    /**
     * The last video whose play listener reported play=true. When a different video starts, this
     * one is paused first, so only one plays at a time.
     */
    private KalturaVideoHolder mCurrentVideoView;

    public NativeBltDiscussionAdapter(Context context,
                                      View firstCommentView,
                                      List<BaseCommentItem> comments,
                                      OnDiscussionListener onDiscussionListener) {
        mContext = context;

        mFirstCommentView = firstCommentView;
        mComments = comments;
        mUserId = CampusConfig.getInstance(mContext).getUserIdString();

        mOnDiscussionListener = onDiscussionListener;
        mHandler = new Handler();
        mBitmapNetworkCache = new BitmapNetworkCache();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_blt_discussion, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        if (mOnDiscussionListener != null) {
            View customView = mOnDiscussionListener.createCustomView();
            if (customView != null) {
                customView.setId(customView.hashCode());
                viewHolder.mContentLayout.addView(customView);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BaseCommentItem item = mComments.get(position);

        // commentType 0 is a user's answer, 1 is a comment on it
        holder.mTopLayout.setVisibility(position == 0
                || item.commentType == 1 ? View.GONE : View.VISIBLE);

        holder.mTopLine.setVisibility(position > 0 && item.commentType == 1
                ? View.GONE : View.VISIBLE);

        // Only answers show the "comment" control. Comments on a comment are still added to the
        // parent answer's thread (see the comment branch).
        holder.mCommentLayout.setVisibility(mComments.get(position).commentType
                == 0
                ? View.VISIBLE : View.GONE);

        // Rows are recycled and the file-download branch recolors the body and sets its click
        // listener, so the default color and no listener are restored on every bind.
        holder.mBodyText.setTextColor(ContextCompat.getColor(mContext, R.color.native_blt_title));
        holder.mBodyText.setOnClickListener(null);

        View customView = null;
        // A recycled row that used to be row 0 may still contain the sticky view. Detaching it
        // first means it is never mistaken for the custom view at child 0, and it is added back
        // below only if this row is position 0.
        if (mFirstCommentView != null && mFirstCommentView.getParent() == holder.mContentLayout) {
            holder.mContentLayout.removeView(mFirstCommentView);
        }
        if (holder.mContentLayout.getChildCount() > 0) {
            customView = holder.mContentLayout.getChildAt(0);
        }

        if (item.commentType == 0) {
            UserItem userItem = (UserItem) item;
            String timeStamp = "";
            // The answer's timestamp comes from its first answer item. When there are none, an
            // empty string is passed to the date conversion.
            if (userItem.answer.answers != null && !userItem.answer.answers.isEmpty()) {
                timeStamp = userItem.answer.answers.get(0).timestamp;
            }

            // Passing "" as permissions means an answer's author can get the "you" label but never
            // the "instructor" label.
            setUserData(holder, userItem, "", DateUtils.getNativeBltDateTime(timeStamp));

            holder.mRecommendText.setText(String.valueOf(userItem.numRecommendations));
            // The filled icon means the current user already has a recommendation in this item's
            // list.
            if (!getMyRecommendationId(userItem.recommendations).isEmpty()) {
                holder.mImageRecommend.setImageResource(R.drawable.ic_discussion_recommend);
            } else {
                holder.mImageRecommend.setImageResource(R.drawable.ic_discussion_not_recommend);
            }

            // The listener is cleared when the count is 0, because a recycled row could otherwise
            // keep a click that opens the recommenders list from an earlier item.
            if (userItem.numRecommendations > 0) {
                holder.mRecommendText.setOnClickListener(view -> startLikesActivity(userItem.recommendations));
            } else {
                holder.mRecommendText.setOnClickListener(null);
            }

            holder.mImageRecommend.setOnClickListener(v -> {
                if (mOnDiscussionListener != null) {
                    // For an answer the comment id is "", and the answer id is taken from its
                    // first answer item. The current user's recommendation id, or "" if there is
                    // none, is passed along.
                    mOnDiscussionListener.onRecommendationChanged(getAnswerId(userItem.answer.answers),
                            "",
                            getMyRecommendationId(userItem.recommendations),
                            position);
                }
            });

            holder.mCommentLayout.setOnClickListener(v -> {
                if (mOnDiscussionListener != null) {
                    // Passes the index of the last row in this answer's thread;
                    // getLastPosForComment shows a worked example.
                    mOnDiscussionListener.onPostComment(getAnswerId(userItem.answer.answers), getLastPosForComment(position));
                }
            });

            if (position == 0 && mFirstCommentView != null) {
                // The sticky view may still be attached to another recycled row. Android throws if
                // a view that already has a parent is added again, so it is removed from that
                // parent first.
                ViewParent parent = mFirstCommentView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mFirstCommentView);
                }
                holder.mContentLayout.addView(mFirstCommentView);
                holder.mContentLayout.setVisibility(View.VISIBLE);
                holder.mVideoLayout.setVisibility(View.GONE);
                holder.mBodyText.setVisibility(View.GONE);
            } else if (mOnDiscussionListener != null) {
                if (customView != null) {
                    holder.mBodyText.setVisibility(View.GONE);
                    holder.mContentLayout.setVisibility(View.VISIBLE);
                    holder.mVideoLayout.setVisibility(View.GONE);
                    // isSticky is true only at position 0, which can reach this branch only when
                    // there is no sticky view.
                    mOnDiscussionListener.setAnswerForCustomView(customView,
                            userItem.answer, position == 0);
                } else {
                    // The listener turns the answer DTO into a DiscussionAnswer. A non-empty video
                    // URL wins over a file id, and a file id wins over plain text.
                    DiscussionAnswer discussionAnswer = mOnDiscussionListener.getUserAnswer(userItem.answer);
                    if (!TextUtils.isEmpty(discussionAnswer.videoUrl)) {
                        holder.mBodyText.setVisibility(View.GONE);
                        holder.mContentLayout.setVisibility(View.GONE);
                        holder.mVideoLayout.setVisibility(View.VISIBLE);
                        holder.mVideoView.loadVideo(discussionAnswer.videoUrl);
                        holder.mVideoView.setOnKalturaVideoViewListener(new KalturaVideoHolder.OnKalturaVideoViewListener() {
                            @Override
                            public void onFullscreenModeSwitched(boolean isFullscreen) {
                                if (mOnDiscussionListener != null) {
                                    mOnDiscussionListener.onFullscreenModeSwitched(holder.mVideoView, isFullscreen);
                                }
                            }

                            @Override
                            public void onVideoPositionChanged(int position) {
                            }
                        });

                        // Starting this video pauses the previously playing one and records this
                        // one as current.
                        holder.mVideoView.setOnPlayListener(play -> {
                            if (play) {
                                if (mCurrentVideoView != null && !mCurrentVideoView.equals(holder.mVideoView)) {
                                    mCurrentVideoView.pause();
                                }
                                mCurrentVideoView = holder.mVideoView;
                            }
                        });
                    } else if (!TextUtils.isEmpty(discussionAnswer.fileId)) {
                        // The body becomes a download link in the secondary color. The reset near
                        // the top of this method restores the color and removes the click on the
                        // next bind.
                        holder.mBodyText.setText(R.string.native_blt_discussion_download_file);
                        holder.mBodyText.setTextColor(ContextCompat.getColor(mContext,
                                R.color.native_blt_discussion_second_color));
                        holder.mBodyText.setOnClickListener(view -> downloadFile(discussionAnswer.fileId));
                        holder.mBodyText.setVisibility(View.VISIBLE);
                        holder.mContentLayout.setVisibility(View.GONE);
                        holder.mVideoLayout.setVisibility(View.GONE);
                    } else {
                        holder.mBodyText.setText(discussionAnswer.answer);
                        holder.mBodyText.setVisibility(View.VISIBLE);
                        holder.mContentLayout.setVisibility(View.GONE);
                        holder.mVideoLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Answers never offer deletion; only comments do, and only to their author.
            holder.mDeleteLayout.setVisibility(View.GONE);
        } else {
            CommentItem commentItem = (CommentItem) item;

            // Comments pass their own permissions, so a "teacher" author is labelled as
            // instructor. Their timestamp is already a number.
            setUserData(holder, commentItem.user, commentItem.permissions, commentItem.timestamp);

            holder.mRecommendText.setText(String.valueOf(commentItem.numRecommendations));
            if (!getMyRecommendationId(commentItem.recommendations).isEmpty()) {
                holder.mImageRecommend.setImageResource(R.drawable.ic_discussion_recommend);
            } else {
                holder.mImageRecommend.setImageResource(R.drawable.ic_discussion_not_recommend);
            }
            if (commentItem.numRecommendations > 0) {
                holder.mRecommendText.setOnClickListener(view -> startLikesActivity(commentItem.recommendations));
            } else {
                holder.mRecommendText.setOnClickListener(null);
            }

            holder.mImageRecommend.setOnClickListener(v -> {
                if (mOnDiscussionListener != null) {
                    // A comment reports its parent answer id together with its own id, so the
                    // listener can tell it apart from an answer, which reports "" as the comment
                    // id.
                    mOnDiscussionListener.onRecommendationChanged(commentItem.parentId,
                            commentItem._id,
                            getMyRecommendationId(commentItem.recommendations),
                            position);
                }
            });

            holder.mCommentLayout.setOnClickListener(v -> {
                if (mOnDiscussionListener != null) {
                    // Commenting on a comment appends to the parent answer's thread, at the end of
                    // that thread.
                    mOnDiscussionListener.onPostComment(commentItem.parentId, getLastPosForComment(position));
                }
            });

            // Delete is shown only when the comment's author id matches the current user, ignoring
            // case. onRemoveComment runs only after the user confirms in the dialog.
            if (commentItem.user._id.equalsIgnoreCase(mUserId)) {
                holder.mDeleteLayout.setVisibility(View.VISIBLE);
                holder.mDeleteLayout.setOnClickListener(v -> new MaterialDialogWrapper.Builder(mContext)
                        .withTitle(R.string.alert_warning_title)
                        .withText(R.string.native_blt_discussion_delete_dialog_text)
                        .withNegativeButton(R.string.cancel)
                        .withPositiveButton(R.string.delete)
                        .withCallback(() -> {
                            if (mOnDiscussionListener != null) {
                                mOnDiscussionListener.onRemoveComment(commentItem.parentId, commentItem._id, position);
                            }
                        })
                        .withAutoDismiss(true)
                        .build()
                        .show());
            } else {
                holder.mDeleteLayout.setVisibility(View.GONE);
            }

            // Body text takes precedence over attachments. A video is shown only when the first
            // attachment's contentType is exactly "video"; any other case hides both the body and
            // the video area.
            if (!TextUtils.isEmpty(commentItem.body)) {
                holder.mBodyText.setText(commentItem.body);
                holder.mBodyText.setVisibility(View.VISIBLE);
                holder.mVideoLayout.setVisibility(View.GONE);
            } else if (commentItem.attachments != null && !commentItem.attachments.isEmpty()
                    && commentItem.attachments.get(0).contentType.equals("video")) {
                holder.mBodyText.setVisibility(View.GONE);
                holder.mVideoLayout.setVisibility(View.VISIBLE);
                holder.mVideoView.loadVideo(commentItem.attachments.get(0).data);
                holder.mVideoView.setOnKalturaVideoViewListener(new KalturaVideoHolder.OnKalturaVideoViewListener() {
                    @Override
                    public void onFullscreenModeSwitched(boolean isFullscreen) {
                        // The flag is set before the listener is told about the switch, so the
                        // next prepared callback, after the video is reloaded for the new mode,
                        // restarts playback.
                        isPreparedFromFullscreen = true;
                        if (mOnDiscussionListener != null) {
                            mOnDiscussionListener.onFullscreenModeSwitched(holder.mVideoView, isFullscreen);
                        }
                    }

                    @Override
                    public void onVideoPositionChanged(int position) {
                    }
                });

                holder.mVideoView.setOnPlayListener(play -> {
                    if (play) {
                        if (mCurrentVideoView != null && !mCurrentVideoView.equals(holder.mVideoView)) {
                            mCurrentVideoView.pause();
                        }
                        mCurrentVideoView = holder.mVideoView;
                    }
                });

                holder.mVideoView.setOnPreparedListener(mediaPlayer -> {
                    if (isPreparedFromFullscreen) {
                        isPreparedFromFullscreen = false;
                        holder.mVideoView.start();
                    }
                });
            } else {
                holder.mBodyText.setVisibility(View.GONE);
                holder.mVideoLayout.setVisibility(View.GONE);
            }
            // Comments never use the custom or sticky content area.
            holder.mContentLayout.setVisibility(View.GONE);
        }

        // Any row whose video area ended up hidden releases its player. This way a recycled row
        // that previously showed a video does not keep holding it.
        if (holder.mVideoLayout.getVisibility() == View.GONE) {
            holder.mVideoView.release();
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * Normalizes the timestamp to milliseconds, labels the author, loads the avatar, and makes the
     * profile area clickable.
     */
    private void setUserData(ViewHolder holder, UserItem userItem, String permissions, long timestamp) {
        String userName = userItem.name;
        String who = "";

        // A 10-digit timestamp is in seconds
        if (String.valueOf(timestamp).length() == 10) {
            timestamp *= 1000L;
        }

        // The "you" label takes precedence over the instructor label. permissions is compared to
        // "teacher" case-sensitively, and any other value leaves the label empty.
        if (userItem._id.equalsIgnoreCase(mUserId)) {
            who = mContext.getString(R.string.native_blt_discussion_you);
        } else {
            if (permissions.equals("teacher")) {
                who = mContext.getString(R.string.native_blt_discussion_instructor);
            }
        }

        holder.mUserNameText.setText(userName);
        holder.mWhoIsTextView.setText(who);
        // A new loader is made on every bind, but all loaders share the adapter's bitmap cache;
        // the user name is passed along with the request queue and root URL.
        CustomImageLoader imageLoader = new CustomImageLoader(CampusConfig.getInstance(mContext).getRequestQueue(),
                mBitmapNetworkCache, holder.mAvatar,
                userName, CampusConfig.getInstance(mContext).getRootURL());
        holder.mAvatar.setImageUrl(userItem.thumbnailUrl, imageLoader);

        holder.mDateTextView.setText(timestamp == -1
                ? ""
                : DateUtils.getNativeBltDiscussionTime(timestamp));

        holder.mProfileLayout.setOnClickListener(v -> {
            // The profile needs a numeric id. A non-numeric _id throws inside the parse, the
            // exception is ignored, and the click does nothing.
            try {
                mContext.startActivity(ProfileActivityAutoBundle.builder()
                        .mUserId(Integer.valueOf(userItem._id)).build(mContext));
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Returns the _id of the first recommendation whose userId equals the current user's, ignoring
     * case. It returns "" for a null list or when there is no match, and callers use that
     * emptiness to choose the icon.
     */
    private String getMyRecommendationId(List<RecommendationItem> list) {
        if (list != null) {
            for (RecommendationItem recommendationItem : list) {
                if (recommendationItem.userId.equalsIgnoreCase(mUserId)) {
                    return recommendationItem._id;
                }
            }
        }

        return "";
    }

    /**
     * Returns the first answer item's id, or "" when the list is null or empty.
     */
    private String getAnswerId(List<NativeBltAnswerItem> list) {
        String answerId = "";
        if (list != null && !list.isEmpty()) {
            answerId = list.get(0)._id;
        }

        return answerId;
    }

    /**
     * Scans forward from startPos for the next answer and returns the index just before it, or the
     * last index when no answer follows. Example: with types [0,1,1,0,1], startPos 0 stops at 3
     * and returns 2, startPos 1 also returns 2, and startPos 3 finds no answer and returns 4.
     */
    private int getLastPosForComment(int startPos) {
        int resultPos = -1;
        for (int i = startPos + 1; i < mComments.size(); ++i) {
            if (mComments.get(i).commentType == 0) {
                resultPos = i - 1;
                break;
            }
        }
        return resultPos == -1
                ? mComments.size() - 1
                : resultPos;
    }

    /**
     * Builds the file URL from the site root plus "api/files/" plus the id. The name is resolved
     * first, and the download starts only if FileDownloadHandler can resolve the URL.
     */
    private void downloadFile(final String fileId) {
        CampusConfig config = CampusConfig.getInstance(mContext);
        String url = config.getSite() + "api/files/" + fileId;
        getFileNameFromUrl(url, fileName -> {
            FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(null,
                    mContext, url, fileName);
            if (fileDownloadHandler.canResolveFileUrl()) {
                fileDownloadHandler.load();
            }
        });
    }

    /**
     * Shows the progress dialog with resource id 0, then opens the URL on a new thread with a
     * referrer header whose name comes from a string resource.
     */
    private void getFileNameFromUrl(String url, NativeBltFileUploadFragment.OnGetFileNameListener listener) {
        final String urlFinal = url;
        if (mOnDiscussionListener != null) {
            mHandler.post(() -> mOnDiscussionListener.onShowDialog(0));
        }
        new Thread(() -> {
            HttpURLConnection ucon = null;
            try {
                URL newUrl = new URL(urlFinal);
                ucon = (HttpURLConnection) HttpInstrumentation.openConnection(newUrl.openConnection());
                ucon.addRequestProperty(mContext.getString(R.string.file_downloader_ref), NativeBltUtils.getReferrer(mContext));
                ucon.connect();

                // File name is taken from: filename="..."
                String disposition = ucon.getHeaderField("Content-Disposition");
                // Example: for the header value attachment; filename="a.pdf", adding 10 skips the
                // 10 characters of filename=" and the end index drops the closing quote, which
                // leaves a.pdf. A missing header makes disposition null, and the resulting
                // exception ends in the not-found toast.
                String fileName = disposition.substring(disposition.indexOf("filename=\"") + 10, disposition.length() - 1);
                // The callback runs on this background thread, not on the Handler's thread, so the
                // download is started from here.
                listener.onHaveNewName(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(() -> Toast.makeText(mContext, R.string.native_blt_discussion_file_not_found,
                        Toast.LENGTH_SHORT).show());
            } finally {
                // The connection is closed whether or not the name was read.
                if (ucon != null) {
                    ucon.disconnect();
                }
            }

            // The dialog is hidden after either outcome, and only after the name callback has
            // returned.
            if (mOnDiscussionListener != null) {
                mHandler.post(() -> mOnDiscussionListener.onHideDialog());
            }
        }).start();
    }

    /**
     * Builds the list of users who recommended the item. Entries that have no user, or whose id is
     * not numeric, are silently skipped before the list screen opens.
     */
    private void startLikesActivity(List<RecommendationItem> list) {
        List<WallLikeDTO> listWallLikeDTO = new ArrayList<>();
        for (RecommendationItem recommendationItem : list) {
            UserItem userItem = recommendationItem.user;
            if (userItem != null) {
                try {
                    listWallLikeDTO.add(new WallLikeDTO(Integer.valueOf(userItem._id),
                            userItem.name,
                            userItem.thumbnailUrl));
                } catch (Exception ignored) {
                }
            }
        }
        RoutingManager.openUsersList(mContext, listWallLikeDTO, true);
    }

    /**
     * Callbacks through which each row reports to its host; every pos argument is an adapter
     * position as captured when the row was bound.
     */
    public interface OnDiscussionListener {
        View createCustomView();

        DiscussionAnswer getUserAnswer(GuidedDiscussionAnswerDTO guidedDiscussionAnswerDTO);

        void setAnswerForCustomView(View customView, GuidedDiscussionAnswerDTO answerDTO, boolean isSticky);

        void onRecommendationChanged(String answerId, String commentId, String recommendationId, int pos);

        void onPostComment(String answerId, int pos);

        void onRemoveComment(String answerId, String commentId, int pos);

        void onShowDialog(int resId);

        void onHideDialog();

        void onFullscreenModeSwitched(KalturaVideoHolder videoView, boolean isFullscreen);
    }

    /**
     * All fields default to "", so the TextUtils.isEmpty checks in onBindViewHolder select the
     * text branch unless a video URL or file id is set.
     */
    public static class DiscussionAnswer {
        public String answer = "";
        public String videoUrl = "";
        public String fileId = "";
    }

    /**
     * Its fields are package-private so the matching ViewBinder can assign them, and the
     * constructor binds all of them from the inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.top_layout)
        LinearLayout mTopLayout;

        @Bind(R.id.top_line)
        LinearLayout mTopLine;

        @Bind(R.id.user_name)
        TextView mUserNameText;

        @Bind(R.id.body)
        TextView mBodyText;

        @Bind(R.id.video_layout)
        LinearLayout mVideoLayout;

        @Bind(R.id.video_view)
        KalturaVideoHolder mVideoView;

        @Bind(R.id.avatar)
        SquareKalturaImage mAvatar;

        @Bind(R.id.image_recommend)
        ImageView mImageRecommend;

        @Bind(R.id.recommend)
        TextView mRecommendText;

        @Bind(R.id.comment_layout)
        LinearLayout mCommentLayout;

        @Bind(R.id.delete_layout)
        LinearLayout mDeleteLayout;

        @Bind(R.id.content)
        LinearLayout mContentLayout;

        @Bind(R.id.who_is)
        TextView mWhoIsTextView;

        @Bind(R.id.date)
        TextView mDateTextView;

        @Bind(R.id.profile)
        LinearLayout mProfileLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
