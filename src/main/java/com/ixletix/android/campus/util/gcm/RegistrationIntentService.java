/*
 * Registers the device for push notifications by getting an instance ID token and subscribing it,
 * through Amazon SNS, to a per-user topic, or removes that subscription when asked. Each start is
 * handled on the service's worker thread in onHandleIntent, which uses the intent's extra to
 * choose between unsubscribing and replacing any stored subscription. The shared state is the
 * subscription ARN kept in secure preferences under one key: subscribeTopics writes it and
 * unsubscribe reads and then removes it. Reading "-1" as the default means no subscription is
 * stored.
 */
package com.ixletix.android.campus.util.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.google.android.gms.iid.InstanceID;
import com.securepreferences.SecurePreferences;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.data.login.factory.AmazonConfigFactory;
import com.ixletix.android.campus.data.login.factory.SecurePreferencesFactory;
import com.ixletix.android.campus.model.login.AmazonConfig;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    /**
     * Name of the boolean extra; true asks the service to remove the stored subscription instead
     * of subscribing.
     */
    public static final String UNSUBSCRIBE = "unsubscribe";
    /**
     * Preferences key under which the current subscription ARN is kept between runs.
     */
    private static final String SUBSCRIBE_ARN = "sns_subscribe_arn";
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * Written in onStartCommand on the main thread; the branch taken in onHandleIntent does not
     * read it.
     */
    private boolean needToUnsubscribe = false;
    private SecurePreferences mSecurePreferences;

    public RegistrationIntentService(){
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The field is only overwritten when the extra is present, so a start without it keeps the
        // previous value.
        if (intent.hasExtra(UNSUBSCRIBE)){
            needToUnsubscribe = intent.getBooleanExtra(UNSUBSCRIBE, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID;
        String token;
        try {
            // The token is fetched on every start, even for an unsubscribe, so a failure here
            // skips both branches and is only logged.
            instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            CampusLogger.log(TAG, "GCM Registration Token received");
            // each queued start says itself whether it unsubscribes (the field keeps the last
            // start's value, which may be a later one's)
            if(intent.getBooleanExtra(UNSUBSCRIBE, false)){
                unsubscribe();
            }
            else{
                // an existing subscription is dropped before subscribing again
                if (!getSecurePreferences().getString(SUBSCRIBE_ARN, "-1").equalsIgnoreCase("-1")){
                    unsubscribe();
                }
                // the old subscription is kept while its ARN is still stored, so it is not orphaned
                if (getSecurePreferences().getString(SUBSCRIBE_ARN, "-1").equalsIgnoreCase("-1")){
                    subscribeTopics(token);
                }
            }
        } catch (Exception e) {
            CampusLogger.log(TAG, "Failed to complete token refresh" + e);
        }
    }

    /**
     * Creates a platform endpoint for the token, creates the user's topic, subscribes the endpoint
     * to that topic with the "application" protocol and stores the returned subscription ARN. The
     * SNS calls run in this order because the subscribe request needs the topic ARN and the
     * endpoint ARN. If any call throws, the error is logged and no ARN is stored, so the next
     * registration subscribes again.
     */
    private void subscribeTopics(String token) throws IOException {
        try {
            String arn;
            AmazonConfig config = new AmazonConfigFactory(getApplicationContext()).getAmazonConfig();
            AmazonSNSClient sns = new AmazonSNSClient(config.getProvider());
            // Both SNS methods build their client the same way, setting the region first and then
            // the endpoint from resources.
            sns.setRegion(Region.getRegion(Regions.US_WEST_2));
            sns.setEndpoint(getString(R.string.aws_sns_url));
            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
            platformEndpointRequest.setPlatformApplicationArn(getApplicationContext().getResources().getString(R.string.sns_application_arn));
            platformEndpointRequest.setToken(token);
            CreatePlatformEndpointResult endpointResult = sns.createPlatformEndpoint(platformEndpointRequest);
            CreateTopicRequest createTopicRequest = new CreateTopicRequest(getTopic());
            CreateTopicResult createTopicResult = sns.createTopic(createTopicRequest);
            CampusLogger.log(TAG, createTopicResult.toString());
            SubscribeRequest subscribeRequest = new SubscribeRequest(createTopicResult.getTopicArn(), "application", endpointResult.getEndpointArn());
            SubscribeResult subscribeResult = sns.subscribe(subscribeRequest);
            arn = subscribeResult.getSubscriptionArn();
            getSecurePreferences().edit().putString(SUBSCRIBE_ARN, arn).apply();
            CampusLogger.log(TAG, arn);

        } catch (Exception e){
            CampusLogger.logE(TAG, e.getMessage());
        }
    }

    /**
     * Unsubscribes the stored ARN and removes the key once the call succeeds. With no ARN stored,
     * the default "-1" is what goes into the request. Any failure other than NotFoundException
     * leaves the key in place, and onHandleIntent then skips subscribing.
     */
    private void unsubscribe(){
        try {
            AmazonConfig config = new AmazonConfigFactory(getApplicationContext()).getAmazonConfig();
            AmazonSNSClient sns = new AmazonSNSClient(config.getProvider());
            sns.setRegion(Region.getRegion(Regions.US_WEST_2));
            sns.setEndpoint(getString(R.string.aws_sns_url));
            String arn = getSecurePreferences().getString(SUBSCRIBE_ARN, "-1");
            UnsubscribeRequest unsubscribeRequest = new UnsubscribeRequest();
            unsubscribeRequest.setSubscriptionArn(arn);
            sns.unsubscribe(unsubscribeRequest);
            getSecurePreferences().edit().remove(SUBSCRIBE_ARN).apply();
            CampusLogger.log(TAG, "Unsubscribed from: " + arn);
        }catch (NotFoundException e){
            // SNS no longer has this subscription, so nothing is orphaned: the key goes
            getSecurePreferences().edit().remove(SUBSCRIBE_ARN).apply();
        }catch (Exception e){
            CampusLogger.logE(TAG, e.getMessage());
        }
    }

    /**
     * Builds the per-user topic name: for example, SNS prefix "abc" and user id 42 give
     * "mobileapp_abc_P_42", so each user of a prefix gets a separate topic.
     */
    private String getTopic(){
        CampusConfig config = CampusConfig.getInstance(getApplicationContext());
        String topicName = "mobileapp_" + config.getSNSPrefix() + "_P_" + config.getUserId();
        CampusLogger.log(TAG, "Topic name: " + topicName);
        return topicName;
    }

    /**
     * Creates the preferences on first use and reuses the same object for the rest of this service
     * instance's life.
     */
    private SecurePreferences getSecurePreferences() {
        if(mSecurePreferences == null) {
            SecurePreferencesFactory factory = new SecurePreferencesFactory(getApplicationContext());
            mSecurePreferences = factory.getSecurePreferences();
        }
        return mSecurePreferences;
    }
}
