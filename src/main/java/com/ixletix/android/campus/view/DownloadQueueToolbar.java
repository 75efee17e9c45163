/*
 * A bar for the offline download queue that shows a status message, the queue size and a loading
 * icon, and opens the queue activity when tapped. Construction inflates the layout into this view,
 * binds the fields and then hides the bar, so callers must call show() to reveal it. setState
 * switches between a rotating loading icon with a downloading message and a static queued icon
 * with a waiting message, and it keeps the chosen state for getState.
 */
package com.ixletix.android.campus.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.OfflineModeQueueActivity;
import com.ixletix.android.campus.util.AnimationUtils;
import com.ixletix.android.campus.util.ViewUtils;

/**
 * The implementation of toolbar for download content view
 */
public class DownloadQueueToolbar extends RelativeLayout {

    @Bind(R.id.status_text)
    protected TextView mStatusView;

    @Bind(R.id.queue_size)
    protected TextView mQueueSizeView;

    @Bind(R.id.loading_indicator)
    protected ImageView mLoadingIndicatorView;

    /**
     * Null until setState is first called, because construction never sets it.
     */
    private State mState;

    @OnClick(R.id.download_queue_toolbar)
    protected void onToolbarClick() {
        ViewUtils.startActivityAnim(getContext(), new Intent(getContext(), OfflineModeQueueActivity.class));
    }

    public DownloadQueueToolbar(Context context) {
        super(context);
        init();
    }

    public DownloadQueueToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadQueueToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_download_queue_toolbar, this);
        // Binding must follow inflation because the bound ids exist only in the inflated layout.
        // hide() then makes every new bar start as GONE.
        ButterKnife.bind(this);
        hide();

    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setQueueSize(int size) {
        // The string resource is a format pattern that takes the size, so size 3 fills its
        // placeholder with 3.
        mQueueSizeView.setText(String.format(getContext().getString(R.string.offline_mode_queue_toolbar_size_text),
                size));
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;

        // Any state other than LOADING, including null, takes the waiting branch.
        if (state == State.LOADING) {
            mStatusView.setText(R.string.course_module_content_downloading_offline);
            mLoadingIndicatorView.setImageResource(R.drawable.icon_course_module_loading_light);
            mLoadingIndicatorView.startAnimation(AnimationUtils.getCircleRotation(1500));
        } else {

            // Cancels the rotation started by the LOADING branch. getAnimation is null if no
            // rotation was ever started.
            if (mLoadingIndicatorView.getAnimation() != null) {
                mLoadingIndicatorView.getAnimation().cancel();
            }

            mStatusView.setText(R.string.course_module_content_download_offline_waiting);
            mLoadingIndicatorView.setImageResource(R.drawable.icon_course_module_in_queue);
        }

    }

    public enum State {
        LOADING,
        PAUSED
    }

}
