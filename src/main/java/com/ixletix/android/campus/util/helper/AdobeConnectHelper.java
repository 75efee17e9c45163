/*
 * Opens a live meeting in an external meeting app. It logs in to the configured server, fetches
 * the meeting page with the session cookie, pulls a launch URL out of that page and hands it to
 * the app through a view intent. join starts the chain only when no attempt is running, the URL
 * and callback are set and the app is installed. login, obtainDetails and parseResponse then run
 * one after another from the HTTP library's asynchronous callbacks. The in-progress flag and the
 * cookie are the shared state, and each ending path, success or reportError, clears the flag so
 * join can be called again.
 */
package com.ixletix.android.campus.util.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.ion.Ion;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.dto.AcpAccountDTO;
import com.ixletix.android.campus.network.util.VolleyParams;
import com.ixletix.android.campus.util.CampusLogger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One instance serves one meeting URL and one callback, and it can be joined again once a previous
 * attempt has ended.
 */
public class AdobeConnectHelper {

    private static final String TAG = AdobeConnectHelper.class.getSimpleName();

    private Context mContext;
    private String mMeetingUrl;
    private Ion mIonClient;
    private Callback mCallback;
    private String mCookie;
    /**
     * Set true when a login starts and false when an attempt ends; volatile plus the synchronized
     * setter make writes from the network callbacks visible to join.
     */
    private volatile boolean mIsInProgress;

    private static final String ADOBE_CONNECTION_URL_PATTERN = "swfUrl";
    private static final String ADOBE_CONNECT_INTENT_PREFIX = "connectpro://";

    /**
     * Only a null context is rejected here; the URL and the callback are checked later, in join.
     */
    public AdobeConnectHelper(final String url, final Context context, final Callback callback) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mContext = context;
        mMeetingUrl = url;
        mCallback = callback;
        mIonClient = Ion.getDefault(mContext);
        // Turns off SPDY on the default client's SSL middleware, which affects every request sent
        // through that client instance.
        mIonClient.getHttpClient().getSSLSocketMiddleware().setSpdyEnabled(false);
        CampusLogger.log(TAG, "Instance created");
    }

    private synchronized void setInProgress(boolean value) {
        mIsInProgress = value;
    }

    public interface Callback {
        void onSuccess();
        void onError(Exception e);
    }

    /**
     * Returns at once while an attempt is running. An empty meeting URL or a null callback throws
     * IllegalArgumentException. A missing app shows the install dialog and reports the error
     * silently, so no toast appears over the dialog.
     */
    public synchronized void join() {
        CampusLogger.log(TAG, "Requested to join...");
        if (mIsInProgress) {
            return;
        }
        if (!TextUtils.isEmpty(mMeetingUrl)) {
            if (mCallback != null) {
                if (checkIfAdobeAppInstalled()) {
                    // The flag is set before the first request so that a second join during the
                    // network calls is ignored.
                    setInProgress(true);
                    login();
                }
                else {
                    showInstallAdobeDialog();
                    reportError(true, true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_app_missing)));
                }
            } else {
                throw new IllegalArgumentException(mContext.getString(R.string.adobe_connect_helper_error_empty_callback));
            }
        } else {
            throw new IllegalArgumentException(mContext.getString(R.string.adobe_connect_helper_error_empty_meeting));
        }
    }

    private void login() {
        // Cleared so that a cookie from an earlier attempt is never carried into this one.
        mCookie = null;
        CampusLogger.log(TAG, "Performing login...");
        AcpAccountDTO acp = CampusConfig.getInstance(mContext).getAdobeConnectionData();
        if (acp == null) {
            reportError(true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_empty_data)));
        } else {
            VolleyParams.Builder builder = new VolleyParams.Builder()
                    .addParam("action", "login")
                    .addParam("login", acp.acp_username)
                    .addParam("password", acp.acp_password)
                    .addParam("account-id", acp.acp_accout_id);
            // The login parameters are appended to the server URL. The account data is read again
            // in obtainDetails rather than kept between steps.
            String url = acp.acp_server_url + builder.getParamsAs(true);
            mIonClient.build(mContext)
                    .load(url)
                    .followRedirect(true)
                    .asString()
                    .withResponse()
                    .setCallback((e, result) -> {
                        if (e != null) {
                            reportError(true, e);
                        }
                        else {
                            // Every level of the header chain is checked because the cookie is
                            // read from it next.
                            if (result == null || result.getHeaders() == null || result.getHeaders().getHeaders() == null) {
                                reportError(true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_empty_response)));
                            }
                            else {
                                // the session cookie is needed for the meeting request
                                mCookie = result.getHeaders().getHeaders().get("Set-Cookie");
                                if (TextUtils.isEmpty(mCookie)) {
                                    reportError(true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_empty_cookie)));
                                }
                                else {
                                    CampusLogger.log(TAG, "Login completed");
                                    obtainDetails();
                                }
                            }
                        }
                    });
        }
    }

    private void obtainDetails() {
        CampusLogger.log(TAG, "Obtaining details...");
        String connectionUrl = "";
        AcpAccountDTO acp = CampusConfig.getInstance(mContext).getAdobeConnectionData();
        if (acp == null) {
            reportError(true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_empty_data)));
        }
        else {
            if (mMeetingUrl.contains(ADOBE_CONNECT_INTENT_PREFIX)) {
                connectionUrl = mMeetingUrl.replace(ADOBE_CONNECT_INTENT_PREFIX, "https://");
            }
            else {
                try {
                    URL url = new URL(acp.acp_server_url);
                    // The scheme, host and port of the server URL are kept; its path is
                    // replaced by the meeting path.
                    connectionUrl = url.getProtocol() + "://" + url.getAuthority() + "/" + mMeetingUrl;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    reportError(true, e);
                    // Returning here stops before any request is built with an empty URL.
                    return;
                }
            }
            // The login cookie goes out as a Cookie header so the server returns the page for the
            // logged-in session.
            mIonClient.build(mContext)
                    .load(connectionUrl)
                    .followRedirect(true)
                    .setLogging(TAG, Log.DEBUG)
                    .addHeader("Cookie", mCookie)
                    .asString()
                    .withResponse()
                    .setCallback((e, result) -> {
                        if (e != null) {
                            reportError(true, e);
                        }
                        else if (result == null || TextUtils.isEmpty(result.getResult())) {
                            reportError(true, new IllegalStateException(mContext.getString(R.string.adobe_connect_helper_error_empty_response)));
                        }
                        else {
                            parseResponse(result.getResult());
                        }
                    });
        }
    }

    /**
     * A page without the marker, or without a quote after it, is reported as an
     * IllegalStateException that carries no message.
     */
    private void parseResponse(@NonNull String response) {
        CampusLogger.log(TAG, "Parsing response...");
        if (!response.contains(ADOBE_CONNECTION_URL_PATTERN)) {
            reportError(true, new IllegalStateException());
        }
        else {
            // takes the text from "swfUrl" up to the next single quote
            String launchUrl = response.substring(response.indexOf(ADOBE_CONNECTION_URL_PATTERN));
            if (!launchUrl.contains("'")) {
                reportError(true, new IllegalStateException());
            }
            else {
                launchUrl = launchUrl.substring(0, launchUrl.indexOf("'"));
                launchUrl = ADOBE_CONNECT_INTENT_PREFIX + Uri.encode(launchUrl);
                CampusLogger.log(TAG, "Parsed url: " + launchUrl);
                // onSuccess fires before the activity starts, so when no activity handles the
                // intent the caller gets onSuccess followed by onError.
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    reportError(true, e);
                    return;
                }
                // Reached only after the activity has started; the error path clears the flag
                // through reportError instead.
                setInProgress(false);
                CampusLogger.log(TAG, "Done");
            }
        }
    }

    private void reportError(boolean terminateWork, Exception e) {
        reportError(terminateWork, false, e);
    }

    /**
     * Prints the stack trace, clears the flag when terminateWork is set, passes the exception to
     * the callback and shows a generic toast on the application context unless silent is set.
     * Every caller in this class passes terminateWork as true.
     */
    private void reportError(boolean terminateWork, boolean silent, Exception e) {
        CampusLogger.logE(TAG, "Reporting error...");
        if (e != null) {
            e.printStackTrace();
        }
        if (terminateWork) {
            setInProgress(false);
        }
        if (mCallback != null) {
            mCallback.onError(e);
        }
        if (mContext != null && !silent) {
            Toast.makeText(mContext.getApplicationContext(), "There was an error joining the Live Session. Please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the package manager for the app's package; NameNotFoundException means the package is
     * absent and yields false.
     */
    private boolean checkIfAdobeAppInstalled() {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo("air.com.adobe.connectpro", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The confirm button opens the app's store page through the market scheme and falls back to
     * the Play Store web page when no activity handles that scheme. No action is set for the
     * cancel button.
     */
    private void showInstallAdobeDialog() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.adobe_connect_helper_install_app_title)
                .content(R.string.adobe_connect_helper_install_app_msg)
                .positiveText(R.string.adobe_connect_helper_install_app_confirm)
                .negativeText(R.string.adobe_connect_helper_install_app_cancel)
                .onPositive((materialDialog, dialogAction) -> {
                            materialDialog.dismiss();
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=air.com.adobe.connectpro")));
                            } catch (ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=air.com.adobe.connectpro")));
                            }
                        }
                ).show();
    }
}
