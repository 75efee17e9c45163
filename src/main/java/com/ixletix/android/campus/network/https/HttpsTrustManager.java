package com.ixletix.android.campus.network.https;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holds the app-wide TLS socket factory, when one is installed. None is installed by default, so
 * {@link #getTrustSSLSocketFactory()} returns null and CampusConfig builds its factory from the
 * bundled keystore (res/raw/campus).
 */
public final class HttpsTrustManager {

    private static SSLSocketFactory sSocketFactory;

    private HttpsTrustManager() {
    }

    /**
     * @return the installed socket factory, or null when the caller should use its own keystore
     */
    public static synchronized SSLSocketFactory getTrustSSLSocketFactory() {
        return sSocketFactory;
    }
}
