/*
 * Stores each login item (server configuration, session, credentials, green light session) as a
 * JSON string under its own key in encrypted preferences. Every public method goes through put,
 * get or remove. These open the preferences once on first use and log failures instead of throwing
 * them. Saving null removes the key, and reading a missing, empty or unreadable value gives null,
 * so callers see a single form for "nothing stored".
 */
package com.ixletix.android.campus.data.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletix.android.campus.data.login.factory.SecurePreferencesFactory;
import com.ixletix.android.campus.domain.login.LoginDataStorage;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.IOException;

/**
 * Keeps the login data as JSON in the encrypted preferences of {@link SecurePreferencesFactory}.
 */
public class LoginDataStorageImpl implements LoginDataStorage {

    private static final String TAG = LoginDataStorageImpl.class.getSimpleName();

    private static final String KEY_SERVER_CONFIGURATION = "login_server_configuration";
    private static final String KEY_SESSION = "login_session";
    private static final String KEY_CREDENTIALS = "login_credentials";
    private static final String KEY_GREEN_LIGHT_SESSION = "login_green_light_session";

    private final SecurePreferencesFactory mPreferencesFactory;
    /**
     * Only read and written inside the synchronized getPreferences, since the storage can be used
     * from more than one thread.
     */
    private SharedPreferences mPreferences;

    public LoginDataStorageImpl(Context context) {
        mPreferencesFactory = new SecurePreferencesFactory(context);
    }

    @Override
    public void saveServerConfiguration(ServerConfiguration configuration) {
        put(KEY_SERVER_CONFIGURATION, configuration);
    }

    @Override
    public ServerConfiguration getServerConfiguration() {
        return get(KEY_SERVER_CONFIGURATION, ServerConfiguration.class);
    }

    @Override
    public void saveSession(LoginResponse session) {
        put(KEY_SESSION, session);
    }

    @Override
    public LoginResponse getSession() {
        return get(KEY_SESSION, LoginResponse.class);
    }

    @Override
    public void clearSession() {
        remove(KEY_SESSION);
    }

    @Override
    public void saveCredentials(CredentialsDTO credentials) {
        put(KEY_CREDENTIALS, credentials);
    }

    @Override
    public CredentialsDTO getCredentials() {
        return get(KEY_CREDENTIALS, CredentialsDTO.class);
    }

    @Override
    public void clearCredentials() {
        remove(KEY_CREDENTIALS);
    }

    @Override
    public void saveGreenLightSession(GreenlightDTO greenLightSession) {
        put(KEY_GREEN_LIGHT_SESSION, greenLightSession);
    }

    @Override
    public GreenlightDTO getGreenLightSession() {
        return get(KEY_GREEN_LIGHT_SESSION, GreenlightDTO.class);
    }

    @Override
    public void clearGreenLightSession() {
        remove(KEY_GREEN_LIGHT_SESSION);
    }

    /**
     * Opening the secure preferences derives the key, which is slow, so it is done once.
     */
    private synchronized SharedPreferences getPreferences() {
        if (mPreferences == null) {
            // If opening throws, mPreferences stays null and the next call tries again. The
            // RuntimeException reaches put, get or remove, which log it.
            mPreferences = mPreferencesFactory.getSecurePreferences();
        }
        return mPreferences;
    }

    /**
     * A null value removes the key.
     */
    private void put(String key, Object value) {
        if (value == null) {
            // Removing instead of writing means a later get returns null rather than JSON for a
            // null value.
            remove(key);
            return;
        }
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. A disk write failure is not reported here.
            getPreferences().edit().putString(key, JsonMapper.get().writeValueAsString(value)).apply();
        } catch (IOException | RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot store " + key + ": " + e);
        }
    }

    private <T> T get(String key, Class<T> type) {
        try {
            String json = getPreferences().getString(key, null);
            if (json == null || json.isEmpty()) {
                return null;
            }
            // JSON that no longer matches the type, for example a value written for a differently
            // shaped class, throws here and is caught as unreadable.
            return JsonMapper.get().readValue(json, type);
        } catch (IOException | RuntimeException e) {
            // unreadable data counts as nothing stored
            CampusLogger.logE(TAG, "Cannot read " + key + ": " + e);
            return null;
        }
    }

    private void remove(String key) {
        try {
            // Removing a key that is absent is harmless, so the clear methods may be called
            // whether or not anything is stored.
            getPreferences().edit().remove(key).apply();
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot remove " + key + ": " + e);
        }
    }
}
