package com.ixletix.android.campus.model.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.ixletix.android.campus.R;

/**
 * Where the app's remote configuration lives: the Cognito identity pool that gives the AWS
 * credentials (used for SNS push subscriptions) and the address of the server configuration
 * document.
 */
public class AmazonConfig {

    /**
     * Region used when the pool id carries none ("region:uuid" is the usual form). It is the
     * region of the SNS application.
     */
    private static final Regions DEFAULT_REGION = Regions.US_WEST_2;

    private final Context mContext;
    private final String mIdentityPoolId;
    private final String mServerConfigurationUrl;

    private AWSCredentialsProvider mProvider;

    public AmazonConfig(@NonNull Context context, String identityPoolId, String serverConfigurationUrl) {
        mContext = context.getApplicationContext();
        mIdentityPoolId = identityPoolId;
        mServerConfigurationUrl = serverConfigurationUrl;
    }

    /**
     * Created on first use, so building the config does not touch the AWS SDK. Cognito Identity is
     * reached at the address of the setting {@code aws_cognito_identity_url}. The identity and its
     * credentials are kept in memory only: the SDK's caching provider stores them encrypted with a
     * key from the AndroidKeyStore, which the Robolectric host does not have.
     */
    public synchronized AWSCredentialsProvider getProvider() {
        if (mProvider == null) {
            AmazonCognitoIdentityClient identityClient =
                    new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            identityClient.setRegion(Region.getRegion(getRegion()));
            identityClient.setEndpoint(mContext.getString(R.string.aws_cognito_identity_url));
            mProvider = new CognitoCredentialsProvider(null, mIdentityPoolId, null, null, identityClient, null);
        }
        return mProvider;
    }

    /**
     * Address of the JSON document that {@link ServerConfiguration} is read from.
     */
    public String getServerConfigurationUrl() {
        return mServerConfigurationUrl;
    }

    private Regions getRegion() {
        if (mIdentityPoolId != null) {
            int separator = mIdentityPoolId.indexOf(':');
            if (separator > 0) {
                try {
                    return Regions.fromName(mIdentityPoolId.substring(0, separator));
                } catch (IllegalArgumentException e) {
                    // not a region prefix
                }
            }
        }
        return DEFAULT_REGION;
    }
}
