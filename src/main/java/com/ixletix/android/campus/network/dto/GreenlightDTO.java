package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Green light session, answer of api/sessions and api/accounts. Cloned by the login controller,
 * so callers never hold the stored instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GreenlightDTO implements Cloneable {
    public String uuid;

    public GreenlightDTO() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
