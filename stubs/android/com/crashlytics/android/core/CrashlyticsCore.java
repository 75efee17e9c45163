// Stand-in for the Crashlytics core kit (not served by any registry): a kit holding only the
// "disabled" flag. No crash is ever reported.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting core; here it only remembers whether it was disabled.
 */
public class CrashlyticsCore extends Kit {
    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean isDisabled) {
            mDisabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
