/*
 * Runs a login sequence in which performLogin checks which prerequisite is still missing (local
 * data, server configuration, cookie setup, credentials, session), starts the async step that
 * supplies it, and returns. Each step calls performLogin again when it completes. Background tasks
 * run on a single-thread executor and report through messages that handleMessage switches on.
 * Cookie and network work reports through callbacks. An atomic in-progress flag stops login and
 * onSSOLogin from starting a second run, and it is cleared whenever a run delivers a result or
 * error to listeners. Session objects live in fields written under a lock on this instance and are
 * persisted through LoginDataStorage.
 */
package com.ixletix.android.campus.data.login;

import android.os.Handler;
import android.os.Message;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.domain.CookieController;
import com.ixletix.android.campus.domain.login.LoginCallback;
import com.ixletix.android.campus.domain.login.LoginController;
import com.ixletix.android.campus.domain.login.LoginDataStorage;
import com.ixletix.android.campus.domain.login.LoginNetworkController;
import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.model.login.exception.ConfigurationRetrieveException;
import com.ixletix.android.campus.model.login.exception.FailedLoginException;
import com.ixletix.android.campus.model.login.exception.LoginException;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.util.CampusLogger;

import java.net.HttpCookie;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class implements {@link com.ixletix.android.campus.domain.login.LoginController} contract. This class is responsible for response session validation.
 * If a server login fails, it is retried until the retry attempts are used up.
 *
 */
public class LoginControllerImpl extends Handler implements LoginController {

    private static final String TAG = LoginControllerImpl.class.getSimpleName();

    /**
     * Created lazily by getInstance; once it exists, the arguments of later getInstance calls are
     * ignored.
     */
    private static LoginControllerImpl INSTANCE;

    /**
     * Attempts per server login step: each failure decrements the counter, and the step fails for
     * good when it reaches zero, so three tries in total.
     */
    private static final int MAX_LOGIN_RETRY_ATTEMPT_NUMBER = 3;

    /**
     * CopyOnWriteArraySet lets listeners be added or removed while notifyListeners iterates, and
     * registering the same callback twice keeps one entry.
     */
    private final Set<LoginCallback<LoginResponse>> mListeners;

    private final AmazonConfig mAmazonConfig;
    private final CampusConfig mCampusConfig;
    private final CookieController mCookieController;
    private final LoginDataStorage mDataStorage;
    private final LoginNetworkController mNetworkController;
    /**
     * Remaining attempts for the current server step; setupRetryCounter sets it and the error
     * callbacks decrement it.
     */
    private final AtomicInteger mRetryAttemptCounter;
    /**
     * True from the moment login or onSSOLogin wins the compareAndSet until a run ends or logout
     * is called; performLogin stops as soon as it reads false.
     */
    private final AtomicBoolean mIsLoginInProgress;
    /**
     * A single thread, so data retrieval and credentials retrieval tasks run one after another,
     * never at the same time.
     */
    private final ExecutorService mExecutorService;

    private LoginResponse mSession;
    private GreenlightDTO mGreenLightSession;
    private CredentialsDTO mCredentials;
    private ServerConfiguration mServerConfiguration;

    /**
     * Progress flags that let each re-entry of performLogin skip finished steps; clearSession
     * resets the two retrieval flags, while mCookieSetupFinished is reset only by clearCookie.
     */
    private boolean mLocalDataRetrieved;
    private boolean mCredentialsRetrieved;
    private boolean mCookieSetupFinished;
    private boolean mDidTryToRetrieveGreenLightSession;

    private LoginControllerImpl(AmazonConfig amazonConfig, CampusConfig campusConfig, CookieController cookieController, LoginDataStorage dataStorage,
                               LoginNetworkController networkController) {

        if (amazonConfig == null) {
            throw new IllegalArgumentException("Amazon config cannot be null");
        }

        if (campusConfig == null) {
            throw new IllegalArgumentException("Campus config cannot be null");
        }

        if (cookieController == null) {
            throw new IllegalArgumentException("Cookie controller cannot be null");
        }

        if (dataStorage == null) {
            throw new IllegalArgumentException("Login data storage cannot be null");
        }

        if (networkController == null) {
            throw new IllegalArgumentException("Login network controller cannot be null");
        }

        mAmazonConfig = amazonConfig;
        mCampusConfig = campusConfig;
        mCookieController = cookieController;
        mIsLoginInProgress = new AtomicBoolean();
        mRetryAttemptCounter = new AtomicInteger();
        mListeners = new CopyOnWriteArraySet<>();
        mDataStorage = dataStorage;
        mNetworkController = networkController;
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked creation; the constructor throws IllegalArgumentException if any dependency
     * is null.
     */
    public static LoginControllerImpl getInstance(AmazonConfig amazonConfig,
                                                  CampusConfig campusConfig,
                                                  CookieController cookieController,
                                                  LoginDataStorage dataStorage,
                                                  LoginNetworkController networkController) {
        if (INSTANCE == null) {
            synchronized (LoginControllerImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginControllerImpl(amazonConfig, campusConfig, cookieController, dataStorage, networkController);
                }
            }
        }
        return INSTANCE;
    }

    //region ======================================= Public methods from LoginController =======================================

    @Override
    public void login() {
        // Starts a run without typed credentials, so unless validation accepts the nulls, the run
        // relies on credentials already set or loaded from storage.
        login(null, null);
    }

    @Override
    public void login(String login, String password) {
        // compareAndSet checks and claims the flag in one step, so of two concurrent calls only
        // one starts a run; the other just logs.
        if (!mIsLoginInProgress.compareAndSet(false, true)) {
            CampusLogger.log(TAG, "Skip login, another login attempt is in progress at the moment...");
        } else {
            // Rejected credentials leave mCredentials unchanged, so earlier or stored credentials
            // are still used.
            if (ValidationUtils.areValidCredentials(login, password)) {
                // user provided his credentials
                setCredentials(login, password);
            }

            performLogin();
        }
    }

    @Override
    public void logout() {
        // Clearing the flag first makes any pending callback that re-enters performLogin return at
        // once.
        mIsLoginInProgress.set(false);

        // First clean up the session
        clearSession();

        // Second - remove cookie from network manager
        clearCookie();

        // Third - clean up campus config
        mCampusConfig.doLogout();

        // And lastly - clear credentials
        mDataStorage.clearCredentials();
    }

    @Override
    public void onSSOLogin(HttpCookie sessionCookie) {
        if (!mIsLoginInProgress.compareAndSet(false, true)) {
            CampusLogger.log(TAG, "Skip login, another login attempt is in progress at the moment...");
            return;
        }

        // The SSO cookie is handed to the cookie controller before the background login is sent.
        mCookieController.addSessionCookie(sessionCookie);

        // Filling mGreenLightSession and mCredentials here means a later performLogin in
        // green-light mode finds them non-null and does not end with LoginRequiredException.
        mGreenLightSession = new GreenlightDTO();
        mGreenLightSession.uuid = "fakeUuid";

        mCredentials = new CredentialsDTO("", "");

        setGreenLightSession(mGreenLightSession);

        mDataStorage.saveGreenLightSession(mGreenLightSession);

        setupRetryCounter();
        // A background login sends no username or password, only the callback.
        performServerLogin(true);
    }

    @Override
    public void addListener(LoginCallback<LoginResponse> callback) {
        mListeners.add(callback);
    }

    @Override
    public void removeListener(LoginCallback<LoginResponse> callback) {
        mListeners.remove(callback);
    }

    @Override
    public boolean isLoginInProgress() {
        return mIsLoginInProgress.get();
    }

    //endregion

    //region ==================================== Public getters and setters for local variables ================================

    @Override
    public LoginResponse getSession() {
        // Returns a clone so callers cannot change the controller's copy; the result is null when
        // there is no session or cloning fails.
        if (mSession == null) {
            return null;
        } else {
            synchronized (this) {
                try {
                    return (LoginResponse) mSession.clone();
                } catch (CloneNotSupportedException e) {
                    CampusLogger.logE(TAG, e.getMessage());
                }
                return null;
            }
        }
    }

    @Override
    public GreenlightDTO getGreenLightSession() {
        if (mGreenLightSession == null) {
            return null;
        } else {
            synchronized (this) {
                try {
                    return (GreenlightDTO) mGreenLightSession.clone();
                } catch (CloneNotSupportedException e) {
                    CampusLogger.logE(TAG, e.getMessage());
                }
                return null;
            }
        }
    }

    @Override
    public ServerConfiguration getServerConfiguration() {
        // Returns the stored object itself, not a copy.
        return mServerConfiguration;
    }

    @Override
    public void clearSession() {
        // Resetting the retrieval flags makes the next run reload local data and credentials;
        // server configuration and cookie state are kept.
        mSession = null;
        mGreenLightSession = null;
        mCredentials = null;

        mLocalDataRetrieved = false;
        mCredentialsRetrieved = false;
        mDidTryToRetrieveGreenLightSession = false;
        mDataStorage.clearSession();
        mDataStorage.clearGreenLightSession();
    }

    //endregion

    //region ============================================= Methods to notify UI =====================================

    private void notifyListeners(LoginResponse session, LoginException exception) {
        // Each listener gets either onError or onSuccess; a non-null exception takes precedence
        // over the session.
        for (LoginCallback<LoginResponse> mListener : mListeners) {
            if(exception != null) {
                mListener.onError(exception);
            } else {
                mListener.onSuccess(session);
            }
        }
    }

    //endregion

    //region ======================================= Initialization methods =======================================

    private void retrieveLocalData() {
        // The task receives this Handler; its results arrive as MSG_DATA messages, followed by
        // MSG_FINISHED or MSG_FINISHED_OFFLINE.
        mExecutorService.execute(new LoginDataRetrievalTask(this, mAmazonConfig, mDataStorage, mNetworkController));
    }

    private void retrieveCredentials() {
        CampusLogger.log(TAG, "begin credentials retrieval");
        // Completion arrives as LoginCredentialsRetrievalTask.MSG_FINISHED, after any credentials
        // sent as MSG_DATA.
        mExecutorService.execute(new LoginCredentialsRetrievalTask(this, mDataStorage));
    }

    //endregion

    //region======================================= Util methods for setting class variables =======================================

    //region ============================================== Data setters ==============================================

    private void setCredentials(String credentialsLogin, String credentialsPassword) {
        setCredentials(new CredentialsDTO(credentialsLogin, credentialsPassword));
    }

    private void setCredentials(CredentialsDTO credentials) {
        // A null value is ignored, so a missing result never erases credentials already set.
        if (credentials != null) {
            synchronized (this) {
                mCredentials = credentials;
            }
        }
    }

    private void setServerConfiguration(ServerConfiguration serverConfiguration) {
        if (serverConfiguration != null) {
            synchronized (this) {
                mServerConfiguration = serverConfiguration;
            }
            // The configuration is also pushed to CampusConfig, outside the lock.
            mCampusConfig.setServerConfig(mServerConfiguration);
        }
    }

    private void setGreenLightSession(GreenlightDTO greenLightSession) {
        if (greenLightSession != null) {
            synchronized (this) {
                mGreenLightSession = greenLightSession;
            }
        }
    }

    private void setSession(LoginResponse session) {
        if (session != null) {
            synchronized (this) {
                mSession = session;
            }
            // CampusConfig receives the same session object that is stored here.
            mCampusConfig.setSession(session);
        }
    }

    //endregion

    //region =============================================== Cookie methods ==============================================

    private void setCookie() {
        // The completion marks cookie setup as done and re-enters performLogin, which then moves
        // past the cookie step.
        mCookieController.setCookieAsync(() -> {
            mCookieSetupFinished = true;
            performLogin();
        });
    }

    private void clearCookie() {
        // The flag is reset at once, before the async clearing finishes, so the next run sets the
        // cookie again.
        mCookieSetupFinished = false;
        mCookieController.clearCookieAsync(() -> {
            // Nothing to perform here;
        });
    }

    //endregion

    //endregion

    //region ======================================= Main login methods =======================================

    private void performLogin() {
        // Every async step ends by calling this method, so this check lets logout or a finished
        // run stop the chain.
        if (!mIsLoginInProgress.get()) {
            return;
        }

        if (!mLocalDataRetrieved) {
            retrieveLocalData();
            return;
        }

        // The configuration only comes from local data retrieval; if none arrived, the run ends
        // with ConfigurationRetrieveException.
        if (mServerConfiguration == null) {
            notifyListeners(null, new ConfigurationRetrieveException());
            mIsLoginInProgress.set(false);
            return;
        }

        if (!mCookieSetupFinished) {
            setCookie();
            return;
        }

        // The reset happens on every pass that reaches here, so the green-light login and the
        // server login that follows each get their own three attempts.
        setupRetryCounter();

        // Example trace: credentials are set and both sessions are null, so the green-light login
        // runs. Its success re-enters with the session still null, so a background server login
        // runs. That success re-enters with both sessions set and notifies success.
        if (mServerConfiguration.isGreenLight()) {
            // if both session and greenlight session exist, return the session
            // otherwise, if credentials exist, perform server login
            // if credentials don't exist, login is required

            if (mSession != null && mGreenLightSession != null) {
                notifyListeners(mSession, null);
                mIsLoginInProgress.set(false);
                if (!mDidTryToRetrieveGreenLightSession) {
                    updateGreenLightSession();
                }
                return;
            }

            if (mCredentials == null) {
                notifyListeners(null, new LoginRequiredException());
                mIsLoginInProgress.set(false);
                return;
            }

            if (mGreenLightSession == null) {
                performServerGreenLightLogin();
            } else {
                performServerLogin(true);
            }
        } else {
            if (mSession == null) {
                if(mCredentials == null) {
                    // Credentials retrieval is tried once per session; if it finishes without
                    // credentials, the next pass reports LoginRequiredException.
                    if (!mCredentialsRetrieved) {
                        retrieveCredentials();
                    } else {
                        notifyListeners(null, new LoginRequiredException());
                        mIsLoginInProgress.set(false);
                    }
                    return;
                }
                // Non-green-light login sends the stored username and password.
                performServerLogin(false);
            } else {
                // if someone try to sign in but user has already signed in
                notifyListeners(mSession, null);
                mIsLoginInProgress.set(false);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg == null) {
            return;
        }

        // MSG_DATA can arrive several times per task, one object each; the object's type decides
        // which setter stores it.
        switch (msg.what) {
            case LoginDataRetrievalTask.MSG_DATA: // data delivered by a retrieval task
                if (msg.obj instanceof ServerConfiguration) {
                    setServerConfiguration((ServerConfiguration) msg.obj);
                } else if (msg.obj instanceof LoginResponse) {
                    setSession((LoginResponse) msg.obj);
                } else if (msg.obj instanceof GreenlightDTO) {
                    setGreenLightSession((GreenlightDTO) msg.obj);
                } else if (msg.obj instanceof CredentialsDTO) {
                    setCredentials((CredentialsDTO) msg.obj);
                }
                break;
            // Retrieval counts as done here; performLogin then checks whether a server
            // configuration arrived.
            case LoginDataRetrievalTask.MSG_FINISHED: // local data retrieval finished
                mLocalDataRetrieved = true;
                performLogin();
                break;
            // An offline finish is handled like a normal one; without a delivered configuration
            // the run ends with ConfigurationRetrieveException.
            case LoginDataRetrievalTask.MSG_FINISHED_OFFLINE: // local data retrieval finished
                mLocalDataRetrieved = true;
                performLogin();
                break;
            case LoginCredentialsRetrievalTask.MSG_FINISHED: // credentials retrieval finished
                mCredentialsRetrieved = true;
                CampusLogger.log(TAG, "credentials retrieved");
                performLogin();
                break;
        }
    }

    // endregion

    //region ========================================== Server login methods ========================================

    private void setupRetryCounter() {
        // Sets the counter to three before each server step, not before each retry.
        mRetryAttemptCounter.set(MAX_LOGIN_RETRY_ATTEMPT_NUMBER);
    }

    private void performServerLogin(boolean isBackgroundLogin) {
        // Each retry builds a new callback, but all of them share mRetryAttemptCounter, so the
        // limit spans the whole sequence.
        LoginCallback<LoginResponse> callback = new LoginCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                // An invalid session goes through onError, so it uses up an attempt just like a
                // network failure.
                if (ValidationUtils.isValidSession(result)) {
                    setSession(result);
                    mDataStorage.saveSession(result);
                    // Credentials are saved only in non-green-light mode.
                    if (!mServerConfiguration.isGreenLight()) {
                        mDataStorage.saveCredentials(mCredentials);
                    }
                    // Re-entering performLogin finds the session set and notifies listeners of
                    // success.
                    performLogin();
                } else {
                    onError(new FailedLoginException());
                }
            }

            @Override
            public void onError(LoginException exception) {
                // Example: the counter starts at 3; failures take it to 2 and 1 with a retry each
                // time; the third failure reaches 0, clears stored data, ends the run and reports
                // FailedLoginException instead of the network's exception.
                if (mRetryAttemptCounter.decrementAndGet() <= 0) {
                    mDataStorage.clearCredentials();
                    clearSession();
                    mIsLoginInProgress.set(false);
                    notifyListeners(null, new FailedLoginException());
                } else {
                    performServerLogin(isBackgroundLogin);
                }
            }
        };

        if (isBackgroundLogin) {
            mNetworkController.login(callback);
            return;
        }

        // A request is sent only when both login and password are non-null.
        if (mCredentials != null && mCredentials.login != null && mCredentials.password != null) {
            mNetworkController.login(mCredentials.login, mCredentials.password, callback);
        }
    }

    private void performServerGreenLightLogin() {
        // performLogin calls this only after checking that mCredentials is non-null.
        mNetworkController.loginGreenLight(mCredentials.login, mCredentials.password, new LoginCallback<GreenlightDTO>() {
            @Override
            public void onSuccess(GreenlightDTO result) {
                if (ValidationUtils.isValidGreenLightSession(result)) {
                    setGreenLightSession(result);
                    mDataStorage.saveGreenLightSession(result);
                    performLogin();
                } else {
                    onError(new FailedLoginException());
                }
            }

            @Override
            public void onError(LoginException exception) {
                // Unlike the server login, the final failure passes the network's own exception to
                // listeners.
                if (mRetryAttemptCounter.decrementAndGet() <= 0) {
                    mDataStorage.clearCredentials();
                    clearSession();
                    mIsLoginInProgress.set(false);
                    notifyListeners(null, exception);
                } else {
                    performServerGreenLightLogin();
                }
            }
        });
    }

    private void updateGreenLightSession() {
        // Runs after success has already been delivered; a valid result replaces the stored
        // green-light session, while an invalid one or an error leaves the current one in place.
        mNetworkController.fetchGreenLightSession(new LoginCallback<GreenlightDTO>() {
            @Override
            public void onSuccess(GreenlightDTO result) {
                if (ValidationUtils.isValidGreenLightSession(result)) {
                    setGreenLightSession(result);
                    mDataStorage.saveGreenLightSession(result);
                }
            }

            @Override
            public void onError(LoginException exception) {
                // Ignore, no need to handle this error
            }
        });
    }

    // endregion
}
