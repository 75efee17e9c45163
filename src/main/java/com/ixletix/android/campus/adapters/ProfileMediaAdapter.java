/*
 * Shows a list of ProfileMedia items as RecyclerView rows. onCreateViewHolder inflates a row and
 * puts the one shared click listener on the whole row. onBindViewHolder fills the row's title,
 * short date, thumbnail, upload state and play button, then stores the item as the row's tag so
 * the listener can tell which item was tapped. The adapter keeps the list reference it was given
 * and changes that same list in appendAll, prepend and update, each of which also notifies the
 * RecyclerView.
 */
package com.ixletix.android.campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.util.ImageLoaderHelper;
import com.ixletix.android.campus.util.KalturaImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileMediaAdapter extends BaseRecyclerAdapter<ProfileMediaAdapter.ProfileMediaViewHolder> {
    private View.OnClickListener mOnClickListener;
    /**
     * The list passed to the constructor, not a copy, so the caller's list sees every insert and
     * replacement made here.
     */
    private List<ProfileMedia> mMediaList;

    public ProfileMediaAdapter(View.OnClickListener onClickListener, List<ProfileMedia> movies) {
        mOnClickListener = onClickListener;
        mMediaList = movies;
    }


    @Override
    public ProfileMediaAdapter.ProfileMediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.profile_media_list_item, viewGroup, false);
        // Every row gets the same listener, which tells rows apart through the media object set as
        // the tag at the end of onBindViewHolder.
        v.setOnClickListener(mOnClickListener);

        return new ProfileMediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileMediaAdapter.ProfileMediaViewHolder holder, int position) {
        ProfileMedia media = mMediaList.get(position);

        goneIfNull(holder.mFilenameView, media.getTitle());

        try {
            // The pattern expects a numeric zone offset after the seconds, and the result is
            // reformatted as month/day/year without leading zeros; a string that does not match
            // throws ParseException and falls into the catch below.
            Date submittedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                    .parse(media.getSubmittedTime());
            String formattedDate = new SimpleDateFormat("M/d/yyyy", Locale.getDefault()).format(submittedDate);

            goneIfNull(holder.mDateView, String.format(
                    holder.mDateView.getContext().getResources().getString(R.string.file_created),
                    formattedDate));

        } catch (ParseException e) {
            // An unparseable timestamp hides the date line instead of showing stale or raw text.
            holder.mDateView.setVisibility(View.GONE);
        }

        // With an entry id, only one of the two image views stays visible. Real media load a 64x64
        // thumbnail through KalturaImage, while mock media pass the entry id itself to the image
        // loader as the image source.
        if (!TextUtils.isEmpty(media.getEntryId())) {
            if (!media.isMockMedia()) {
                holder.mImageView.getImageThumbByEntryId(media.getEntryId(), 64, 64);
            } else {
                ImageLoaderHelper.getImageLoader(holder.mMockImageView.getContext())
                        .displayImage(media.getEntryId(), holder.mMockImageView);
            }

            // Visibility is set on every bind because holders are recycled, and a row would
            // otherwise keep the image state of the item it last showed.
            holder.mImageView.setVisibility(media.isMockMedia() ? View.GONE : View.VISIBLE);
            holder.mMockImageView.setVisibility(media.isMockMedia() ? View.VISIBLE : View.GONE);
        } else {
            holder.mImageView.setVisibility(View.GONE);
            holder.mMockImageView.setVisibility(View.GONE);
        }

        // While an item is uploading, the popover and the loading indicator are shown together and
        // hidden together.
        holder.mDisabledPopoverView.setVisibility(media.isUploading() ? View.VISIBLE : View.GONE);
        holder.mLoadingIndicatorView.setVisibility(media.isUploading() ? View.VISIBLE : View.GONE);

        // hasMediaType is checked first, so getMediaType is only called and compared with "video"
        // when a type exists.
        holder.mPlayButton.setVisibility(media.hasMediaType() && media.getMediaType().equals("video") ?
                View.VISIBLE : View.GONE);

        // The click listener attached in onCreateViewHolder reads this tag.
        holder.mRootView.setTag(media);
    }


    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * The inserted range starts at the old size. For example, with 10 items, appending 5 gives
     * size 15, so it starts at 15 - 5 = 10 with a count of 5.
     */
    public void appendAll(List<ProfileMedia> mediaList) {
        mMediaList.addAll(mediaList);
        notifyItemRangeInserted(mMediaList.size() - mediaList.size(), mediaList.size());
    }

    /**
     * contains uses equals, so an item already in the list is not added again; when it is new it
     * goes to index 0 and the whole list is refreshed.
     */
    public void prepend(ProfileMedia profileMedia) {
        if (!mMediaList.contains(profileMedia)) {
            mMediaList.add(0, profileMedia);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first element equal to refMedia and leaves the list untouched when there is
     * none.
     */
    public void update(ProfileMedia refMedia, ProfileMedia newProfileMedia) {
        if (mMediaList.contains(refMedia)) {
            int refItemIndex = mMediaList.indexOf(refMedia);

            mMediaList.set(refItemIndex, newProfileMedia);

            notifyDataSetChanged();
        }
    }


    /**
     * mRootView is the item view itself; it carries the bound media as its tag.
     */
    public static class ProfileMediaViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.filename)
        protected View mFilenameView;

        @Bind(R.id.file_date_created)
        protected View mDateView;

        @Bind(R.id.disabled_popover)
        protected View mDisabledPopoverView;

        @Bind(R.id.loading)
        protected View mLoadingIndicatorView;

        @Bind(R.id.play_button)
        protected View mPlayButton;

        @Bind(R.id.mock_image_view)
        protected ImageView mMockImageView;

        @Bind(R.id.image_view)
        protected KalturaImage mImageView;


        protected View mRootView;

        public ProfileMediaViewHolder(View itemView) {
            super(itemView);

            // Fills the @Bind fields through the matching ViewBinder, so they are usable right
            // after the constructor.
            ButterKnife.bind(this, itemView);

            mRootView = itemView;
        }
    }
}
