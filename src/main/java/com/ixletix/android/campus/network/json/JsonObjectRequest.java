package com.ixletix.android.campus.network.json;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixletix.android.campus.domain.network.ErrorResponseHandler;
import com.ixletix.android.campus.domain.network.ResponseParser;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.util.CacheHelper;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley request whose JSON response is parsed into {@code T} by a {@link ResponseParser}.
 * <ul>
 * <li>Form parameters are sent as the body of POST/PUT requests; a request body, when set, is
 * sent instead as JSON.</li>
 * <li>Every error first goes to the {@link ErrorResponseHandler}, which passes it on to the
 * callback (returned by {@link #getErrorListener()}) unless it handles it itself.</li>
 * <li>Successful GET responses are offered to {@link CacheHelper} (which keeps only supported
 * types) under the key the offline lookup uses: the parameter map text, or the URL when there are
 * no parameters.</li>
 * <li>The builder's cache flag controls Volley's own HTTP cache for the request.</li>
 * </ul>
 */
public class JsonObjectRequest<T> extends Request<T> {

    private static final String TAG = JsonObjectRequest.class.getSimpleName();
    private static final String BODY_ENCODING = "utf-8";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=" + BODY_ENCODING;

    private final Object mLock = new Object();
    // guarded by mLock; cleared when the request is cancelled
    private HandledDataRequestCallback<T> mCallback;

    private final Map<String, String> mParams;
    private final String mRequestBody;
    private final TypeReference<T> mResponseType;
    private final ResponseParser mResponseParser;
    private final ErrorResponseHandler mErrorResponseHandler;

    protected JsonObjectRequest(Builder<T> builder) {
        super(builder.mMethod, builder.mUrl, builder.mCallback);
        mCallback = builder.mCallback;
        mParams = builder.mParams;
        mRequestBody = builder.mRequestBody;
        mResponseType = builder.mResponseType;
        mResponseParser = builder.mResponseParser;
        mErrorResponseHandler = builder.mErrorResponseHandler;
        setShouldCache(builder.mCache);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = mResponseParser.parseResponse(response, mResponseType);
        // This runs on a network thread, so the database write does not block the UI.
        if (result.isSuccess() && result.result != null && getMethod() == Method.GET) {
            storeInCache(response, result.result);
        }
        return result;
    }

    private void storeInCache(NetworkResponse response, T result) {
        try {
            String json = mResponseParser.getJson(response);
            if (json != null) {
                CacheHelper.getInstance().storeIfSupported(getCacheRecordKey(), json, result);
            }
        } catch (RuntimeException e) {
            // A cache failure must not fail the request.
            CampusLogger.logE(TAG, "Cannot cache response: " + e);
        }
    }

    /**
     * Same key as the offline lookup in CampusConfig: parameters, else request body, else URL.
     */
    private String getCacheRecordKey() {
        if (mParams != null) {
            return mParams.toString();
        }
        return mRequestBody != null ? mRequestBody : getUrl();
    }

    @Override
    protected void deliverResponse(T response) {
        HandledDataRequestCallback<T> callback;
        synchronized (mLock) {
            callback = mCallback;
        }
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorResponseHandler != null) {
            mErrorResponseHandler.handleError(error, this);
        } else {
            super.deliverError(error);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mCallback = null;
        }
    }

    /**
     * @return the non-null form parameters (sent only with POST/PUT/PATCH)
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new LinkedHashMap<>();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        return mRequestBody != null ? JSON_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mRequestBody == null) {
            return super.getBody();
        }
        try {
            return mRequestBody.getBytes(BODY_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // utf-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    public static class Builder<T> {

        int mMethod = Method.GET;
        String mUrl;
        Map<String, String> mParams;
        String mRequestBody;
        TypeReference<T> mResponseType;
        HandledDataRequestCallback<T> mCallback;
        boolean mCache;
        ResponseParser mResponseParser;
        ErrorResponseHandler mErrorResponseHandler;

        /**
         * @param method one of {@link Request.Method}; GET by default
         */
        public Builder<T> setMethod(int method) {
            mMethod = method;
            return this;
        }

        public Builder<T> setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Form parameters; null for none.
         */
        public Builder<T> setParams(Map<String, String> params) {
            mParams = params;
            return this;
        }

        /**
         * JSON text sent as the request body (replaces the form parameters in the body).
         */
        public Builder<T> setRequestBody(String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder<T> setResponseType(TypeReference<T> responseType) {
            mResponseType = responseType;
            return this;
        }

        public Builder<T> setCallback(HandledDataRequestCallback<T> callback) {
            mCallback = callback;
            return this;
        }

        /**
         * @param cache whether Volley may keep the response in its HTTP cache
         */
        public Builder<T> setCache(boolean cache) {
            mCache = cache;
            return this;
        }

        public Builder<T> setResponseParser(ResponseParser responseParser) {
            mResponseParser = responseParser;
            return this;
        }

        /**
         * Optional; without it errors go straight to the callback.
         */
        public Builder<T> setErrorResponseHandler(ErrorResponseHandler errorResponseHandler) {
            mErrorResponseHandler = errorResponseHandler;
            return this;
        }

        public JsonObjectRequest<T> build() {
            checkState();
            return new JsonObjectRequest<>(this);
        }

        void checkState() {
            if (mUrl == null) {
                throw new IllegalStateException("Url cannot be null");
            }
            if (mResponseType == null) {
                throw new IllegalStateException("Response type cannot be null");
            }
            if (mResponseParser == null) {
                throw new IllegalStateException("Response parser cannot be null");
            }
        }
    }
}
