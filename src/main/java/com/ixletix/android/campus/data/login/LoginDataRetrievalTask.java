package com.ixletix.android.campus.data.login;

import android.os.Handler;

import com.ixletix.android.campus.domain.login.LoginDataStorage;
import com.ixletix.android.campus.domain.login.LoginNetworkController;
import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.model.login.exception.ConfigurationRetrieveException;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.util.CampusLogger;

/**
 * Background step of the login that gathers what the login needs before any login request: the
 * server configuration (downloaded, or the last stored one when the download fails) and the
 * stored session and green light session. Each item found is posted to the handler as message
 * 100; message 101 (configuration downloaded) or 102 (stored or no configuration) ends the task.
 */
public class LoginDataRetrievalTask implements Runnable {

    private static final String TAG = LoginDataRetrievalTask.class.getSimpleName();

    static final int MSG_DATA = 100;
    static final int MSG_FINISHED = 101;
    static final int MSG_FINISHED_OFFLINE = 102;

    private final Handler mHandler;
    private final AmazonConfig mAmazonConfig;
    private final LoginDataStorage mDataStorage;
    private final LoginNetworkController mNetworkController;

    public LoginDataRetrievalTask(Handler handler, AmazonConfig amazonConfig, LoginDataStorage dataStorage,
                                  LoginNetworkController networkController) {
        mHandler = handler;
        mAmazonConfig = amazonConfig;
        mDataStorage = dataStorage;
        mNetworkController = networkController;
    }

    @Override
    public void run() {
        boolean downloaded = false;
        try {
            ServerConfiguration configuration = null;
            try {
                configuration = mNetworkController.retrieveServerConfiguration(mAmazonConfig);
                downloaded = configuration != null;
            } catch (ConfigurationRetrieveException e) {
                CampusLogger.logE(TAG, "Server configuration download failed: " + e.getMessage());
            }

            if (downloaded) {
                mDataStorage.saveServerConfiguration(configuration);
            } else {
                // offline start: the configuration of the last successful download is used
                configuration = mDataStorage.getServerConfiguration();
            }

            if (configuration != null) {
                post(MSG_DATA, configuration);

                LoginResponse session = mDataStorage.getSession();
                if (ValidationUtils.isValidSession(session)) {
                    post(MSG_DATA, session);
                }

                GreenlightDTO greenLightSession = mDataStorage.getGreenLightSession();
                if (ValidationUtils.isValidGreenLightSession(greenLightSession)) {
                    post(MSG_DATA, greenLightSession);
                }
            }
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Login data retrieval failed: " + e);
        } finally {
            // the login waits for this message, so it is sent whatever happened
            post(downloaded ? MSG_FINISHED : MSG_FINISHED_OFFLINE, null);
        }
    }

    private void post(int what, Object data) {
        mHandler.sendMessage(mHandler.obtainMessage(what, data));
    }
}
