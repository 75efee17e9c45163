// Local replacement for the app's servers: one HTTP request to the backend replacement, with its
// query, form body and cookies read, and the JSON answer written.
package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HttpCall {

    private final HttpExchange mExchange;
    private final Map<String, String> mQuery;
    private final Map<String, String> mForm;
    private final String mBody;
    /** The body as sent (a multipart upload is binary). */
    private final byte[] mBodyBytes;

    HttpCall(HttpExchange exchange) throws IOException {
        mExchange = exchange;
        mQuery = parsePairs(exchange.getRequestURI().getRawQuery());
        mBodyBytes = readBytes(exchange.getRequestBody());
        mBody = new String(mBodyBytes, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            mForm = parsePairs(mBody);
        } else {
            mForm = Collections.emptyMap();
        }
    }

    String method() {
        return mExchange.getRequestMethod().toUpperCase();
    }

    /** Decoded path, e.g. "/api/notifications". */
    String path() {
        return mExchange.getRequestURI().getPath();
    }

    /** "GET /path?query", for the log. */
    String describe() {
        String query = mExchange.getRequestURI().getRawQuery();
        return method() + " " + path() + (query == null ? "" : "?" + query);
    }

    /** The query as sent ("" when none). */
    String rawQuery() {
        String query = mExchange.getRequestURI().getRawQuery();
        return query == null ? "" : query;
    }

    Map<String, String> query() {
        return mQuery;
    }

    /** Raw body text ("" when none). */
    String body() {
        return mBody;
    }

    /** Raw body bytes (empty when none). */
    byte[] bodyBytes() {
        return mBodyBytes;
    }

    /** A query parameter, else a form body parameter, else null. */
    String param(String name) {
        String value = mQuery.get(name);
        return value != null ? value : mForm.get(name);
    }

    String requireParam(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw ApiError.badRequest("missing parameter: " + name);
        }
        return value;
    }

    int intParam(String name, int defaultValue) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("parameter " + name + " is not a number: " + value);
        }
    }

    int requireIntParam(String name) {
        requireParam(name);
        return intParam(name, 0);
    }

    /** First value of a request header, or null. */
    String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    String cookie(String name) {
        List<String> headers = mExchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                        String value = part.substring(eq + 1).trim();
                        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
        }
        return null;
    }

    void addCookie(String name, String value) {
        mExchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; HttpOnly");
    }

    void addHeader(String name, String value) {
        mExchange.getResponseHeaders().add(name, value);
    }

    void sendJson(int status, Object json) throws IOException {
        byte[] bytes;
        try {
            bytes = CampusState.JSON.writeValueAsBytes(json);
        } catch (JsonProcessingException e) {
            throw new IOException(e);
        }
        send(status, "application/json; charset=utf-8", bytes);
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        mExchange.getResponseHeaders().set("Content-Type", contentType);
        mExchange.getResponseHeaders().set("Cache-Control", "no-store");
        mExchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = mExchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        mExchange.close();
    }

    /**
     * "a=1&b=x%20y" to an ordered map; empty pieces (as in "?&a=1") are skipped and a piece without
     * '=' becomes a key with an empty value.
     */
    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String piece : text.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            pairs.put(decode(key), decode(value));
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
