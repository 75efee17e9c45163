// Stand-in for the nanotasks library (not served by any registry): runs doInBackground on a
// background thread, then reports the result or the exception to the Completion on the main
// thread. The Context is held weakly; once it is gone the outcome is dropped.
package com.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Tasks {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nanotasks-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private Tasks() {
    }

    public static <T> void executeInBackground(Context context, final BackgroundWork<T> backgroundWork,
                                               final Completion<T> completion) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        if (backgroundWork == null) {
            throw new IllegalArgumentException("backgroundWork must not be null.");
        }
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = backgroundWork.doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context target = contextRef.get();
                        if (completion == null || target == null) {
                            return;
                        }
                        if (finalError == null) {
                            completion.onSuccess(target, finalResult);
                        } else {
                            completion.onError(target, finalError);
                        }
                    }
                });
            }
        });
    }
}
