package com.ixletix.android.campus.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;

/**
 * Result callback of every {@code CampusConfig} request. Volley delivers network results through
 * {@link #onResponse(Object)} (forwarded to {@link #onSuccess(Object)}) and errors through
 * {@link #onErrorResponse(VolleyError)}. A cached copy, when one is offered before the network
 * answer, arrives in {@link #onCacheResponse(Object)}.
 */
public abstract class HandledDataRequestCallback<T> implements Response.Listener<T>, Response.ErrorListener {

    private static final String TAG = HandledDataRequestCallback.class.getSimpleName();

    /**
     * Called with the network result, or with the cached result when the request was answered
     * from the cache only (offline).
     */
    public abstract void onSuccess(T result);

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    /**
     * Default: the error is only logged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        CampusLogger.logE(TAG, "Request failed: " + error);
    }

    /**
     * Called with a cached copy before the network result arrives. Default: nothing is done with
     * it.
     */
    public void onCacheResponse(@NonNull T cachedResult) {
        CampusLogger.log(TAG, "Cached result available: " + cachedResult.getClass().getSimpleName());
    }

    /**
     * Parses cached JSON and passes it to {@link #onCacheResponse(Object)}. Nothing happens when
     * there is no cache entry or it cannot be parsed.
     */
    public void deliverCacheResponse(@Nullable String cachedJson, TypeReference<T> type) {
        if (TextUtils.isEmpty(cachedJson) || type == null) {
            return;
        }
        T cachedResult = JsonMapper.object(cachedJson, type);
        if (cachedResult != null) {
            onCacheResponse(cachedResult);
        }
    }
}
