package com.ixletix.android.campus.ui.base.activity;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Screen that follows the EventBus while started (sticky events included), so every
 * {@code onEvent} method of a subclass receives events, and reloads its data when the device
 * gets back online.
 */
public abstract class AbstractToolsActivity extends AbstractLoadingActivity {

    /**
     * Set while registering: a connection event replayed as sticky is old news, the resume that
     * follows loads the data anyway.
     */
    private boolean mRegistering;

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            mRegistering = true;
            try {
                EventBus.getDefault().registerSticky(this);
            } finally {
                mRegistering = false;
            }
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Connectivity changed: once online again the data is loaded anew. Subclasses that must not
     * reload override this without calling super.
     */
    public void onEvent(@NonNull ConnectionStateChangeEvent event) {
        if (mRegistering) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reloadIfOnline();
        } else {
            runOnUiThread(this::reloadIfOnline);
        }
    }

    private void reloadIfOnline() {
        if (!isFinishing() && !isActivityDestroyed() && Utils.isOnline(this)) {
            loadData();
        }
    }

    /**
     * True when the id is the logged in user's.
     */
    public boolean isSameUser(int userId) {
        return getCampusConfig().getUserId() == userId;
    }

    /**
     * The current session, or null when logged out.
     */
    public LoginResponse getLogin() {
        return getCampusConfig().getSession();
    }
}
