package com.ixletix.android.campus.network;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.ixletix.android.campus.domain.misc.LoadingInterface;

/**
 * Request callback bound to an activity: results and errors are delivered to
 * {@link #onHandledResult(Object)} / {@link #onHandledException(Exception)} only while the
 * activity is alive. On an error the loading state of {@code loadingInterface} is cleared, and a
 * lost login opens the login screen.
 */
public abstract class ActivityHandledDataRequestCallback<T> extends HostHandledDataRequestCallback<T> {

    private final Activity mActivity;

    public ActivityHandledDataRequestCallback(Activity activity, @Nullable LoadingInterface loadingInterface) {
        this(true, activity, loadingInterface);
    }

    /**
     * @param loginRedirect false for screens that work without a login: a
     *                      {@code LoginRequiredException} then only reaches
     *                      {@link #onHandledException(Exception)}
     */
    public ActivityHandledDataRequestCallback(boolean loginRedirect, Activity activity,
                                              @Nullable LoadingInterface loadingInterface) {
        super(loginRedirect, loadingInterface);
        mActivity = activity;
    }

    @Override
    boolean isHostAvailable() {
        return isActivityAvailable(mActivity);
    }

    @Nullable
    @Override
    Context getHostContext() {
        return mActivity;
    }
}
