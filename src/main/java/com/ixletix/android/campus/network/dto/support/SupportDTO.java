/*
 * Holds the support e-mail and phone that Jackson binds from JSON, ignoring unknown properties.
 */
package com.ixletix.android.campus.network.dto.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Support contacts, answer of api/support.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportDTO {
    public String email;
    public String phone;

    public SupportDTO() {
    }
}
