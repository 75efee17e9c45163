// Stand-in for the Fabric SDK (not served by any registry): with(..) only records that Fabric was
// started, so isInitialized() answers true afterwards. No kit is run and nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Records the kits given at start-up.
 */
public final class Fabric {
    private static volatile Fabric sSingleton;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = Collections.unmodifiableList(kits);
    }

    /**
     * Starts Fabric once; later calls keep the first instance, as the library does.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        synchronized (Fabric.class) {
            if (sSingleton == null) {
                List<Kit> list = new ArrayList<>();
                if (kits != null) {
                    list.addAll(Arrays.asList(kits));
                }
                sSingleton = new Fabric(list);
            }
            return sSingleton;
        }
    }

    public static boolean isInitialized() {
        return sSingleton != null;
    }
}
