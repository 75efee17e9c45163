package com.ixletix.android.campus.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the looper of the creating thread that passes its messages to a weakly held target,
 * so pending messages do not keep the target alive. Messages arriving after the target is gone
 * are dropped.
 */
public class WeakHandler<T extends IMessageHandler> extends Handler {

    private final WeakReference<T> mTarget;

    public WeakHandler(T target) {
        super();
        mTarget = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = mTarget.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
