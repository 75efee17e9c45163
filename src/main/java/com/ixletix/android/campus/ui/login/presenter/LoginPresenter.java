package com.ixletix.android.campus.ui.login.presenter;

import android.view.KeyEvent;

import com.ixletix.android.campus.ui.base.presenter.BaseMvpPresenter;
import com.ixletix.android.campus.ui.login.view.LoginView;

import java.net.HttpCookie;

/**
 * Actions of the login screen.
 */
public interface LoginPresenter extends BaseMvpPresenter<LoginView> {

    void onContactUsClick();

    void onForgotPasswordClick();

    void onProgramWebsiteClick();

    void onTermsAndConditionsClick();

    void onPrivacyStatementClick();

    void onLoginClick();

    /**
     * The OK button of the error dialog.
     */
    void onErrorMsgClick();

    void onLinkWebsiteClick(String websiteUrl);

    void onTelNumberClick(String phoneNumber);

    void onEmailClick(String email);

    /**
     * The SSO web page reported a successful login with this session cookie.
     */
    void onSSOLogin(HttpCookie session);

    /**
     * Key events of the password field; true when the event was consumed.
     */
    boolean onPasswordInputKeyAction(int keyCode, KeyEvent keyEvent);

    void showNetworkError();
}
