package com.ixletix.android.campus.util;

import android.os.Message;

/**
 * Target of a {@link WeakHandler}.
 */
public interface IMessageHandler {

    void handleMessage(Message msg);
}
