package com.ixletix.android.campus.network;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.network.error.EmptyResultException;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;
import com.ixletix.android.campus.util.CampusLogger;

/**
 * Shared part of the callbacks bound to a screen (activity, fragment or list row):
 * <ul>
 * <li>results and errors are dropped once the host is gone;</li>
 * <li>on an error the host's loading state is cleared, and an empty result also shows its empty
 * view, before {@link #onHandledException(Exception)} runs;</li>
 * <li>a {@link LoginRequiredException} opens the login screen (unless disabled).</li>
 * </ul>
 */
abstract class HostHandledDataRequestCallback<T> extends HandledDataRequestCallback<T> {

    private static final String TAG = HostHandledDataRequestCallback.class.getSimpleName();

    /**
     * Several requests usually fail together when the login is lost; only the first one opens the
     * login screen.
     */
    private static final long LOGIN_REDIRECT_INTERVAL_MS = 3000;
    private static long sLastLoginRedirect;

    @Nullable
    private final LoadingInterface mLoadingInterface;
    private final boolean mLoginRedirect;

    HostHandledDataRequestCallback(boolean loginRedirect, @Nullable LoadingInterface loadingInterface) {
        mLoginRedirect = loginRedirect;
        mLoadingInterface = loadingInterface;
    }

    /**
     * Network (or offline cache) result, delivered only while the host exists.
     */
    public abstract void onHandledResult(T result);

    /**
     * Request error, delivered only while the host exists.
     */
    public abstract void onHandledException(Exception e);

    /**
     * @return false once the host that made the request is gone
     */
    abstract boolean isHostAvailable();

    @Nullable
    abstract Context getHostContext();

    @Override
    public void onSuccess(T result) {
        if (isHostAvailable()) {
            onHandledResult(result);
        } else {
            CampusLogger.log(TAG, "Host is gone, result dropped");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (!isHostAvailable()) {
            CampusLogger.log(TAG, "Host is gone, error dropped");
            return;
        }
        if (mLoadingInterface != null) {
            mLoadingInterface.setLoading(false);
            Context context = getHostContext();
            if (error instanceof EmptyResultException && context != null) {
                mLoadingInterface.setEmptyView(context.getString(R.string.no_data));
            }
        }
        onHandledException(error);
        if (mLoginRedirect && error instanceof LoginRequiredException) {
            openLoginScreen((LoginRequiredException) error);
        }
    }

    private void openLoginScreen(LoginRequiredException error) {
        Context context = getHostContext();
        if (context == null) {
            return;
        }
        synchronized (HostHandledDataRequestCallback.class) {
            long now = SystemClock.elapsedRealtime();
            if (sLastLoginRedirect != 0 && now - sLastLoginRedirect < LOGIN_REDIRECT_INTERVAL_MS) {
                return;
            }
            sLastLoginRedirect = now;
        }
        CampusLogger.log(TAG, "Login required, opening the login screen");
        Intent intent = new Intent(context, LoginActivity.class);
        // Without a server configuration nothing was rejected by the server, so the "session
        // expired" message is not shown.
        intent.putExtra(LoginActivity.EXTRA_SHOW_SESSION_EXPIRED_MSG, !error.isConfigurationMissing());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    static boolean isActivityAvailable(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * @return the activity behind the context, or null when it is not an activity context
     */
    @Nullable
    static Activity findActivity(@Nullable Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
