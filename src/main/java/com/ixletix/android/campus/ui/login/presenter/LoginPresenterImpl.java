/*
 * Drives the login screen. It starts a login attempt the first time the screen resumes, sends
 * entered credentials to the LoginController, and turns the controller's success or error
 * callbacks into view updates and navigation. The presenter registers itself as the controller's
 * listener in onResume and removes itself in onPause, so results reach it only while the screen is
 * resumed. Link and support taps read URLs from CampusConfig and open them through intents; when
 * the config or its support service is null, a configuration error is shown instead. The last
 * error is kept so that dismissing its dialog can decide whether to close the screen.
 */
package com.ixletix.android.campus.ui.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.login.LoginCallback;
import com.ixletix.android.campus.domain.login.LoginController;
import com.ixletix.android.campus.model.login.exception.ConfigurationRetrieveException;
import com.ixletix.android.campus.model.login.exception.FailedLoginException;
import com.ixletix.android.campus.model.login.exception.LoginException;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.SupportPageActivity;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.ui.base.presenter.BaseMvpPresenterImpl;
import com.ixletix.android.campus.ui.login.view.LoginView;
import com.ixletix.android.campus.util.ViewUtils;

import java.net.HttpCookie;

public class LoginPresenterImpl extends BaseMvpPresenterImpl<LoginView> implements LoginPresenter,
                                                                                   LoginCallback<LoginResponse> {

    private final CampusConfig mCampusConfig;
    private final LoginController mLoginController;

    /**
     * When true, onCreate opens the session-expired dialog when the presenter is created.
     */
    private final boolean mShowSessionExpiredMsg;

    /**
     * Makes the argument-less login() run only on the first onResume; later resumes only turn off
     * the loading state.
     */
    private boolean mDidPerformLoginAttempt;

    //retain last exception to be able to handle some cases when we click Ok to dismiss dialog
    private LoginException mLastOccurredException;

    public LoginPresenterImpl(boolean showSessionExpiredMsg, CampusConfig config, LoginController loginController) {
        mShowSessionExpiredMsg = showSessionExpiredMsg;
        mCampusConfig = config;
        mLoginController = loginController;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mShowSessionExpiredMsg){
            getView().showError(
                    R.string.login_page_session_expired_dialog_title,
                    R.string.login_page_session_expired_dialog_text);
        }
    }

    @Override
    public void onResume(){
        // Pairs with removeListener in onPause; without this registration, onSuccess and onError
        // would not reach this presenter after a resume.
        mLoginController.addListener(this);
        // perform the user login attempt.
        if (!mDidPerformLoginAttempt){
            mDidPerformLoginAttempt = true;
            getView().setLoading(true);
            mLoginController.login();
        } else {
            // Later resumes start no new attempt, so any loading state left from an earlier one is
            // cleared here.
            getView().setLoading(false);
        }
    }

    @Override
    public void onPause() {
        mLoginController.removeListener(this);
    }

    @Override
    public void onContactUsClick() {
        Intent intent = new Intent(getView().getContext(), SupportPageActivity.class);
        intent.putExtra("no_requests", true);
        ViewUtils.startActivityAnim(getView().getContext(), intent);
    }

    @Override
    public void onProgramWebsiteClick() {
        // Both the config and its support service must be non-null; otherwise the
        // empty-configuration error dialog is shown and no link is opened.
        if (mCampusConfig != null && mCampusConfig.getSupportService() != null) {
            String linkURL = mCampusConfig.getSupportService().getAboutUsURL();
            // The about-us URL is preferred. When it is null or empty, which TextUtils.isEmpty
            // both covers, the site URL is used instead.
            if (TextUtils.isEmpty(linkURL)){
                linkURL = mCampusConfig.getSupportService().getSiteUrl();

            }
            Intent programWebsiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
            ViewUtils.startActivityAnim(getView().getContext(), programWebsiteIntent);
        } else {
            getView().showError(R.string.error, R.string.error_login_page_empty_config);
        }
    }

    @Override
    public void onLinkWebsiteClick(String websiteUrl) {
        RoutingManager.openExternalBrowser(getView().getContext(), websiteUrl);
    }

    @Override
    public void onTelNumberClick(String phoneNumber) {
        // The number is parsed exactly as given, with no scheme added. ACTION_DIAL only opens the
        // dialer and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        ViewUtils.startActivityAnim(getView().getContext(), intent);
    }

    @Override
    public void onEmailClick(String email) {
        RoutingManager.onEmailShouldOpen(getView().getContext(), email);
    }

    @Override
    public void onForgotPasswordClick() {
        // Forgot-password, terms and privacy clicks use the same null checks as
        // onProgramWebsiteClick. Each hands its URL to onLinkWebsiteClick, which opens it in an
        // external browser.
        if (mCampusConfig != null && mCampusConfig.getSupportService() != null){
            onLinkWebsiteClick(mCampusConfig.getSupportService().getForgotPasswordUrl());
        } else {
            getView().showError(R.string.error, R.string.error_login_page_empty_config);
        }
    }

    @Override
    public void onTermsAndConditionsClick() {
        if (mCampusConfig != null && mCampusConfig.getSupportService() != null){
            onLinkWebsiteClick(mCampusConfig.getSupportService().getTermsUrl());
        } else {
            getView().showError(R.string.error, R.string.error_login_page_empty_config);
        }
    }

    @Override
    public void onPrivacyStatementClick() {
        if (mCampusConfig != null && mCampusConfig.getSupportService() != null){
            onLinkWebsiteClick(mCampusConfig.getSupportService().getPrivacyUrl());
        } else {
            getView().showError(R.string.error, R.string.error_login_page_empty_config);
        }
    }

    @Override
    public void onLoginClick() {
        // If either field is empty, nothing happens and no error is shown.
        if (haveValidCredentials()){
            // show loading area here.
            getView().setLoading(true);
            mLoginController.login(getView().getLogin(), getView().getPassword());
        }
    }

    @Override
    public void onErrorMsgClick() {
        getView().hideDialogs();
        // The check uses the exception from the most recent onError call, which stays set until
        // the next one. A configuration failure leaves the screen unusable, so dismissing its
        // dialog closes the screen.
        if (mLastOccurredException != null && mLastOccurredException instanceof ConfigurationRetrieveException){
            // configuration could not be loaded, so close the screen
            getView().finish();
        }
    }

    @Override
    public void onSSOLogin(HttpCookie session) {
        mLoginController.onSSOLogin(session);
    }

    @Override
    public boolean onPasswordInputKeyAction(int keyCode, KeyEvent keyEvent) {
        // Only Enter's ACTION_DOWN is handled, and it is reported as consumed even when
        // onLoginClick does nothing because a field is empty. Enter's ACTION_UP and every other
        // key return false.
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
            && (keyEvent != null)
            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // Enter pressed on Password input: try to log in if the fields are filled.
            onLoginClick();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only for non-empty text, without trimming. A password of a single space has length 1
     * and passes; a null or zero-length field fails.
     */
    private boolean haveValidCredentials() {
        String login = getView().getLogin();
        String password = getView().getPassword();
        return  login != null && login.length() > 0
                && password != null && password.length() > 0;
    }

    private void openHomeScreen(Context context) {
        // With no context the home screen is not started, but onSuccess still finishes this screen
        // afterwards.
        if (context != null) {
            Intent intent = new Intent(context, HomeActivity.class);
            ViewUtils.startActivityAnim(context, intent);
        }
    }

    @Override
    public void onSuccess(LoginResponse object) {
        // disable loading area
        getView().setLoading(false);
        // Clear inputs
        getView().clearInputs();
        // Start activity
        openHomeScreen(getView().getContext());
        // finish this activity
        getView().finish();
    }

    @Override
    public void showNetworkError() {
        getView().showError(R.string.error, R.string.login_page_no_connection_error);
    }

    @Override
    public void onError(LoginException exception) {
        // Stored before the type dispatch so that onErrorMsgClick can later tell which error its
        // dialog belonged to.
        mLastOccurredException = exception;
        // dismiss progress overlay, show error according to error case
        if (exception instanceof ConfigurationRetrieveException){
            // Dismissing this dialog finishes the screen through onErrorMsgClick.
            getView().showError(R.string.error, R.string.error_login_page_s3);
        } else if (exception instanceof LoginRequiredException){
            // show again the input fields form the beginning
            getView().clearInputs();
        } else if (exception instanceof FailedLoginException){
            getView().showError(R.string.error, R.string.login_page_incorrect_data);
        }
        // Runs for every exception type. A LoginException subtype not matched above only clears
        // the loading state and shows no message.
        getView().setLoading(false);
    }
}
