/*
 * Keeps cookies on disk as JSON strings in a SharedPreferences file, while URI matching and
 * lookups go to an in-memory store taken from a fresh CookieManager. The constructor replays the
 * stored entries into that store through load and restore, dropping expired or unreadable ones.
 * From then on, add and remove write to both places. Disk keys have the form
 * "storeUri|name|domain|path", built by keyOf from uriKeyOf and identityOf, so remove can find a
 * cookie under one URI or under all of them. The file is opened through the application context,
 * so every instance reads and writes the same entries.
 */
package com.ixletix.android.campus.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletix.android.campus.util.CampusLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cookie store that keeps its cookies in SharedPreferences, so the LMS session cookies survive a
 * process restart and can be read by any instance. Matching of cookies to URIs is done by the
 * platform's in-memory store this class wraps. Session cookies (no max-age) are kept until they
 * are removed; cookies with a max-age are dropped once expired.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = PersistentCookieStore.class.getSimpleName();
    private static final String PREFS_NAME = "campus_cookie_store";

    private static final String FIELD_URI = "uri";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_VALUE = "value";
    private static final String FIELD_DOMAIN = "domain";
    private static final String FIELD_PATH = "path";
    private static final String FIELD_SECURE = "secure";
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_EXPIRES_AT = "expires_at";
    /**
     * Stored as the URI of cookies added without one.
     */
    private static final String NO_URI = "";

    private final SharedPreferences mPrefs;
    private final CookieStore mStore;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This in-memory store belongs to this instance alone; other instances see its cookies
        // only through the shared preferences file after they load.
        mStore = new CookieManager().getCookieStore();
        // Must run after mStore is assigned, because restore adds every readable cookie into it.
        load();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        URI storeUri = toStoreUri(uri);
        mStore.add(storeUri, cookie);
        String key = keyOf(storeUri, cookie);
        // An already expired cookie deletes any entry stored under the same key instead of writing
        // a new one.
        if (cookie.hasExpired()) {
            // A max-age of 0 deletes the cookie.
            mPrefs.edit().remove(key).apply();
        } else {
            String encoded = encode(storeUri, cookie);
            // encode returns null only on a JSONException; such a cookie then lives in memory only
            // and is gone after a restart.
            if (encoded != null) {
                mPrefs.edit().putString(key, encoded).apply();
            }
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    /**
     * @return all cookies that have not expired
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        // The URI is normalized the same way as in add, so the in-memory store is searched under
        // the URI the cookie was indexed with.
        boolean removed = mStore.remove(uri == null ? null : toStoreUri(uri), cookie);
        String identity = identityOf(cookie);
        String uriKey = uri == null ? null : uriKeyOf(toStoreUri(uri));
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : mPrefs.getAll().keySet()) {
            // Without a URI the cookie is removed for every URI it was stored with.
            if (key.endsWith(identity) && (uriKey == null || key.equals(uriKey + identity))) {
                editor.remove(key);
            }
        }
        // All matching keys are removed in a single commit after the scan.
        editor.apply();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = mStore.removeAll();
        // Clears every entry in the preferences file, including any that no in-memory cookie
        // matches.
        mPrefs.edit().clear().apply();
        return removed;
    }

    private void load() {
        SharedPreferences.Editor editor = mPrefs.edit();
        boolean changed = false;
        // Entries that fail are collected in one editor, which is applied only if at least one was
        // dropped.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            boolean restored = false;
            // A value that is not a string cannot be a cookie entry, so it is removed.
            if (entry.getValue() instanceof String) {
                restored = restore((String) entry.getValue());
            }
            if (!restored) {
                // expired or unreadable
                editor.remove(entry.getKey());
                changed = true;
            }
        }
        if (changed) {
            editor.apply();
        }
    }

    private boolean restore(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            // getString throws when the name is missing, and HttpCookie rejects invalid names with
            // IllegalArgumentException; both cases drop the entry.
            HttpCookie cookie = new HttpCookie(json.getString(FIELD_NAME), json.optString(FIELD_VALUE, ""));
            if (json.has(FIELD_DOMAIN)) {
                cookie.setDomain(json.getString(FIELD_DOMAIN));
            }
            if (json.has(FIELD_PATH)) {
                cookie.setPath(json.getString(FIELD_PATH));
            }
            cookie.setSecure(json.optBoolean(FIELD_SECURE, false));
            cookie.setVersion(json.optInt(FIELD_VERSION, 0));
            // -1 marks a session cookie, which is restored without a max-age.
            long expiresAt = json.optLong(FIELD_EXPIRES_AT, -1);
            if (expiresAt >= 0) {
                // The remaining lifetime is recomputed on every load. An expiry 90 000 ms ahead
                // gives a max-age of 90 s, and less than 1 s left rounds to 0, which drops the
                // entry.
                long remainingSeconds = (expiresAt - System.currentTimeMillis()) / 1000;
                if (remainingSeconds <= 0) {
                    return false;
                }
                cookie.setMaxAge(remainingSeconds);
            }
            String uri = json.optString(FIELD_URI, NO_URI);
            // The empty NO_URI text maps back to a null URI, matching how encode wrote it.
            mStore.add(NO_URI.equals(uri) ? null : new URI(uri), cookie);
            return true;
        } catch (JSONException | URISyntaxException | IllegalArgumentException e) {
            CampusLogger.logE(TAG, "Dropping unreadable cookie: " + e.getMessage());
            return false;
        }
    }

    private static String encode(URI uri, HttpCookie cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put(FIELD_URI, uri == null ? NO_URI : uri.toString());
            json.put(FIELD_NAME, cookie.getName());
            json.put(FIELD_VALUE, cookie.getValue());
            if (cookie.getDomain() != null) {
                json.put(FIELD_DOMAIN, cookie.getDomain());
            }
            if (cookie.getPath() != null) {
                json.put(FIELD_PATH, cookie.getPath());
            }
            json.put(FIELD_SECURE, cookie.getSecure());
            json.put(FIELD_VERSION, cookie.getVersion());
            // A relative max-age is stored as an absolute time, so restarts cannot extend a
            // cookie's life.
            json.put(FIELD_EXPIRES_AT, expiresAtOf(cookie.getMaxAge()));
            return json.toString();
        } catch (JSONException e) {
            CampusLogger.logE(TAG, "Cannot store cookie: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return absolute expiry time in ms, or -1 for a session cookie (kept until removed)
     */
    private static long expiresAtOf(long maxAgeSeconds) {
        if (maxAgeSeconds < 0) {
            return -1;
        }
        long now = System.currentTimeMillis();
        // Guards against overflow: when now plus maxAgeSeconds×1000 would pass Long.MAX_VALUE, the
        // expiry is clamped to Long.MAX_VALUE.
        return maxAgeSeconds > (Long.MAX_VALUE - now) / 1000 ? Long.MAX_VALUE : now + maxAgeSeconds * 1000;
    }

    /**
     * Cookies are indexed by scheme and host only.
     */
    private static URI toStoreUri(URI uri) {
        // A null URI, or one with no host, is returned unchanged and keyed by its full text.
        if (uri == null || uri.getHost() == null) {
            return uri;
        }
        try {
            // A URI without a scheme is indexed under "http".
            return new URI(uri.getScheme() == null ? "http" : uri.getScheme(), uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            return uri;
        }
    }

    private static String keyOf(URI storeUri, HttpCookie cookie) {
        return uriKeyOf(storeUri) + identityOf(cookie);
    }

    private static String uriKeyOf(URI storeUri) {
        // A null URI gives the prefix "|", so its keys look like "||sid|example.org|/".
        return (storeUri == null ? NO_URI : storeUri.toString()) + "|";
    }

    /**
     * Same identity as {@link HttpCookie#equals(Object)}: name and domain ignoring case, and path.
     */
    private static String identityOf(HttpCookie cookie) {
        // Name and domain are lower-cased to match HttpCookie.equals, while the path keeps its
        // case. A null path becomes the text "null" in the key.
        String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase(Locale.US);
        return "|" + cookie.getName().toLowerCase(Locale.US) + "|" + domain + "|" + cookie.getPath();
    }
}
