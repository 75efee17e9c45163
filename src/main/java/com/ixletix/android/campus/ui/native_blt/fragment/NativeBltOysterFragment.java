/*
 * Shows one card's video next to a slides page and a chapters list, with a tab bar switching among
 * the three. onCreate reads the card index from the arguments and takes that card's discussion and
 * first saved answer from the shared NativeBltHelper lists. onViewCreated builds the tabs,
 * subtitles, slide web view and chapter list, and loads the video, only when the card has a video
 * reference. As playback advances, onVideoPositionChanged maps the time to the current slide, and
 * setContent loads that slide's HTML and highlights its chapter. Finishing the video reports the
 * card as completed through the listener, and in fullscreen the tab bar is moved into the window's
 * content view and put back on exit.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.NativeBltChaptersAdapter;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.NativeBltSlideItem;
import com.ixletix.android.campus.model.native_blt.NativeBltVideoSubtitlesItem;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.NativeBltUtils;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.view.CustomLinearLayoutManager;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NativeBltOysterFragment extends NativeBltBaseVideoFragment implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "NativeBltVideoFragment";
    /**
     * Index into both helper lists, the cards and the answers; it is filled from the arguments at
     * the start of onCreate.
     */
    @AutoBundleField
    protected int cardPosition;

    // Controls
    @Bind(R.id.main)
    protected LinearLayout mMainLayout;
    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;
    @Bind(R.id.video_view)
    protected KalturaVideoHolder mVideoView;
    @Bind(R.id.chapters_list)
    protected RecyclerView mChaptersRecycler;
    @Bind(R.id.tabs_group)
    protected LinearLayout mTabsViewGroup;
    @Bind(R.id.web_layout)
    protected LinearLayout mWebViewLayout;
    /**
     * Created only when the card has slides; otherwise it stays null, and setContent checks for
     * that.
     */
    protected WebView mWebView;

    // Backend data
    protected GuidedDiscussionDTO mGuidedDiscussion;
    protected GuidedDiscussionAnswerDTO mGuidedDiscussionAnswer;

    /**
     * Never null after onCreate: it holds either the first saved answer or a fresh item that
     * completion fills in.
     */
    private NativeBltAnswerItem mAnswerItem;
    // local variables
    private ViewGroup.LayoutParams mTabLayoutParams;

    // data
    private List<NativeBltSlideItem> mSlidesWithTitles;
    private NativeBltChaptersAdapter mNativeBltChaptersAdapter;
    /**
     * Start time in seconds of the slide last shown by position updates; -1 makes the first update
     * always load content.
     */
    private int mLastContentTime = -1;

    @Override
    public void onCreate() {
        // Must run before the lookups below; it throws if the arguments lack the card index.
        NativeBltOysterFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        mGuidedDiscussionAnswer = NativeBltHelper.getInstance().getAnswersData().get(cardPosition);
        // The answer list may be null or empty, in which case the fallback below creates a blank
        // item.
        List<NativeBltAnswerItem> answers = mGuidedDiscussionAnswer.answers;
        if(answers != null && answers.size() > 0) {
            mAnswerItem = answers.get(0);
        }
        if (mAnswerItem == null) {
            mAnswerItem = new NativeBltAnswerItem();
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_oyster;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a video reference nothing is initialised: there are no tabs or listeners, and no
        // video is loaded.
        if ((mGuidedDiscussion != null) && (mGuidedDiscussion.videoRef != null)) {
            initView();
            loadVideo(mGuidedDiscussion.videoPath, mGuidedDiscussion.videoRef);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mVideoView is null before the views are bound; each time the page becomes visible,
        // playback starts again from the beginning.
        if ((mVideoView != null) && isVisibleToUser) {
            mVideoView.start();
            mVideoView.seekTo(0);
        }
    }
    /**
     * initializing UI, and logic
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        // The video tab is added already selected; the tab order 0, 1, 2 must match the cases in
        // the switch below.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.native_blt_oyster_video), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.native_blt_oyster_slides));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.native_blt_oyster_chapters));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        setVideoMode();
                        break;
                    case 1:
                        setSlidesMode();
                        break;
                    case 2:
                        setChaptersMode();
                        break;
                }
                // In fullscreen the video tab lets the bar follow the player controls' visibility,
                // while the other tabs always show the bar.
                if (mVideoView.isFullscreen()) {
                    if (tab.getPosition() == 0) {
                        mTabLayout.setVisibility(mVideoView.isControlsHided() ? View.GONE : View.VISIBLE);
                    } else {
                        mTabLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mVideoView.setOnCompletionListener(this);
        // The URL stays empty when no item has type "subtitles"; the first matching item wins.
        String url = "";
        List<NativeBltVideoSubtitlesItem> subtitles = mGuidedDiscussion.getSubtitles();
        if (subtitles != null) {
            for (NativeBltVideoSubtitlesItem subtitlesItem : subtitles) {
                if (subtitlesItem.type.equals("subtitles")) {
                    url = subtitlesItem.url;
                    break;
                }
            }
        }

        if (!url.isEmpty()) {
            mVideoView.setSubtitlesUrl(url);
        }
        // Video mode is the starting state to match the preselected first tab.
        setVideoMode();
        // Web view, chapters and adapter exist only when there are slides; otherwise they stay
        // null.
        if ((mGuidedDiscussion.slides != null) && (mGuidedDiscussion.slides.size() > 0)) {
            mSlidesWithTitles = new ArrayList<>();
            mWebView = getWebViewWithContent(null);
            mWebViewLayout.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            for (NativeBltSlideItem item : mGuidedDiscussion.slides) {
                if (!TextUtils.isEmpty(item.title)) {
                    mSlidesWithTitles.add(item);
                }
            }

            // slide times are in seconds
            long videoDuration = TimeUnit.SECONDS.toHours(mGuidedDiscussion.slides.get(mGuidedDiscussion.slides.size() - 1).time);

            boolean hasHours = videoDuration != 0;

            mChaptersRecycler.setLayoutManager(new CustomLinearLayoutManager(mContext, TAG));
            // A chapter click seeks in milliseconds, shows that slide by its index in the full
            // slide list, and switches back to the video tab.
            mNativeBltChaptersAdapter = new NativeBltChaptersAdapter(mContext, mSlidesWithTitles, hasHours, position -> {
                if (position < mSlidesWithTitles.size()) {
                    NativeBltSlideItem item = mSlidesWithTitles.get(position);
                    mVideoView.seekTo(item.time * 1000);
                    setContent(mGuidedDiscussion.slides.indexOf(item));
                    mTabLayout.getTabAt(0).select();
                }
            });
            mChaptersRecycler.setAdapter(mNativeBltChaptersAdapter);
            // Shows the first slide so the slides tab has content before playback reports a
            // position.
            setContent(0);
        }

        // Playback starts automatically only if the page is visible, so a prepared video on an
        // off-screen page stays paused.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            if (mVideoView != null) {
                if (getUserVisibleHint()) {
                    mVideoView.start();
                }
            }
        });

        // Keeps the tab bar hidden together with the controls only in fullscreen on the video tab;
        // in all other cases it is shown.
        mVideoView.setOnVideoViewHideChanged(isHideVideo -> {
            if (mVideoView != null) {
                if (mVideoView.isFullscreen()) {
                    if (mTabLayout.getSelectedTabPosition() != 0) {
                        mTabLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTabLayout.setVisibility(isHideVideo ? View.GONE : View.VISIBLE);
                    }
                } else {
                    mTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Height is 16:9 of the screen width, for example 1080 gives 1080 * 9 / 16 = 607. In
        // landscape it is capped to the main layout minus the tab bar, and it is 0 with no
        // activity attached.
        mVideoView.setOnGetVideoHeightListener(() -> {
            int height = 0;
            if (getActivity() != null) {
                int screenWidth = Utils.getScreenWidth(mContext);
                height = screenWidth * 9 / 16;

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    int layoutHeight = mMainLayout.getHeight() - mTabLayout.getHeight();

                    if (height >= layoutHeight) {
                        height = layoutHeight;
                    }
                }
            }

            return height;
        });
    }

    /**
     * Does nothing without a listener; it stores the flag as a JSON node with a timestamp, enables
     * the next button, and sends the updated answer.
     */
    private void setCompletion(boolean completed) {
        if (mOnNativeBltListener != null) {
            mAnswerItem.value = JsonMapper.getNodeFromObject(completed);
            mAnswerItem.timestamp = DateUtils.getNativeBltTimestamp();
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onAnswerUpdated(cardPosition, mAnswerItem, true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        CampusLogger.log(TAG, "video was completed");
        setCompletion(true);
    }

    /**
     * Called with the playback position in milliseconds; it reloads content only when the current
     * slide changes.
     */
    @Override
    public void onVideoPositionChanged(int timePosition) {
        if (mSlidesWithTitles == null) {
            return;
        }

        // The position is turned into seconds. The loop keeps the last slide whose time is
        // strictly less than the position: with slides at 0, 30 and 60, a position of 45 s picks
        // index 1 (time 30), while exactly 30 s still picks index 0.
        timePosition = timePosition / 1000;
        int contentTime = 0;
        int position = 0;
        for (int i = 0; i < mGuidedDiscussion.slides.size(); i++) {
            NativeBltSlideItem item = mGuidedDiscussion.slides.get(i);
            if (item.time >= timePosition) {
                break;
            } else {
                position = i;
                contentTime = item.time;
            }
        }
        // Comparing the slide start time avoids reloading the web view on every position tick.
        if (mLastContentTime != contentTime) {
            mLastContentTime = contentTime;
            setContent(position);
        }
    }

    private void setContent(int contentPosition) {
        int i;
        // An index past the end is ignored.
        if (contentPosition >= mGuidedDiscussion.slides.size()) {
            return;
        }

        NativeBltSlideItem item = mGuidedDiscussion.slides.get(contentPosition);

        String json = item.content;

        // A slide with null content leaves the previous page in place, but the chapter highlight
        // is still updated.
        if (json != null) {
            if (mWebView == null) return;
            // The configured root URL is the base so relative references in the generated HTML
            // resolve against it.
            mWebView.loadDataWithBaseURL(CampusConfig.getInstance(mContext).getRootURL(), NativeBltUtils.getBltHtmlText(json), "text/html", "UTF-8", "");
        }

        int selectedPosition = 0;

        // Selects the last titled slide whose time is at or before this slide's time: with
        // chapters at 0 and 60, a slide at 45 highlights chapter 0.
        for (i = 0; i < mSlidesWithTitles.size(); i++) {
            NativeBltSlideItem titlesItem = mSlidesWithTitles.get(i);
            if (titlesItem.time > item.time) {
                break;
            } else {
                selectedPosition = i;
            }
        }

        mNativeBltChaptersAdapter.setSelectedChapterPosition(selectedPosition);
    }

    /**
     * Each mode shows exactly one of video, chapters or slides and hides the other two.
     */
    private void setVideoMode() {
        mVideoView.setVisibility(View.VISIBLE);
        mChaptersRecycler.setVisibility(View.GONE);
        mWebViewLayout.setVisibility(View.GONE);
    }

    private void setChaptersMode() {
        mVideoView.setVisibility(View.GONE);
        mChaptersRecycler.setVisibility(View.VISIBLE);
        mWebViewLayout.setVisibility(View.GONE);
    }

    private void setSlidesMode() {
        mVideoView.setVisibility(View.GONE);
        mChaptersRecycler.setVisibility(View.GONE);
        mWebViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Entering fullscreen moves the tab bar out of its group into the window's content view so it
     * stays visible over the full-screen video. Leaving fullscreen puts it back into the group.
     */
    @Override
    public void onFullscreenModeSwitched(boolean isFullscreen) {
        super.onFullscreenModeSwitched(isFullscreen);
        if (isFullscreen) {
            // android.R.id.content is the window's content frame; the bar is added to it as the
            // last child, full width and its own height.
            View rootView = mTabLayout.getRootView().findViewById(android.R.id.content);

            // The parameters are saved before removal so they can be restored when the bar returns
            // to its group.
            mTabLayoutParams = mTabLayout.getLayoutParams();
            mTabsViewGroup.removeView(mTabLayout);

            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                viewGroup.addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                CampusLogger.logE(TAG, "RootView of TabLayout is not a ViewGroup");
            }
        } else {
            // If the bar has no ViewGroup parent, it is not moved back.
            ViewParent tabLayoutParent = mTabLayout.getParent();
            if(tabLayoutParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) tabLayoutParent;
                viewGroup.removeView(mTabLayout);
                // The bar is re-added at the end of its group, then given its saved parameters and
                // shown.
                mTabsViewGroup.addView(mTabLayout);
                mTabLayout.setLayoutParams(mTabLayoutParams);
                mTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
