package com.ixletix.android.campus.network;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ixletix.android.campus.domain.misc.LoadingInterface;

/**
 * Request callback bound to a fragment: results and errors are delivered to
 * {@link #onHandledResult(Object)} / {@link #onHandledException(Exception)} only while the
 * fragment is attached to a live activity. On an error the loading state of
 * {@code loadingInterface} is cleared, and a lost login opens the login screen.
 */
public abstract class FragmentHandledDataRequestCallback<T> extends HostHandledDataRequestCallback<T> {

    private final Fragment mFragment;

    public FragmentHandledDataRequestCallback(Fragment fragment, @Nullable LoadingInterface loadingInterface) {
        super(true, loadingInterface);
        mFragment = fragment;
    }

    @Override
    boolean isHostAvailable() {
        return mFragment != null && mFragment.isAdded() && !mFragment.isRemoving()
                && isActivityAvailable(mFragment.getActivity());
    }

    @Nullable
    @Override
    Context getHostContext() {
        return mFragment == null ? null : mFragment.getActivity();
    }
}
