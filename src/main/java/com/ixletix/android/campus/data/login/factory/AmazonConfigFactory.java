/*
 * Builds the AmazonConfig for this build by pairing the Cognito identity pool id from
 * CampusConstants with the server configuration address read from the string resources.
 */
package com.ixletix.android.campus.data.login.factory;

import android.content.Context;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.util.CampusConstants;

/**
 * Builds the {@link AmazonConfig} of this build from the constants and resources.
 */
public final class AmazonConfigFactory {

    private final Context mContext;

    public AmazonConfigFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    public AmazonConfig getAmazonConfig() {
        // Each call returns a new AmazonConfig, so the lazily created credentials provider is not
        // shared between calls.
        return new AmazonConfig(mContext,
                CampusConstants.AWS.AWS_POOL_ID,
                mContext.getString(R.string.server_configuration_url));
    }
}
