package com.ixletix.android.campus.offlinemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.android.volley.VolleyError;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.model.offlinemode.SyncRequest;
import com.ixletix.android.campus.model.offlinemode.UnsupportedOfflineModule;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseModuleCompletionStatusDTO;
import com.ixletix.android.campus.offlinemode.exception.LoginRequiredException;
import com.ixletix.android.campus.offlinemode.helper.CallbackService;
import com.ixletix.android.campus.offlinemode.helper.ContentController;
import com.ixletix.android.campus.offlinemode.helper.OfflineContentDownloader;
import com.ixletix.android.campus.offlinemode.helper.OfflineContentPreparator;
import com.ixletix.android.campus.offlinemode.util.ContentUtils;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.Utils;
import com.orm.SugarRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import de.greenrobot.event.EventBus;

/**
 * Download queue of the offline mode. Modules are stored one at a time, in the order they were
 * added: each is prepared ({@link OfflineContentPreparator}), downloaded
 * ({@link OfflineContentDownloader}) and saved as an {@link OfflineModule} row. Work runs on the
 * main thread (the preparator renders the page in a WebView); observers hear about it through
 * {@link CallbackService}. The queue is kept per user in shared preferences, so it survives
 * {@link #stop()} and a restart of the app; it waits while the device is offline. Module views
 * and completions made offline ({@link SyncRequest}) are sent when the connection comes back.
 */
public final class OfflineMode {
    private static final String TAG = OfflineMode.class.getSimpleName();
    /**
     * A module that is not prepared within this time fails, so one page that never reports back
     * cannot hold up the queue.
     */
    private static final long PREPARATION_TIMEOUT_MS = 3 * 60 * 1000;
    private static final String PREFERENCES_NAME = "offline_mode_queue";
    private static final String PREFERENCE_QUEUE_PREFIX = "queue_user_";

    private static final String KEY_COURSE_ID = "course_id";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_MODULE_TITLE = "module_title";
    private static final String KEY_COURSE_TITLE = "course_title";
    private static final String KEY_MODULE_TYPE = "module_type";
    private static final String KEY_COURSE_GROUP_ID = "course_group_id";

    private static OfflineMode sInstance;

    public enum State {
        /**
         * The queue is empty.
         */
        IDLE,
        /**
         * Modules are waiting, but nothing is loading (offline, login needed or stopped).
         */
        PAUSED,
        /**
         * The first module of the queue is being loaded.
         */
        IN_PROGRESS
    }

    private final Context mContext;
    private final ContentController mContentController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Waiting modules; the one being loaded stays first until it is done.
     */
    private final LinkedList<OfflineModule> mQueue = new LinkedList<>();
    private volatile State mState = State.IDLE;
    /**
     * The module being loaded, or null.
     */
    private volatile ModuleTask mTask;
    /**
     * Owner of the queue, -1 before anyone logged in.
     */
    private int mUserId;
    private boolean mStopped;
    /**
     * True while changes made offline are being sent.
     */
    private boolean mSyncing;

    public static synchronized OfflineMode getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new OfflineMode(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Forgets the instance (stopping it first if needed); the next getInstance starts a new one
     * for the user logged in then.
     */
    public static synchronized void clearInstance() {
        if (sInstance != null) {
            if (!sInstance.mStopped) {
                sInstance.stop();
            }
            sInstance = null;
        }
    }

    private OfflineMode(Context context) {
        mContext = context;
        mContentController = new ContentController(context);
        mUserId = currentUserId();
        mQueue.addAll(loadQueue(mUserId));
        EventBus.getDefault().register(this);
        if (!mQueue.isEmpty()) {
            mState = State.PAUSED;
            mHandler.post(this::processNext);
        }
    }

    public ContentController getContentController() {
        return mContentController;
    }

    public CallbackService getCallbackService() {
        return CallbackService.getInstance();
    }

    public State getState() {
        return mState;
    }

    /**
     * Queues one module, see {@link #addList(List)}.
     */
    public void add(@Nullable OfflineModule module) {
        if (module != null) {
            addList(Collections.singletonList(module));
        }
    }

    /**
     * Queues modules for download. Left out are modules without course or module id, of a type
     * that works only online, marked as not storable, already queued or already stored, and any
     * module while no user is logged in.
     */
    public void addList(@Nullable List<OfflineModule> modules) {
        if (modules == null || modules.isEmpty()) {
            return;
        }
        int userId = currentUserId();
        if (userId <= 0) {
            CampusLogger.logE(TAG, "No session, nothing queued");
            return;
        }
        List<OfflineModule> added = new ArrayList<>();
        synchronized (this) {
            switchUserIfNeeded(userId);
            for (OfflineModule module : modules) {
                if (canQueue(module)) {
                    module.setUserId(userId);
                    mQueue.add(module);
                    added.add(module);
                }
            }
        }
        if (added.isEmpty()) {
            return;
        }
        mStopped = false;
        registerForConnectionChanges();
        saveQueue();
        for (OfflineModule module : added) {
            getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.IN_QUEUE, module, null);
        }
        mHandler.post(this::processNext);
    }

    /**
     * Takes the module (matched by course, unit and module id) out of the queue; if it is being
     * loaded, its loading is cancelled and its partial files are removed.
     */
    public void removeFromQueue(@Nullable OfflineModule module) {
        if (module == null) {
            return;
        }
        OfflineModule queued = null;
        synchronized (this) {
            for (OfflineModule item : mQueue) {
                if (item.equalsTo(module)) {
                    queued = item;
                    break;
                }
            }
            if (queued == null) {
                return;
            }
            mQueue.remove(queued);
        }
        ModuleTask task = mTask;
        if (task != null && task.mModule == queued) {
            mTask = null;
            task.cancel();
            removePartialFiles(queued);
        }
        saveQueue();
        getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.CANCELED, queued, null);
        mHandler.post(this::processNext);
    }

    /**
     * Queued modules, the one being loaded first.
     */
    @NonNull
    public synchronized List<OfflineModule> getQueueModules() {
        return new ArrayList<>(mQueue);
    }

    public synchronized boolean isInQueue(int courseId, int unitId, int moduleId) {
        for (OfflineModule module : mQueue) {
            if (module.equalsTo(courseId, unitId, moduleId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading(int courseId, int unitId, int moduleId) {
        ModuleTask task = mTask;
        return task != null && task.mModule.equalsTo(courseId, unitId, moduleId);
    }

    public boolean isLoading(@Nullable OfflineModule module) {
        return module != null && isLoading(module.getCourseId(), module.getUnitId(), module.getModuleId());
    }

    /**
     * True for a module whose content turned out not to be storable (see
     * {@link OfflineContentPreparator.UnsupportedContentException}).
     */
    public boolean isNotSupportedForDownload(int moduleId) {
        try {
            return mContentController.hasUnsupportedModule(moduleId);
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot read unsupported modules: " + e.getMessage());
            return false;
        }
    }

    /**
     * Cancels the module being loaded and stops the queue. The queue is kept for the user and goes
     * on when this user queues something again or the app next creates the offline mode.
     */
    public void stop() {
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
        ModuleTask task = mTask;
        mTask = null;
        if (task != null) {
            task.cancel();
            removePartialFiles(task.mModule);
            getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.ON_HOLD, task.mModule, null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        saveQueue();
        boolean isEmpty;
        synchronized (this) {
            isEmpty = mQueue.isEmpty();
        }
        setState(isEmpty ? State.IDLE : State.PAUSED);
    }

    /**
     * EventBus: when the connection is back, a waiting queue goes on and the changes made offline
     * are sent.
     */
    public void onEventMainThread(ConnectionStateChangeEvent event) {
        if (!mStopped && mTask == null && Utils.isOnline(mContext)) {
            processNext();
        }
        if (Utils.isOnline(mContext)) {
            sendSyncRequests();
        }
    }

    //region changes made offline

    /**
     * Sends the module views and completions made offline ({@link SyncRequest} rows of the user
     * logged in; views are stored without a user and go with the session's), one after the other
     * in the order they were made. A sent row is deleted; one that fails stays for the next time
     * the connection comes back.
     */
    private void sendSyncRequests() {
        int userId = currentUserId();
        if (mSyncing || userId <= 0) {
            return;
        }
        List<SyncRequest> requests;
        try {
            requests = SugarRecord.find(SyncRequest.class, "user_id = ? OR user_id = 0",
                    new String[]{String.valueOf(userId)}, null, "id", null);
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot read changes made offline: " + e.getMessage());
            return;
        }
        if (!requests.isEmpty()) {
            mSyncing = true;
            sendSyncRequest(requests.iterator());
        }
    }

    private void sendSyncRequest(final Iterator<SyncRequest> requests) {
        if (!requests.hasNext()) {
            mSyncing = false;
            return;
        }
        final SyncRequest request = requests.next();
        CampusConfig config = CampusConfig.getInstance(mContext);
        if (SyncRequest.TYPE_COMPLETION.equals(request.getType())) {
            config.setCourseModuleCompletionStatus(request.getCourseId(), request.getModuleId(), request.getValue(),
                    new SyncCallback<BaseResponse<CourseModuleCompletionStatusDTO>>(request, requests));
        } else if (SyncRequest.TYPE_VIEW.equals(request.getType())) {
            config.setCourseModuleViewed(request.getCourseId(), request.getModuleId(),
                    new SyncCallback<BaseResponse<Void>>(request, requests));
        } else {
            sendSyncRequest(requests);
        }
    }

    /** Deletes the sent row and goes on with the next one. */
    private final class SyncCallback<T> extends HandledDataRequestCallback<T> {
        private final SyncRequest mRequest;
        private final Iterator<SyncRequest> mNext;

        SyncCallback(SyncRequest request, Iterator<SyncRequest> next) {
            mRequest = request;
            mNext = next;
        }

        @Override
        public void onSuccess(T result) {
            mRequest.delete();
            sendSyncRequest(mNext);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            CampusLogger.logE(TAG, "Change made offline not sent: " + error);
            sendSyncRequest(mNext);
        }
    }

    //endregion

    //region queue processing (main thread)

    private void processNext() {
        if (mStopped || mTask != null) {
            return;
        }
        OfflineModule next;
        synchronized (this) {
            switchUserIfNeeded(currentUserId());
            next = mQueue.peekFirst();
        }
        if (next == null) {
            setState(State.IDLE);
            return;
        }
        if (!Utils.isOnline(mContext)) {
            setState(State.PAUSED);
            return;
        }
        ModuleTask task = new ModuleTask(next);
        mTask = task;
        // announced for every module, so lists of the queue refresh when the first one changes
        setState(State.IN_PROGRESS, true);
        getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.LOADING, next, null);
        task.start();
    }

    private void onTaskFinished(@NonNull ModuleTask task, @NonNull OfflineModule downloaded) {
        if (mTask != task) {
            return;
        }
        OfflineModule module = task.mModule;
        try {
            store(module, downloaded);
        } catch (RuntimeException e) {
            onTaskFailed(task, e);
            return;
        }
        mTask = null;
        synchronized (this) {
            mQueue.remove(module);
        }
        saveQueue();
        getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.FINISHED, module, null);
        mHandler.post(this::processNext);
    }

    private void onTaskFailed(@NonNull ModuleTask task, @NonNull Exception exception) {
        if (mTask != task) {
            return;
        }
        mTask = null;
        // the downloader has already stopped when it reports; only a running preparation is ended
        task.cancelPreparation();
        OfflineModule module = task.mModule;
        CampusLogger.logE(TAG, "Module " + module.getModuleId() + " failed: " + exception);
        removePartialFiles(module);

        if (exception instanceof LoginRequiredException
                || exception instanceof com.ixletix.android.campus.model.login.exception.LoginRequiredException) {
            // nothing can be loaded without a session: the queue waits
            getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.ON_HOLD, module, exception);
            setState(State.PAUSED);
            getCallbackService().notifyGlobalError();
            return;
        }
        if (!Utils.isOnline(mContext)) {
            // the connection went away: the module is tried again when it is back
            getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.ON_HOLD, module, exception);
            setState(State.PAUSED);
            return;
        }

        if (exception instanceof OfflineContentPreparator.UnsupportedContentException) {
            markUnsupported(module.getModuleId());
        }
        synchronized (this) {
            mQueue.remove(module);
        }
        saveQueue();
        getCallbackService().notifyOfflineModuleStateChanged(OfflineModule.State.ERROR, module, exception);
        mHandler.post(this::processNext);
    }

    /**
     * Saves the downloaded module as the row of the queued one (replacing an earlier row of the
     * same module), with its size on disk.
     */
    private void store(@NonNull OfflineModule module, @NonNull OfflineModule downloaded) {
        downloaded.copyTo(module);
        OfflineModule existing = mContentController.load(module.getCourseId(), module.getUnitId(), module.getModuleId());
        if (existing != null) {
            module.setId(existing.getId());
        }
        // Sizes are summed per unit to tell whether it has stored content, so a stored module
        // always counts at least one byte (a guided discussion without media has no files).
        long size = folderSize(new File(module.getFilePath()));
        module.setSize(Math.max(size, 1));
        module.setDownloaded(true);
        module.save();
    }

    private void markUnsupported(int moduleId) {
        try {
            if (!mContentController.hasUnsupportedModule(moduleId)) {
                new UnsupportedOfflineModule(moduleId).save();
            }
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot mark module as unsupported: " + e.getMessage());
        }
    }

    /**
     * Removes the files of a module that was not stored before this attempt.
     */
    private void removePartialFiles(@NonNull OfflineModule module) {
        try {
            if (!mContentController.hasModule(module.getCourseId(), module.getUnitId(), module.getModuleId())) {
                FileUtils.removeRecursive(new File(FileUtils.getRootPath(mContext, module.getUserId(),
                        module.getModuleId(), module.getUnitId(), module.getCourseId())));
            }
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot remove partial files: " + e.getMessage());
        }
    }

    private void setState(@NonNull State state) {
        setState(state, false);
    }

    private void setState(@NonNull State state, boolean announceAlways) {
        State oldState = mState;
        mState = state;
        if (announceAlways || oldState != state) {
            getCallbackService().notifyOfflineModeStateChanged(state);
        }
    }

    //endregion

    //region queue rules and persistence

    private boolean canQueue(@Nullable OfflineModule module) {
        if (module == null || module.getCourseId() <= 0 || module.getModuleId() <= 0) {
            return false;
        }
        if (!ContentUtils.isContentTypeSupportedForDownload(module.getModuleType())
                || isNotSupportedForDownload(module.getModuleId())) {
            return false;
        }
        for (OfflineModule queued : mQueue) {
            if (queued.equalsTo(module)) {
                return false;
            }
        }
        try {
            return !mContentController.hasModule(module.getCourseId(), module.getUnitId(), module.getModuleId());
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot read stored modules: " + e.getMessage());
            return true;
        }
    }

    /**
     * A queue made before anyone logged in is handed to the user who logs in; another user's queue
     * is saved and this user's queue is loaded. Does nothing while a module is loading.
     */
    private void switchUserIfNeeded(int userId) {
        if (userId <= 0 || userId == mUserId || mTask != null) {
            return;
        }
        if (mUserId > 0) {
            saveQueue();
            mQueue.clear();
        }
        mUserId = userId;
        for (OfflineModule module : loadQueue(userId)) {
            boolean present = false;
            for (OfflineModule queued : mQueue) {
                if (queued.equalsTo(module)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                mQueue.add(module);
            }
        }
        for (OfflineModule module : mQueue) {
            module.setUserId(userId);
        }
    }

    private void registerForConnectionChanges() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void saveQueue() {
        int userId;
        JSONArray array = new JSONArray();
        synchronized (this) {
            userId = mUserId;
            if (userId <= 0) {
                return;
            }
            try {
                for (OfflineModule module : mQueue) {
                    JSONObject item = new JSONObject();
                    item.put(KEY_COURSE_ID, module.getCourseId());
                    item.put(KEY_UNIT_ID, module.getUnitId());
                    item.put(KEY_MODULE_ID, module.getModuleId());
                    item.put(KEY_COURSE_GROUP_ID, module.getCourseGroupId());
                    item.putOpt(KEY_MODULE_TITLE, module.getModuleTitle());
                    item.putOpt(KEY_COURSE_TITLE, module.getCourseTitle());
                    item.putOpt(KEY_MODULE_TYPE, module.getModuleType());
                    array.put(item);
                }
            } catch (JSONException e) {
                CampusLogger.logE(TAG, "Cannot save the queue: " + e.getMessage());
                return;
            }
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        if (array.length() == 0) {
            editor.remove(PREFERENCE_QUEUE_PREFIX + userId);
        } else {
            editor.putString(PREFERENCE_QUEUE_PREFIX + userId, array.toString());
        }
        editor.apply();
    }

    @NonNull
    private List<OfflineModule> loadQueue(int userId) {
        List<OfflineModule> modules = new ArrayList<>();
        if (userId <= 0) {
            return modules;
        }
        String json = getPreferences().getString(PREFERENCE_QUEUE_PREFIX + userId, null);
        if (json == null) {
            return modules;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                OfflineModule module = new OfflineModule.Builder(item.getInt(KEY_COURSE_ID),
                        item.getInt(KEY_UNIT_ID), item.getInt(KEY_MODULE_ID))
                        .withModuleTitle(item.optString(KEY_MODULE_TITLE, null))
                        .withCourseTitle(item.optString(KEY_COURSE_TITLE, null))
                        .withModuleType(item.optString(KEY_MODULE_TYPE, null))
                        .withCourseGroupId(item.optInt(KEY_COURSE_GROUP_ID))
                        .build();
                module.setUserId(userId);
                modules.add(module);
            }
        } catch (JSONException e) {
            CampusLogger.logE(TAG, "Cannot read the saved queue: " + e.getMessage());
        }
        return modules;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private int currentUserId() {
        try {
            return CampusConfig.getInstance(mContext).getUserId();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long folderSize(@Nullable File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    //endregion

    /**
     * Loading of one queued module. Results of a task that is no longer the current one (removed
     * from the queue, stopped, timed out) are ignored.
     */
    private final class ModuleTask implements OfflineContentPreparator.Callback, OfflineContentDownloader.Callback {
        private final OfflineModule mModule;
        private OfflineContentPreparator mPreparator;
        private OfflineContentDownloader mDownloader;
        private final Runnable mTimeout = () ->
                onTaskFailed(this, new TimeoutException("Module preparation took too long"));

        ModuleTask(@NonNull OfflineModule module) {
            mModule = module;
        }

        void start() {
            mHandler.postDelayed(mTimeout, PREPARATION_TIMEOUT_MS);
            try {
                mPreparator = new OfflineContentPreparator.Builder(mContext)
                        .withModule(mModule)
                        .withCallback(this)
                        .build();
                mPreparator.prepare();
            } catch (RuntimeException e) {
                onTaskFailed(this, e);
            }
        }

        /**
         * Ends whatever part is running. Cancelling a downloader cancels every request of the
         * shared Ion instance, so it is only done when the user or stop() ends the task.
         */
        void cancel() {
            cancelPreparation();
            if (mDownloader != null) {
                mDownloader.cancel();
            }
        }

        void cancelPreparation() {
            mHandler.removeCallbacks(mTimeout);
            if (mPreparator != null) {
                mPreparator.cancel();
            }
        }

        @Override
        public void onContentPrepared(OfflineModule module) {
            mHandler.removeCallbacks(mTimeout);
            if (mTask != this) {
                return;
            }
            try {
                mDownloader = new OfflineContentDownloader(mContext, module, this);
                mDownloader.download();
            } catch (RuntimeException e) {
                onTaskFailed(this, e);
            }
        }

        @Override
        public void onContentFailed(Exception error) {
            onTaskFailed(this, error != null ? error : new IllegalStateException("Preparation failed"));
        }

        @Override
        public void onDownloadComplete(OfflineModule module) {
            onTaskFinished(this, module);
        }

        @Override
        public void onDownloadFailed(OfflineModule module, Exception e) {
            onTaskFailed(this, e != null ? e : new IllegalStateException("Download failed"));
        }
    }
}
