/*
 * A shared single-instance WebView cookie-clearing callback that casts the received value to
 * Boolean and passes it to CookieControllerImpl.clearWebCookiesResult.
 */
package com.ixletix.android.campus.data;

import android.webkit.ValueCallback;

final class ClearWebCookiesCallback implements ValueCallback {

    private static final ClearWebCookiesCallback instance = new ClearWebCookiesCallback();

    private ClearWebCookiesCallback() {
    }

    public static ValueCallback create() {
        return instance;
    }

    @Override
    public void onReceiveValue(Object value) {
        CookieControllerImpl.clearWebCookiesResult((Boolean) value);
    }
}
