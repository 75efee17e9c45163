package com.ixletix.android.campus.model.event;

/**
 * Posted when the network connection comes or goes. Subscribers ask Utils.isOnline for the new
 * state.
 */
public class ConnectionStateChangeEvent {
}
