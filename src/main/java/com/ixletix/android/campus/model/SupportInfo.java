package com.ixletix.android.campus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One support contact from the server configuration's "support" text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportInfo {
    public String phone;
    public String email;

    public SupportInfo() {
    }
}
