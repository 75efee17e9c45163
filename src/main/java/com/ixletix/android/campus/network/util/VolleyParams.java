package com.ixletix.android.campus.network.util;

import android.content.Context;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters. The built map keeps the insertion order and a repeated key replaces the
 * earlier value in place, so the map's {@code toString()} is stable and serves as a cache key.
 */
public final class VolleyParams {

    private static final String ENCODING = "UTF-8";

    private VolleyParams() {
    }

    public static class Builder {

        private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

        /**
         * A null value is kept in the map (and in the cache key) but never sent.
         */
        public Builder addParam(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public Builder addCastParam(String key, int value) {
            mParams.put(key, String.valueOf(value));
            return this;
        }

        public Builder addCastParam(String key, long value) {
            mParams.put(key, String.valueOf(value));
            return this;
        }

        public Builder addIfNotNull(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            }
            return this;
        }

        /**
         * Adds "userid" with the id of the logged in user ("-1" without a session).
         */
        public Builder addUserId(Context context) {
            mParams.put("userid", CampusConfig.getInstance(context).getUserIdString());
            return this;
        }

        /**
         * Adds the object serialized as JSON text.
         */
        public Builder addJsonObject(String key, Object object) {
            mParams.put(key, JsonMapper.string(object));
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return this;
        }

        /**
         * @return a new insertion-ordered map of the parameters added so far
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }

        /**
         * URL-encoded query string of the non-null parameters.
         *
         * @param startQuery true: the string starts with '?' (appended to a URL without query);
         *                   false: it starts with '&' (appended to an existing query)
         * @return e.g. "?action=login&login=a%40b.c", or "" when nothing is to be sent
         */
        public String getParamsAs(boolean startQuery) {
            StringBuilder query = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    query.append(query.length() == 0 && startQuery ? '?' : '&')
                            .append(URLEncoder.encode(entry.getKey(), ENCODING))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(), ENCODING));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
                throw new IllegalStateException(e);
            }
            return query.toString();
        }
    }
}
