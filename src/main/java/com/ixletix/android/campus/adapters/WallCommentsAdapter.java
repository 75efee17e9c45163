/*
 * Shows the comments of one wall post as RecyclerView rows: poster name, relative date, HTML
 * comment text with web links, avatar, a recommend toggle with its count, and a remove button
 * shown only on the current user's own comments. Clicks are handled by the view holder, which
 * reads the WallCommentDTO set as a tag on each clickable view during binding. Recommend flips the
 * like on the DTO and posts an event on the default EventBus. Remove posts an event and drops the
 * comment from the list. Name and avatar open the poster's profile. ListTagHandler renders list
 * tags in comment text as indented bullets or numbers.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.wall.WallCommentRecommendUnrecommendEvent;
import com.ixletix.android.campus.model.event.wall.WallCommentRemoveEvent;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivityAutoBundle;
import com.ixletix.android.campus.network.dto.wall.WallCommentDTO;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class WallCommentsAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private List<WallCommentDTO> mWallPosts;
    private Context mContext;
    /**
     * The three ids and the wall type are only passed on into the recommend and remove events.
     */
    private final int mWallPostId;
    private final int mWallFeedItemId;
    private final int mWallContextId;
    private String mWallType;



    public WallCommentsAdapter(int wallPostId,int wallFeedItemId, int wallContextId, String wallType, Context context, List<WallCommentDTO> wallPosts) {
        this.mWallFeedItemId = wallFeedItemId;
        mWallContextId = wallContextId;
        this.mWallPosts = wallPosts;
        this.mContext = context;
        mWallType = wallType;
        mWallPostId = wallPostId;
        notifyDataSetChanged();

    }

    /**
     * Replaces the whole list with the given one rather than appending to it, then refreshes every
     * row.
     */
    public void addAll(List<WallCommentDTO> wallPosts) {
        this.mWallPosts = wallPosts;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so rows are not redrawn until some later notify call.
     */
    public void setItems(List<WallCommentDTO> commentDTOs){
        mWallPosts = commentDTOs;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.wall_comment_list_item, viewGroup, false);
        return new WallCommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever creates WallCommentViewHolder.
        WallCommentViewHolder wallViewHolder = (WallCommentViewHolder) viewHolder;
        WallCommentDTO wallPost = mWallPosts.get(position);

        goneIfNull(wallViewHolder.fullname, wallPost.posterDataFullName);

        // The date comes from dateNewComment when present, otherwise from dateUpdated converted by
        // DateUtils, where -1 means it could not be read; every branch ends in the middle-dot
        // separator, so with no usable date only the separator is shown.
        if (wallPost.dateNewComment != null) {
            goneIfNull(wallViewHolder.date, Utils.formatDateForWall(mContext, wallPost.dateNewComment.getTime()) + " \u00b7 ");

        } else if (wallPost.dateUpdated != null) {
            long postTime = DateUtils.getDateTimeWithTimezonesInMs(mContext, wallPost.dateUpdated);
            if (postTime != -1) {
                goneIfNull(wallViewHolder.date, Utils.formatDateForWall(mContext, postTime) + " \u00b7 ");
            } else {
                goneIfNull(wallViewHolder.date, " \u00b7 ");
            }
        } else {
            goneIfNull(wallViewHolder.date, " \u00b7 ");
        }
        // iLike of 0 offers "recommend", and any other value offers "unrecommend".
        wallViewHolder.recommendButton.setVisibility(View.VISIBLE);
        if (wallPost.iLike == 0) {
            wallViewHolder.recommendButton.setText(mContext.getString(R.string.wall_post_recomend));
        } else {
            wallViewHolder.recommendButton.setText(mContext.getString(R.string.wall_post_unrecomend));
        }

        // The counter is shown only for a positive like count and is hidden at zero, so a recycled
        // row does not keep an old count.
        if (wallPost.numOfLikes > 0) {
            wallViewHolder.recommendCounter.setText(String.format(mContext.getString(R.string.wall_post_point_left), wallPost.numOfLikes));
            wallViewHolder.recommendCounter.setVisibility(View.VISIBLE);
        } else {
            wallViewHolder.recommendCounter.setVisibility(View.GONE);
        }
        // A new ListTagHandler for each bind keeps list nesting and numbering from one comment out
        // of the next, since the handler keeps state across calls.
        goneIfNull(wallViewHolder.post, Html.fromHtml(wallPost.commentText, null, new ListTagHandler()));
        // post is declared as a plain View, so it is cast to TextView before web URLs are turned
        // into links.
        Linkify.addLinks((TextView) wallViewHolder.post, Linkify.WEB_URLS);

        // The thumbnail URL is preferred over posterDataPicture; the poster's name is passed along
        // with the 30x30 size in both cases.
        if ((wallPost.posterDataPictureThumbnailUrl != null)) {
            ((KalturaImage) wallViewHolder.posterImage).getImageThumbByEntryIdWithPosterName(wallPost.posterDataPictureThumbnailUrl, 30, 30, wallPost.posterDataFullName);
        } else {
            ((KalturaImage) wallViewHolder.posterImage).getImageThumbByEntryIdWithPosterName(wallPost.posterDataPicture, 30, 30, wallPost.posterDataFullName);
        }
        // Online state is read only at bind time, so the button's enabled state and color change
        // only when the row is bound again.
        wallViewHolder.recommendButton.setEnabled(Utils.isOnline(mContext));
        wallViewHolder.recommendButton.setTextColor(ContextCompat.getColor(mContext, Utils.isOnline(mContext) ? R.color.comments_recommend : R.color.disabled_button_color));
        // The remove button appears only when the comment's poster id equals the signed-in user id
        // from CampusConfig.
        wallViewHolder.wallCommentRemoveButton.setVisibility(wallPost.posterDataId == CampusConfig.getInstance(mContext).getUserId() ? View.VISIBLE : View.GONE);

        // These four tags are what onClick reads; a view without a tag is ignored there.
        wallViewHolder.recommendButton.setTag(wallPost);
        wallViewHolder.posterImage.setTag(wallPost);
        wallViewHolder.fullname.setTag(wallPost);
        wallViewHolder.wallCommentRemoveButton.setTag(wallPost);



    }

    @Override
    public int getItemCount() {
        return mWallPosts.size();
    }

    /**
     * Not static, so onClick can reach the adapter's ids, list, context and notifyDataSetChanged.
     */
    class WallCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.comment_poster_fullname)
        protected View fullname;

        @Bind(R.id.comment_date)
        protected View date;

        @Bind(R.id.comment_post_data)
        protected View post;

        @Bind(R.id.comment_poster_image)
        protected View posterImage;

        @Bind(R.id.wall_comment_remove_button)
        protected View wallCommentRemoveButton;

        @Bind(R.id.comment_recommend)
        protected CustomTextView recommendButton;

        @Bind(R.id.comment_recommended_number)
        protected CustomTextView recommendCounter;

        WallCommentViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The holder itself is the listener for all four views, and onClick tells them apart
            // by view id.
            recommendButton.setOnClickListener(this);
            fullname.setOnClickListener(this);
            posterImage.setOnClickListener(this);
            wallCommentRemoveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getTag() != null) {
                WallCommentDTO commentDTO = (WallCommentDTO) v.getTag();

                if (v.getId() == R.id.comment_recommend) {

                    // Offline taps do nothing. Online, the DTO is changed in place before the
                    // event is posted. For example, iLike 1 with numOfLikes 3 becomes iLike 0 with
                    // numOfLikes 2, and addLike is false.
                    if (Utils.isOnline(v.getContext())) {
                        boolean addLike = false;
                        if (commentDTO.iLike == 1) {
                            commentDTO.numOfLikes--;
                            commentDTO.iLike = 0;
                        } else {
                            commentDTO.numOfLikes++;
                            commentDTO.iLike = 1;
                            addLike = true;
                        }

                        EventBus.getDefault().post(new WallCommentRecommendUnrecommendEvent(mWallPostId,mWallFeedItemId, mWallContextId, mWallType, commentDTO, addLike));

                        // The full refresh rebinds the row, so the new button text and counter
                        // show at once.
                        notifyDataSetChanged();
                    }

                } else if (v.getId() == R.id.comment_poster_fullname || v.getId() == R.id.comment_poster_image) {
                    mContext.startActivity(ProfileActivityAutoBundle.builder().mUserId(commentDTO.posterDataId).build(mContext));
                } else if (v.getId() == R.id.wall_comment_remove_button) {
                    if (Utils.isOnline(v.getContext())) {
                        // The event is posted before the comment is removed; removal matches by
                        // equals, and the refresh then drops the row.
                        EventBus.getDefault().post(new WallCommentRemoveEvent(mWallFeedItemId, mWallType, commentDTO));
                        mWallPosts.remove(commentDTO);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private static class ListTagHandler implements Html.TagHandler
    {
        /**
         * first alternates on each li call, parent holds the current list tag ("" outside any
         * list), index is the next number, and the two lists hold the outer lists' values while
         * inside nested ones.
         */
        boolean first = true;
        String parent = "";
        int index = 1;
        final List<String> parents = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();

        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader)
        {
            // Opening a list starts its numbering at 1; closing an inner list brings back the
            // outer one's kind and numbering.
            if (tag.equals("ul") || tag.equals("ol"))
            {
                if (opening)
                {
                    parents.add(parent);
                    indexes.add(index);
                    parent = tag;
                    index = 1;
                }
                else if (!parents.isEmpty())
                {
                    parent = parents.remove(parents.size() - 1);
                    index = indexes.remove(indexes.size() - 1);
                }
            }
            // Each list item reaches here twice, once for its opening tag and once for its closing
            // one, and first alternates so only every other li call writes a marker.
            if (tag.equals("li"))
            {
                char lastOutputChar = 0;
                if (output.length() > 0)
                    lastOutputChar = output.charAt(output.length() - 1);
                if (first)
                {
                    // A newline is added first unless the output already ends in one. Only a "ul"
                    // parent gets a bullet; "ol" or no list at all gets a number, such as "\n\t2.
                    // " for the second item.
                    if (lastOutputChar == 10/*'\n'*/)
                        output.append(parent.equals("ul") ? "\t\u25cf  " : "\t" + index + ".  ");
                    else
                        output.append(parent.equals("ul") ? "\n\t\u25cf  " : "\n\t" + index + ".  ");
                    // The number advances only after a marker is written, so the next item in the
                    // same list gets the next number.
                    index++;
                    first = false;
                }
                else
                    first = true;
            }
        }
    }
}
