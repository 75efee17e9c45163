/*
 * Builds SecurePreferences objects over one fixed file name and password, creating a new instance
 * on each call. It keeps the application context rather than the context passed in.
 */
package com.ixletix.android.campus.data.login.factory;

import android.content.Context;

import com.securepreferences.SecurePreferences;

public final class SecurePreferencesFactory {

    private final static String PASSWORD = "YOUR_PREFS_PASSWORD";
    private final static String FILENAME = "prefs.xml";

    private final Context mContext;

    public SecurePreferencesFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    public SecurePreferences getSecurePreferences() {
        return new SecurePreferences(mContext, PASSWORD, FILENAME);
    }
}
