/*
 * Intercepts failed network requests. A LoginRequiredException from any request other than the
 * login call parks that request, starts a login if none is running, and registers this handler as
 * a login listener. When the login succeeds, each parked request is put back on the Volley queue.
 * When it fails, each parked request's own error listener receives a new LoginRequiredException.
 * Every other error goes straight to the request's own error listener, and the parked set is
 * emptied after each login outcome.
 */
package com.ixletix.android.campus.data.network;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ixletix.android.campus.domain.login.LoginCallback;
import com.ixletix.android.campus.domain.login.LoginController;
import com.ixletix.android.campus.domain.network.ErrorResponseHandler;
import com.ixletix.android.campus.model.login.exception.LoginException;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.json.JsonObjectRequest;
import com.ixletix.android.campus.util.CampusLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ErrorResponseHandlerImpl implements ErrorResponseHandler, LoginCallback<LoginResponse> {

    private final static String TAG = ErrorResponseHandler.class.getSimpleName();

    /**
     * Requests waiting for the current login round to finish. Being a copy-on-write set, iteration
     * in repeatRequests and deliverError walks a snapshot, and a request already present is not
     * added twice.
     */
    private final Set<JsonObjectRequest> mRequestSet;

    private final LoginController mLoginController;
    private final RequestQueue mRequestQueue;

    public ErrorResponseHandlerImpl(LoginController loginController, RequestQueue requestQueue) {
        if (loginController == null) {
            throw new IllegalArgumentException("Login controller cannot be null");
        }
        if (requestQueue == null) {
            throw new IllegalArgumentException("Request queue cannot be null");
        }

        mLoginController = loginController;
        mRequestQueue = requestQueue;
        mRequestSet = new CopyOnWriteArraySet<>();
    }

    /**
     * Analyze server response for right handling.
     *
     * @param error   - an error returned from the server
     * @param request - a request which caused the error
     */
    @Override
    public void handleError(VolleyError error, JsonObjectRequest<?> request) {
        // Throws IllegalArgumentException on a null error or request before any state is touched.
        verifyParameters(error, request);

        // The login URL is excluded so that an auth failure of the login call itself goes to its
        // own listener, instead of being parked and starting yet another login.
        if (error instanceof LoginRequiredException && isLoginRequestUrl(request.getUrl()) == false) {
            CampusLogger.log(TAG, "Auth error will be handled by error response handler");
            mRequestSet.add(request);
            mLoginController.addListener(this);
            // Only the request that arrives while no login is running starts one, after clearing
            // the session. Later requests in the same round just wait for that outcome.
            if (mLoginController.isLoginInProgress() == false) {
                mLoginController.clearSession();
                mLoginController.login();
            }
        } else if(request.getErrorListener() != null){
            // A request without an error listener has its error dropped here.
            CampusLogger.log(TAG, "passing an error to the original handler explicitly");
            request.getErrorListener().onErrorResponse(error);
        }
    }

    private void verifyParameters(VolleyError error, JsonObjectRequest<?> request) {
        if (error == null) {
            throw new IllegalArgumentException("Error cannot be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("Request cannot be null");
        }
    }

    @Override
    public void onSuccess(LoginResponse user) {
        // The listener is removed before the queued work is handled, so the next auth error
        // registers it again for a new login round.
        mLoginController.removeListener(this);
        repeatRequests();
    }

    @Override
    public void onError(LoginException exception) {
        mLoginController.removeListener(this);
        CampusLogger.logE(TAG, "onError: " + exception);
        // Parked requests receive a fresh LoginRequiredException, not the LoginException from the
        // login attempt, so their handlers see the same type as the original failure.
        deliverError(new LoginRequiredException());
    }

    private void repeatRequests() {
        for (JsonObjectRequest request : mRequestSet) {
            mRequestQueue.add(request);
        }
        // Clearing after the loop means a request parked again from inside a callback would also
        // be dropped.
        mRequestSet.clear();
    }

    private void deliverError(VolleyError error){
        CampusLogger.log(TAG, "delivering an error (" + error + ") to all requests in the queue: " + mRequestSet.size());

        for (JsonObjectRequest request : mRequestSet) {
            if(request.getErrorListener() != null) {
                request.getErrorListener().onErrorResponse(error);
            }
        }
        mRequestSet.clear();
    }

    private boolean isLoginRequestUrl(String url){
        // A plain substring test, so any URL containing this marker anywhere counts as the login
        // call.
        return url != null && url.contains("twotor_user_login");
    }
}
