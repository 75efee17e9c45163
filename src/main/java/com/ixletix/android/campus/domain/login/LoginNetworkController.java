package com.ixletix.android.campus.domain.login;

import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.model.login.exception.ConfigurationRetrieveException;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;

/**
 * The login requests. Callbacks are delivered on the main thread.
 */
public interface LoginNetworkController {

    /**
     * Background login: no credentials are sent, the server recognises the session cookie.
     */
    void login(LoginCallback<LoginResponse> callback);

    void login(String login, String password, LoginCallback<LoginResponse> callback);

    void loginGreenLight(String login, String password, LoginCallback<GreenlightDTO> callback);

    /**
     * Refreshes the green light session of the logged in user.
     */
    void fetchGreenLightSession(LoginCallback<GreenlightDTO> callback);

    /**
     * Downloads the server configuration. Blocks, so it must not run on the main thread.
     */
    ServerConfiguration retrieveServerConfiguration(AmazonConfig amazonConfig) throws ConfigurationRetrieveException;
}
