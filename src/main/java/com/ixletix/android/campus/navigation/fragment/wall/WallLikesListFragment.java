/*
 * Shows the people who liked a post as a scrolling list, built from a list passed in the fragment
 * arguments rather than loaded from the network. onCreate reads that list through
 * WallLikesListFragmentAutoBundle, and onViewCreated hands the same list to the adapter and then
 * calls loadData to show the empty message. Each row shows the person's picture and plain-text
 * name, and a tap opens their profile when their user id is positive.
 */
package com.ixletix.android.campus.navigation.fragment.wall;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.ParcelableConverter;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who recommended a post (or a discussion answer): picture and name; a tap opens the
 * person's profile.
 */
public class WallLikesListFragment extends BaseFragment {

    public static final String TAG = WallLikesListFragment.class.getSimpleName();

    /**
     * Set by WallLikesListFragmentAutoBundle.bind in onCreate, and replaced by an empty list if
     * still null, so later callbacks can use it without null checks.
     */
    @AutoBundleField(converter = ParcelableConverter.class)
    public List<WallLikeDTO> mList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns mList only when the fragment has arguments, and throws IllegalStateException
        // when arguments exist but lack the "mList" key.
        WallLikesListFragmentAutoBundle.bind(this);
        if (mList == null) {
            mList = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), TAG));
        // The adapter keeps the mList reference itself, so the rows and the empty check in
        // loadData read the same list.
        recyclerView.setAdapter(new LikesAdapter(mList));
        // Runs after the adapter is attached, so an empty list shows the no-data message over an
        // empty recycler.
        loadData(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Nothing to load: the list comes in the arguments. Shows the empty card for an empty list.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        setEmptyResult(mList.isEmpty() ? getString(R.string.no_data) : null);
    }

    private static class LikesAdapter extends RecyclerView.Adapter<LikeViewHolder> {
        private final List<WallLikeDTO> mLikes;

        LikesAdapter(List<WallLikeDTO> likes) {
            mLikes = likes;
        }

        @Override
        public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LikeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_member_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LikeViewHolder holder, int position) {
            holder.bind(mLikes.get(position));
        }

        @Override
        public int getItemCount() {
            return mLikes.size();
        }
    }

    private static class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mNameView;
        private final KalturaImage mPictureView;
        private WallLikeDTO mLike;

        LikeViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.fullname);
            mPictureView = (KalturaImage) itemView.findViewById(R.id.avatar);
            itemView.setOnClickListener(this);
        }

        void bind(WallLikeDTO like) {
            mLike = like;
            // Names may carry HTML, so Html.fromHtml turns them into plain text; for example "A
            // &amp; B" becomes "A & B". A null name becomes "", so setText and the image call both
            // get a non-null string.
            String name = like.fullname == null ? "" : Html.fromHtml(like.fullname).toString();
            mNameView.setText(name);
            // Requests a 50 by 50 thumbnail for the picture entry, passing the same cleaned name.
            mPictureView.getImageThumbByEntryIdWithPosterName(like.picture, 50, 50, name);
        }

        @Override
        public void onClick(View v) {
            // mLike stays null until the first bind, and ids of zero or below are ignored, so such
            // taps do nothing.
            if (mLike != null && mLike.userid > 0) {
                RoutingManager.openProfile(v.getContext(), mLike.userid);
            }
        }
    }
}
