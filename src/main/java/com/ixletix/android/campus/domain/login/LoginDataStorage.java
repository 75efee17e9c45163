package com.ixletix.android.campus.domain.login;

import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;

/**
 * Persistent storage of the login data. The getters read from disk, so they are called off the
 * main thread; each returns null when nothing (readable) is stored.
 */
public interface LoginDataStorage {

    void saveServerConfiguration(ServerConfiguration configuration);

    ServerConfiguration getServerConfiguration();

    void saveSession(LoginResponse session);

    LoginResponse getSession();

    void clearSession();

    void saveCredentials(CredentialsDTO credentials);

    CredentialsDTO getCredentials();

    void clearCredentials();

    void saveGreenLightSession(GreenlightDTO greenLightSession);

    GreenlightDTO getGreenLightSession();

    void clearGreenLightSession();
}
