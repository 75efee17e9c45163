/*
 * Plays the video for one card and reports to a listener once playback finishes. onCreate reads
 * cardPosition from the arguments and uses it to fetch this card's discussion and saved answer
 * from the NativeBltHelper singleton. When the view exists and a video reference is present, it
 * sets up subtitles, sizing and start rules, then loads the video. On completion the first answer
 * item is reused or created, set to true with a timestamp, and sent to the listener, which also
 * enables Next.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltVideoSubtitlesItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.Utils;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.List;

public class NativeBltVideoFragment extends NativeBltBaseVideoFragment implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "NativeBltVideoFragment";

    @AutoBundleField(required = true)
    protected int cardPosition;

    @Bind(R.id.main)
    protected FrameLayout mMainLayout;

    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;

    private NativeBltAnswerItem mNativeBltAnswerItem;

    @Override
    public void onCreate() {
        // This must run before the two lookups, because cardPosition indexes both lists. bind
        // throws IllegalStateException if the key is missing.
        NativeBltVideoFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_video;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a video reference nothing is set up or loaded, so no completion listener is
        // attached and this card never reports an answer.
        if (mGuidedDiscussion != null && mGuidedDiscussion.videoRef != null) {
            initView();

            loadVideo(mGuidedDiscussion.videoPath, mGuidedDiscussion.videoRef);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mVideoView is null until the view exists, so an early hint is skipped and the prepared
        // listener starts playback instead. Otherwise playback restarts from the beginning each
        // time the card becomes visible.
        if (mVideoView != null && isVisibleToUser) {
            mVideoView.start();
            mVideoView.seekTo(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        CampusLogger.log(TAG, "video was completed");
        setCompletion(true);
    }

    private void initView() {

        // The first saved answer is reused, so completion updates it in place. If there is none,
        // setCompletion creates a new item.
        List<NativeBltAnswerItem> answers = mGuidedDiscussionAnswer != null ? mGuidedDiscussionAnswer.answers : null;
        if (answers != null && answers.size() > 0) {
            mNativeBltAnswerItem = answers.get(0);
        }

        mVideoView.setOnCompletionListener(this);

        String videoSubtitlesUrl = "";
        List<NativeBltVideoSubtitlesItem> subtitles = mGuidedDiscussion.getSubtitles();
        if (subtitles != null) {
            for (NativeBltVideoSubtitlesItem subtitlesItem : subtitles) {
                // The first item whose type is "subtitles" wins. type must be non-null, or equals
                // throws.
                if (subtitlesItem.type.equals("subtitles")) {
                    videoSubtitlesUrl = subtitlesItem.url;
                    break;
                }
            }
        }

        if (!videoSubtitlesUrl.isEmpty()) {
            mVideoView.setSubtitlesUrl(videoSubtitlesUrl);
        }

        mVideoView.setOnPreparedListener(mediaPlayer -> {
            // Only a visible card starts playing once the video is prepared.
            if (getUserVisibleHint()) {
                mVideoView.start();
            }
        });

        mVideoView.setOnGetVideoHeightListener(() -> {
            // Returns height 0 while no activity is attached.
            if (getActivity() == null) {
                return 0;
            }
            // 16:9 height for the screen width, capped by the container outside portrait
            int width = Utils.getScreenWidth(mContext);
            // Integer division is used: a width of 1080 gives 607. In landscape with a 500px-tall
            // container, the height becomes 500.
            int height = width * 9 / 16;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                height = height < mMainLayout.getHeight() ? height : mMainLayout.getHeight();
            }
            return height;
        });
    }

    private void setCompletion(boolean complete) {

        // With no listener, the answer item is left untouched.
        if (mOnNativeBltListener != null) {
            if (mNativeBltAnswerItem == null) {
                mNativeBltAnswerItem = new NativeBltAnswerItem();
            }
            // The boolean is stored as a JSON node. onCompletion always passes true.
            mNativeBltAnswerItem.value = JsonMapper.getNodeFromObject(complete);
            mNativeBltAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();

            // Next is enabled before the answer is handed over, both under this card's position.
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, mNativeBltAnswerItem, true);
        }
    }
}
