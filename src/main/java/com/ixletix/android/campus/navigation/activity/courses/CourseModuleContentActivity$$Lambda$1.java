/*
 * Wraps one activity as a KalturaVideoHolder prepared listener. When the player reports it is
 * ready, the MediaPlayer is passed unchanged to the activity's _lambda$onCreate$0.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import android.media.MediaPlayer;

import com.ixletix.android.campus.view.video.KalturaVideoHolder;

final class CourseModuleContentActivity$$Lambda$1 implements KalturaVideoHolder.OnPreparedListener {
    /**
     * Set once in the constructor, so every callback from this listener reaches the same activity
     * instance.
     */
    private final CourseModuleContentActivity activity;

    private CourseModuleContentActivity$$Lambda$1(CourseModuleContentActivity courseModuleContentActivity) {
        this.activity = courseModuleContentActivity;
    }

    private static KalturaVideoHolder.OnPreparedListener get$Lambda(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$1(courseModuleContentActivity);
    }

    /**
     * Each call returns a new listener, so two calls for one activity give two distinct objects
     * with identical behaviour.
     */
    public static KalturaVideoHolder.OnPreparedListener lambdaFactory$(CourseModuleContentActivity courseModuleContentActivity) {
        return new CourseModuleContentActivity$$Lambda$1(courseModuleContentActivity);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.activity._lambda$onCreate$0(mediaPlayer);
    }
}
