package com.ixletix.android.campus.domain.network;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.network.json.JsonObjectRequest;

/**
 * Receives every error of a {@link JsonObjectRequest} before its own error listener does, so
 * errors that need app-wide handling (an expired login) can be dealt with in one place.
 */
public interface ErrorResponseHandler {

    /**
     * @param error   the error Volley or the response parser reported
     * @param request the request that failed; its error listener gets the errors that are not
     *                handled here
     */
    void handleError(VolleyError error, JsonObjectRequest<?> request);
}
