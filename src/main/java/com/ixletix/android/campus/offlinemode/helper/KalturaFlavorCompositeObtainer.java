package com.ixletix.android.campus.offlinemode.helper;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts several obtainers together and runs one completion Runnable after all of them have
 * reported back.
 */
public class KalturaFlavorCompositeObtainer {
    /**
     * Weak keys: an obtainer with no other references may drop out, and its callback with it.
     */
    private Map<KalturaFlavorObtainer, KalturaFlavorObtainer.Callback> mObtainerMap;
    private Runnable mCallback;
    private AtomicBoolean mIsInProgress = new AtomicBoolean(false);
    private AtomicInteger mObtainerCount = new AtomicInteger();

    public KalturaFlavorCompositeObtainer() {
        mObtainerMap = new WeakHashMap<>();
    }

    public void addObtainer(@NonNull KalturaFlavorObtainer obtainer, @NonNull KalturaFlavorObtainer.Callback callback) {
        mObtainerMap.put(obtainer, callback);
        mObtainerCount.incrementAndGet();
    }

    public void obtainComposite(Runnable callback) {
        if (mObtainerCount.get() > 0) {
            // A call made while a run is still in progress is ignored.
            if (mIsInProgress.compareAndSet(false, true)) {
                mCallback = callback;
                List<KalturaFlavorObtainer> obtainers = new ArrayList<>(mObtainerMap.keySet());
                mObtainerCount.set(obtainers.size());
                if (obtainers.isEmpty()) {
                    if (callback != null) {
                        callback.run();
                    }
                    mIsInProgress.set(false);
                }
                for (KalturaFlavorObtainer obtainer : obtainers) {
                    if (obtainer != null) {
                        obtainer.obtain((flavorId, exception) -> onObtained(obtainer, flavorId, exception));
                    }
                }
            }
        }
    }

    private void onObtained(KalturaFlavorObtainer obtainer, String flavorId, Exception exception) {
        synchronized (this) {
            if (mObtainerMap.containsKey(obtainer)) {
                mObtainerMap.get(obtainer).onObtained(flavorId, exception);
            }
        }
        // The count rises in addObtainer and is set to the live obtainers when a run starts, so
        // once a run completes it is 0, and later calls do nothing until obtainers are added
        // again. The Runnable is held until then, as callers keep no reference to it.
        if (mObtainerCount.decrementAndGet() == 0) {
            Runnable callback = mCallback;
            if (callback != null) {
                callback.run();
            }
            mIsInProgress.set(false);
        }
    }
}
