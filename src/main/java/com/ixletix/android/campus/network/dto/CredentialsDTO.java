package com.ixletix.android.campus.network.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * User name and password typed on the login screen. The no-arg constructor lets Jackson restore
 * stored credentials.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CredentialsDTO {
    public String login;
    public String password;

    public CredentialsDTO() {
    }

    public CredentialsDTO(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
