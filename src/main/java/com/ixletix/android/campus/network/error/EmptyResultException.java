package com.ixletix.android.campus.network.error;

import com.android.volley.VolleyError;

/**
 * Reported when there is nothing to deliver: no response at all, or no cached copy while offline.
 */
public class EmptyResultException extends VolleyError {

    public EmptyResultException() {
        super("No data available");
    }
}
