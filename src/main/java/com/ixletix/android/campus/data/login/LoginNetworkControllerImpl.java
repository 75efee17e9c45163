/*
 * Connects the login use cases to CampusConfig's requests and downloads the server configuration
 * itself. Each login method wraps the caller's LoginCallback in a request callback that unpacks
 * the answer, reports an empty answer as FailedLoginException and maps Volley errors through
 * toLoginException. retrieveServerConfiguration blocks: it fetches JSON over HttpURLConnection,
 * parses it with the shared JsonMapper and turns every failure into
 * ConfigurationRetrieveException, so callers handle a single exception type. Because it blocks on
 * the network, it must run off the main thread, as in LoginDataRetrievalTask.
 */
package com.ixletix.android.campus.data.login;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.domain.login.LoginCallback;
import com.ixletix.android.campus.domain.login.LoginNetworkController;
import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.model.login.exception.ConfigurationRetrieveException;
import com.ixletix.android.campus.model.login.exception.FailedLoginException;
import com.ixletix.android.campus.model.login.exception.LoginException;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the login requests through {@link CampusConfig} and downloads the server configuration.
 */
public class LoginNetworkControllerImpl implements LoginNetworkController {

    private static final String TAG = LoginNetworkControllerImpl.class.getSimpleName();

    /**
     * 30 * 1000 = 30000 ms, used both for connecting and for each read.
     */
    private static final int CONFIGURATION_TIMEOUT_MS = 30 * 1000;

    private final CampusConfig mCampusConfig;

    public LoginNetworkControllerImpl(CampusConfig campusConfig) {
        mCampusConfig = campusConfig;
    }

    @Override
    public void login(LoginCallback<LoginResponse> callback) {
        mCampusConfig.doEmptyLoginRequest(createSessionCallback(callback));
    }

    @Override
    public void login(String login, String password, LoginCallback<LoginResponse> callback) {
        // The login and password go out as given; no validation happens here.
        mCampusConfig.doLoginRequest(new CredentialsDTO(login, password), createSessionCallback(callback));
    }

    @Override
    public void loginGreenLight(String login, String password, LoginCallback<GreenlightDTO> callback) {
        mCampusConfig.doGreenLightLogin(new CredentialsDTO(login, password), createGreenLightCallback(callback));
    }

    @Override
    public void fetchGreenLightSession(LoginCallback<GreenlightDTO> callback) {
        // The green light session comes from CampusConfig's getUUIDRequest. Its answer is handled
        // by the same callback shape as loginGreenLight.
        mCampusConfig.getUUIDRequest(createGreenLightCallback(callback));
    }

    @Override
    public ServerConfiguration retrieveServerConfiguration(AmazonConfig amazonConfig) throws ConfigurationRetrieveException {
        String address = amazonConfig == null ? null : amazonConfig.getServerConfigurationUrl();
        // A missing config, a null URL or a blank URL fails before any connection, with an
        // exception that has no cause.
        if (address == null || address.trim().isEmpty()) {
            throw new ConfigurationRetrieveException();
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address.trim()).openConnection();
            connection.setConnectTimeout(CONFIGURATION_TIMEOUT_MS);
            connection.setReadTimeout(CONFIGURATION_TIMEOUT_MS);
            // Caches are off so the answer always comes from the server and not from a stored
            // copy.
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");

            // getResponseCode sends the request. Any status other than 200 counts as failure,
            // including other 2xx codes such as 204.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for the server configuration");
            }

            String json = read(connection.getInputStream());
            ServerConfiguration configuration = JsonMapper.get().readValue(json, ServerConfiguration.class);
            // Parsed JSON that lacks the service URL is rejected, so a bad download never reaches
            // the caller to be saved.
            if (configuration == null || !configuration.hasServiceUrl()) {
                throw new IOException("Server configuration without lms_services_url");
            }
            return configuration;
        } catch (IOException | RuntimeException e) {
            CampusLogger.logE(TAG, "Server configuration: " + e);
            throw new ConfigurationRetrieveException(e);
        } finally {
            // In finally, so the connection is released on success and on every failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream. The bytes are decoded as UTF-8 only once all have
            // been read, so multi-byte characters split across buffers stay whole.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails partway.
            in.close();
        }
    }

    private HandledDataRequestCallback<BaseResponse<LoginResponse>> createSessionCallback(
            final LoginCallback<LoginResponse> callback) {
        return new HandledDataRequestCallback<BaseResponse<LoginResponse>>() {
            @Override
            public void onSuccess(BaseResponse<LoginResponse> response) {
                // Only the first element of the body array is used. A null response, a null or
                // empty body, or a null first element counts as a failed login.
                if (response != null && response.body != null && response.body.length > 0 && response.body[0] != null) {
                    callback.onSuccess(response.body[0]);
                } else {
                    callback.onError(new FailedLoginException());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(toLoginException(error));
            }
        };
    }

    private HandledDataRequestCallback<GreenlightDTO> createGreenLightCallback(final LoginCallback<GreenlightDTO> callback) {
        return new HandledDataRequestCallback<GreenlightDTO>() {
            @Override
            public void onSuccess(GreenlightDTO response) {
                // A null answer is reported as a failed login, so the callback never gets a null
                // session.
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new FailedLoginException());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(toLoginException(error));
            }
        };
    }

    /**
     * Login errors pass through; a refusal by the server (401/403) is a failed login; anything else
     * (no connection, timeout, bad answer) is a plain login error carrying the cause.
     */
    private static LoginException toLoginException(VolleyError error) {
        // For example, a 401 or 403 answer gives FailedLoginException, while a 500 answer or a
        // null error gives a plain LoginException.
        if (error instanceof LoginException) {
            return (LoginException) error;
        }
        if (error instanceof AuthFailureError
                || (error != null && error.networkResponse != null
                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403))) {
            return new FailedLoginException(error);
        }
        return new LoginException(error);
    }
}
