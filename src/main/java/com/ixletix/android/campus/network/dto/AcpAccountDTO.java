package com.ixletix.android.campus.network.dto;

/**
 * Adobe Connect account of the logged in user, copied from the session. The field names are read
 * by AdobeConnectHelper; acp_accout_id keeps the spelling it uses.
 */
public class AcpAccountDTO {
    public String acp_server_url;
    public String acp_username;
    public String acp_password;
    public String acp_accout_id;

    public AcpAccountDTO(String server_url, String username, String password, String account_id) {
        acp_server_url = server_url;
        acp_username = username;
        acp_password = password;
        acp_accout_id = account_id;
    }
}
