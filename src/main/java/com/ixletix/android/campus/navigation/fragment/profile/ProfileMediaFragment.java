/*
 * Lists the profile's media in pages of 20, with pull-to-refresh and load-on-scroll. It also mixes
 * in placeholder entries for uploads that are still in flight. A RecyclerView adapter of null is
 * how the code tells "nothing shown yet", and loadData, setData and the placeholder methods all
 * branch on it. Placeholders come from the pending PubnubControllerV2 tasks and from PubnubEventV2
 * events on EventBus, which is registered in onResume and unregistered in onPause. The upload
 * button opens a chooser and hands the chosen action to the host ProfileActivity; a popover covers
 * that button while the device is offline.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.ProfileMediaAdapter;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.PubnubEventV2;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.model.pubnub.PubnubTask;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.navigation.activity.wall.WallPostAttachmentDetailsActivity;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.EndlessRecyclerOnScrollListener;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.helper.pubnub.PubnubControllerV2;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileMediaFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ProfileMediaFragment.class.getSimpleName();

    /**
     * Each follow-up page moves mOffset on by this amount. A page that comes back exactly this
     * full is taken to mean more may follow: with 45 items the pages hold 20, 20 and 5, and
     * loading stops after the third.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set from the size of the last page received; loadMore does nothing while it is false.
     */
    private boolean mCanLoadMore;
    /**
     * Guards loadMore, so scroll events that arrive while a request is running do not start a
     * second overlapping one.
     */
    private boolean mIsLoading;

    private int mOffset;

    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.upload_media)
    protected View mUploadMediaButton;

    @Bind(R.id.disabled_popover)
    protected View mUploadDisabledPopoverView;

    @OnClick(R.id.upload_media)
    protected void onUploadMediaClick() {
        if (Utils.isOnline(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.profile_media_select_option)
                    .items(R.array.profile_new_media_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Checks the connection again because it may have dropped while the
                            // dialog was open. A null dialog is let through as if online.
                            if (dialog == null || Utils.isOnline(dialog.getContext())) {
                                // The cast relies on onAttach, which refuses any host that is not
                                // a ProfileActivity.
                                ProfileActivity hostActivity = (ProfileActivity) getActivity();

                                // Set before any picker is launched, so the activity knows the
                                // result that comes back is meant as a media upload.
                                hostActivity.setMediaUploadRequest(true);

                                // The index follows the order of the profile_new_media_options
                                // array; any other index starts nothing.
                                switch (which) {
                                    case 0: // New photo
                                        hostActivity.takeNewPhoto();
                                        break;
                                    case 1: // New video
                                        hostActivity.takeNewVideo();
                                        break;
                                    case 2: //Choose from gallery
                                        hostActivity.chooseFromGallery();
                                        break;
                                    case 3: //Choose video from gallery
                                        hostActivity.chooseVideoFromGallery();
                                        break;
                                }
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_media, container, false);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Enforces the host type up front, so the casts in the dialog callback cannot fail later.
        if (!(getActivity() instanceof ProfileActivity)) {
            throw new IllegalStateException("ProfileMediaFragment should belong to ProfileActivity only");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The scroll listener below casts this manager to LinearLayoutManager, so
        // CustomLinearLayoutManager has to stay a subclass of it.
        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext(), TAG));

        EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage) {
                loadMore();
            }
        };

        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mUploadMediaButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is zero until the button has been measured. The listener stays in
                // place until a real height shows up, then removes itself so it runs only once.
                int uploadMediaButtonHeight = mUploadMediaButton.getHeight();
                if (uploadMediaButtonHeight != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mUploadMediaButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        @SuppressWarnings("deprecation")
                        ViewTreeObserver observer = mUploadMediaButton.getViewTreeObserver();
                        observer.removeGlobalOnLayoutListener(this);
                    }

                    // Makes the popover exactly as tall as the upload button, so it fully covers
                    // the button when shown.
                    ViewGroup.LayoutParams layoutParams = mUploadDisabledPopoverView.getLayoutParams();
                    layoutParams.height = uploadMediaButtonHeight;
                    mUploadDisabledPopoverView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // registerSticky also hands over the latest sticky events at once. An upload that finished
        // while the fragment was paused is therefore still applied. The isRegistered check avoids
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // With no adapter nothing has loaded yet, so a full load runs. Otherwise the list is kept
        // and only the pending-upload placeholders are added again.
        if (mRecyclerView.getAdapter() == null) {
            loadData(true);
        } else {
            appendMockMedia();
        }
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        loadData(true);
    }

    private void loadData(final boolean scrollToTop) {
        // A full reload starts again at offset 0 and drops the adapter, so setData builds a fresh
        // one instead of appending to stale items.
        if (scrollToTop) {
            mOffset = 0;
            mRecyclerView.setAdapter(null);
            setLoading(true);
        }

        mIsLoading = true;
        CampusConfig.getInstance(getContext()).getMedia(mOffset, PAGE_SIZE, "/all_media",
            new FragmentHandledDataRequestCallback<List<ProfileMedia>>(this, this) {
                @Override
                public void onHandledResult(List<ProfileMedia> data) {
                    // setData runs before mIsLoading is cleared, so no load-more can start while
                    // the new items are still being added.
                    setLoading(false);
                    setData(data);
                    mIsLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }


                @Override
                public void onHandledException(Exception e) {
                    // Only a follow-up page rolls the offset back, so the next scroll asks for the
                    // same page again. A full reload always starts from 0, so there is nothing to
                    // undo.
                    if (!scrollToTop) {
                        mOffset -= PAGE_SIZE;
                    }
                    setLoading(false);
                    updateButtonsVisibility();
                    mIsLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }


    private void loadMore() {
        if (mCanLoadMore && !mIsLoading) {
            mOffset += PAGE_SIZE;
            loadData(false);
        }
    }

    private void setData(List<ProfileMedia> profileMediaResponse) {
        int size = (profileMediaResponse == null) ? 0 : profileMediaResponse.size();

        // The empty message appears only when the very first page is empty. An empty later page
        // just ends paging and leaves the items already shown.
        if (size == 0 && mRecyclerView.getAdapter() == null) {
            setEmptyResult(getString(R.string.profile_media_empty_error));
        }

        if (size > 0) {
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(new ProfileMediaAdapter(this, profileMediaResponse));
            } else {
                ((ProfileMediaAdapter) mRecyclerView.getAdapter()).appendAll(profileMediaResponse);
            }

            setEmptyResult(null);
        }

        // Also set to false on an empty or null response, which stops any further loadMore calls.
        mCanLoadMore = size == PAGE_SIZE;
        // After the first page arrives, the placeholders of running uploads are added too. If the
        // server list was empty, this is what creates the adapter.
        appendMockMedia();
        updateButtonsVisibility();
    }

    private ProfileMedia createMockFrom(MediaFile mediaFile) {
        ProfileMedia mockMedia = new ProfileMedia();
        mockMedia.setUploading(true);
        mockMedia.setMockMedia(true);
        // The placeholder is keyed by the local file URI. Building one again from the same
        // MediaFile gives the same entry id, title and type, which lets onEvent rebuild the "old"
        // copy it passes to update.
        mockMedia.setEntryId(mediaFile.getUri());
        mockMedia.setMediaType(mediaFile.isImage() ? "image" : "video");
        mockMedia.setTitle(mediaFile.getTitle());

        // The time is formatted in the device's default time zone, with its numeric offset added
        // by the Z pattern.
        SimpleDateFormat utcSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        mockMedia.setSubmittedTime(utcSimpleDateFormat.format(new Date()));
        return mockMedia;
    }

    @Override
    @SuppressWarnings("Convert2Diamond")
    public void onClick(View v) {
        super.onClick(v);

        if (v.getTag() instanceof  ProfileMedia) {
            ProfileMedia profileMedia = (ProfileMedia) v.getTag();

            // Placeholders still uploading, and items without a media type, are not opened. Any
            // other media type is passed on as not a video.
            if (!profileMedia.isUploading() && profileMedia.hasMediaType()) {
                Intent intent = new Intent(getContext(), WallPostAttachmentDetailsActivity.class);
                intent.putExtra("entry_id", profileMedia.getEntryId());
                intent.putExtra("is_video", profileMedia.getMediaType().equals("video"));

                startActivity(intent);
            }
        }
    }

    private void appendMockMedia() {
        // Adds one placeholder for each upload task still held by the controller.
        for (PubnubTask pubnubTask : PubnubControllerV2.getInstance(getContext()).getTasks()) {
            appendMockMediaFile(pubnubTask.getMediaFile());
        }
    }

    private void appendMockMediaFile(MediaFile file) {
        ProfileMedia mockProfileMedia = createMockFrom(file);

        if (mRecyclerView.getAdapter() == null) {
            // Wrapped in an ArrayList because Collections.singletonList is fixed-size, and the
            // adapter later has items added through appendAll and prepend.
            mRecyclerView.setAdapter(new ProfileMediaAdapter(this, new ArrayList<ProfileMedia>(Collections.singletonList(mockProfileMedia))));
        } else {
            ((ProfileMediaAdapter) mRecyclerView.getAdapter()).prepend(mockProfileMedia);
        }
    }

    private void updateMockMediaFile(ProfileMedia oldMedia, ProfileMedia newMedia) {
        // With no adapter there is nothing to replace, so the update is dropped.
        if (mRecyclerView.getAdapter() != null) {
            ((ProfileMediaAdapter) mRecyclerView.getAdapter()).update(oldMedia, newMedia);
        }
    }

    @SuppressWarnings("deprecation")
    private void updateButtonsVisibility() {
        // Guards against callbacks that arrive after the fragment is detached, when getActivity
        // and the bound views can no longer be used. The popover shows only while offline.
        if (isAdded()) {
            mUploadDisabledPopoverView.setVisibility(Utils.isOnline(getActivity()) ? View.GONE : View.VISIBLE);
        }
    }

    public void onEvent(@NonNull PubnubEventV2 event) {
        // ADDED shows a new placeholder. DONE swaps the placeholder for a finished entry carrying
        // the server's entry id. Other states are ignored.
        if (event.state == PubnubEventV2.STATE_ADDED) {
            appendMockMediaFile(event.mediaFile);
        } else if (event.state == PubnubEventV2.STATE_DONE) {
            // The old copy is rebuilt just as it was first added, so the adapter can find it; the
            // new copy differs only in its flags and entry id.
            ProfileMedia oldProfileMedia = createMockFrom(event.mediaFile);
            ProfileMedia newProfileMedia = createMockFrom(event.mediaFile);
            newProfileMedia.setUploading(false);
            newProfileMedia.setMockMedia(false);
            newProfileMedia.setEntryId(event.mediaFile.getEntryId());

            updateMockMediaFile(oldProfileMedia, newProfileMedia);
            // Removing the sticky event stops registerSticky from delivering the same completion
            // again on the next resume.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        updateButtonsVisibility();
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }
}
