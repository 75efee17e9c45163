// Stand-in for the nanotasks library (not served by any registry): receives the outcome of a
// BackgroundWork on the main thread.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
