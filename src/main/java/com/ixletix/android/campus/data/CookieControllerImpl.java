/*
 * Keeps the app's HTTP cookies and mirrors them into the webkit cookie manager. getCookieManager
 * builds the java.net CookieManager over a PersistentCookieStore on first use and installs it as
 * the default handler again on each call. addSessionCookie fills in a missing domain and path
 * before storing the cookie under a URI for that domain. setCookieAsync and clearCookieAsync both
 * run on one single-thread executor, so copies and clears happen in the order they were asked for,
 * and both report back on the main thread. Clearing empties the store on the executor, then clears
 * the webkit cookies on the main looper.
 */
package com.ixletix.android.campus.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.domain.CookieController;
import com.ixletix.android.campus.network.PersistentCookieStore;
import com.ixletix.android.campus.util.CampusLogger;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Session cookies live in a {@link PersistentCookieStore} behind a {@link CookieManager} that is
 * the process-wide {@link CookieHandler}, so every HttpURLConnection (Volley included) sends
 * them. The web views get a copy through the webkit cookie manager.
 */
public class CookieControllerImpl implements CookieController {

    private static final String TAG = CookieControllerImpl.class.getSimpleName();

    private final Context mContext;
    /**
     * Bound to the main looper, so callbacks and the webkit removal run on the main thread
     * whichever thread made the request.
     */
    private final Handler mMainHandler;
    /**
     * A single worker thread: store reads, copies and removals queue in call order and never
     * overlap each other.
     */
    private final ExecutorService mExecutor;

    /**
     * Created lazily and only inside the synchronized getCookieManager.
     */
    private CookieManager mCookieManager;

    public CookieControllerImpl(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Result of the webkit cookie removal started by {@link #clearCookieAsync(Callback)}.
     */
    static void clearWebCookiesResult(Boolean removed) {
        // Only logs the outcome of the webkit removal.
        CampusLogger.log(TAG, "Web view cookies removed: " + removed);
    }

    @Override
    public void addSessionCookie(HttpCookie sessionCookie) {
        if (sessionCookie == null) {
            return;
        }
        URI site = getSiteUri();
        if (TextUtils.isEmpty(sessionCookie.getDomain()) && site != null) {
            sessionCookie.setDomain(site.getHost());
        }
        if (sessionCookie.getPath() == null) {
            sessionCookie.setPath("/");
        }
        // the LMS expects a plain "name=value" cookie header, not the RFC 2965 form
        sessionCookie.setVersion(0);

        URI uri = site;
        if (uri == null || !TextUtils.equals(uri.getHost(), sessionCookie.getDomain())) {
            uri = toUri(sessionCookie.getDomain());
        }
        getCookieManager().getCookieStore().add(uri, sessionCookie);
    }

    @Override
    public void setCookieAsync(final Callback callback) {
        // On the executor thread, so a first getCookieManager call builds the
        // PersistentCookieStore off the caller's thread.
        mExecutor.execute(() -> {
            try {
                List<HttpCookie> cookies = getCookieManager().getCookieStore().getCookies();
                copyToWebViews(cookies);
            } catch (RuntimeException e) {
                CampusLogger.logE(TAG, "Cookie setup failed: " + e);
            } finally {
                // In finally, so the callback is notified even when reading or copying the cookies
                // failed.
                notifyFinished(callback);
            }
        });
    }

    @Override
    public void clearCookieAsync(final Callback callback) {
        mExecutor.execute(() -> {
            try {
                // A failure here is only logged: the webkit cookies are still cleared and the
                // callback still fires.
                getCookieManager().getCookieStore().removeAll();
            } catch (RuntimeException e) {
                CampusLogger.logE(TAG, "Cookie removal failed: " + e);
            }
            // the webkit removal reports to a callback on the calling looper thread
            mMainHandler.post(() -> {
                clearWebViewCookies();
                if (callback != null) {
                    callback.onFinished();
                }
            });
        });
    }

    /**
     * Builds the cookie manager on first use and makes sure it is the default cookie handler.
     */
    private synchronized CookieManager getCookieManager() {
        // Synchronized because the executor and the calling thread of addSessionCookie can both
        // get here, and only one manager must be built.
        if (mCookieManager == null) {
            // With ACCEPT_ORIGINAL_SERVER, a response can store cookies only for the host it came
            // from.
            mCookieManager = new CookieManager(new PersistentCookieStore(mContext), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        }
        // Checked on every call, so if other code has replaced the default handler, the next use
        // puts this manager back.
        if (CookieHandler.getDefault() != mCookieManager) {
            CookieHandler.setDefault(mCookieManager);
        }
        return mCookieManager;
    }

    private void notifyFinished(Callback callback) {
        if (callback != null) {
            // Posted rather than called, so the callback runs on the main thread even though this
            // is reached from the executor.
            mMainHandler.post(callback::onFinished);
        }
    }

    private void copyToWebViews(List<HttpCookie> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        try {
            android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
            for (HttpCookie cookie : cookies) {
                // Cookies without a domain are skipped because the domain is the URL handed to the
                // webkit manager.
                if (cookie.hasExpired() || TextUtils.isEmpty(cookie.getDomain())) {
                    continue;
                }
                String path = cookie.getPath() == null ? "/" : cookie.getPath();
                // Only the name, value and path are copied. For example, name sid, value abc and
                // no path become "sid=abc; path=/".
                webCookies.setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; path=" + path);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webCookies.flush();
            }
        } catch (RuntimeException e) {
            // no web view implementation on this device
            CampusLogger.logE(TAG, "Cannot copy cookies to web views: " + e);
        }
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    private void clearWebViewCookies() {
        try {
            android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
            // From Lollipop on, removal is asynchronous with a result callback and is followed by
            // flush. Older versions use the deprecated synchronous call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webCookies.removeAllCookies(ClearWebCookiesCallback.create());
                webCookies.flush();
            } else {
                webCookies.removeAllCookie();
            }
        } catch (RuntimeException e) {
            CampusLogger.logE(TAG, "Cannot clear web view cookies: " + e);
        }
    }

    /**
     * Root of the LMS site, or null before the server configuration is known.
     */
    private URI getSiteUri() {
        // Returns null for an empty site or one that is not a valid URI, so addSessionCookie falls
        // back to the cookie's own domain.
        String site = CampusConfig.getInstance(mContext).getSite();
        if (TextUtils.isEmpty(site)) {
            return null;
        }
        try {
            return new URI(site);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static URI toUri(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            return new URI("https", host, "/", null);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
