package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result of LMS write calls. No caller reads it; a JSON boolean or number is kept as its text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusDTO {
    public String status;
}
