/*
 * Abstract card fragment that hosts a KalturaVideoHolder and ties its playback to the fragment
 * lifecycle. It registers itself as the holder's listener once the view exists, pauses the holder
 * on onPause or when the card is hidden, and releases it when the view is destroyed. Fullscreen
 * changes reported by the holder go on to mToggledFullscreenCallback. A back press first leaves
 * fullscreen and only then falls back to the parent handling.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.native_blt.NativeBltBackPressedListener;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;

public abstract class NativeBltBaseVideoFragment extends NativeBltBaseFragment implements NativeBltBackPressedListener,
        KalturaVideoHolder.OnKalturaVideoViewListener {
    @Bind(R.id.video_view)
    protected KalturaVideoHolder mVideoView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView.setOnKalturaVideoViewListener(this);
    }

    @Override
    public void onPause() {
        mVideoView.pause();
        super.onPause();
    }

    protected void setFullscreen(boolean isFullscreen, boolean isNeedToggleStatusBar) {
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(isFullscreen, isNeedToggleStatusBar);
        }
    }

    @Override
    public void onDestroyView() {
        mVideoView.release();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive while no view is bound, so the null check guards the pause;
        // becoming visible starts nothing.
        if (mVideoView != null && !isVisibleToUser) {
            mVideoView.pause();
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        if (mVideoView != null && mVideoView.isFullscreen()) {
            mVideoView.setFullscreen(false);
            // Returning true consumes the back press, so it only exits fullscreen instead of
            // leaving the card.
            return true;
        }
        return super.onBackButtonPressed();
    }

    @Override
    public void onFullscreenModeSwitched(boolean isFullscreen) {
        setFullscreen(isFullscreen, true);
    }

    /**
     * The protected two-argument overload only notifies mToggledFullscreenCallback, while this one
     * changes the holder's own mode.
     */
    public void setFullscreen(boolean fullscreen) {
        if (mVideoView != null) {
            mVideoView.setFullscreen(fullscreen);
        }
    }

    @Override
    public void onVideoPositionChanged(int position) {
    }

    protected void loadVideo(String videoPath, String refId) {
        // A non-empty path is played directly as a URI; a null or empty one falls back to loading
        // by refId.
        if (!TextUtils.isEmpty(videoPath)) {
            mVideoView.setVideoURI(Uri.parse(videoPath));
        } else {
            mVideoView.loadVideo(refId);
        }
    }
}
