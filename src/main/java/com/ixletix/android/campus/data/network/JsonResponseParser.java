/*
 * Turns raw Volley network responses into typed results. The body is decoded to a string and
 * scanned for the server's auth error markers, which become LoginRequiredException so the error
 * handler can start a login. Otherwise the body is mapped through JsonMapper into the requested
 * type. Any decode or mapping failure becomes a ParseError.
 */
package com.ixletix.android.campus.data.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ixletix.android.campus.domain.network.ResponseParser;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.network.error.EmptyResultException;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class JsonResponseParser implements ResponseParser {

    private static final String TAG = JsonResponseParser.class.getSimpleName();

    private static final String ERROR_AUTHENTICATION_FAILED = "user_authentication_failed";
    private static final String ERROR_MESSAGE_UNAUTHORIZED = "user_login_required";


    /**
     * Decodes the body with the charset named in the response headers, or UTF-8 when none is
     * given. Returns null if that charset is not supported.
     */
    @Override
    public String getJson(final NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            CampusLogger.logE(TAG, e.getMessage());
            json = null;
        }
        return json;
    }

    @Override
    public <T> Response<T> parseResponse(NetworkResponse response, TypeReference<T> responseType) {
        Response<T> result;

        // A null response yields EmptyResultException instead of a ParseError.
        if (response == null) {
            result = Response.error(new EmptyResultException());
        } else {
            try {
                final String jsonString = getJson(response);
                CampusLogger.log(TAG, jsonString);

                if (jsonString == null) {
                    result = Response.error(new ParseError());
                } else if (TextUtils.isEmpty(jsonString) == false &&
                        (jsonString.contains(ERROR_MESSAGE_UNAUTHORIZED) ||
                                jsonString.contains(ERROR_AUTHENTICATION_FAILED))) {
                    // The markers are matched as substrings anywhere in the body, so a match in
                    // any field's text also reports a login error. An empty body skips this check
                    // and goes to the mapper.
                    result = Response.error(new LoginRequiredException());
                } else {
                    final T res = JsonMapper.objectOrThrow(jsonString, responseType);
                    // On success, cache headers parsed from the response are attached to the
                    // result.
                    result = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (JsonMappingException e) {
                CampusLogger.log(TAG, e.toString());
                result = Response.error(new ParseError(e));
            } catch (JsonParseException e) {
                CampusLogger.logE(TAG, e.toString());
                result = Response.error(new ParseError(e));
            } catch (IOException e) {
                CampusLogger.logE(TAG, e.toString());
                result = Response.error(new ParseError(e));
            }
        }
        return result;
    }
}
