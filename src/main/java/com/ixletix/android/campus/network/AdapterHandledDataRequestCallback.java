package com.ixletix.android.campus.network;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.ixletix.android.campus.domain.misc.LoadingInterface;

/**
 * Request callback bound to a list row: results and errors are delivered to
 * {@link #onHandledResult(Object)} / {@link #onHandledException(Exception)} only while the
 * activity showing the row is alive. On an error the loading state of {@code loadingInterface}
 * is cleared, and a lost login opens the login screen.
 */
public abstract class AdapterHandledDataRequestCallback<T> extends HostHandledDataRequestCallback<T> {

    private final RecyclerView.ViewHolder mViewHolder;

    public AdapterHandledDataRequestCallback(RecyclerView.ViewHolder viewHolder, @Nullable LoadingInterface loadingInterface) {
        super(true, loadingInterface);
        mViewHolder = viewHolder;
    }

    @Override
    boolean isHostAvailable() {
        Context context = getHostContext();
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        // A row shown outside an activity context stays available as long as it exists.
        return activity == null || isActivityAvailable(activity);
    }

    @Nullable
    @Override
    Context getHostContext() {
        return mViewHolder == null ? null : mViewHolder.itemView.getContext();
    }
}
