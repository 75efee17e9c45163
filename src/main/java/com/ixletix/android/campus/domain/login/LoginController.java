package com.ixletix.android.campus.domain.login;

import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;

import java.net.HttpCookie;

/**
 * Logs the user in and out and holds the current session.
 */
public interface LoginController {

    /**
     * Logs in with the stored session or credentials.
     */
    void login();

    /**
     * Logs in with the given credentials; invalid ones fall back to the stored credentials.
     */
    void login(String login, String password);

    void logout();

    /**
     * Logs in with the session cookie taken from the SSO web page.
     */
    void onSSOLogin(HttpCookie sessionCookie);

    void addListener(LoginCallback<LoginResponse> callback);

    void removeListener(LoginCallback<LoginResponse> callback);

    boolean isLoginInProgress();

    LoginResponse getSession();

    GreenlightDTO getGreenLightSession();

    ServerConfiguration getServerConfiguration();

    void clearSession();
}
