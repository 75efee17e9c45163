// Stand-in for the Crashlytics kit (not served by any registry): a no-op kit that only keeps the
// core it was built with. No crash is ever reported.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit given to Fabric.with.
 */
public class Crashlytics extends Kit {
    private final CrashlyticsCore mCore;

    public Crashlytics() {
        this(null);
    }

    private Crashlytics(CrashlyticsCore core) {
        mCore = core != null ? core : new CrashlyticsCore.Builder().build();
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            if (core == null) {
                throw new NullPointerException("CrashlyticsCore Kit must not be null.");
            }
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore);
        }
    }
}
