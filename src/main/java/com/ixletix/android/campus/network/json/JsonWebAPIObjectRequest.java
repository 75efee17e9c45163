/*
 * Wraps a JSON request so it sends the API key as a header. The builder collects the key with the
 * base settings, and its build() makes this subclass so the key reaches the request.
 */
package com.ixletix.android.campus.network.json;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link JsonObjectRequest} to the web API of the session ({@code api_url}); every request carries
 * the session's API key in the {@value #API_KEY_HEADER} header.
 */
public class JsonWebAPIObjectRequest<T> extends JsonObjectRequest<T> {

    static final String API_KEY_HEADER = "x-api-key";

    private final String mApiKey;

    protected JsonWebAPIObjectRequest(Builder<T> builder) {
        super(builder);
        mApiKey = builder.mApiKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The key is put into a new copy of the parent's headers, not the map the parent returned.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        // A null or empty key sends no header.
        if (mApiKey != null && !mApiKey.isEmpty()) {
            headers.put(API_KEY_HEADER, mApiKey);
        }
        return headers;
    }

    public static class Builder<T> extends JsonObjectRequest.Builder<T> {

        String mApiKey;

        public Builder<T> setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        @Override
        public JsonWebAPIObjectRequest<T> build() {
            // This override replaces the base build(), so it repeats the URL, response type and
            // parser checks.
            checkState();
            return new JsonWebAPIObjectRequest<>(this);
        }
    }
}
