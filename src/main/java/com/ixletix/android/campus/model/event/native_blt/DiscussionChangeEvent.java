package com.ixletix.android.campus.model.event.native_blt;

/**
 * Event with the type of current discussion layout mode
 */
public class DiscussionChangeEvent {
    public static final int INIT_TYPE = 0;     // event on creating discussion fragment in main Activity
    public static final int REFRESH_TYPE = 1;    // event tells us that we need to refresh discussions list in main Activity
    public static final int EXIT_FROM_FULLSCREEN_TYPE = 2;

    /**
     * The -1 initializer is always replaced by the constructor argument, and no range check is
     * done.
     */
    public int event = -1;

    public DiscussionChangeEvent(int event) {
        this.event = event;
    }
}
