package com.ixletix.android.campus.util.helper.pubnub;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixletix.android.campus.domain.pubnub.PendingTask;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.PubnubEvent;
import com.ixletix.android.campus.model.event.PubnubEvent.PubnubMessage;
import com.ixletix.android.campus.model.event.PubnubEventV2;
import com.ixletix.android.campus.model.pubnub.PubnubTask;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.helper.FileUploadTask;
import com.ixletix.android.campus.util.helper.PubnubController;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queue of media uploads. Each task's file is sent to the upload service, then followed through
 * the service's PubNub messages (see {@link PubnubController}): once the file is encoded its
 * Kaltura entry id is set on the task's MediaFile and the task's PendingTask runs. Progress is
 * posted as sticky {@link PubnubEventV2}s on the main thread: added, encoding, done or failed.
 * A finished or failed task leaves the queue. Used on the main thread.
 */
public class PubnubControllerV2 {

    private static final String TAG = PubnubControllerV2.class.getSimpleName();
    /**
     * Messages whose upload id is not known yet are kept, this many at most, because the upload
     * response can come after them.
     */
    private static final int MAX_UNMATCHED_MESSAGES = 50;

    private static PubnubControllerV2 sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<PubnubTask> mTasks = new CopyOnWriteArrayList<>();
    private final Map<PubnubTask, TaskProgress> mProgress = new HashMap<>();
    private final ArrayDeque<PubnubMessage> mUnmatchedMessages = new ArrayDeque<>();

    private PubnubControllerV2(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PubnubControllerV2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PubnubControllerV2(context);
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    /**
     * Queues the task and starts the upload of its file (the compressed copy when there is one).
     * A task already queued is ignored.
     */
    public void addTask(final PubnubTask task) {
        if (task == null || task.getMediaFile() == null || mTasks.contains(task)) {
            return;
        }
        MediaFile mediaFile = task.getMediaFile();
        mTasks.add(task);
        postState(mediaFile, PubnubEventV2.STATE_ADDED);

        // Listening starts before the upload, so no message about the file is missed.
        PubnubController.getInstance(mContext).subscribe();

        String fileUri = mediaFile.getCompressedUri() != null ? mediaFile.getCompressedUri() : mediaFile.getUri();
        FileUploadTask upload = new FileUploadTask(fileUri, mediaFile.getStringType(), mContext);
        upload.setCallback(new FileUploadTask.FileUploadCallback() {
            @Override
            public void onUploaded(String attachmentId) {
                onTaskUploaded(task, attachmentId);
            }

            @Override
            public void onFailed() {
                CampusLogger.logE(TAG, "Upload failed: " + task.getMediaFile().getUri());
                finishTask(task, PubnubEventV2.STATE_FAILED);
            }
        });
        mProgress.put(task, new TaskProgress(upload));
        upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops the task without any further event; its upload is cancelled if still running.
     */
    public void removeTask(PubnubTask task) {
        if (mTasks.remove(task)) {
            TaskProgress progress = mProgress.remove(task);
            if (progress != null && progress.upload.getStatus() != AsyncTask.Status.FINISHED) {
                progress.upload.cancel(true);
            }
        }
    }

    /**
     * The queued tasks, oldest first; iterating is safe while tasks come and go.
     */
    public Iterable<PubnubTask> getTasks() {
        return Collections.unmodifiableList(mTasks);
    }

    /**
     * A message of the upload service, posted by PubnubController.
     */
    @SuppressWarnings("unused")
    public void onEvent(final PubnubEvent event) {
        if (event == null || event.pubnubMessage == null || TextUtils.isEmpty(event.pubnubMessage.getId())) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PubnubMessage message = event.pubnubMessage;
                PubnubTask task = findTask(message.getId());
                if (task != null) {
                    onTaskMessage(task, message);
                } else {
                    mUnmatchedMessages.addLast(message);
                    if (mUnmatchedMessages.size() > MAX_UNMATCHED_MESSAGES) {
                        mUnmatchedMessages.removeFirst();
                    }
                }
            }
        });
    }

    private PubnubTask findTask(String uploadId) {
        for (Map.Entry<PubnubTask, TaskProgress> entry : mProgress.entrySet()) {
            if (uploadId.equals(entry.getValue().uploadId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void onTaskUploaded(PubnubTask task, String uploadId) {
        TaskProgress progress = mProgress.get(task);
        if (progress == null) {
            return;
        }
        progress.uploadId = uploadId;
        for (PubnubMessage message : new ArrayList<>(mUnmatchedMessages)) {
            if (uploadId.equals(message.getId())) {
                mUnmatchedMessages.remove(message);
                onTaskMessage(task, message);
            }
        }
    }

    private void onTaskMessage(final PubnubTask task, PubnubMessage message) {
        TaskProgress progress = mProgress.get(task);
        if (progress == null || progress.executing) {
            return;
        }
        MediaFile mediaFile = task.getMediaFile();
        if (!TextUtils.isEmpty(message.getEntryId())) {
            mediaFile.setEntryId(message.getEntryId());
        }

        if (message.isFailed()) {
            finishTask(task, PubnubEventV2.STATE_FAILED);
        } else if (message.isUploaded()) {
            if (!progress.encoding) {
                progress.encoding = true;
                postState(mediaFile, PubnubEventV2.STATE_ENCODING);
            }
        } else if (message.isEncoded()) {
            if (TextUtils.isEmpty(mediaFile.getEntryId())) {
                CampusLogger.logE(TAG, "Encoded without entry id: " + message.getId());
                finishTask(task, PubnubEventV2.STATE_FAILED);
                return;
            }
            progress.executing = true;
            PendingTask pendingTask = task.getPendingTask();
            if (pendingTask == null) {
                finishTask(task, PubnubEventV2.STATE_DONE);
                return;
            }
            pendingTask.execute(new PendingTask.Callback() {
                @Override
                public void onCompleted() {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finishTask(task, PubnubEventV2.STATE_DONE);
                        }
                    });
                }

                @Override
                public void onFailed() {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finishTask(task, PubnubEventV2.STATE_FAILED);
                        }
                    });
                }
            });
        }
    }

    /**
     * Nothing is posted for a task that was removed meanwhile.
     */
    private void finishTask(PubnubTask task, int state) {
        if (!mTasks.remove(task)) {
            return;
        }
        TaskProgress progress = mProgress.remove(task);
        if (progress != null && progress.upload.getStatus() != AsyncTask.Status.FINISHED) {
            progress.upload.cancel(true);
        }
        postState(task.getMediaFile(), state);
    }

    private void postState(MediaFile mediaFile, int state) {
        EventBus.getDefault().postSticky(new PubnubEventV2(mediaFile, state));
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static class TaskProgress {
        final FileUploadTask upload;
        /**
         * Upload id from the service's response; its messages carry it as "id".
         */
        String uploadId;
        boolean encoding;
        /**
         * Set once the file is encoded and the pending task runs; later messages are ignored.
         */
        boolean executing;

        TaskProgress(FileUploadTask upload) {
            this.upload = upload;
        }
    }
}
