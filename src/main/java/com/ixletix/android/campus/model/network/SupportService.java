package com.ixletix.android.campus.model.network;

import android.text.TextUtils;

/**
 * Support and legal links plus contact data of the current server, built from the server
 * configuration.
 */
public class SupportService {

    private final String mTermsUrl;
    private final String mPrivacyUrl;
    private final String mForgotPasswordUrl;
    private final String mPhoneNumber;
    private final String mEmail;
    private final String mSupportText;
    private final String mSiteUrl;
    private final String mAboutUsUrl;

    private SupportService(Builder builder) {
        mTermsUrl = builder.mTermsUrl;
        mPrivacyUrl = builder.mPrivacyUrl;
        mForgotPasswordUrl = builder.mForgotPasswordUrl;
        mPhoneNumber = builder.mPhoneNumber;
        mEmail = builder.mEmail;
        mSupportText = builder.mSupportText;
        mSiteUrl = builder.mSiteUrl;
        mAboutUsUrl = builder.mAboutUsUrl;
    }

    public String getTermsUrl() {
        return mTermsUrl;
    }

    public String getPrivacyUrl() {
        return mPrivacyUrl;
    }

    public String getForgotPasswordUrl() {
        return mForgotPasswordUrl;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * @return support contacts text (JSON map name -> {phone, email}) or null
     */
    public String getSupportText() {
        return mSupportText;
    }

    public String getSiteUrl() {
        return mSiteUrl;
    }

    public String getAboutUsURL() {
        return mAboutUsUrl;
    }

    public static class Builder {

        private String mTermsUrl;
        private String mPrivacyUrl;
        private String mForgotPasswordUrl;
        private String mPhoneNumber;
        private String mEmail;
        private String mSupportText;
        private String mSiteUrl;
        private String mAboutUsUrl;

        /**
         * @param configUrl   URL from the server configuration, used when not empty
         * @param fallbackUrl URL used otherwise
         */
        public Builder setTermsUrl(String configUrl, String fallbackUrl) {
            mTermsUrl = pick(configUrl, fallbackUrl);
            return this;
        }

        public Builder setPrivacyUrl(String configUrl, String fallbackUrl) {
            mPrivacyUrl = pick(configUrl, fallbackUrl);
            return this;
        }

        public Builder setForgotPasswordUrl(String configUrl, String fallbackUrl) {
            mForgotPasswordUrl = pick(configUrl, fallbackUrl);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        public Builder setEmail(String email) {
            mEmail = email;
            return this;
        }

        public Builder setSupportText(String supportText) {
            mSupportText = supportText;
            return this;
        }

        public Builder setSiteUrl(String siteUrl) {
            mSiteUrl = siteUrl;
            return this;
        }

        public Builder setAboutUsUrl(String aboutUsUrl) {
            mAboutUsUrl = aboutUsUrl;
            return this;
        }

        public SupportService build() {
            return new SupportService(this);
        }

        private static String pick(String configUrl, String fallbackUrl) {
            return TextUtils.isEmpty(configUrl) ? fallbackUrl : configUrl;
        }
    }
}
