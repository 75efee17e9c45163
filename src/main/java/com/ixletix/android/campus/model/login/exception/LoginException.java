package com.ixletix.android.campus.model.login.exception;

import com.android.volley.VolleyError;

/**
 * Base of every login failure. It is a {@link VolleyError}, so a login failure can also travel
 * through Volley error listeners.
 */
public class LoginException extends VolleyError {

    public LoginException() {
        super();
    }

    public LoginException(String message) {
        super(message);
    }

    public LoginException(Throwable cause) {
        super(cause);
    }
}
