/*
 * Holds settings the server sends as JSON and Jackson reads in. These cover support contacts, a
 * services URL and token, login-screen links, support text, a topic prefix and an about-us link.
 * Each JSON key maps to one field through @JsonProperty, and keys not listed here are skipped. The
 * copy constructor copies every field through its getter. The has* checks report whether a value
 * is neither null nor empty, and toString prints all eleven fields.
 */
package com.ixletix.android.campus.model.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without ignoreUnknown, any key the server sends beyond these eleven would make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerConfiguration {
    /**
     * Filled from "greenlight_implemented" and stays false when that key is absent.
     */
    @JsonProperty(value = "greenlight_implemented")
    private boolean greenLight;
    @JsonProperty(value = "support_email")
    private String supportEmail;
    @JsonProperty(value = "support_number")
    private String supportNumber;
    @JsonProperty(value = "lms_services_url")
    private String servicesUrl;
    @JsonProperty(value = "lms_token")
    private String token;
    @JsonProperty(value = "login_screen_forgot_password")
    private String forgotPasswordUrl;
    @JsonProperty(value = "login_screen_privacy_statement")
    private String privacyStatementUrl;
    @JsonProperty(value = "login_screen_terms_and_conditions")
    private String termsAndConditionsUrl;
    @JsonProperty(value = "support")
    private String supportText;
    /**
     * Read from the key "SNS_topic_id" and may stay null, which getSnsPrefix hides from callers.
     */
    @JsonProperty(value = "SNS_topic_id")
    private String snsPrefix;
    @JsonProperty(value = "url_about_us_greenlight")
    private String aboutUsURL;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields.
     */
    public ServerConfiguration() {

    }

    /**
     * Copies each of the eleven fields from source, and a null source throws
     * IllegalStateException.
     */
    public ServerConfiguration(ServerConfiguration source) {
        if (source == null) {
            throw new IllegalStateException("Source object must not be null");
        }

        forgotPasswordUrl = source.getForgotPasswordUrl();
        greenLight = source.isGreenLight();
        privacyStatementUrl = source.getPrivacyStatementUrl();
        servicesUrl = source.getServicesUrl();
        supportEmail = source.getSupportEmail();
        supportNumber = source.getSupportNumber();
        termsAndConditionsUrl = source.getTermsAndConditionsUrl();
        token = source.getToken();
        supportText = source.getSupportText();
        // This goes through getSnsPrefix, so a null prefix in source becomes "" in the copy, while
        // the other fields keep null as null.
        snsPrefix = source.getSnsPrefix();
        aboutUsURL = source.getAboutUsURL();

    }

    public boolean isGreenLight() {
        return greenLight;
    }

    public void setGreenLight(boolean greenLight) {
        this.greenLight = greenLight;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public void setSupportNumber(String supportNumber) {
        this.supportNumber = supportNumber;
    }

    public String getServicesUrl() {
        return servicesUrl;
    }

    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public void setForgotPasswordUrl(String forgotPasswordUrl) {
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    public String getPrivacyStatementUrl() {
        return privacyStatementUrl;
    }

    public void setPrivacyStatementUrl(String privacyStatementUrl) {
        this.privacyStatementUrl = privacyStatementUrl;
    }

    /**
     * Returns "" instead of null so callers can concatenate or compare without a null check,
     * whereas toString prints the raw field and can show "null".
     */
    @NonNull
    public String getSnsPrefix() {
        return snsPrefix != null ? snsPrefix : "";
    }

    public void setSnsPrefix(String snsPrefix) {
        this.snsPrefix = snsPrefix;
    }

    public String getAboutUsURL() {
        return aboutUsURL;
    }

    public void setAboutUsURL(String aboutUsURL) {
        this.aboutUsURL = aboutUsURL;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getSupportText() {
        return supportText;
    }

    public void setSupportText(String supportText) {
        this.supportText = supportText;
    }

    @JsonIgnore
    public boolean hasServiceUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so a servicesUrl of "" makes this
        // false, just as a missing key does.
        return !TextUtils.isEmpty(getServicesUrl());
    }
    @JsonIgnore
    public boolean hasAboutUsUrl() {
        return !TextUtils.isEmpty(aboutUsURL);
    }

    @JsonIgnore
    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    @JsonIgnore
    public boolean hasForgotPasswordUrl() {
        return !TextUtils.isEmpty(forgotPasswordUrl);
    }

    @JsonIgnore
    public boolean hasPrivacyStatementUrl() {
        return !TextUtils.isEmpty(privacyStatementUrl);
    }

    @JsonIgnore
    public boolean hasTermsAndConditionsUrl() {
        return !TextUtils.isEmpty(termsAndConditionsUrl);
    }

    @Override
    public String toString() {
        // The token appears in plain text along with the other ten fields.
        return "ServerConfiguration{" +
                "greenLight=" + greenLight +
                ", supportEmail='" + supportEmail + '\'' +
                ", supportNumber='" + supportNumber + '\'' +
                ", servicesUrl='" + servicesUrl + '\'' +
                ", forgotPasswordUrl='" + forgotPasswordUrl + '\'' +
                ", privacyStatementUrl='" + privacyStatementUrl + '\'' +
                ", termsAndConditionsUrl='" + termsAndConditionsUrl + '\'' +
                ", token='" + token + '\'' +
                ", supportText='" + supportText + '\'' +
                ", snsPrefix='" + snsPrefix + '\'' +
                ", aboutUsURL='" + aboutUsURL + '\'' +
                '}';
    }
}
