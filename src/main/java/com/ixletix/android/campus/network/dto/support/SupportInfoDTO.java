package com.ixletix.android.campus.network.dto.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Support contacts from the older twotor_site_get_support_info call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportInfoDTO {
    public String email;
    public String phone;

    public SupportInfoDTO() {
    }
}
