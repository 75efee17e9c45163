/*
 * Keeps one shared list of observers and forwards each offline mode event to all of them. Each
 * notify method captures its arguments in a runnable and hands it to runOnMainThread. That
 * runnable runs at once when the caller is on the main thread, and is otherwise posted there.
 * Observers are added and removed by identity through equals, and null is ignored.
 */
package com.ixletix.android.campus.offlinemode.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.offlinemode.OfflineMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens about the offline mode: queue state, module states and removed
 * content. Every callback runs on the main thread; an observer is registered at most once.
 */
public final class CallbackService {
    /**
     * Created on first use. getInstance is synchronized so that concurrent first calls share one
     * instance.
     */
    private static CallbackService sInstance;

    /**
     * Iteration works on a snapshot, so an observer may remove itself inside a callback without a
     * ConcurrentModificationException. A posted loop sees the list as it is when the loop runs,
     * not as it was when notify was called.
     */
    private final List<Callback> mObservers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CallbackService getInstance() {
        if (sInstance == null) {
            sInstance = new CallbackService();
        }
        return sInstance;
    }

    private CallbackService() {
    }

    public void addObserver(@Nullable Callback observer) {
        // contains uses equals, so an observer already registered is not added a second time.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(@Nullable Callback observer) {
        // Removing null or an unknown observer has no effect.
        mObservers.remove(observer);
    }

    public void notifyOfflineModeStateChanged(@NonNull final OfflineMode.State state) {
        runOnMainThread(() -> {
            for (Callback observer : mObservers) {
                observer.onOfflineModeStateChanged(state);
            }
        });
    }

    public void notifyOfflineModuleStateChanged(@NonNull final OfflineModule.State state, @NonNull final OfflineModule module,
                                                @Nullable final Exception exception) {
        runOnMainThread(() -> {
            for (Callback observer : mObservers) {
                observer.onOfflineModuleStateChanged(state, module, exception);
            }
        });
    }

    public void notifyContentRemoved(final int courseId, final int unitId) {
        runOnMainThread(() -> {
            for (Callback observer : mObservers) {
                observer.onOfflineContentRemoved(courseId, unitId);
            }
        });
    }

    public void notifyGlobalError() {
        runOnMainThread(() -> {
            for (Callback observer : mObservers) {
                observer.onGlobalError();
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the observers are called before notify returns. From any other thread
        // the loop runs later, in the order the calls were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Implemented by screens that register with addObserver. Every method runs on the main thread.
     */
    public interface Callback {

        void onOfflineModeStateChanged(OfflineMode.State newState);

        void onOfflineModuleStateChanged(OfflineModule.State newState, OfflineModule module, @Nullable Exception exception);

        void onOfflineContentRemoved(int courseId, int unitId);

        /**
         * The queue stopped for a reason that is not tied to one module (e.g. the session ended).
         */
        void onGlobalError();
    }
}
