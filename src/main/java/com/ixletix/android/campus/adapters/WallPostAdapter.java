/*
 * Feeds a RecyclerView with wall posts, optionally topped by a header row for starting a new post
 * and ended by a loading row. Posts live in one list in which a null element marks the loading
 * footer; adapter positions are shifted by one whenever the header is shown, and mSinglePost turns
 * the header, that offset and the remove button off together. Each post card is filled in
 * onBindViewHolder and can expand an inline comments panel, whose comments and likes are fetched
 * per wall_feed_item_id and cached in a map shared by all holders. Clicks, link taps and header
 * taps go to the Callback interface or are routed to other screens.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LinkRoutingCallback;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.model.LinkRoutingContainer;
import com.ixletix.android.campus.model.event.wall.WallPostCreatedEvent;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.wall.WallPostAttachmentDetailsActivity;
import com.ixletix.android.campus.network.AdapterHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseRoutingDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.wall.WallCommentDTO;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostCommentLikeCombinedDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.util.AlertUtil;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.FileDownloadHandler;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.ixletix.android.campus.util.wall.WallUtils;
import com.ixletix.android.campus.util.web.CustomLinkMovementMethod;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.ProgressViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the plain RecyclerView.ViewHolder type so header, post and progress holders can share one
 * adapter.
 */
public class WallPostAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = WallPostAdapter.class.getSimpleName();
    
    /**
     * View types returned by getItemViewType; isPositionHeader compares positions against
     * TYPE_HEADER, so its value 0 also serves as the header's position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context mContext;
    /**
     * Posts in display order; a null element stands for the loading footer added by
     * showLoadingFooter, and both loops over this list skip nulls.
     */
    private final List<WallPostDTO> mWallPosts;
    /**
     * wall_feed_item_id values of posts whose comments panel is open; held by the adapter so the
     * open state survives holder recycling.
     */
    private List<Integer> mExpandedWallPostIds;
    private Callback mCallback;
    /**
     * Comments and likes per wall_feed_item_id, shared by all holders; an entry is reused on later
     * expansions until a tap on a comment button clears the whole map.
     */
    private Map<Integer, WallPostCommentLikeCombinedDTO> mWallPostDataMap;

    /**
     * Set only by setOwner; on a profile wall it shows the remove button on every post.
     */
    private boolean mOwner = false;
    private String mWallType;
    private int mWallId;

    /**
     * When true there is no header row, posts start at position 0 and the remove button is hidden.
     */
    private boolean mSinglePost = false;
    
    /**
     * Scrolled by appendComments and dereferenced there without a check, so setParentRecyclerView
     * must be called before a post with comments is expanded while its comment input is visible.
     */
    private RecyclerView mParentRecyclerView;

    /**
     * Replacement text for the header's empty view; null keeps the layout's own text.
     */
    private String mEmptyText = null;

    /**
     * Events handled by the host screen. getHeaderVisibility is also queried while binding the
     * header and, together with connectivity, decides whether the header can be tapped.
     */
    public interface Callback {
        void onRecommendPostClick(WallPostDTO wallPost);
        void onRemovePostClick(WallPostDTO wallPost);
        boolean getHeaderVisibility();
        void onNewPostClick();
        void closeAndRouteTo(LinkRoutingContainer route);
        void updateCommentsLikesNumber(WallPostDTO wallPost, int likesNum, int commentsNum);
    }

    /**
     * Copies the given posts into a new list, so later changes to the caller's collection do not
     * reach the adapter; expanded state and the comment cache start empty.
     */
    public WallPostAdapter(Collection<WallPostDTO> wallPosts, Context context, Callback callback, String wallType, int wallId, boolean singlePost) {
        mWallPosts = new ArrayList<>(wallPosts);
        mContext = context;
        mCallback = callback;
        mWallType = wallType;
        mWallId = wallId;
        mExpandedWallPostIds = new ArrayList<>();
        mWallPostDataMap = new HashMap<>();
        mSinglePost = singlePost;

        notifyDataSetChanged();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Replaces the whole list rather than appending, then rebinds every row; expanded ids and
     * cached comments are kept.
     */
    public void addAll(Collection<WallPostDTO> wallPosts) {
        mWallPosts.clear();
        mWallPosts.addAll(wallPosts);
        notifyDataSetChanged();
    }

    /**
     * Inserts before all other posts, which is adapter position 1 with the header or 0 without; no
     * change notification is sent here.
     */
    public void addFirst(WallPostDTO wallPostDTO) {
        mWallPosts.add(0, wallPostDTO);
    }

    /**
     * Removes only the first element equal to post, through List.remove(Object); no notification
     * is sent.
     */
    public void removeItem(WallPostDTO post) {
        mWallPosts.remove(post);
    }
    
    /**
     * Copies the server-assigned feed and post ids from the event onto the first matching post.
     * Once wall_feed_item_id is positive, the next bind hides the disabled popover for that post,
     * and comment expansion keys on the new id.
     */
    public void updateWallPostEvent(WallPostCreatedEvent event) {
        for (WallPostDTO wallPostDTO : mWallPosts) {
            if (wallPostDTO != null && event.equalsTo(wallPostDTO)) {
                wallPostDTO.wall_feed_item_id = event.postResult.getWallFeedItemId();
                wallPostDTO.wall_post_id = event.postResult.getWallPostId();
                break;
            }
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it also change what the adapter
     * shows.
     */
    public List<WallPostDTO> getWallPosts() {
        return mWallPosts;
    }

    public void setParentRecyclerView(RecyclerView recyclerView) {
        this.mParentRecyclerView = recyclerView;
    }

    private boolean isCommentsShowed(int wallPostId) {
        return mExpandedWallPostIds.contains(wallPostId);
    }

    /**
     * Toggles membership of the id. Removing at the index found by indexOf passes a real index to
     * List.remove(int); passing the int id straight to remove would be read as an index, not a
     * value.
     */
    private void switchCommentsShowedState(int wallPostId) {
        if (isCommentsShowed(wallPostId)) {
            int position = mExpandedWallPostIds.indexOf(wallPostId);
            mExpandedWallPostIds.remove(position);
        }
        else {
            mExpandedWallPostIds.add(wallPostId);
        }
    }

    /**
     * Any view type other than header or item, that is TYPE_FOOTER, gets the loading card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_wall_new_post, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_list_item, parent, false);
            holder = new WallPostViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_card, parent, false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    /**
     * Binds one of three holder kinds. For posts the list index is the position itself in
     * single-post mode and position - 1 otherwise, so with the header position 3 shows
     * mWallPosts.get(2). Branches set both states of each view because a recycled holder keeps
     * whatever the previous post left on it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WallPostViewHolder) {
        	WallPostViewHolder masterViewHolder = ((WallPostViewHolder)holder);
        	WallPostDTO wallPost = mWallPosts.get(mSinglePost ? position : position - 1); // we also have the first item as header

            // A null element is the loading footer and leaves the holder unbound.
            if (wallPost != null) {
                WallUtils.processWallLink(mContext, wallPost, masterViewHolder.posterMessage);
	        	
                goneIfNull(masterViewHolder.fullname, Html.fromHtml(wallPost.posterData_fullname));
        		// The comment row shows the signed-in user's name and picture, not the poster's.
        		goneIfNull(masterViewHolder.commentPosterName, CampusConfig.getInstance(mContext).getUserName());

                // Date text comes from dateNewPost as given, then from date_updated parsed with
                // time zones and reformatted, and finally from the server's preformatted string.
                if (wallPost.dateNewPost != null) {
                    goneIfNull(masterViewHolder.date, wallPost.dateNewPost);
                }
                else if (wallPost.date_updated != null) {
                    long dateMillis = DateUtils.getDateTimeWithTimezonesInMs(mContext, wallPost.date_updated);

                    // fall back to the formatted date from the server if the date could not be parsed
                    if (dateMillis != -1) {
                        goneIfNull(masterViewHolder.date, Utils.formatDateForWall(mContext, dateMillis));
                    }
                    else {
                        goneIfNull(masterViewHolder.date, wallPost.date_updated_formatted);
                    }
                }
                else {
                    goneIfNull(masterViewHolder.date, wallPost.date_updated_formatted);
                }

	        	// Post HTML is rendered with an image getter tied to the post view and a list tag
	        	// handler, then e-mail addresses and web URLs are linkified without dropping the
	        	// spans Html produced.
	        	goneIfNull(masterViewHolder.post, Html.fromHtml(wallPost.post_text, new WallUtils.URLImageParser(masterViewHolder.post, mContext), new WallUtils.ListTagHandler()));
                masterViewHolder.post.setLinksClickable(true);
                masterViewHolder.post.setLinkTextColor(ContextCompat.getColor(mContext, R.color.link_color));
                WallUtils.linkifyKeepingSpans(masterViewHolder.post, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);

	        	// Announcements show the support image in place of the poster's avatar.
	        	if (wallPost.isAnnouncement) {
	                masterViewHolder.posterImage.setVisibility(View.GONE);
	        		masterViewHolder.supportImage.setVisibility(View.VISIBLE);
	        	}
	        	else {
                    // Prefers the thumbnail URL and falls back to posterData_picture, requested at
                    // 50 by 50 with the poster's name.
                    if (wallPost.posterData_picture_thumbnail_url != null) {
                        ((KalturaImage)masterViewHolder.posterImage).getImageThumbByEntryIdWithPosterName(wallPost.posterData_picture_thumbnail_url,
                                50, 50, wallPost.posterData_fullname);
                    }
                    else {
	                    ((KalturaImage)masterViewHolder.posterImage).getImageThumbByEntryIdWithPosterName(wallPost.posterData_picture,
                                50, 50, wallPost.posterData_fullname);
                    }

	                masterViewHolder.posterImage.setVisibility(View.VISIBLE);
	        		masterViewHolder.supportImage.setVisibility(View.GONE);
	        	}

                ((KalturaImage)masterViewHolder.commentPosterImage).getImageThumbByEntryIdWithPosterName(
                        CampusConfig.getInstance(mContext).getUserPicture(), 50, 50, CampusConfig.getInstance(mContext).getUserName());
	        	
                // Attachment views and the upload indicator go to WallUtils together with the
                // Pubnub controller, which onClick also consults to ignore taps on attachments
                // still pending there.
                WallUtils.processWallAttachment(mContext, wallPost, PubnubController.getInstance(mContext), masterViewHolder.containerImage,
                        masterViewHolder.postDataImage, masterViewHolder.postDataPlayButton, masterViewHolder.attachmentTitle,
                        masterViewHolder.attachmentEncodingContainer);

                WallUtils.processRecommendations(mContext, wallPost, masterViewHolder.recommendedText);
	        	
	        	// Each clickable view carries the post as its tag so onClick can recover it after
	        	// recycling. fullname gets null for announcements, which makes onClick return
	        	// early, so tapping an announcement's name opens no profile.
	        	masterViewHolder.recommendButton.setTag(wallPost);
	        	masterViewHolder.removePostButton.setTag(wallPost);
	        	masterViewHolder.recommendedText.setTag(wallPost);
                masterViewHolder.commentButton.setTag(wallPost);
                masterViewHolder.containerImage.setTag(wallPost);
                masterViewHolder.fullname.setTag(wallPost.isAnnouncement ? null : wallPost);
                masterViewHolder.posterImage.setTag(wallPost);
                masterViewHolder.interactionHistory.setTag(wallPost);

                // Offline, the remove button is tinted with the disabled color and popovers cover
                // the recommend and comment buttons; the online branch undoes both so a recycled
                // card loses the offline look. onClick checks connectivity again before acting.
                if (!Utils.isOnline(mContext)) {
                    masterViewHolder.removePostButton.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);
                    masterViewHolder.mRecommendButtonDisabledPopOver.setVisibility(View.VISIBLE);
                    masterViewHolder.mCommentButtonDisabledPopOver.setVisibility(View.VISIBLE);
                }
                else {
                    masterViewHolder.removePostButton.getBackground().clearColorFilter();
                    masterViewHolder.mRecommendButtonDisabledPopOver.setVisibility(View.GONE);
                    masterViewHolder.mCommentButtonDisabledPopOver.setVisibility(View.GONE);
                }

                // iLike == 1 means the current user already recommends the post, so the button
                // offers the undo text in the filled style with white text and icon; any other
                // value gets the gray outline.
                if (wallPost.iLike == 1) {
                    goneIfNull(masterViewHolder.recommendButton, mContext.getResources().getString(R.string.wall_post_unrecomend));
                    setBackground(masterViewHolder.recommendButton, R.drawable.bordered_color_button_app_theme);
                    masterViewHolder.recommendButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                    masterViewHolder.recommendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_button_recommend_white, 0, 0, 0);
                }
                else {
                    goneIfNull(masterViewHolder.recommendButton, mContext.getResources().getString(R.string.wall_post_recomend));
                    setBackground(masterViewHolder.recommendButton, R.drawable.bordered_button_gray);
                    masterViewHolder.recommendButton.setTextColor(ContextCompat.getColor(mContext, R.color.global_gray));
                    masterViewHolder.recommendButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_button_recommend, 0, 0, 0);
                }
                
                if (wallPost.isAnnouncement) {
                	masterViewHolder.posterTitle.setText(mContext.getString(R.string.wall_post_support));
                	masterViewHolder.posterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.post_support_text));
                }
                else {
                	masterViewHolder.posterTitle.setText(mContext.getString(R.string.wall_post_instructor));
                	masterViewHolder.posterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.post_instructor_text));
                }
                
                // The title shows only for instructors, posterData_instructor_role == 1, and for
                // announcements; its text and color were chosen just above.
                if (wallPost.posterData_instructor_role == 1 || wallPost.isAnnouncement) {
                	masterViewHolder.posterTitle.setVisibility(View.VISIBLE);
                }
                else {
                	masterViewHolder.posterTitle.setVisibility(View.GONE);
                }

                masterViewHolder.recommendationsContainer.setVisibility(wallPost.isAnnouncement ? View.GONE : View.VISIBLE);

                // Outside single-post mode the remove button shows when the current user created
                // the post, or on a wall of type profile, compared case-insensitively, after
                // setOwner was called. So another user's post stays removable on the owner's
                // profile wall but not on any other wall type.
                if (mSinglePost) {
                    masterViewHolder.removePostContainer.setVisibility(View.GONE);
                }
                else {
                    masterViewHolder.removePostContainer.setVisibility((wallPost.create_user_id != CampusConfig.getInstance(mContext).getUserId()
                            && !(mWallType.equalsIgnoreCase("profile") && mOwner)) ? View.GONE : View.VISIBLE);
                }

                // An open panel is refilled through loadData, from the cache when present, and a
                // closed one is hidden.
                if (isCommentsShowed(wallPost.wall_feed_item_id)) {
                	masterViewHolder.loadData(wallPost);
                }
                else {
                	masterViewHolder.commentsWrapper.setVisibility(View.GONE);
                }

                // A post the current user created that has no feed item id yet, 0 or less, stays
                // covered by the popover until its ids are updated and the card is bound again.
                masterViewHolder.mDisabledPopoverView.setVisibility(
                        wallPost.wall_feed_item_id <= 0 && wallPost.create_user_id == CampusConfig.getInstance(mContext).getUserId() ?
                                View.VISIBLE : View.GONE);
        	}
        }
        else if (holder instanceof HeaderViewHolder) {
        	String result = mContext.getString(R.string.wall_post_default);
        	HeaderViewHolder masterViewHolder = (HeaderViewHolder) holder;

            // Without a callback the header is usable whenever the device is online; with one,
            // getHeaderVisibility must also return true. In every other case the popover covers it
            // and taps are off.
            if (mCallback == null) {
                masterViewHolder.mDisabledPopOverView.setVisibility(Utils.isOnline(mContext) ? View.GONE : View.VISIBLE);
                masterViewHolder.newPostHeader.setClickable(Utils.isOnline(mContext));
            }
            else {
                boolean isRecyclerViewHeaderVisible = Utils.isOnline(mContext) && mCallback.getHeaderVisibility();
                masterViewHolder.mDisabledPopOverView.setVisibility(isRecyclerViewHeaderVisible ? View.GONE : View.VISIBLE);
                masterViewHolder.newPostHeader.setClickable(isRecyclerViewHeaderVisible);
            }

            ((KalturaImage)masterViewHolder.posterImage).getImageThumbByEntryIdWithPosterName(
                    CampusConfig.getInstance(mContext).getUserPicture(), 50, 50, CampusConfig.getInstance(mContext).getUserName());
        	
	        goneIfNull(masterViewHolder.newPostText, result);
            masterViewHolder.newPostHeader.setVisibility(mSinglePost ? View.GONE : View.VISIBLE);
            // getItemCount includes the header and any loading footer, so an empty wall counts 1
            // with the header and 0 without; three posts with the header give 4 and hide the empty
            // view, and a lone loading footer also counts as an item.
            int count = getItemCount();
            masterViewHolder.mEmptyView.setVisibility(mSinglePost ? count <= 0 ? View.VISIBLE : View.GONE : count <= 1 ? View.VISIBLE : View.GONE);
            if (mEmptyText != null) {
                masterViewHolder.mEmptyViewText.setText(mEmptyText);
            }
        }
        else {
        	// Anything else is the footer's ProgressViewHolder, whose bar spins indefinitely.
        	ProgressViewHolder masterViewHolder = (ProgressViewHolder) holder;
        	masterViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * One row per list element, loading footer included, plus one for the header unless in
     * single-post mode.
     */
    @Override
    public int getItemCount() {
        if (mWallPosts != null) {
            return mSinglePost ? mWallPosts.size() : mWallPosts.size() + 1;
        }
        else {
            return 1; // we have at least post header
        }
    }

	/**
	 * Drops the comment, matched by equals, from the cached data of that feed item, then
	 * decrements num_of_comments on the first post whose wall_feed_item_id equals postId and
	 * rebinds its row. postId is compared with wall_feed_item_id, the same key the cache uses.
	 */
	public void deleteCachedComment(int postId, WallCommentDTO comment) {
		if (mWallPostDataMap.containsKey(postId)) {
			if (mWallPostDataMap.get(postId).hasComments()) {
				mWallPostDataMap.get(postId).comments.remove(comment);
			}
		}

        for (int i = 0; i < mWallPosts.size(); i++) {
            WallPostDTO wallPost = mWallPosts.get(i);
            if (wallPost != null && wallPost.wall_feed_item_id == postId) {
                wallPost.num_of_comments--;
                // List index i is adapter position i + 1 when the header occupies position 0.
                int position = mSinglePost ? i : i + 1;
                notifyItemChanged(position);
                break;
            }
        }
	}
    
    /**
     * True only for position 0, the value of TYPE_HEADER.
     */
    private boolean isPositionHeader(int position) {
        return position == TYPE_HEADER;
    }

    /**
     * Position 0 is the header unless in single-post mode. Because the size check runs first, only
     * the last row reads the list, and it is the footer only when its element is null. With the
     * header, three posts plus a footer give a list of 4 and size 4, and position 4 reads element
     * 3, which is null, so it is TYPE_FOOTER; without the header size is one less and the index is
     * the position itself.
     */
    @Override
    public int getItemViewType(int position) {
        int size;
        if (mSinglePost) {
            size = mWallPosts.size() - 1;
        }
        else {
            size = mWallPosts.size();
        }
        return (!mSinglePost && isPositionHeader(position)) ? TYPE_HEADER : (position >= size && mWallPosts.get(mSinglePost ? position : position - 1) == null) ? TYPE_FOOTER : TYPE_ITEM;
    }

	private void setBackground(View target, int resource) {
        target.setBackground(ContextCompat.getDrawable(mContext, resource));
    }

    /**
     * Applied the next time the header row is bound.
     */
    public void setEmptyViewText(String emptyText) {
        mEmptyText = emptyText;
    }

    /**
     * Switching modes adds or removes the header row and shifts every post position by one, so the
     * whole list needs rebinding afterwards; no notification is sent here.
     */
    public void disablePosting() {
        mSinglePost = true;
    }

    public void enablePosting() {
        mSinglePost = false;
    }

    /**
     * Appends a null element, which getItemViewType reports as the footer while it is last; no
     * notification is sent here.
     */
    public void showLoadingFooter() {
        mWallPosts.add(null);
    }

    /**
     * Removes the last element, whichever it is, and reports it at its old position: with n
     * elements left it was at n + 1 with the header or n without, so three remaining posts report
     * position 4. An empty list is left alone.
     */
    public void removeLoadingFooter() {
        if (mWallPosts.size() == 0) {
            return;
        }

        mWallPosts.remove(mWallPosts.size() - 1);
        notifyItemRemoved(mSinglePost ? mWallPosts.size() : mWallPosts.size() + 1);
    }

    /**
     * One-way: nothing in this adapter clears the owner flag.
     */
    public void setOwner() {
        mOwner = true;
    }

    /**
     * Reports every former post as removed starting after the header, so five elements with the
     * header remove positions 1 through 5; the header row itself stays.
     */
    public void clearAll() {
        int size = mWallPosts.size();
        mWallPosts.clear();
        notifyItemRangeRemoved(mSinglePost ? 0 : 1, size);
    }

    /**
     * Holder for the new-post header row; its avatar and tappable container are found by id, the
     * other views come from the annotated fields.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.empty_view) protected View mEmptyView;
        @Bind(R.id.empty_view_text) protected TextView mEmptyViewText;
        @Bind(R.id.disabled_popover) protected View mDisabledPopOverView;
        @Bind(R.id.post_header_text) protected View newPostText;

        public View posterImage;
        public View newPostHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            posterImage = itemView.findViewById(R.id.poster_image);
            newPostHeader = itemView.findViewById(R.id.post_header_container);

            ButterKnife.bind(this, itemView);

            newPostHeader.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
			// Only the header container has this listener, and the tap is dropped while no
			// callback is set.
			if (v.getId() == R.id.post_header_container) {
	            if (WallPostAdapter.this.mCallback != null) {
		            WallPostAdapter.this.mCallback.onNewPostClick();
	            }
			}
        }
    }
    
    /**
     * Holder for one post card. It also receives link taps from the post's text views and drives
     * the inline comments panel, keeping the likes it last loaded for the interaction history
     * screen.
     */
    public class WallPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher, LinkRoutingCallback, LoadingInterface {
        @Bind(R.id.poster_fullname) protected CustomTextView fullname;
    	@Bind(R.id.poster_message) protected CustomTextView posterMessage;
        @Bind(R.id.date) protected View date;
        @Bind(R.id.post_data) protected CustomTextView post;
        @Bind(R.id.poster_image) protected View posterImage;
    	@Bind(R.id.support_image) protected View supportImage;

        @Bind(R.id.comment_poster_image) protected View commentPosterImage;
        @Bind(R.id.container_image) protected View containerImage;
        @Bind(R.id.post_data_image) protected View postDataImage;
    	@Bind(R.id.video_play_button) protected View postDataPlayButton;
        @Bind(R.id.disabled_popover) protected View mDisabledPopoverView;

        @Bind(R.id.wall_post_recomendations) protected View recommendedText;
        @Bind(R.id.container_recomendations) protected View recommendationsContainer;
        @Bind(R.id.comments_loading_indicator) protected View commentsLoadingIndicator;
        @Bind(R.id.attachment_uploading_container) protected View attachmentEncodingContainer;
        @Bind(R.id.wall_post_recomend_disabled_popover) protected View mRecommendButtonDisabledPopOver;
        @Bind(R.id.wall_post_comment_disabled_popover) protected View mCommentButtonDisabledPopOver;
        @Bind(R.id.wall_post_recomend) protected Button recommendButton;
        @Bind(R.id.wall_post_comment) protected Button commentButton;
		@Bind(R.id.title_of_poster) protected CustomTextView posterTitle;
		@Bind(R.id.comment_poster_fullname) protected View commentPosterName;
        @Bind(R.id.wall_post_remove_button_container) protected View removePostContainer;
        @Bind(R.id.wall_post_remove_button) protected View removePostButton;
        @Bind(R.id.comments_list) protected RecyclerView mRecyclerView;
        @Bind(R.id.comments_wrapper) protected View commentsWrapper;
        @Bind(R.id.new_comment_wrapper) protected View newCommentWrapper;
        @Bind(R.id.interaction_history) protected View interactionHistory;
        @Bind(R.id.add_comment_post_data) protected EditText addCommentView;
        @Bind(R.id.post_data_attachment_title) protected View attachmentTitle;

        /**
         * Replaced each time comments and likes are loaded into this holder.
         */
        private WallCommentsAdapter mAdapter;
        private List<WallLikeDTO> mWallLikesList;
        private List<WallCommentDTO> mWallCommentsList;
        private final CustomLinkMovementMethod mCustomLinkMovementMethod;

        public WallPostViewHolder(View convertView) {
        	super(convertView);
            ButterKnife.bind(this, convertView);

        	recommendedText.setOnClickListener(this);
        	recommendButton.setOnClickListener(this);
            removePostButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            interactionHistory.setOnClickListener(this);
            containerImage.setOnClickListener(this);
        	posterImage.setOnClickListener(this);
        	fullname.setOnClickListener(this);

        	// Tints the upload spinner inside the attachment container white.
        	ProgressBar progressBar = (ProgressBar) attachmentEncodingContainer.findViewById(R.id.post_uploading_indicator);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, android.R.color.white), PorterDuff.Mode.SRC_IN);

            mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false, TAG));

            // One movement method, with this holder as its link callback, serves the message, the
            // post body and the attachment title, so taps in any of them are reported to this
            // holder.
            mCustomLinkMovementMethod = new CustomLinkMovementMethod(mContext, this);
            posterMessage.setMovementMethod(mCustomLinkMovementMethod);
            post.setMovementMethod(mCustomLinkMovementMethod);
            ((TextView) attachmentTitle).setMovementMethod(mCustomLinkMovementMethod);
        }

        /**
         * Created on first use, so the interaction history screen gets an empty list when no likes
         * were loaded yet.
         */
        private List<WallLikeDTO> getWallLikesList() {
            if (mWallLikesList == null) {
                mWallLikesList = new ArrayList<>();
            }
            return mWallLikesList;
        }
        
        /**
         * Replaces the contents in place, keeping the same list object.
         */
        private void setWallLikesList(List<WallLikeDTO> list) {
            getWallLikesList().clear();
            getWallLikesList().addAll(list);
        }
        
		/**
		 * Every tap is ignored while the adapter has no callback or the tapped view has no post
		 * tag. Attachment, recommend, remove and comment-button taps need the device online;
		 * toggling the comments panel, opening a profile and showing the likes list do not.
		 */
		@Override
        public void onClick(View v) {
			if (WallPostAdapter.this.mCallback != null) {
                if (v.getTag() == null) {
                    return;
                }

                boolean isOnline = Utils.isOnline(mContext);

	            WallPostDTO wallPost = (WallPostDTO) v.getTag();
	        	// Nothing happens while the attachment is still pending in the Pubnub controller
	        	// or for link attachments. Files show an alert when file_found is "0" and
	        	// otherwise download if the URL resolves; videos with an entry id play through
	        	// WallUtils; anything else, such as a photo or a video without an entry id, opens
	        	// the details screen.
	        	if (v.getId() == R.id.container_image) {
                    if (isOnline) {
                        if (PubnubController.getInstance(mContext).hasPendingPost(wallPost.attachment_entry_id)) {
                            return;
                        }

                        if (wallPost.post_content_type.equalsIgnoreCase(Attachment.URL)) {
                            return;
                        }
                        else if (wallPost.post_content_type.equalsIgnoreCase(Attachment.FILE)) {
                            if (wallPost.file_found != null && wallPost.file_found.equals("0")) {
                                AlertUtil.alert(mContext, String.format(mContext.getResources().getString(R.string.wall_post_attachment_file_not_found), wallPost.file_name),
                                        mContext.getResources().getString(R.string.sorry));
                            }
                            else {
                                FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(null, mContext, wallPost.file_data, wallPost.file_name);
                                if (fileDownloadHandler.canResolveFileUrl()) {
                                    fileDownloadHandler.load();
                                }
                            }
                        }
                        else if (wallPost.post_content_type.equalsIgnoreCase(Attachment.VIDEO) && wallPost.attachment_entry_id != null) {
                            WallUtils.loadVideoData(mContext, wallPost.attachment_entry_id);
                        }
                        else {
                            Intent intent = new Intent(mContext, WallPostAttachmentDetailsActivity.class);
                            intent.putExtra("entry_id",  wallPost.attachment_entry_id);
                            intent.putExtra("is_video", wallPost.post_content_type.equalsIgnoreCase(Attachment.VIDEO));
                            ViewUtils.startActivityAnim(mContext, intent);
                        }
                    }
	        	}
	        	else if (v.getId() == R.id.wall_post_recomend) {
                    // The list is rebound before the callback runs; applyCachedLikeStateChange
                    // then reads iLike as the callback left it and updates the cached likes to
                    // match.
                    if (isOnline) {
                        WallPostAdapter.this.notifyDataSetChanged();
                        WallPostAdapter.this.mCallback.onRecommendPostClick(wallPost);
                        applyCachedLikeStateChange(wallPost);
                    }
	        	}
                else if (v.getId() == R.id.wall_post_remove_button) {
                    if (isOnline) {
                        WallPostAdapter.this.mCallback.onRemovePostClick(wallPost);
                    }
	        	}
	        	else if (v.getId() == R.id.wall_post_recomendations) {
					// Shows or hides this card's panel, then flips the shared expanded state for
					// wall_feed_item_id so the next bind of this post reproduces it.
					if (!isCommentsShowed(wallPost.wall_feed_item_id)) {
                        loadData((WallPostDTO) v.getTag());

                        commentsWrapper.setVisibility(View.VISIBLE);
					}
					else {
                        commentsWrapper.setVisibility(View.GONE);
					}

					WallPostAdapter.this.switchCommentsShowedState(wallPost.wall_feed_item_id);
	        	}
                else if (v.getId() == R.id.wall_post_comment) {
                    // Opening the comments screen empties the cache for every post, so each panel
                    // fetches fresh comments and likes on its next load.
                    if (isOnline) {
                        RoutingManager.openWallComments(mContext, wallPost, mWallType, mWallId);
                        mWallPostDataMap.clear();
                    }
	        	}
	        	else if ((v.getId() == R.id.poster_fullname) || (v.getId() == R.id.poster_image)) {
                    // Not gated on connectivity.
                    mContext.startActivity(ProfileActivityAutoBundle.builder()
                            .mUserId(wallPost.create_user_id)
                            .build(mContext));
	        	}
                else if (v.getId() == R.id.interaction_history) {
                    // Shows the likes from this holder's last load, which may be empty.
                    RoutingManager.openUsersList(mContext, getWallLikesList());
                }
	        }
        }

        /**
         * Keeps cached likes in step with iLike without a new request: 1 adds the current user as
         * a like, any other value removes the user's like by id. Posts with nothing cached are
         * left alone.
         */
        private void applyCachedLikeStateChange(WallPostDTO wallPostDTO) {
            CampusConfig config = CampusConfig.getInstance(mContext);

            WallPostCommentLikeCombinedDTO data = mWallPostDataMap.get(wallPostDTO.wall_feed_item_id);
            if (data != null) {
                if (wallPostDTO.iLike == 1) {
                    data.addLike(new WallLikeDTO(config.getUserId(), config.getUserName(), config.getUserPicture()));
                }
                else {
                    data.removeLike(config.getUserId());
                }
            }
        }

		/**
		 * Fills the comments panel from the cache when this feed item was loaded before; otherwise
		 * it requests them, showing the spinner, detaching the nested list and hiding the
		 * interaction history until the result arrives.
		 */
		private void loadData(final WallPostDTO post) {
        	if (mWallPostDataMap.containsKey(post.wall_feed_item_id)) {
        		handleResult(post.wall_post_id, post.wall_feed_item_id, mWallPostDataMap.get(post.wall_feed_item_id));
        	}
        	else {
	        	setLoading(true);
				mRecyclerView.setAdapter(null);
                interactionHistory.setVisibility(View.GONE);
	
				CampusConfig.getInstance(mContext).getWallCommentsAndLikes(post.wall_feed_item_id, new AdapterHandledDataRequestCallback<BaseResponse<WallPostCommentLikeCombinedDTO>>(this, this) {
	
					@Override
					public void onHandledResult(BaseResponse<WallPostCommentLikeCombinedDTO> baseResult) {
						// Only the first element of the response body is used. A null element is
						// not cached.
						WallPostCommentLikeCombinedDTO result = baseResult.body[0];
						if (result == null) {
							WallPostViewHolder.this.setLoading(false);
							return;
						}
						mWallPostDataMap.put(post.wall_feed_item_id, result);

						// The holder may have been rebound to another post while the request ran;
						// the result is drawn only if the card still shows this feed item, but it
						// is cached and counted either way.
						WallPostDTO shownPost = (WallPostDTO) commentButton.getTag();
						if (shownPost != null && shownPost.wall_feed_item_id == post.wall_feed_item_id) {
							WallPostViewHolder.this.handleResult(post.wall_post_id, post.wall_feed_item_id, result);
						}

                        if (result != null) {
                            // Reports the loaded like and comment counts, using 0 where a list is
                            // absent.
                            WallPostAdapter.this.mCallback.updateCommentsLikesNumber(post,
                                    result.hasLikes() ? result.likes.size() : 0, result.hasComments() ? result.comments.size() : 0);
                        }
					}
					
					@Override
					public void onHandledException(Exception exception) {
	                    WallPostViewHolder.this.setLoading(false);
					}
				});
        	}
		}
		
		/**
		 * Hides the spinner, replaces the holder's likes list with what WallUtils.appendLikes
		 * returns for interactionHistory, then rebuilds the comments.
		 */
		private void handleResult(int postId, int wallFeedItemId, WallPostCommentLikeCombinedDTO result) {
			setLoading(false);

            setWallLikesList(WallUtils.appendLikes(mContext, interactionHistory, result.likes));

            appendComments(postId, wallFeedItemId, result);
		}

		/**
		 * Builds a new comments adapter over a fresh copy of the result's comments each time,
		 * passing wallFeedItemId for two of its parameters, and shows the panel.
		 */
		private void appendComments(int postId, int wallFeedItemId, WallPostCommentLikeCombinedDTO result) {
			mWallCommentsList = new ArrayList<>();
			if (result.hasComments()) {
                mWallCommentsList.addAll(result.comments);
			}
			
			mAdapter = new WallCommentsAdapter(postId, wallFeedItemId, wallFeedItemId, mWallType, mContext, mWallCommentsList);
            mRecyclerView.setAdapter(mAdapter);
            commentsWrapper.setVisibility(View.VISIBLE);

            mRecyclerView.getAdapter().notifyDataSetChanged();

            // When comments exist and the input is visible, the parent list scrolls by the heights
            // of the comments list, interaction history and comment button, read when the runnable
            // runs 100 ms later rather than at posting time.
            if (mAdapter != null && mAdapter.getItemCount() > 0 && addCommentView.getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        mParentRecyclerView.smoothScrollBy(0, mRecyclerView.getHeight() + interactionHistory.getHeight() + commentButton.getHeight());
                    }
                }, 100);
            }
		}

        @Override
        public void setLoading(boolean showLoading) {
            commentsLoadingIndicator.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setEmptyView(String emptyViewMessage) {
            // not implemented
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not implemented
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not implemented
        }

        /**
         * The comment button is enabled only while the input holds at least one character.
         */
        @Override
        public void afterTextChanged(Editable s) {
            commentButton.setEnabled(addCommentView.getText().length() > 0);
        }

        /**
         * Only links with a query string act: the text after the first '?' is parsed into a map,
         * so a link without '?' does nothing. The page type then picks the target.
         */
        @Override
        public void onLinkClicked(LinkRoutingContainer linkRoutingContainer) {
            Map<String, String> params = null;
            String finalUrl = linkRoutingContainer.getUrl();
            CustomLinkMovementMethod.LMSPageContainer type = linkRoutingContainer.getType();

            if (finalUrl.contains("?")) {
                String queryParams = finalUrl.substring(finalUrl.indexOf("?") + 1);
                params = Utils.getQueryMap(queryParams);
            }

            if (params != null) {
                final Map<String, String> responseMap = params;
                switch (type.LMSType) {
                    case Profile:
                        // A missing or non-numeric "id" is logged and the link does nothing.
                        try {
                            RoutingManager.openProfile(mContext, Integer.valueOf(responseMap.get("id")));
                        } catch (NumberFormatException e) {
                            CampusLogger.logE(TAG, e.toString());
                        }
                        break;
                    // A non-empty course_id overrides id. The course opens only if its id is among
                    // the user's courses, otherwise an error toast shows; a failed request is not
                    // reported here.
                    case Courses:
                        if (responseMap.get("course_id") != null && !(responseMap.get("course_id").isEmpty())) {
                            responseMap.put("id", responseMap.get("course_id"));
                        }

                        CampusConfig.getInstance(mContext).getMyCoursesRequest(true, "all",
                                new AdapterHandledDataRequestCallback<BaseResponse<CoursesDTO>>(this, this) {
                                    @Override
                                    public void onHandledResult(BaseResponse<CoursesDTO> baseResult) {
                                        boolean isUserEnrollInCourse = false;

                                        for (CoursesDTO course : baseResult.body) {
                                            if (course.id == Integer.valueOf(responseMap.get("id"))) {
                                                RoutingManager.openCourse(course.fullname, course.shortname, responseMap.get("id"), responseMap.get("group"), mContext, TAG, 0);
                                                isUserEnrollInCourse = true;
                                                break;
                                            }
                                        }

                                        if (!isUserEnrollInCourse) {
                                            RoutingManager.redirectionErrorToast(mContext,
                                                    mContext.getString(R.string.course_no_access_error));
                                        }
                                    }

                                    @Override
                                    public void onHandledException(Exception exception) {
                                    }
                                });
                        break;
                    // Two requests in a row: the module id yields the course id and section
                    // number, then that course's coursework is read at index sectionnum.
                    // resortedPosition is the module's 1-based place in its section, so the third
                    // module gives 3.
                    case Content:
                        final String moduleId = responseMap.get("id");
                        final String contentType = type.contentType;

                        CampusConfig.getInstance(mContext).getCourseIdByModuleId(moduleId, contentType,
                                new AdapterHandledDataRequestCallback<BaseResponse<CourseRoutingDTO>>(this, this) {
                                    @Override
                                    public void onHandledResult(BaseResponse<CourseRoutingDTO> result) {
                                        final CourseRoutingDTO data = result.body[0];

                                        CampusConfig.getInstance(mContext).getCourseworkRequest(data.courseid,
                                                new AdapterHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(WallPostViewHolder.this, WallPostViewHolder.this) {
                                            @Override
                                            public void onHandledResult(BaseResponse<CourseworkDTO> result) {
                                                CourseworkDTO courseworkDTO = result.body[data.sectionnum];
                                                int resortedPosition = 1;
                                                for (CourseModulesDTO module : courseworkDTO.modules) {
                                                    if (module.moduleid == Integer.valueOf(moduleId)) {
                                                        RoutingManager.openContent(mContext, module, data.courseid, data.sectionnum, resortedPosition);
                                                        break;
                                                    }

                                                    resortedPosition++;
                                                }

                                                WallPostViewHolder.this.setLoading(false);
                                            }

                                            @Override
                                            public void onHandledException(Exception exception) {
                                                WallPostViewHolder.this.setLoading(false);
                                                CampusLogger.logE(TAG, exception.toString());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onHandledException(Exception exception) {
                                        WallPostViewHolder.this.setLoading(false);
                                        CampusLogger.logE(TAG, exception.toString());
                                    }
                                });
                        break;
                    // Opens the first group returned for the link's type and groupid, with "0" as
                    // the third argument.
                    case Groups:
                        CampusConfig.getInstance(mContext).getGroups(responseMap.get("type"), responseMap.get("groupid"), "0",
                                new AdapterHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
                                    @Override
                                    public void onHandledResult(BaseResponse<GroupDTO> result) {
                                        RoutingManager.openGroup(mContext, result.body[0], TAG);
                                        WallPostViewHolder.this.setLoading(false);
                                    }

                                    @Override
                                    public void onHandledException(Exception exception) {
                                        WallPostViewHolder.this.setLoading(false);
                                        CampusLogger.logE(TAG, exception.toString());
                                    }
                                });
                        break;
                        default:
                        break;
                }
            }
        }

        /**
         * Links the movement method cannot route open in the external browser.
         */
        @Override
        public void onUnsupportedLinkClicked(String unsupportedLink){
            RoutingManager.openExternalBrowser(mContext, unsupportedLink);
        }

        @Override
        public void onEmailLinkClicked(String link){
            RoutingManager.onEmailShouldOpen(mContext, link);
        }
    }

    /**
     * Values of post_content_type, compared case-insensitively in onClick.
     */
    public static final class Attachment {
        public static final String PHOTO = "wall-attachment-photo";
        public static final String FILE = "wall-attachment-file";
        public static final String VIDEO = "wall-attachment-video";
        public static final String URL = "wall-attachment-url";
    }
}
