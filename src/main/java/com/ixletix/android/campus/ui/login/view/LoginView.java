package com.ixletix.android.campus.ui.login.view;

import android.support.annotation.StringRes;

import com.ixletix.android.campus.ui.base.view.BaseMvpView;

/**
 * The login screen as seen by its presenter.
 */
public interface LoginView extends BaseMvpView {

    /**
     * Shows a dialog whose OK button calls back the presenter's onErrorMsgClick.
     */
    void showError(@StringRes int title, @StringRes int msg);

    void hideDialogs();

    void clearInputs();

    String getLogin();

    String getPassword();

    String getForgotPasswordText();

    String getTermsText();

    String getPrivacyPolicyText();

    /**
     * Closes the screen.
     */
    void finish();
}
