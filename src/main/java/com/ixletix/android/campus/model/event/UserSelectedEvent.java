package com.ixletix.android.campus.model.event;

/**
 * A user row was tapped.
 */
public class UserSelectedEvent {
    public final int userId;

    public UserSelectedEvent(int userId) {
        this.userId = userId;
    }
}
