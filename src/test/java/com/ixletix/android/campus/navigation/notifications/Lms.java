package com.ixletix.android.campus.navigation.notifications;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/**
 * Another user of the backend replacement, next to the app under test (with its own HTTP client,
 * apart from the app's cookies): logs in to the LMS web service and calls it as the app does, to
 * leave posts that notify the user under test, and to read what the server keeps.
 */
final class Lms {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String mServiceUrl;
    private final String mCookie;

    private Lms(String serviceUrl, String cookie) {
        mServiceUrl = serviceUrl;
        mCookie = cookie;
    }

    static Lms logIn(String user, String password) throws IOException {
        JsonNode config = send(HttpRequest.newBuilder(URI.create(BackendServer.BASE_URL + "/config/server_configuration.json")));
        String serviceUrl = config.path("lms_services_url").asText() + "?wstoken=" + config.path("lms_token").asText()
                + "&return_type=json&wsfunction=";
        HttpResponse<String> login = exchange(form(HttpRequest.newBuilder(URI.create(serviceUrl + "twotor_user_login")),
                "username=" + user + "&password=" + password));
        String cookie = login.headers().firstValue("Set-Cookie").orElseThrow(() -> new IOException(login.body()));
        return new Lms(serviceUrl, cookie.substring(0, cookie.indexOf(';')));
    }

    /** POSTs a web service function with a form body and answers its "body" list. */
    JsonNode post(String function, String form) throws IOException {
        return send(form(request(mServiceUrl + function), form)).path("body");
    }

    /** GETs a web service function and answers the first element of its "body" list. */
    JsonNode get(String function, String query) throws IOException {
        return send(request(mServiceUrl + function + "&" + query)).path("body").path(0);
    }

    /** GETs a path of the REST API, e.g. "notifications". */
    JsonNode api(String path) throws IOException {
        return send(request(BackendServer.BASE_URL + "/api/" + path));
    }

    void postOnWall(String wallType, int contextId, String text) throws IOException {
        post("twotor_social_create_post", "wall_type=" + wallType + "&wall_context_id=" + contextId
                + "&post_text=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** The contact state of the user with that id, as the server sees it for this user. */
    String contactStateOf(int userId) throws IOException {
        return get("twotor_user_get_profile", "targetuserid=" + userId).path("profile_request_state").asText();
    }

    private HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url)).header("Cookie", mCookie);
    }

    private static HttpRequest.Builder form(HttpRequest.Builder request, String form) {
        return request.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8));
    }

    private static JsonNode send(HttpRequest.Builder request) throws IOException {
        HttpResponse<String> response = exchange(request);
        JsonNode json = JSON.readTree(response.body());
        if (response.statusCode() >= 400 || json.has("errorcode")) {
            throw new IOException(response.statusCode() + " " + json);
        }
        return json;
    }

    private static HttpResponse<String> exchange(HttpRequest.Builder request) throws IOException {
        try {
            return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
