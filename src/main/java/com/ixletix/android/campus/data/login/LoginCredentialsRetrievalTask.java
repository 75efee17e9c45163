package com.ixletix.android.campus.data.login;

import android.os.Handler;

import com.ixletix.android.campus.domain.login.LoginDataStorage;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.util.CampusLogger;

/**
 * Background step of the login that reads the stored credentials. Valid credentials are posted to
 * the handler as message 100, then message 103 ends the task.
 */
public class LoginCredentialsRetrievalTask implements Runnable {

    private static final String TAG = LoginCredentialsRetrievalTask.class.getSimpleName();

    static final int MSG_DATA = 100;
    static final int MSG_FINISHED = 103;

    private final Handler mHandler;
    private final LoginDataStorage mDataStorage;

    public LoginCredentialsRetrievalTask(Handler handler, LoginDataStorage dataStorage) {
        mHandler = handler;
        mDataStorage = dataStorage;
    }

    @Override
    public void run() {
        try {
            CredentialsDTO credentials = mDataStorage.getCredentials();
            if (credentials != null && ValidationUtils.areValidCredentials(credentials.login, credentials.password)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_DATA, credentials));
            }
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Credentials retrieval failed: " + e);
        } finally {
            // the login waits for this message, so it is sent whatever happened
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED));
        }
    }
}
