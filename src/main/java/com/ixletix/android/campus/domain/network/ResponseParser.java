package com.ixletix.android.campus.domain.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Turns raw network responses into typed results for {@code JsonObjectRequest}.
 */
public interface ResponseParser {

    /**
     * @return the response body as text, or null when it cannot be decoded
     */
    String getJson(NetworkResponse response);

    /**
     * @return a successful response holding the parsed object, or an error response
     */
    <T> Response<T> parseResponse(NetworkResponse response, TypeReference<T> responseType);
}
