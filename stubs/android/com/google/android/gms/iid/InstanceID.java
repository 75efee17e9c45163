// Stand-in for Google Play services InstanceID (play-services-iid, not served by any registry):
// there is no Play services on this build, so getToken always fails with an IOException, the
// failure the library reports when the service cannot be reached.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Instance ID of the app; token requests always fail here.
 */
public class InstanceID {
    /** Error text the library uses when Play services cannot be reached. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE
                + ": Google Play services instance ID is not available");
    }
}
