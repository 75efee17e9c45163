package com.ixletix.android.campus.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * State of one native video player, sent as JSON through
 * {@link AnalyticsManager#videoPlayerAnalytics(Context, VideoAnalytics)} whenever something
 * happens to the video: play, pause, seek, speed change, end. Times are in seconds. Nothing is
 * sent before the video has been started once.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VideoAnalytics {

    @JsonIgnore
    private final Context mContext;
    @JsonIgnore
    private boolean mStarted;

    @JsonProperty("id")
    private String mId;
    @JsonProperty("event")
    private AnalyticsManager.VideoEvent mEvent;
    @JsonProperty("current_time")
    private float mCurrentTime;
    @JsonProperty("duration")
    private float mDuration;
    @JsonProperty("dimensions")
    private String mDimensions;
    @JsonProperty("playback_rate")
    private float mPlaybackRate = 1f;
    @JsonProperty("seek_to")
    private Integer mSeekTo;
    @JsonProperty("ended")
    private boolean mEnded;
    @JsonProperty("user_role")
    private String mUserRole;

    public VideoAnalytics(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    public void setId(String id) {
        mId = id;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public void setDimensions(String dimensions) {
        mDimensions = dimensions;
    }

    public void setCurrentTime(float currentTime) {
        mCurrentTime = currentTime;
    }

    /**
     * Records the event at the given time and sends it. A pause reported while nothing plays
     * (the same PAUSED twice) is sent once.
     */
    public void setEvent(AnalyticsManager.VideoEvent event, float currentTime) {
        boolean repeatedPause = event == AnalyticsManager.VideoEvent.PAUSED && mEvent == AnalyticsManager.VideoEvent.PAUSED;
        mEvent = event;
        mCurrentTime = currentTime;
        if (event == AnalyticsManager.VideoEvent.PLAYING || event == AnalyticsManager.VideoEvent.PLAYED) {
            mStarted = true;
            mEnded = false;
        }
        mSeekTo = null;
        if (!repeatedPause) {
            send();
        }
    }

    /**
     * Sends an ENDED event once per playback.
     */
    public void setEnded(boolean ended) {
        boolean changed = mEnded != ended;
        mEnded = ended;
        if (ended && changed) {
            mEvent = AnalyticsManager.VideoEvent.ENDED;
            mCurrentTime = mDuration;
            mSeekTo = null;
            send();
        }
    }

    /**
     * Sends a SEEKED event to the given second; a repeated seek to the same second is not sent
     * again.
     */
    public void seekTo(int second) {
        if (mEvent == AnalyticsManager.VideoEvent.SEEKED && mSeekTo != null && mSeekTo == second) {
            return;
        }
        mEvent = AnalyticsManager.VideoEvent.SEEKED;
        mSeekTo = second;
        mCurrentTime = second;
        mEnded = false;
        send();
    }

    /**
     * Sends a RATE_CHANGED event when the speed changes.
     */
    public void setPlaybackRate(float playbackRate) {
        if (Float.compare(mPlaybackRate, playbackRate) == 0) {
            return;
        }
        mPlaybackRate = playbackRate;
        mEvent = AnalyticsManager.VideoEvent.RATE_CHANGED;
        mSeekTo = null;
        send();
    }

    public AnalyticsManager.VideoEvent getEvent() {
        return mEvent;
    }

    public String getUserRole() {
        return mUserRole;
    }

    public void setUserRole(String userRole) {
        mUserRole = userRole;
    }

    private void send() {
        if (!mStarted || mEvent == null) {
            return;
        }
        AnalyticsManager.videoPlayerAnalytics(mContext, this);
    }
}
