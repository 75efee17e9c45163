/*
 * Declares a task that runs and notifies a callback once, on completion or failure.
 */
package com.ixletix.android.campus.domain.pubnub;

public interface PendingTask {
    public interface Callback {
        public void onCompleted();
        public void onFailed();
    }
    public void execute(Callback callback);
}
