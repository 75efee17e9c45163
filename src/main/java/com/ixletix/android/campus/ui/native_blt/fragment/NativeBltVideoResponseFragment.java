/*
 * Shows one guided-discussion card that asks for a video answer, lets the user select, pick or
 * record a video, and reports the answer to the host. onCreate reads cardPosition from the
 * arguments and takes that card and its saved answer from NativeBltHelper's shared lists. initView
 * then shows either an offline notice or the question, followed by the action menu or the saved
 * answer's video. A chosen video arrives through onHasNewVideo and is handed to the host for
 * upload on submit. onVideoUploaded turns the returned entry id into an answer through
 * setCompletion, which notifies mOnNativeBltListener. Connectivity events rerun initView only when
 * the online state flips.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.native_blt.NativeBltUploadVideoListener;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomButton;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The host context must implement OnNativeBltVideoResponseListener, which onAttach checks.
 * mOnNativeBltListener, mVideoView and mAbstractMediaSelectActivity are inherited from the base
 * class.
 */
public class NativeBltVideoResponseFragment extends NativeBltBaseVideoFragment
        implements NativeBltUploadVideoListener {

    @Bind(R.id.question)
    protected TextView mQuestionTextView;

    @Bind(R.id.scroll_view)
    protected NestedScrollView mScrollView;

    @Bind(R.id.fab_menu)
    protected FloatingActionMenu mActionMenu;

    @Bind(R.id.menu_item_select)
    protected FloatingActionButton mSelectButton;

    @Bind(R.id.menu_item_upload)
    protected FloatingActionButton mUploadButton;

    @Bind(R.id.menu_item_record)
    protected FloatingActionButton mRecordButton;

    @Bind(R.id.video_layout)
    protected RelativeLayout mVideoLayout;

    @Bind(R.id.image_close)
    protected ImageView mImageClose;

    @Bind(R.id.submit_button)
    protected CustomButton mSubmitButton;

    @Bind(R.id.offline_mode)
    protected TextView mOfflineModeTextView;

    /**
     * This is the index of this card in NativeBltHelper's card, answer and wrapper lists. It is
     * filled from the arguments in onCreate and must be present there.
     */
    @AutoBundleField
    protected int cardPosition;

    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;
    private MediaFile mMediaFile;
    /**
     * Holds the first saved answer for this card or the one built by setCompletion. Null means the
     * card has no answer yet.
     */
    private NativeBltAnswerItem mNativeBltAnswerItem;
    /**
     * Last known connectivity, compared on each ConnectionStateChangeEvent so the view is rebuilt
     * only on a real change.
     */
    private boolean wasOnline;
    private OnNativeBltVideoResponseListener mOnNativeBltVideoResponseListener;

    @Override
    public void onCreate() {
        // Binding must come before the two list reads because both are indexed by cardPosition. An
        // index past the end of either list throws.
        NativeBltVideoResponseFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_video_response;
    }

    @Override
    protected View getViewForFirstComment() {
        // Hides the player, menu and submit button and returns no view for the base class to use.
        mVideoView.setVisibility(View.GONE);
        mActionMenu.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // wasOnline is set before initView so the first layout matches the current connectivity.
        wasOnline = Utils.isOnline(mContext);
        initView();
    }

    @Override
    protected int getCardPosition() {
        return cardPosition;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second registration when onStart repeats, since EventBus rejects a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive onNeedLoadVideo, which onSubmitClick
        // calls directly.
        if (context instanceof OnNativeBltVideoResponseListener) {
            mOnNativeBltVideoResponseListener = (OnNativeBltVideoResponseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNativeBltVideoResponseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnNativeBltVideoResponseListener = null;
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Once the answer set is submitted, the close icon stays hidden so the video can no
            // longer be removed. The null check covers calls made before the views are bound.
            if (NativeBltHelper.getInstance().getAnswerWrapper().submitted && mImageClose != null) {
                mImageClose.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFullscreenModeSwitched(boolean isEnable) {
        super.onFullscreenModeSwitched(isEnable);
        // When leaving fullscreen, the close icon is moved back above the video in its parent's
        // drawing order.
        if (!isEnable) {
            mImageClose.bringToFront();
        }
    }

    @Override
    public void onHasNewVideo(MediaFile mediaFile) {
        mMediaFile = mediaFile;
        mActionMenu.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mediaFile.getUri() != null) {
            mVideoView.setVideoURI(Uri.parse(mediaFile.getUri()));
            mVideoView.setPreviewEntryId("");
        } else if (mediaFile.getEntryId() != null && mVideoView != null) {
            mVideoView.obtainKalturaVideo(mediaFile.getEntryId());
        }
    }

    @Override
    public void onVideoUploaded(String entryId) {
        // Without a session nothing is recorded and the submit button stays visible. The URL is
        // the scheme, the session's partner id and the entry id; for example, partner 123 and
        // entry 0_abc give the scheme followed by 123/0_abc.
        LoginResponse loginResponse = CampusConfig.getInstance(mContext).getSession();
        if (loginResponse != null) {
            String videoUrl = "kaltura://"
                    + loginResponse.kaltura_partner_id + "/" + entryId;
            setCompletion(videoUrl, true);

            if (mOnNativeBltListener != null
                    && mOnNativeBltListener.getOfflineModule() != null
                    && mMediaFile != null) {

                // When an offline module exists, the local URI is kept on the card so initView can
                // play it from the device while offline.
                mGuidedDiscussion.videoPath = mMediaFile.getUri();
            }
            mSubmitButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.menu_item_select)
    protected void onSelectClick() {
        // Opens the portfolio limited to videos. Because it starts from the activity, the result
        // goes to the host activity under MEDIA_SELECTED rather than to this fragment.
        Intent intent = new Intent(mContext, PortfolioActivity.class);
        intent.putExtra("EXTRA_GET_ONLY_VIDEO", true);
        getActivity().startActivityForResult(intent, CampusConstants.ResultCode.MEDIA_SELECTED);
    }

    @OnClick(R.id.menu_item_upload)
    protected void onUploadClick() {
        // Both gallery and camera actions do nothing when the base class has no media-select
        // activity.
        if (mAbstractMediaSelectActivity != null) {
            mAbstractMediaSelectActivity.chooseVideoFromGallery();
        }
    }

    @OnClick(R.id.menu_item_record)
    protected void onRecordClick() {
        if (mAbstractMediaSelectActivity != null) {
            mAbstractMediaSelectActivity.takeNewVideo();
        }
    }

    @OnClick(R.id.image_close)
    protected void onCloseVideoClick() {
        // Returns to the empty state: the menu and submit button are shown, the player is stopped
        // and the selection is dropped. A stored answer is cleared through setCompletion(null,
        // false), so the host sees the card as incomplete.
        mActionMenu.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.VISIBLE);
        mVideoView.stop();
        mMediaFile = null;
        if (mNativeBltAnswerItem != null) {
            setCompletion(null, false);
        }
        reloadFragment();
    }

    private void reloadFragment() {
        // Detaching and attaching in one transaction rebuilds the fragment's view, so
        // onViewCreated reruns initView from the card data.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    @OnClick(R.id.submit_button)
    protected void onSubmitClick() {
        // Does nothing when no video is selected. A local file goes to the host through
        // onNeedLoadVideo, while a video that already has an entry id skips the upload and is
        // recorded directly by onVideoUploaded.
        if (mMediaFile != null) {
            if (mMediaFile.getUri() != null) {
                mOnNativeBltVideoResponseListener.onNeedLoadVideo(mMediaFile);
            } else if (mMediaFile.getEntryId() != null) {
                onVideoUploaded(mMediaFile.getEntryId());
            }
        }
    }

    /**
     * EventBus calls this for each connectivity event, and the method ignores the event's contents
     * and reads connectivity again. For example, going from online to offline sets wasOnline to
     * false and rebuilds the view once, and a repeated offline event does nothing.
     */
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        final boolean isOnline = Utils.isOnline(mContext);
        if (wasOnline != isOnline) {
            wasOnline = isOnline;
            initView();
        }
    }

    private void initView() {
        if (mGuidedDiscussion != null) {
            // The offline notice appears only when an offline module exists, the device was
            // offline and the card's answer is not complete. Next is still enabled for this card
            // in that case.
            if (mOnNativeBltListener.getOfflineModule() != null && !wasOnline
                    && ((mGuidedDiscussionAnswer == null || !mGuidedDiscussionAnswer.completed))) {
                mOfflineModeTextView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                mActionMenu.setVisibility(View.GONE);
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            } else {
                mOfflineModeTextView.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                mActionMenu.setVisibility(View.VISIBLE);
                // Only the first saved answer is used. A missing or empty list leaves
                // mNativeBltAnswerItem as it was.
                List<NativeBltAnswerItem> answerList = mGuidedDiscussionAnswer != null
                        ? mGuidedDiscussionAnswer.answers : null;
                if (answerList != null && answerList.size() > 0) {
                    mNativeBltAnswerItem = answerList.get(0);
                }
                mVideoLayout.setVisibility(View.GONE);

                mSelectButton.setImageResource(R.drawable.ic_video_upload_white);
                mUploadButton.setImageResource(R.drawable.ic_video_upload_white);
                mRecordButton.setImageResource(R.drawable.ic_videocam_white);

                // HTML questions go to replaceTextViewWithWebView, and plain ones are set as text.
                if (NativeBltUtils.isContainsHtml(mGuidedDiscussion.question)) {
                    replaceTextViewWithWebView(mQuestionTextView, mGuidedDiscussion.question);
                } else {
                    mQuestionTextView.setText(mGuidedDiscussion.question);
                }

                // With an answer present, the video replaces the menu and submit button. The
                // stored URL is loaded unless a local path exists and the device is offline; for
                // example, being offline with videoPath set plays the local file.
                if (mNativeBltAnswerItem != null) {
                    String url = mNativeBltAnswerItem.value.asText();
                    mActionMenu.setVisibility(View.GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mSubmitButton.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(mGuidedDiscussion.videoPath) || Utils.isOnline(mContext)) {
                        loadVideo("", url);
                    } else {
                        mVideoView.setVideoURI(Uri.parse(mGuidedDiscussion.videoPath));
                    }
                }
                if (NativeBltHelper.getInstance().getAnswerWrapper().submitted) {
                    mImageClose.setVisibility(View.GONE);
                }
                // Next follows the shared wrapper's completed flag for this card, not the local
                // answer item.
                mOnNativeBltListener.onNextButtonEnabled(
                        cardPosition, NativeBltHelper.getInstance()
                                .getAnswerWrapper().cards.get(cardPosition).completed);
            }
        }
    }

    /**
     * A completed card reuses or creates the item, sets its value to the URL as a JSON node and
     * gives it a fresh timestamp. An incomplete card drops the item, so onAnswerUpdated receives
     * null. Without the listener nothing changes, not even the local item.
     */
    private void setCompletion(String value, boolean isCardCompleted) {
        if (mOnNativeBltListener != null) {
            if (isCardCompleted) {
                if (mNativeBltAnswerItem == null) {
                    mNativeBltAnswerItem = new NativeBltAnswerItem();
                }
                mNativeBltAnswerItem.value = JsonMapper.getNodeFromObject(value);
                mNativeBltAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();
            } else {
                mNativeBltAnswerItem = null;
            }
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, isCardCompleted);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, mNativeBltAnswerItem, isCardCompleted);
        }
    }

    /**
     * The host activity implements this to upload a locally chosen video, which onSubmitClick
     * triggers.
     */
    public interface OnNativeBltVideoResponseListener {
        void onNeedLoadVideo(MediaFile mediaFile);
    }

}
