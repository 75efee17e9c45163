/*
 * Sets up the app's networking once per process and turns every campus server call into a Volley
 * request. One lazily created instance holds the application context, a started request queue with
 * a 1 MiB disk cache and a custom TLS socket factory, the login controller, the error handler and
 * the image loader. Public methods build parameter maps, URLs or JSON bodies and hand them to five
 * private dispatchers: one for LMS web-service functions selected by wsfunction, one for REST
 * paths under the site's /api/, one for the session's web API with its key, one for a JSON string
 * body, and one for plain string downloads. Each dispatcher first calls checkState, so nothing is
 * queued without a server configuration. The JSON dispatchers then either queue the request or,
 * when the device is offline, answer from CacheHelper. User values are re-read from the login
 * controller's session on every call, while the server configuration, the Kaltura session string
 * and the PubNub channel name are cached in fields.
 */
package com.ixletix.android.campus;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nanotasks.Completion;
import com.ixletix.android.campus.analytics.AnalyticsManager;
import com.ixletix.android.campus.data.CookieControllerImpl;
import com.ixletix.android.campus.data.login.LoginControllerImpl;
import com.ixletix.android.campus.data.login.LoginDataStorageImpl;
import com.ixletix.android.campus.data.login.LoginNetworkControllerImpl;
import com.ixletix.android.campus.data.login.factory.AmazonConfigFactory;
import com.ixletix.android.campus.data.network.ErrorResponseHandlerImpl;
import com.ixletix.android.campus.data.network.JsonResponseParser;
import com.ixletix.android.campus.domain.login.LoginController;
import com.ixletix.android.campus.domain.network.ErrorResponseHandler;
import com.ixletix.android.campus.domain.network.ResponseParser;
import com.ixletix.android.campus.model.KalturaFlavorAsset;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.model.login.exception.LoginRequiredException;
import com.ixletix.android.campus.model.misc.ContactAction;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResponseDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentWrapperDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.RecommendationResponseDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.model.network.SupportService;
import com.ixletix.android.campus.model.profile.ContactAvailability;
import com.ixletix.android.campus.model.profile.ProfileMedia;
import com.ixletix.android.campus.network.BitmapNetworkCache;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.AcpAccountDTO;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.MemberDTO;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.network.dto.course.CourseActivityDTO;
import com.ixletix.android.campus.network.dto.course.CourseContentDTO;
import com.ixletix.android.campus.network.dto.course.CourseFilesDTO;
import com.ixletix.android.campus.network.dto.course.CourseGradesDTO;
import com.ixletix.android.campus.network.dto.course.CourseLiveSessionsDTO;
import com.ixletix.android.campus.network.dto.course.CourseModuleCompletionStatusDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseRosterDTO;
import com.ixletix.android.campus.network.dto.course.CourseRoutingDTO;
import com.ixletix.android.campus.network.dto.course.CourseSyllabusDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTOWrapper;
import com.ixletix.android.campus.network.dto.meeting.MeetingInviteesDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationsSettings;
import com.ixletix.android.campus.network.dto.notifications.NotificationsWrapperDTO;
import com.ixletix.android.campus.network.dto.notifications.PushEventWrapperDTO;
import com.ixletix.android.campus.network.dto.profile.ProfileContactsWrapper;
import com.ixletix.android.campus.network.dto.support.SupportDTO;
import com.ixletix.android.campus.network.dto.support.SupportInfoDTO;
import com.ixletix.android.campus.network.dto.wall.NewCommentResultDTO;
import com.ixletix.android.campus.network.dto.wall.NewPostResultDTO;
import com.ixletix.android.campus.network.dto.wall.WallDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostCommentLikeCombinedDTO;
import com.ixletix.android.campus.network.error.EmptyResultException;
import com.ixletix.android.campus.network.https.HttpsTrustManager;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.network.json.JsonObjectRequest;
import com.ixletix.android.campus.network.json.JsonWebAPIObjectRequest;
import com.ixletix.android.campus.network.util.VolleyParams;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.util.CacheHelper;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.FontsOverride;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.gcm.RegistrationIntentService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide configuration for campus server and other services.
 */
public class CampusConfig {

	/**
	 * Log tag shared by every CampusLogger call in this class.
	 */
	private static final String TAG = "CONFIG";

	/**
	 * The single instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static CampusConfig mInstance;
    /**
     * Character set handed to URLEncoder for every query string built by encodeParameters; UTF-8
     * is required on every Java platform, so the UnsupportedEncodingException branch there cannot
     * be reached with this value.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * 60 * 1000 = 60000 ms, the initial socket timeout that addToRequestQueue sets on every
     * request the dispatchers build.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000;

    /**
     * One parser instance shared by all JSON request builders below; it turns response bodies into
     * the type named by each TypeReference.
     */
    private final ResponseParser mResponseParser;
    /**
     * Built from the login controller and the queue, and attached to every JSON request, so error
     * handling for all server calls goes through this one object.
     */
    private final ErrorResponseHandler mErrorResponseHandler;
    /**
     * The only request queue here; dispatched requests and image downloads both run on it.
     */
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    /**
     * Always the application context, set once in the constructor, so holding it in a singleton
     * keeps no activity alive.
     */
    @NonNull
    private final Context mContext;
    private final LoginController mLoginController;
    /**
     * Cached server configuration. It is set by setServerConfig or filled lazily from the login
     * controller in getServerConfiguration. While it is null, checkState rejects every request
     * with LoginRequiredException.
     */
    private ServerConfiguration mServerConfiguration;
    /**
     * Built by setServiceUrls; stays null until setServerConfig has been called with a non-null
     * configuration.
     */
    private SupportService mSupportService;

    /**
     * Cached kaltura API access session. Will be used to access kaltura player API and retrieve videos.
     */
    private String mKalturaSession;
    /**
     * Cached PubNub channel name. It is built once from the logged in user and reused afterwards.
     */
    private String mPubnubChannelName;

    /**
     * New instance can be created only by {@link #getInstance(android.content.Context)} method.
     * @param context All network requests and bitmap resources should use application context
     *                to avoid activity leaks.
     */
	private CampusConfig(@NonNull Context context) {
		mContext = context.getApplicationContext(); // make sure to hold link to app's context to avoid leaks.
        // The parser is created before anything else because the controllers built below receive
        // this half-built instance and may issue requests through it.
        mResponseParser = new JsonResponseParser();

		// Set up the network to use Volley.
		Cache cache = new DiskBasedCache(mContext.getCacheDir(), 1024 * 1024);
		// HurlStack gets no URL rewriter and the socket factory from newSslSocketFactory. Because
		// this runs inside the constructor, a failure there surfaces as an AssertionError thrown
		// out of getInstance.
		Network network = new BasicNetwork(new HurlStack(null, newSslSocketFactory()));

		// The queue is started at once, so requests added later, including those issued while the
		// controllers below are being built, are dispatched without a separate start call.
		mRequestQueue = new RequestQueue(cache, network);
		mRequestQueue.start();

        // login controller creation
		AmazonConfigFactory amazonConfigFactory = new AmazonConfigFactory(mContext);
		// The half-built instance is passed out here. At this point mLoginController,
		// mErrorResponseHandler and mImageLoader are still null, and mInstance is not yet
		// assigned, so any call back into this object during these constructors sees those fields
		// unset.
		mLoginController = LoginControllerImpl.getInstance(amazonConfigFactory.getAmazonConfig(), this,
				new CookieControllerImpl(mContext),
				new LoginDataStorageImpl(getContext()),
				new LoginNetworkControllerImpl(this));
        // error handler
        mErrorResponseHandler = new ErrorResponseHandlerImpl(mLoginController, mRequestQueue);

		// Volley bitmap loading helpers
		ImageLoader.ImageCache imageCache = new BitmapNetworkCache();
		// Image requests go straight from ImageLoader to the queue instead of through
		// addToRequestQueue, so they keep Volley's default retry policy rather than the 60-second
		// timeout used for API calls.
		mImageLoader = new ImageLoader(mRequestQueue, imageCache);
        // Replaces the SERIF default typeface with the bundled font for the whole process; since
        // the constructor runs once, this override is applied once.
        FontsOverride.setDefaultFont(mContext, "SERIF", "proxima_nova_regular.ttf");
	}

	/**
	 * Only the context passed on the first call is used; on later calls the argument is ignored
	 * and the existing instance is returned.
	 */
	public static CampusConfig getInstance(Context context) {
        // check the current state of the instance without locking to avoid
        // excessive synchronization.
		if (mInstance == null) {
			synchronized (CampusConfig.class) {
                // check the current state of the instance again in case it was created from
                // another thread before we locked the monitor
				if (mInstance == null) {
					mInstance = new CampusConfig(context);
				}
			}
		}
		return mInstance;
	}

    /**
     * @return Returns application level context. Use this context to avoid problems
     *         with leaks while using {@link Context}.
     */
    @NonNull
	public Context getContext() {
		return mContext;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public LoginController getLoginController() {
		return mLoginController;
	}

    public String getPubnubChannel(){
        // With no session this stays null and is tried again on the next call. Once set, it is
        // kept until doLogout drops it.
        if (mPubnubChannelName == null){
            LoginResponse session = getSession();
            if (session != null){
                // For example, a session with id 42 and username user1 gives the channel name
                // android_test_42_user1.
                mPubnubChannelName = "android_test_" + session.id + "_" + session.username;
            }
        }
        return mPubnubChannelName;
    }

    /**
     * Every request built by the dispatchers passes through here. DefaultRetryPolicy takes a 60000
     * ms timeout with Volley's default of one retry and backoff multiplier 1, so the timeout grows
     * by 60000 * 1 and the retry waits up to 120000 ms.
     */
    private <T> void addToRequestQueue(Request<T> r) {
		RetryPolicy policy = new DefaultRetryPolicy(DEFAULT_SOCKET_TIMEOUT,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		r.setRetryPolicy(policy);
		getRequestQueue().add(r);
	}

	/* website */
	public void setServerConfig(ServerConfiguration serverConfig) {
		// The field is assigned before setServiceUrls runs so that getSite, called from there,
		// builds URLs from this new configuration. The argument must be non-null, because the next
		// line calls toString on it.
		mServerConfiguration = serverConfig;
        CampusLogger.log(TAG, mServerConfiguration.toString());
		setServiceUrls(serverConfig);
        // The Kaltura fetch sends a request only if the login controller already holds a session;
        // otherwise it does nothing and mKalturaSession keeps its old value.
        retrieveKalturaSession();
	}

    public SupportService getSupportService() {
        return mSupportService;
    }

    /**
     * Each URL setter receives two values: the URL supplied by the server configuration and a
     * default built from the site root plus a string resource suffix. The phone, email, support
     * text, site and about-us values are passed through unchanged.
     */
    private void setServiceUrls(ServerConfiguration serverConfig) {
        if (serverConfig != null) {
            String site = getSite();
            String aboutUsURL = serverConfig.getAboutUsURL();
            String forgotURL;

            // GreenLight servers use a different forgot-password suffix, so the default forgot URL
            // is picked here before the builder is filled.
            if (serverConfig.isGreenLight()) {
                forgotURL = site + mContext.getString(R.string.login_page_forgot_link_gl_suffix);
            } else {
                forgotURL = site + mContext.getString(R.string.login_page_forgot_link_suffix);
            }

            SupportService.Builder builder = new SupportService.Builder()
                    .setTermsUrl(serverConfig.getTermsAndConditionsUrl(),    site + mContext.getString(R.string.login_page_terms_link_suffix))
                    .setPrivacyUrl(serverConfig.getPrivacyStatementUrl(),    site + mContext.getString(R.string.login_page_privacy_link_suffix))
                    .setForgotPasswordUrl(serverConfig.getForgotPasswordUrl(), forgotURL)
                    .setPhoneNumber(serverConfig.getSupportNumber())
                    .setEmail(serverConfig.getSupportEmail())
                    .setSupportText(serverConfig.getSupportText())
                    .setSiteUrl(site)
                    .setAboutUsUrl(aboutUsURL);
            mSupportService = builder.build();
        }
    }

    /**
     * Method returns only once configuration for server, because it should be the same for all the session.
     *
     * @return Server configuration retrieved from {@link LoginController} or null if configuration is not available.
     */
    @Nullable
    private ServerConfiguration getServerConfiguration(){
        // if configuration has not been cached yet
        if (mServerConfiguration == null) {
            // obtain it from log in controller
            mServerConfiguration = mLoginController.getServerConfiguration();
        }
        // Once a non-null configuration has been cached it is not fetched from the controller
        // again; only setServerConfig replaces it.
        return mServerConfiguration;
    }

    /**
     * There is no null check here, so this may be called only while a server configuration is
     * available.
     */
    public String getSNSPrefix(){
        return getServerConfiguration().getSnsPrefix();
    }

    /**
     * For services URL S, token T and function F the result is
     * S?wstoken=T&return_type=json&wsfunction=F. An empty or null function leaves out the
     * wsfunction part. Without a configuration the result is the empty string, although
     * dispatchers reach this only after checkState has passed.
     */
    @NonNull
    private String getLMSURL(String wsfunction) {
        ServerConfiguration serverConfig = getServerConfiguration();
        if (serverConfig == null){
            return "";
        } else {
            return  serverConfig.getServicesUrl() + "?wstoken=" + serverConfig.getToken() + getReturnType() +
                    (TextUtils.isEmpty(wsfunction) ? "" : ("&wsfunction=" + wsfunction));
        }
    }

    @NonNull
    private String getAPIURL(){
        ServerConfiguration serverConfig = getServerConfiguration();
        if (serverConfig != null){
            String[] splitURL = serverConfig.getServicesUrl().split("/");
            return splitURL[0] + "//" + splitURL[1] + splitURL[2] + "/api/";
        } else {
            return "";
        }
    }

    /**
     * Base URL for the web API dispatcher; it is empty when there is no session, in which case the
     * request path built from it starts with no host.
     */
    @NonNull
    private String getWebAPIURL() {
        String apiURL = "";
        LoginResponse session = getSession();
        if (session != null){
            apiURL = session.api_url;
        }
        return apiURL;
    }

    /**
     * Sent with every web API request through the builder's setApiKey; empty when there is no
     * session.
     */
    @NonNull
    private String getWebAPIKey() {
        String apiKey = "";
        LoginResponse session = getSession();
        if (session != null) {
            apiKey = session.api_key;
        }
        return apiKey;
    }

    public String getSite(){
        String siteName = "";
        ServerConfiguration serverConfig = getServerConfiguration();
        if (serverConfig != null){
            String[] splitURL = serverConfig.getServicesUrl().split("/");
            siteName = splitURL[0] + "//" + splitURL[1] + splitURL[2] + "/";
        }
        return siteName;
    }

    /**
     * Reads lms_content_base_url from the session, or returns the empty string when no one is
     * logged in.
     */
    public String getBaseURL(){
        String baseURL = "";
        LoginResponse session = getSession();
        if (session != null){
            baseURL = session.lms_content_base_url;
        }
        return baseURL;
    }

    /**
     * Unlike its neighbours this returns null, not "", when there is no session. Otherwise the
     * program root is preferred and the LMS content base URL is used only when that root is null.
     */
    public String getRootURL(){
        String rootURL = null;
        LoginResponse session = getSession();
        if (session != null){
            if (session.www_user_program_root != null){
                rootURL = session.www_user_program_root;
            } else {
                rootURL = session.lms_content_base_url;
            }
        }
        return rootURL;
    }

    /**
     * Returns the session's www_alias, or the empty string without a session.
     */
    public String getWWWAlias(){
        String alias = "";
        LoginResponse session = getSession();
        if (session != null){
            alias = session.www_alias;
        }
        return alias;
    }

    /**
     * Builds a CDN prefix only when the base URL, partner id and subpartner id are all present.
     * For base C, partner 10 and subpartner 1000 the result is Cp/10/sp/1000/. If any of the three
     * is null, or there is no session, the result is "".
     */
    public String getKalturaCDN(){
        LoginResponse session = getSession();
        if (session == null){
            return "";
        } else {
            String result = "";
            if (session.kaltura_cdn_base_url != null && session.kaltura_partner_id != null && session.kaltura_subpartner_id != null){
                result = session.kaltura_cdn_base_url + "p/" + session.kaltura_partner_id + "/sp/" + session.kaltura_subpartner_id + "/";
            }
            return result;
        }
    }

	/* network */
    /**
     * @return Returns loader for network pictures loading.
     */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Always yields &return_type=json. It starts with "&" because getLMSURL appends it right after
	 * the wstoken parameter.
	 */
	private String getReturnType() {
		String RETURN_TYPE_NAME = "return_type";
		String RETURN_TYPE = "json";
		return "&" + RETURN_TYPE_NAME + "=" + RETURN_TYPE;
	}

    /**
     * Initialize library utilities for the user session [analytics, GCM receiver registration, kaltura session].
     * @param session Current login response.
     */
	public void setSession(LoginResponse session) {
        // Analytics is initialised before the login is tracked. The GCM and Kaltura steps that
        // follow read the session through getSession, so they act on whatever session the login
        // controller holds at call time.
        AnalyticsManager.init(mContext);
        AnalyticsManager.trackLogin(mContext);
        registerGCMReceiver();
        retrieveKalturaSession();
	}

    /**
     * Registration runs only when Play Services report SUCCESS; on other results it is skipped
     * without telling the user.
     */
    private void registerGCMReceiver() {
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(mContext, RegistrationIntentService.class);
            mContext.startService(intent);
        }

    }

    /**
     * Any status other than ConnectionResult.SUCCESS, such as missing, disabled or needing an
     * update, gives false; no resolution dialog is shown.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mContext);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Returns the cached Kaltura session, or null until the first successful fetch has landed in
     * mKalturaSession.
     */
    @Nullable
	private String getKalturaSession(){
		return mKalturaSession;
	}

    /**
     * User session can be kept for long period of time. Every session has secret token
     * which allows developers to obtain kaltura session which will be valid only for 48 hours.
     */
	private void retrieveKalturaSession(){
        // obtain ks, later used for kaltura flavor asset requests
		getKalturaSession(CampusConstants.Config.Kaltura.SESSION_MAX_LIFE_TIME, new HandledDataRequestCallback<String>() {
			// The session string is stored only on a fresh network success; the error and cache
			// branches below log and leave mKalturaSession as it was.
			@Override
			public void onSuccess(String response) {
				mKalturaSession = response;
                CampusLogger.log(TAG, "Kaltura session retrieved");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The base callback runs its own error handling first; only then is the message
				// logged.
				super.onErrorResponse(error);
				CampusLogger.logE(TAG, error.getMessage());
			}

			@Override
			public void onCacheResponse(@NonNull String responseFromCache) {
				// A cached Kaltura session is only logged and not copied into mKalturaSession, so
				// a value that may have expired is not reused.
				super.onCacheResponse(responseFromCache);
				CampusLogger.logE(TAG, "Kaltura from cache");
			}
		});
	}

	/**
	 * Returns -1 when no one is logged in; the string form "-1" is then what requests send as
	 * userid.
	 */
	public int getUserId() {
        int result = -1;
        LoginResponse session = getSession();
        if (session != null) {
            result = session.id;
        }
		return result;
	}

	/**
	 * Id 42 becomes "42"; with no session this gives "-1".
	 */
	public String getUserIdString() {
		return String.valueOf(getUserId());
	}

	/**
	 * The thumbnail URL is preferred; the full picture field is used only when the thumbnail is
	 * null. Without a session the result is "".
	 */
	public String getUserPicture() {
        String userPicture = "";
        LoginResponse session = getSession();
        if (session != null) {
            userPicture = session.picture_thumbnail_url != null ? session.picture_thumbnail_url : session.picture;
        }
        return userPicture;
	}

	/**
	 * Joins first and last name with one space; without a session the result is the empty string.
	 */
	public String getUserName() {
		String userName = "";
        LoginResponse session = getSession();
        if (session != null) {
			userName = session.firstname + " " + session.lastname;
        }
		return userName;
	}

	public String getTimeZoneName() {
        String result = "";
        LoginResponse session = getSession();
        if (session != null) {
            result  = session.timezone_name;
        }
		return result;
	}

	/**
	 * A new AcpAccountDTO is built from the four acp_* session fields on every call; the result is
	 * null when no one is logged in.
	 */
	public AcpAccountDTO getAdobeConnectionData() {
        AcpAccountDTO result = null;
        LoginResponse session = getSession();
        if (session != null) {
            result = new AcpAccountDTO(session.acp_server_url,
                    session.acp_username, session.acp_password, session.acp_account_id);
        }
		return result;
	}

    /**
     * Return current user session reference.
     *
     * @return Logged in user session response
     */
    @Nullable
	public LoginResponse getSession() {
		// Not cached here: each call asks the login controller, so all the user getters above see
		// the latest session.
		return mLoginController.getSession();
	}

    /**
     * Do logout: stop offline mode and unsubscribe from Google Cloud Messages.
     */
	public void doLogout() {
        // stop offline mode and clear its reference.
		OfflineMode.getInstance(mContext).stop();
		// The instance is stopped before its reference is cleared, so the next getInstance builds
		// a fresh one. The Kaltura session and server configuration cached in this object keep
		// their values; the channel name is the user's and is dropped.
		OfflineMode.clearInstance();
		mPubnubChannelName = null;

        // unsubscribe Google Cloud Messages
        if (checkPlayServices()) {
            // The same registration service is started, this time with the boolean extra
            // unsubscribe set to true; like registration, this happens only when Play Services are
            // available.
            Intent intent = new Intent(mContext, RegistrationIntentService.class);
            intent.putExtra("unsubscribe", true);
            mContext.startService(intent);
        }

	}

	/**
	 * A socket factory supplied by HttpsTrustManager takes precedence. Only when that is null is
	 * one built from the BKS keystore in raw resources. The resulting TLS context trusts the
	 * certificates in that keystore, as its trust managers come from a factory initialised with
	 * it.
	 */
	private SSLSocketFactory newSslSocketFactory() {
        // check for our own trust manager
        SSLSocketFactory socketFactory = HttpsTrustManager.getTrustSSLSocketFactory();
        if (socketFactory == null){
            try {
                // load key
                KeyStore trusted = KeyStore.getInstance("BKS");
                // read key from raw resources
                InputStream in = mContext.getApplicationContext().getResources().openRawResource(R.raw.campus);
                try {
                    trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    // The stream is closed in finally, so a failed load still releases the
                    // resource before the exception reaches the catch below.
                    in.close();
                }

                // build factory with our certificate
                String defaultAlg = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(defaultAlg);
                tmf.init(trusted);

                // init tls with this factory and get socket factory
                SSLContext context = SSLContext.getInstance("TLS");
                // A null key manager array means no client certificate is offered, and a null
                // SecureRandom lets the platform choose its default.
                context.init(null, tmf.getTrustManagers(), null);
                socketFactory = context.getSocketFactory();
            } catch (Exception e) {
                // Any failure while loading the keystore or building the context becomes an
                // AssertionError, which aborts construction of the singleton.
                throw new AssertionError(e);
            }
        }
        return socketFactory;
	}

    /**
     * Gate used by all five dispatchers. Without a server configuration it reports
     * LoginRequiredException(true) to the callback and returns false, so no URL is built or
     * queued. A null callback gets the same false result with nothing reported.
     */
    private boolean checkState(@Nullable HandledDataRequestCallback callback){
        ServerConfiguration config = getServerConfiguration();
        boolean result = true;
        if (config == null){
            result = false;
            if (callback != null){
                callback.onErrorResponse(new LoginRequiredException(true));
            }
        }
        return result;
    }

    public void getMyCoursesRequest(boolean getGroups, String category, HandledDataRequestCallback<BaseResponse<CoursesDTO>> callback) {
        // getgroups is sent as 1 or 0 and ng is fixed at 1. The userid comes from the session, so
        // it is "-1" when no one is logged in.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("getgroups", getGroups ? 1 : 0)
                .addCastParam("ng", 1)
                .addParam("userid", getUserIdString())
                .addParam("category", category);
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_mycourses",
                new TypeReference<BaseResponse<CoursesDTO>>() {}, callback, false);
    }

    public void setCourseModuleViewed(int courseId, int moduleId, HandledDataRequestCallback<BaseResponse<Void>> callback) {
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addCastParam("moduleid", moduleId)
                .addParam("userid", getUserIdString());
        // Marking a module as viewed uses GET, so these parameters are appended to the query
        // string rather than sent as a form body.
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_post_coursework_viewed",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void getMyGroups(String type, HandledDataRequestCallback<BaseResponse<GroupDTO>> callback){
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addParam("grouptype", type)
            .addParam("userid", getUserIdString());

        // Fetches the current user's groups of one type through the LMS dispatcher, with no
        // response caching requested.
        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_mygroups",
                new TypeReference<BaseResponse<GroupDTO>>() {}, callback, false);
    }

    public void getGroups(String type, String query,String searchField, HandledDataRequestCallback<BaseResponse<GroupDTO>> callback){
        // The offset is fixed at 0, so this always fetches the first page of matching groups.
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addParam("grouptype", type)
            .addParam("query", query)
            .addParam("searchfield", searchField)
            .addCastParam("offset", 0)
            .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_groups",
                new TypeReference<BaseResponse<GroupDTO>>() {}, callback, false);
    }

    public void joinGroup(int groupId, HandledDataRequestCallback<BaseResponse<Void>> callback) {
        // Joining is the group action join; leaving, below, is the action remove. Both go through
        // groupAction.
        groupAction(groupId, "join", callback);
    }

    public void leaveGroup(int groupId, HandledDataRequestCallback<BaseResponse<Void>> callback) {
        groupAction(groupId, "remove", callback);
    }

    /**
     * Shared by join and leave. Only the action value differs; the request is a GET to the same
     * web-service function.
     */
    private void groupAction(int groupId, String action, HandledDataRequestCallback<BaseResponse<Void>> callback) {
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addParam("action", action)
                .addCastParam("group_id", groupId)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_group_action",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void getKalturaSession(long expiry, HandledDataRequestCallback<String> callback) {
        // With no session nothing is sent and the callback is not called. The partner id and
        // secret come from the session, and expiry is the lifetime in seconds passed by the
        // caller.
        LoginResponse session = getSession();
        if (session != null){
            try
            {
                // The request is a GET with encoding on, so every parameter, including the secret,
                // is URL-encoded into the query. If building or queueing it throws, the exception
                // is caught below and the callback gets no call.
                VolleyRequestX(Request.Method.GET, mContext.getString(R.string.kaltura_api_url),
                        new VolleyParams.Builder()
                                .addParam("service", "session")
                                .addParam("action", "start")
                                .addParam("partnerId", session.kaltura_partner_id)
                                .addParam("secret", session.kaltura_secret)
                                .addCastParam("format", 1)        // 1 is for JSON
                                .addCastParam("expiry", expiry)
                                .build(),
                        new TypeReference<String>() {}, callback, false);
            }
            catch (Exception e){
            }
        }
    }

    public void getKalturaFlavorAssets(String entryId, HandledDataRequestCallback<List<KalturaFlavorAsset>> callback) {
        // When the Kaltura session has not been fetched yet, ks is null, and encodeParameters
        // skips null values, so the request goes out without a ks parameter.
        VolleyRequestX(Request.Method.GET, mContext.getString(R.string.kaltura_api_url),
                new VolleyParams.Builder().addParam("service", "flavorasset")
                        .addParam("action", "getbyentryid")
                        .addParam("ks", getKalturaSession())
                        .addCastParam("format", 1)        // 1 is for JSON
                        .addParam("entryId", entryId)
                        .build(),
                new TypeReference<List<KalturaFlavorAsset>>() {}, callback, false);
    }

    public void doEmptyLoginRequest(HandledDataRequestCallback<BaseResponse<LoginResponse>> callback){
        // A POST with an empty map: nothing is appended to the URL and only an empty parameter
        // list is logged, so the request carries just the token and function in the URL plus what
        // the request object itself adds.
        VolleyRequest(Request.Method.POST, Collections.<String, String>emptyMap(), "twotor_user_login",
                new TypeReference<BaseResponse<LoginResponse>>() {}, callback, false);
    }

	public void doLoginRequest(CredentialsDTO credentials,
			HandledDataRequestCallback<BaseResponse<LoginResponse>> callback) {

		// POST keeps the credentials out of the URL; the LMS dispatcher logs only the parameter
		// names username and password, never their values.
		VolleyRequest(Request.Method.POST, new VolleyParams.Builder()
				.addParam("username", credentials.login)
				.addParam("password", credentials.password)
				.build(), "twotor_user_login",
				new TypeReference<BaseResponse<LoginResponse>>() {}, callback, false);
	}

	public void getCourseActivityRequest(int courseId, HandledDataRequestCallback<BaseResponse<CourseActivityDTO>> callback) {

		// Same shape as the courses and grades calls: course id, the fixed ng=1 flag and the
		// session user id.
		VolleyParams.Builder params = new VolleyParams.Builder()
				.addCastParam("courseid", courseId)
				.addCastParam("ng", 1)
				.addParam("userid", getUserIdString());

		VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_activity",
				new TypeReference<BaseResponse<CourseActivityDTO>>() {}, callback, false);
	}

    public void getLiveSessions(int courseId, int groupId, int recordingFlag, HandledDataRequestCallback<BaseResponse<CourseLiveSessionsDTO>> callback) {

        // recordingFlag is passed through as an integer; its meaning is decided by the server.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addCastParam("groupid", groupId)
                .addCastParam("recording_flag", recordingFlag)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_livesessions",
                new TypeReference<BaseResponse<CourseLiveSessionsDTO>>() {}, callback, false);
    }

    public void getCourseGradesRequest(int courseId, HandledDataRequestCallback<BaseResponse<CourseGradesDTO>> callback) {

        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addCastParam("ng", 1)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_mygrades",
                new TypeReference<BaseResponse<CourseGradesDTO>>() {}, callback, false);
    }

    public void getCourseContent(int moduleId, String moduleType, HandledDataRequestCallback<BaseResponse<CourseContentDTO>> callback){
        // addUserId(mContext) supplies the user id here instead of getUserIdString. This call and
        // getCourseIdByModuleId use the same web-service function and differ in data_type=routing
        // and the response type.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("moduleid", moduleId)
                .addParam("moduletype", moduleType)
                .addUserId(mContext);

        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_coursework_module_data",
                new TypeReference<BaseResponse<CourseContentDTO>>() {}, callback, false);
    }

    public void getCourseIdByModuleId(String moduleId, String type, HandledDataRequestCallback<BaseResponse<CourseRoutingDTO>> callback){
        // moduleId arrives as a string and is added unchanged, unlike getCourseContent, which
        // casts an int.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addParam("moduleid", moduleId)
                .addParam("moduletype", type)
                .addParam("data_type", "routing")
                .addUserId(mContext);
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_coursework_module_data",
                new TypeReference<BaseResponse<CourseRoutingDTO>>() {}, callback, false);
    }

	public void getWallRequest(boolean includeAnnouncements, int wallContextId, String wallType,
							   String orderBy, int wallContext, int wallFeed, int offset, int limit, HandledDataRequestCallback<BaseResponse<WallDTO>> callback) {

	    // Offset and limit page through the feed; include_announcements is sent as 1 or 0.
	    VolleyParams.Builder params = new VolleyParams.Builder()
				.addCastParam("include_announcements", includeAnnouncements ? 1 : 0)
				.addCastParam("wall_context_id", wallContextId)
				.addCastParam("offset", offset)
				.addCastParam("limit", limit)
				.addParam("userid", getUserIdString())
				.addParam("wall_type", wallType)
				.addParam("orderby", orderBy);

		// For a positive wallFeed the request narrows to one feed item: wall_feed_item_id is added
		// together with a wall_context_id taken from wallContext. With wallFeed 0 or less only the
		// general wall parameters are sent.
		if (wallFeed > 0) {
            params.addCastParam("wall_context_id", wallContext).addCastParam("wall_feed_item_id", wallFeed);
		}

		VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_wall_feeds",
				new TypeReference<BaseResponse<WallDTO>>() {}, callback,false);
	}

	public void likeWallPost(int wallFeedId, int wallPostId, int wallContextId, int posterId,
							 String wallType, HandledDataRequestCallback<BaseResponse<Void>> callback) {

        // posterId here is the author of the post being liked; compare likeWallComment, which
        // sends the current user as poster_id.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_feed_item_id", wallFeedId)
                .addCastParam("wall_post_id", wallPostId)
                .addCastParam("wall_context_id", wallContextId)
                .addCastParam("poster_id", posterId)
                .addParam("wall_type", wallType)
                .addParam("userid", getUserIdString());

		VolleyRequest(Request.Method.GET, params.build(), "twotor_social_add_like",
				new TypeReference<BaseResponse<Void>>() {}, callback, false);
	}

    public void deleteWallPostLike(int wallFeedId, int wallPostId, HandledDataRequestCallback<BaseResponse<Void>> callback) {

        // Removing a post like needs only the feed item, the post and the current user.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_feed_item_id", wallFeedId)
                .addCastParam("wall_post_id", wallPostId)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_delete_like_post",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void likeWallComment(int wallPostId, int wallFeedId, int wallContextId, int wallCommentId,
                                String wallType, HandledDataRequestCallback<BaseResponse<Void>> callback) {

        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_post_id", wallPostId)
                .addCastParam("wall_feed_item_id", wallFeedId)
                .addCastParam("comment_id", wallCommentId)
                .addCastParam("wall_context_id", wallContextId)
                .addParam("wall_type", wallType)
                .addParam("poster_id", getUserIdString()); // FOR COMMENT LIKES the poster_id should be current user, NOT the comment author.

        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_add_like_comment",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void deleteWallCommentLike(int wallFeedId, int wallCommentId,
                                            HandledDataRequestCallback<BaseResponse<Void>> callback) {
        // Only the feed item and comment id are sent; no userid parameter is added for this call.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_feed_item_id", wallFeedId)
                .addCastParam("comment_id", wallCommentId);

        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_delete_like_comment",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void deleteWallPost(int wallFeedId, int wallPostId, String wallType, HandledDataRequestCallback<BaseResponse<Void>> callback){

        // A GET that deletes the post identified by the feed item, with the wall type and the
        // current user id.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_feed_item_id", wallFeedId)
                .addCastParam("wall_context_id", wallPostId)
                .addParam("wall_type", wallType)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(),
                "twotor_social_delete_post", new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }


    public void deleteWallComment(int wallContextId, int wallCommentId, int wallFeedItemId,
                                  String wallType, HandledDataRequestCallback<BaseResponse<Void>> callback) {
        // The comment is identified by its context, comment id and feed item; the wall type and
        // current user id are added.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_context_id", wallContextId)
                .addCastParam("comment_id", wallCommentId)
                .addCastParam("wall_feed_item_id", wallFeedItemId)
                .addParam("wall_type", wallType)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(),
                "twotor_social_delete_comment", new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void getWallCommentsAndLikes(int wallFeedId, HandledDataRequestCallback<BaseResponse<WallPostCommentLikeCombinedDTO>> callback){
	    // One call returns both comments and likes for a single feed item.
	    VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("wall_feed_item_id", wallFeedId)
				.addParam("userid", getUserIdString());
        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_wall_aux",
				new TypeReference<BaseResponse<WallPostCommentLikeCombinedDTO>>() {}, callback, false);
	}

    public void getCourseModules(int courseId, int sectionId, HandledDataRequestCallback<BaseResponse<CourseModulesDTO>> callback){
        // The default path leaves forceCache false, so an online device goes to the network.
        getCourseModules(courseId, sectionId, false, callback);
    }
	public void getCourseModules(int courseId, int sectionId, boolean forceCache, HandledDataRequestCallback<BaseResponse<CourseModulesDTO>> callback){
	    VolleyParams.Builder params = new VolleyParams.Builder()
				.addCastParam("courseid", courseId)
				.addCastParam("sectionid", sectionId)
				.addParam("userid", getUserIdString());
        // forceCache true sends the LMS dispatcher straight to its cache branch, even when the
        // device is online.
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_coursework_modules",
				new TypeReference<BaseResponse<CourseModulesDTO>>() {}, callback, false, forceCache);
	}

    public void getCourseFiles(int courseId, int groupId,HandledDataRequestCallback<BaseResponse<CourseFilesDTO>> callback){
        // Course and section id select the files; the response is not marked for caching.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addCastParam("groupid", groupId)
                .addParam("userid", getUserIdString());
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_files",
                new TypeReference<BaseResponse<CourseFilesDTO>>() {}, callback, false);

    }

    public void getCourseSyllabus(int courseId, HandledDataRequestCallback<BaseResponse<CourseSyllabusDTO>> callback){
        // The syllabus is requested for the given course and the session user.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addParam("userid", getUserIdString());
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_syllabus",
                new TypeReference<BaseResponse<CourseSyllabusDTO>>() {}, callback, false);
    }

    public void getCourseRosterStudents(int courseId, int groupId, HandledDataRequestCallback<CourseRosterDTO[]> callback){
        // get course section roster
        VolleyRequestX(Request.Method.GET, getAPIURL() + "courses/" +
                        String.valueOf(courseId) +
                        "/sections/" +
                        String.valueOf(groupId)+ "/roster",
                null, new TypeReference<CourseRosterDTO[]>() {}, callback, true, true);
    }

    /**
     * Method performs requests to server in order to get members for a group.
     */
    public void getGroupMembers(int groupId, HandledDataRequestCallback<BaseResponse<MemberDTO>> callback){
        // The group id and session user id are all the server gets; results come back wrapped in
        // BaseResponse<MemberDTO>.
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addCastParam("groupid", groupId)
            .addParam("userid", getUserIdString());
        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_members",
                new TypeReference<BaseResponse<MemberDTO>>() {
                }, callback, false);
    }

    /**
     * Method requests contacts for given user id.
     * @param userId - target user id, whose contacts should be shown
     * @param callback - where to deliver result
     * @param offset - requesting second portion of contacts
     * @param limit - count of users to be returned in response
     */
    public void getProfileContacts(int userId, int offset, int limit,
                                   HandledDataRequestCallback<BaseResponse<ProfileContactsWrapper>> callback){
        // The parameters are added step by step because targetuserid is conditional; no userid is
        // sent for this call.
        VolleyParams.Builder params = new VolleyParams.Builder();
        params.addCastParam("offset", offset);
        params.addCastParam("limit", limit);
        // targetuserid is sent only for a positive id; with 0 or less the request names no target
        // user.
        if (userId > 0){
            params.addParam("targetuserid", String.valueOf(userId));
        }
        VolleyRequest(Request.Method.GET, params.build(), "twotor_social_get_contacts",
                new TypeReference<BaseResponse<ProfileContactsWrapper>>() {
                }, callback, false);
    }

    /**
     * Send contact request action to server.
     * @param contactId - target user contact id
     * @param action - action what needs to be done
     * @param callback - where to deliver result.
     */
    public void setContactRequestAction(int contactId, ContactAction action,
                                        HandledDataRequestCallback<BaseResponse<StatusDTO>> callback){
        // A POST whose action string comes from ContactAction.value(), so the allowed actions are
        // fixed by that type.
        VolleyRequest(Request.Method.POST, new VolleyParams.Builder()
                .addCastParam("contactid", contactId)
                .addParam("action", action.value())
                .addParam("userid", getUserIdString())
                .build()
                , "twotor_social_post_contact_action",
                new TypeReference<BaseResponse<StatusDTO>>() {
                }, callback, false);
    }

    public void createWallPost(String postText, String wallType, int wallContextId, HandledDataRequestCallback<BaseResponse<NewPostResultDTO>> callback){
        // Without an attachment both optional fields are null, and addIfNotNull leaves them out of
        // the request.
        createWallPost(postText, wallType, wallContextId, null, null, callback);
    }

    public void createWallPost(String postText, String wallType, int wallContextId, String attachmentEntryId, String attachmentType,
                               HandledDataRequestCallback<BaseResponse<NewPostResultDTO>> callback) {
        // wall_attachment and post_content_type are sent only when non-null; a POST keeps the post
        // text out of the URL.
        VolleyRequest(Request.Method.POST, new VolleyParams.Builder()
                        .addParam("post_text", postText)
                        .addCastParam("wall_context_id", wallContextId)
                        .addParam("wall_type", wallType)
                        .addIfNotNull("wall_attachment", attachmentEntryId)
                        .addIfNotNull("post_content_type", attachmentType)
                        .addParam("userid", getUserIdString())
                        .build()
                , "twotor_social_create_post",
                new TypeReference<BaseResponse<NewPostResultDTO>>() {
                }, callback, false);

    }

    public void postMedia(String title,String type, String entryId ,HandledDataRequestCallback<BaseResponse<StatusDTO>> callback){
        String value = type;
        // The type image is renamed photo; every other type is sent unchanged. type must be
        // non-null, as equals is called on it.
        if (value.equals("image"))  value = "photo";
        VolleyRequest(Request.Method.POST, new VolleyParams.Builder()
            .addParam("entryid", entryId)
            .addParam("title", title)
            .addParam("type", value)
            .addParam("userid", getUserIdString())
            .build()

        , "twotor_portfolio_post_mymedia",
            new TypeReference<BaseResponse<StatusDTO>>() {
            }, callback, false);
    }

    public void createWallComment(String commentText, String wallType, int wallContextId, int wallFeedId,
                                  int wallPosterId, int wallPostId, HandledDataRequestCallback<BaseResponse<NewCommentResultDTO>> callback) {

        // A POST that carries the comment text plus the feed item, post, poster and context ids
        // the server needs to attach it.
        VolleyRequest(Request.Method.POST, new VolleyParams.Builder()
                        .addParam("comment_text", commentText)
                        .addCastParam("wall_context_id", wallContextId)
                        .addCastParam("wall_feed_item_id", wallFeedId)
                        .addCastParam("poster_id", wallPosterId)
                        .addCastParam("wall_post_id", wallPostId)
                        .addParam("wall_type", wallType)
                        .addParam("userid", getUserIdString())
                        .build()
                , "twotor_social_create_comment",
                new TypeReference<BaseResponse<NewCommentResultDTO>>() {
                }, callback, false);
    }

    public void  getCourseworkRequest(int courseId, HandledDataRequestCallback<BaseResponse<CourseworkDTO>> callback) {
        // get_modules=1 asks for sections together with their modules in one response.
        VolleyParams.Builder params = new VolleyParams.Builder().addCastParam("get_modules", 1).addCastParam("courseid", courseId).addParam("userid", getUserIdString());
        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_get_coursework_sections",
                new TypeReference<BaseResponse<CourseworkDTO>>() {}, callback, false);
    }

    /**
     * With params null the GET adds nothing to the query, and the offline cache key falls back to
     * the URL.
     */
    @Deprecated
    public void getSupportInfo(HandledDataRequestCallback<BaseResponse<SupportInfoDTO>> callback){
        Map<String, String> params = null;
        VolleyRequest(Request.Method.GET, params, "twotor_site_get_support_info",
                new TypeReference<BaseResponse<SupportInfoDTO>>() {}, callback, false);
    }

    public void getSupport(HandledDataRequestCallback<SupportDTO> callback){
        // A REST GET on <api>/support, with no parameters and no caching.
        String url = getAPIURL() + "support";
        VolleyRequestX(Request.Method.GET, url, null,
                new TypeReference<SupportDTO>() {}, callback, false);
    }

    public void getNotificationsSettings(HandledDataRequestCallback<BaseResponse<NotificationsSettings>> callback){

        // Only the user id is sent; the settings come back in BaseResponse<NotificationsSettings>.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_user_get_settings",
                new TypeReference<BaseResponse<NotificationsSettings>>() {}, callback, false);
    }

    public void setNotificationsSettings(NotificationsSettings settings, HandledDataRequestCallback<BaseResponse<Void>> callback){

        // The settings properties are serialised as one JSON object under notify_opts_json and
        // sent in the POST body.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addParam("userid", getUserIdString())
                .addJsonObject("notify_opts_json", settings.getProperties());

        VolleyRequest(Request.Method.POST, params.build(), "twotor_user_post_settings",
                new TypeReference<BaseResponse<Void>>() {}, callback, false);
    }

    public void getUUIDRequest(HandledDataRequestCallback<GreenlightDTO> callback){
        CampusLogger.log(TAG, "getUUIDRequest");
        // A REST GET on <api>/accounts that returns a GreenlightDTO.
        String url = getAPIURL() + "accounts";
        VolleyRequestX(Request.Method.GET, url, null,
                new TypeReference<GreenlightDTO>() {}, callback, false);
    }

    public void doGreenLightLogin(CredentialsDTO credentials, HandledDataRequestCallback<GreenlightDTO> callback){
        String url = getAPIURL() + "sessions";

        // The JSON body holds email, password and expire_seconds. 7776000 seconds is 90 days of
        // 86400 seconds.
        JSONObject params = new JSONObject();
        try {
            params.put("email",credentials.login);
            params.put("password",credentials.password);
            params.put("expire_seconds", "7776000");
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever was already put into the object is
            // still sent.
            CampusLogger.logE(TAG, e.getMessage());
        }
        // Goes through the string-body dispatcher, so the JSON text is the request body and, when
        // offline, also the cache key.
        VolleyRequest(Request.Method.POST, url, params.toString(), new TypeReference<GreenlightDTO>() {}, callback, false);
    }

    public void setCourseModuleCompletionStatus(
            int courseId,
            int moduleId,
            int completionStatus,
            HandledDataRequestCallback<BaseResponse<CourseModuleCompletionStatusDTO>> callback){
        // value carries the completion status as an integer; like setCourseModuleViewed, this
        // update is sent as a GET.
        VolleyParams.Builder params = new VolleyParams.Builder()
                .addCastParam("courseid", courseId)
                .addCastParam("moduleid", moduleId)
                .addCastParam("value", completionStatus)
                .addParam("userid", getUserIdString());

        VolleyRequest(Request.Method.GET, params.build(), "twotor_course_post_coursework_completion",
                new TypeReference<BaseResponse<CourseModuleCompletionStatusDTO>>() {}, callback, false);
    }


    public void getUserProfile(HandledDataRequestCallback<BaseResponse<BasicInformationDTO>> callback) {
        // Passes the current user's id, so targetuserid is sent as that id, or left out when no
        // session gives -1.
        getUserProfile(getUserId(), callback);
    }

    /**
     * Retrieve user profile for given id.
     * @param userId User profile id
     */
    public void getUserProfile(int userId, HandledDataRequestCallback<BaseResponse<BasicInformationDTO>> callback) {
        // userid is always the caller; targetuserid, added only for a positive id, selects whose
        // profile is returned.
        VolleyParams.Builder builder = new VolleyParams.Builder()
                .addParam("userid", getUserIdString());
        if (userId > 0){
            builder.addCastParam("targetuserid", userId);
        }
        builder.addCastParam("ng", 1);
        VolleyRequest(Request.Method.GET, builder.build(),
                "twotor_user_get_profile",
                new TypeReference<BaseResponse<BasicInformationDTO>>() {}
                , callback, false);
    }

    /**
     * Perform user information update.
     */
    public void updateUserProfile(boolean isBasicData,
                                BasicInformationDTO userData, HandledDataRequestCallback<BaseResponse<StatusDTO>> callback) {
        // The basic two-argument form passes no contact availability.
        updateUserProfile(isBasicData, userData, null, callback);
    }

    /**
     * Fixes skipCountryUpdate to false, so these calls always send the country.
     */
    private void updateUserProfile(boolean isBasicData, BasicInformationDTO userData,
                                      ContactAvailability availability ,HandledDataRequestCallback<BaseResponse<StatusDTO>> callback) {
        updateUserProfile(isBasicData, false, userData, availability, callback);
    }

    public void updateUserProfile(boolean isBasicData, boolean skipCountryUpdate, BasicInformationDTO userData,
                                      ContactAvailability availability ,HandledDataRequestCallback<BaseResponse<StatusDTO>> callback) {

        // Without a session nothing is sent and the callback is never called.
        if (getSession() != null){
            VolleyParams.Builder params = new VolleyParams.Builder()
                    .addParam("userid", getUserIdString());
            params.addParam("firstname", userData.firstname)
                    .addParam("city", userData.city)
                    .addParam("state", userData.state);
            LoginResponse session = getSession();
            // lastname is included only when the session says the last name may be edited;
            // otherwise the server keeps its current value.
            if (session != null && session.canEditLastName()) {
                params.addParam("lastname", userData.lastname);
            }

            if (!skipCountryUpdate) {
                params.addParam("country", userData.country);
            }
            // Contact, personal and educational fields, plus availability when given, are sent
            // only for a full update; a basic update sends just names, city, state and optionally
            // country.
            if (!isBasicData) {
                params.addParam("contact_aim", userData.contact_aim)
                        .addParam("contact_url", userData.contact_url)
                        .addParam("contact_email", userData.contact_email)
                        .addParam("gender", userData.getGender())
                        .addParam("contact_gtalk", userData.contact_gtalk)
                        .addParam("contact_linkedin", userData.contact_linkedin)
                        .addParam("contact_msn", userData.contact_msn)
                        .addParam("contact_phone", userData.contact_phone)
                        .addParam("contact_skype", userData.contact_skype)
                        .addParam("contact_yahoo", userData.contact_yahoo)
                        .addParam("contact_twitter", userData.contact_twitter)
                        .addParam("picture", userData.picture)
                        .addParams(userData.getPersonalInformationAsMap())
                        .addParams(userData.getEducationalInformationAsMap());
                if (availability != null){
                    params.addParam("contact_availability", availability.getContactAvailability());
                }
            }

            VolleyRequest(Request.Method.POST, params.build(), "twotor_user_post_profile_data",
                    new TypeReference<BaseResponse<StatusDTO>>() {}, callback, false);
        }
    }

    public void getMeetings(Date since, Date until, HandledDataRequestCallback<MeetingDTOWrapper> callback){
	    // Times are formatted in UTC with a literal plus between date and time, so 14:05 UTC ends
	    // in +14:05.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd+HH:mm", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addParam("addl_fields","host_picture_entry_id,host_picture_thumbnail_url")
            .addParam( "since_ts", formatter.format(since))
            .addParam( "until_ts", formatter.format(until));
        // skipEncoding is true, so the plus, colons and commas go out raw. The URL already ends in
        // "?" and encodeParameters starts with "&", which gives meetings?&addl_fields=... .
        VolleyRequestX(Request.Method.GET, getAPIURL() + "meetings" + "?", params.build(),
            new TypeReference<MeetingDTOWrapper>() {}, callback, true, true);
    }

    public void getMeetingInvitees(int meetingID, HandledDataRequestCallback<MeetingInviteesDTO[]> callback){
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addParam("addl_fields","picture_entry_id,highest_role,picture_thumbnail_url");
        // Same scheme as getMeetings: meeting 9 gives
        // <api>/meetings/9/participants?&addl_fields=... with the comma list unencoded.
        VolleyRequestX(Request.Method.GET, getAPIURL() + "meetings" + "/" + String.valueOf(meetingID) + "/" + "participants" + "?", params.build(),
            new TypeReference<MeetingInviteesDTO[]>() {}, callback, true, true);
    }

    public void getMedia(int offset, int limit, String mediaType, HandledDataRequestCallback<List<ProfileMedia>> callback){
        // mediaType is appended right after the user id, so it must bring its own leading
        // separator. Offset 0 and limit 20 end the URL with ?0&20, as bare values with no names.
        VolleyRequestX(Request.Method.GET, getAPIURL()
            + "users" + "/"
            + getUserIdString()
            + mediaType
            + "/" + "created" + "/" + "desc" + "?"
            + Integer.toString(offset) + "&" + Integer.toString(limit), null,
            new TypeReference<List<ProfileMedia>>() {}, callback, true, true);
    }

    public void getNotifications(int page, HandledDataRequestCallback<NotificationsWrapperDTO> callback){
        // The page size is the constant REQUEST_ITEMS_LIMIT; both values are URL-encoded after the
        // trailing "?".
        VolleyParams.Builder params = new VolleyParams.Builder()
            .addCastParam("itemsPerPage", CampusConstants.Config.REQUEST_ITEMS_LIMIT)
            .addCastParam("page", page);
        VolleyRequestX(Request.Method.GET, getAPIURL()
                + "notifications" + "?", params.build(),
            new TypeReference<NotificationsWrapperDTO>() {}, callback, false);
    }

    public void getNotificationsCount(HandledDataRequestCallback<NotificationsWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // The parameter map is empty, so a GET on <api>/notifications adds no query.
        VolleyRequestX(Request.Method.GET, getAPIURL()
                + "notifications", params.build(),
            new TypeReference<NotificationsWrapperDTO>() {}, callback, false);
    }

    public void resetNotificationsCount(HandledDataRequestCallback<NotificationsWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // A POST to the same path as the count request; for a POST the empty map goes to the
        // builder instead of the URL.
        VolleyRequestX(Request.Method.POST, getAPIURL()
                + "notifications", params.build(),
            new TypeReference<NotificationsWrapperDTO>() {}, callback, false);
    }

    public void getGuidedDiscussion(String bltId, HandledDataRequestCallback<GuidedDiscussionWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // The discussion id is placed directly into the path, so it is not URL-encoded.
        String url = getAPIURL() + "guided_discussions" + "/" + bltId;
        VolleyRequestX(Request.Method.GET, url, params.build(), new TypeReference<GuidedDiscussionWrapperDTO>() {}, callback, false);
    }

    public void getAnswersForGuidedDiscussion(String bltId, int courseId, int groupId, int moduleId, HandledDataRequestCallback<GuidedDiscussionAnswerWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // For discussion B, course 3, section 4, module 5 and user 42 the path is
        // .../guided_discussions/B/courses/3/sections/4/modules/5/users/42.
        String url = getAPIURL() + "guided_discussions" + "/" + bltId + "/"
                + "courses" + "/" + courseId +  "/" + "sections" + "/" + groupId + "/" + "modules" + "/" + moduleId + "/" + "users" + "/" +getUserIdString();
        VolleyRequestX(Request.Method.GET, url, params.build(), new TypeReference<GuidedDiscussionAnswerWrapperDTO>() {}, callback, false);
    }

    public void getAnswersWithCommentsForGuidedDiscussion(String bltId, int courseId, int groupId, int moduleId, HandledDataRequestCallback<CommentWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // The includeComments=y query is written into the URL; the empty map adds nothing after
        // it.
        String url = getAPIURL() + "guided_discussions" + "/" + bltId + "/"
                + "courses" + "/" + courseId +  "/" + "sections" + "/" + groupId + "/" + "modules" + "/" + moduleId
                + "?includeComments=y";
        VolleyRequestX(Request.Method.GET, url, params.build(), new TypeReference<CommentWrapperDTO>() {}, callback, false);
    }

    public void postAnswersForGuidedDiscussion(String bltId, int courseId, int groupId, int moduleId, GuidedDiscussionAnswerWrapperDTO body,
                                               HandledDataRequestCallback<Object> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        String url = getAPIURL() + "guided_discussions" + "/" + bltId + "/"
                + "courses" + "/" + courseId +  "/" + "sections" + "/" + groupId + "/" + "modules" + "/" + moduleId + "/" + "users" + "/" + getUserIdString();

        // The answers are serialised by JsonMapper and sent as the raw POST body; the empty map
        // adds nothing to it.
        VolleyRequestX(Request.Method.POST, url, params.build(), new TypeReference<Object>() {}, callback, false, false, JsonMapper.string(body));
    }

    public void makeRecommendationForDiscussion(String bltId, String courseId, String groupId, String moduleId, String answers, String comments,
                                                String recommendations, HandledDataRequestCallback<RecommendationResponseDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        String url = getAPIURL() + "guided_discussions" + "/" + bltId + "/"
                + "courses" + "/" + courseId +  "/" + "sections" + "/" + groupId + "/" + "modules" + "/" + moduleId + "/" + "users" + "/" + getUserIdString()
                + "/" + "answers" + "/" + answers;

        // The comments segment is inserted only when a comment id is given, so a recommendation
        // targets either an answer or one of its comments.
        if (!TextUtils.isEmpty(comments)) {
            url += "/" + "comments" + "/" + comments;
        }
        url += "/" + "recommendations";

        int networkMethod = Request.Method.POST;
        // A non-empty recommendation id switches the call from POST, which creates a
        // recommendation, to DELETE of that recommendation.
        if (!TextUtils.isEmpty(recommendations)) {
            url += "/" + recommendations;
            networkMethod = Request.Method.DELETE;
        }
        // The timestamp is in whole seconds: 1000123 ms becomes 1000, so user 42 gives {"user_id"
        // : "42", "timestamp" : 1000}.
        String data = "{" + "\"user_id\" : \"" + getUserIdString() + "\", \"timestamp\" : " + (Calendar.getInstance().getTime().getTime() / 1000) + "}";
        VolleyRequestX(networkMethod, url, params.build(), new TypeReference<RecommendationResponseDTO>() {}, callback, false, false, data);
    }

    public void postCommentForDiscussion(String body, String videoUrl,
                                         String bltId, String courseId, String groupId, String moduleId, String answersId,
                                         String commentId, HandledDataRequestCallback<CommentResponseDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        String url = getAPIURL() + "guided_discussions" + "/" + bltId + "/"
                + "courses" + "/" + courseId +  "/" + "sections" + "/" + groupId + "/" + "modules" + "/" + moduleId + "/" + "users" + "/" + getUserIdString()
                + "/" + "answers" + "/" + answersId + "/" + "comments";
        int networkMethod = Request.Method.POST;
        // As with recommendations, a comment id turns the POST to the comments collection into a
        // DELETE of that one comment.
        if (!TextUtils.isEmpty(commentId)){
            url += "/" + commentId;
            networkMethod = Request.Method.DELETE;
        }
        String data = "{";
        // The text goes into body. A video URL, when given, is wrapped as a video attachment
        // object. JSONObject.quote escapes quotes and control characters.
        if (!TextUtils.isEmpty(body)) {
            data = data + "\"body\" : " + JSONObject.quote(body) + ", ";
        }
        // With an empty or null videoUrl the value is concatenated unchanged: "" gives attachments
        // [] and null gives [null].
        if (!TextUtils.isEmpty(videoUrl)){
            videoUrl = "{" + "\"data\":" + JSONObject.quote(videoUrl) + "," + "\"content_type\":\"video\"" + "}";
        }
        // For body hi, no video, role R and user 42 the result is {"body" : "hi",  "attachments" :
        // [], "permissions" : "R", "user_id" : "42", "timestamp" : 1000}.
        data = data + " \"attachments\" : [" + videoUrl + "], \"permissions\" : \"" + Utils.getUserRole(mContext)
                + "\", \"user_id\" : \"" + getUserIdString() + "\", \"timestamp\" : " + (Calendar.getInstance().getTime().getTime() / 1000)
                + "}";

        VolleyRequestX(networkMethod, url, params.build(), new TypeReference<CommentResponseDTO>() {}, callback, false, false, data);
    }

    /**
     * Requests manifest for an s3 video.
     */
    public void getManifestForS3Video(String videoUrl, HandledDataRequestCallback<String> callback){
        // A plain string request for the given URL, not a JSON request, with null parameters and
        // no caching; it has no offline fallback.
        VolleyRequest(Request.Method.GET, videoUrl, null, callback, false, false);
    }

    /**
     * Requests subtitles for s3.
     */
    public void getSubtitlesData(String url, HandledDataRequestCallback<String> callback){
        // The same string path as the manifest call: the URL is used as given and the body comes
        // back unparsed.
        VolleyRequest(Request.Method.GET, url, null, callback, false, false);
    }

    //  NATIVE BLT

    public void getInputFormData(String formId, int courseID, HandledDataRequestCallback<NativeBltInputFormWrapperDTO> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        // The path ends in user with no id; the server derives the user from the request.
        String url = getAPIURL() + "forms" + "/" + formId + "/" + "course" + "/" + courseID + "/" +  "user";
        VolleyRequestX(Request.Method.GET, url, params.build(), new TypeReference<NativeBltInputFormWrapperDTO>() {}, callback, false);
    }

    public void postInputFormData(String formId, int courseId, NativeBltInputFormWrapperDTO inputSetDTO, HandledDataRequestCallback<Object> callback){
        VolleyParams.Builder params = new VolleyParams.Builder();
        String url = getAPIURL() + "forms" + "/" + formId + "/" + "course" + "/" + courseId +  "/" + "user";

        // The form answers are serialised by JsonMapper and sent as the raw POST body.
        VolleyRequestX(Request.Method.POST, url, params.build(), new TypeReference<Object>() {}, callback, false, false, JsonMapper.string(inputSetDTO));
    }

    public void getPushEvent(String eventId, HandledDataRequestCallback<PushEventWrapperDTO> callback) {
        VolleyParams.Builder params = new VolleyParams.Builder();
        // The URL starts from the session's api_url, for example <web>/users/42/events/E, and the
        // request carries the session's API key.
        VolleyRequestWebAPI(Request.Method.GET, getWebAPIURL() + "users"
                + "/" + getUserIdString() + "/" + "events" + "/" + eventId, params.build(), new TypeReference<PushEventWrapperDTO>() {}, callback, true, true);
    }

    private <T> void VolleyRequest(int method, Map<String, String> params, String wSFunction,
                                   TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache) {
        // Shorthand for a normal network-first call with forceCache false.
        VolleyRequest(method, params, wSFunction, typeReference, callback, cache, false);
    }

    private <T> void VolleyRequest(int method, @Nullable Map<String, String> params, String wSFunction,
                                   TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache, boolean forceCache) {
        // Main LMS path. If checkState passes, the function URL is built. Online without
        // forceCache, any cached copy is handed to the callback first and the network request
        // follows; offline or with forceCache, only the cache answers.
        if (checkState(callback)) {
            String url = getLMSURL(wSFunction);
            // Only GET parameters go into the URL; POST parameters stay in the map and are given
            // to the request builder.
            if (method == Request.Method.GET && null != params && params.size() > 0) {
                url += encodeParameters(params, DEFAULT_PARAMS_ENCODING);
            }
            if (params != null && method == Request.Method.POST) {
                // only parameter names are logged, values may hold credentials
                StringBuilder p = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()){
                    p.append((p.length() > 0) ? "&" : "").append(entry.getKey());
                }
                CampusLogger.log(TAG, "params: " + p);
            }
            if (Utils.isOnline(mContext) && !forceCache) {
                if (null != typeReference) {
                    if (callback != null) {
                        // Anonymous TypeReference<BaseResponse<CoursesDTO>> has that parameterised
                        // type as its superclass; the recursion descends through BaseResponse to
                        // CoursesDTO, the class used to look up the cache.
                        final Class paRaClass = getParametrizedClassFrom(typeReference.getClass().getGenericSuperclass());
                        if (null != paRaClass) {
                            // The cache key is params.toString() when parameters exist and the
                            // full URL otherwise; the offline branch below uses the same rule, so
                            // both find the same record.
                            String id = params == null ? url : params.toString();
                            callback.deliverCacheResponse(CacheHelper.getInstance().retrieveCache(id, paRaClass), typeReference);
                        }
                    }
                }

                JsonObjectRequest.Builder<T> builder = new JsonObjectRequest.Builder<T>();
                builder.setMethod(method);
                builder.setUrl(url);
                builder.setParams(params);
                builder.setResponseType(typeReference);
                builder.setCallback(callback);
                builder.setCache(cache);
                builder.setResponseParser(mResponseParser);
                builder.setErrorResponseHandler(mErrorResponseHandler);

                JsonObjectRequest<T> request = builder.build();
                // Tagging with the function name lets the queue's cancelAll(tag) target every
                // pending request for that function.
                request.setTag(wSFunction);
                // Volley's own disk cache is bypassed; caching for these requests goes through the
                // builder's cache flag and CacheHelper.
                request.setShouldCache(false);
                addToRequestQueue(request);
            } else {
                CampusLogger.log(TAG, "Either there is no internet connection or force cache result delivery was requested, trying to deliver response from cache...");
                String id = params == null ? url : params.toString();
                deliverFromCache(id, typeReference, callback);
            }
        }
    }

    private void VolleyRequest(int method, String url, Map<String, String> params,
                                HandledDataRequestCallback<String> callback, boolean caching, boolean isEncoded) {
        if (checkState(callback)) {
            Request<String> request;

            // The isEncoded argument reaches encodeParameters in the addQuestionMark position, so
            // true makes the query start with "?" while values are still URL-encoded.
            if (method == Request.Method.GET && null != params && params.size() > 0) {
                url += encodeParameters(params, DEFAULT_PARAMS_ENCODING, false, isEncoded);
            }

            // The callback is both listener and error listener, and the body arrives as a plain
            // string. This path has no offline cache branch.
            request = new StringRequest(method, url, callback, callback);

            request.setShouldCache(caching);
            CampusLogger.log(TAG, url);
            addToRequestQueue(request);
        }
    }

    /**
     * null gives null. A parameterised type is reduced to its first type argument, recursing while
     * that argument is itself parameterised. A plain class is returned as it is. Any other Type
     * fails the cast and gives null. For example List<KalturaFlavorAsset> gives KalturaFlavorAsset
     * and String gives String.
     */
    private Class getParametrizedClassFrom(@Nullable Type type) {
        Class rawClass = null;
        if (type == null){
            rawClass = null;
        }
        else if (type instanceof ParameterizedType) {
            // go deep till final type
            Type targetType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (targetType instanceof ParameterizedType){
                rawClass = getParametrizedClassFrom(targetType);
            }
            else {
                try{
                    rawClass = (Class)targetType;
                } catch (ClassCastException e){
                    rawClass = null;
                }
            }
        }
        else {
            // another class reference.
            try{
                rawClass = (Class)type;
            } catch (ClassCastException e){
                rawClass = null;
            }
        }
        return rawClass;
    }
    /**
     * Method delivers cache to callback.
     */
    private <T> void deliverFromCache(String params, TypeReference<T> typeReference, final HandledDataRequestCallback<T> callback){
        // Unlike getParametrizedClassFrom, this goes only one level deep: BaseResponse<CoursesDTO>
        // gives CoursesDTO. When no class can be found, nothing is delivered and the callback is
        // never called. callback must be non-null here.
        Class rawClass = getActualClass(typeReference);

        if (null != rawClass) {
            CacheHelper.getInstance().retrieveCacheConverted(params == null ? null : params,
                    rawClass, mContext, typeReference, new Completion<T>() {
                        @Override
                        public void onSuccess(Context context, T result) {
                            // A null from the cache is turned into EmptyResultException, so the
                            // callback learns that the offline attempt produced nothing.
                            if (result == null) {
                                // means nothing to deliver
                                CampusLogger.logE(TAG, "cache record appears to be empty");
                                callback.onErrorResponse(new EmptyResultException());
                            } else {
                                CampusLogger.log(TAG, "Response delivered from cache");
                                callback.onResponse(result);
                            }
                        }

                        @Override
                        public void onError(Context context, Exception e) {
                            CampusLogger.logE(TAG, "cache record appears to be empty");
                            // A cache read error is reported the same way as an empty record, so
                            // callers cannot tell the two apart.
                            callback.onErrorResponse(new EmptyResultException());
                        }
                    });
        }
    }

    /**
     * Extracts actual class from referenced type.
     */
    private <T> Class getActualClass(TypeReference<T> typeReference) {
        // BaseResponse<X> gives X when X is a plain class; a plain type such as SupportDTO gives
        // itself; a first argument that is itself parameterised, such as List<Y>, gives null.
        if (typeReference.getType() instanceof ParameterizedType) {
            // get generic parameter
            final Type[] types = ((ParameterizedType) typeReference.getType()).getActualTypeArguments();
            if (types.length > 0 && types[0] instanceof Class) {
                return (Class) types[0];
            }
        } else if (typeReference.getType() instanceof Class) {
            return (Class) typeReference.getType();
        }
        return null;
    }

    private <T> void VolleyRequestX(int method, String URLwithoutParams , Map<String, String> params,
                                    TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache){
        // Defaults skipEncoding to false, so parameter names and values are URL-encoded.
        VolleyRequestX(method, URLwithoutParams, params, typeReference, callback, cache, false);
    }


    private <T> void VolleyRequestX(int method, String URLwithoutParams , Map<String, String> params,
                                    TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache, boolean skipEncoding) {
        // Defaults the request body to null, so only the map, if any, reaches the builder.
        VolleyRequestX(method, URLwithoutParams, params, typeReference, callback, cache, skipEncoding, null);
    }

    private <T> void VolleyRequestX(int method, String URLwithoutParams , Map<String, String> params,
                                    TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache,
                                    boolean skipEncoding, String requestBody){
        // REST path. For GET the parameters are moved into the URL and the map is cleared, so the
        // builder gets none and the cache key becomes the full URL. For other methods the map is
        // kept, and its toString is the cache key.
        if (checkState(callback)){
            String url = URLwithoutParams;
            if (method == Request.Method.GET){
                if (params != null && params.size() > 0) {
                    url += encodeParameters(params, DEFAULT_PARAMS_ENCODING, skipEncoding);
                }
                params = null;
            }

            // query parameters may hold secrets, so only the base url is logged
            CampusLogger.log(TAG, "Loading: " + URLwithoutParams);

            // Offline requests go to the cache at once; unlike the LMS path there is no forceCache
            // option and no early cached delivery before a network call.
            if (!Utils.isOnline(mContext)) {
                CampusLogger.log(TAG, "No internet connection, trying to deliver response from cache...");
                String id = params == null ? url : params.toString();
                deliverFromCache(id, typeReference, callback);
            } else {
                JsonObjectRequest.Builder<T> builder = new JsonObjectRequest.Builder<T>();
                builder.setMethod(method);
                builder.setUrl(url);
                builder.setParams(params);
                // A body is set only when one is given; without one the builder has only the map,
                // if any, to send.
                if (requestBody != null){
                    builder.setRequestBody(requestBody);
                }
                builder.setResponseType(typeReference);
                builder.setCallback(callback);
                builder.setCache(cache);
                builder.setResponseParser(mResponseParser);
                builder.setErrorResponseHandler(mErrorResponseHandler);
                addToRequestQueue(builder.build());

            }
        }
    }

    private <T> void VolleyRequest(int method, String URLwithoutParams , String params,
                                   TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache){
        if (checkState(callback)){
            String url = URLwithoutParams;

            // The full URL is logged here; the JSON body, which may hold credentials, is not.
            CampusLogger.log(TAG, "Loading: " + url);

            if (!Utils.isOnline(mContext)) {
                CampusLogger.log(TAG, "No internet connection, trying to deliver response from cache...");
                // The body string is the cache key when present, otherwise the URL.
                String id = params != null ? params : url;
                deliverFromCache(id, typeReference, callback);
            } else {

                JsonObjectRequest.Builder<T> builder = new JsonObjectRequest.Builder<T>();
                builder.setMethod(method);
                builder.setUrl(url);
                // The JSON text becomes the raw body; no parameter map is set, so nothing is
                // form-encoded.
                builder.setRequestBody(params);
                builder.setResponseType(typeReference);
                builder.setCallback(callback);
                builder.setCache(cache);
                builder.setResponseParser(mResponseParser);
                builder.setErrorResponseHandler(mErrorResponseHandler);

                addToRequestQueue(builder.build());
            }
        }
    }

    private <T> void VolleyRequestWebAPI(int method, String URLwithoutParams , Map<String, String> params,
                                 TypeReference<T> typeReference, HandledDataRequestCallback<T> callback, boolean cache, boolean skipEncoding){
        // Same flow as VolleyRequestX except that JsonWebAPIObjectRequest is used and the session
        // API key, "" without a session, is attached to the request.
        if (checkState(callback)){
            String url = URLwithoutParams;

            if (method == Request.Method.GET){
                if (params != null && params.size() > 0) {
                    url += encodeParameters(params, DEFAULT_PARAMS_ENCODING, skipEncoding);
                }
                params = null;
            }

            CampusLogger.log(TAG, "Loading: " + url);

            if (!Utils.isOnline(mContext)) {
                CampusLogger.log(TAG, "No internet connection, trying to deliver response from cache...");
                String id = params == null ? url : params.toString();
                deliverFromCache(id, typeReference, callback);
            } else {
                JsonWebAPIObjectRequest.Builder<T> builder = new JsonWebAPIObjectRequest.Builder<T>();
                builder.setMethod(method);
                builder.setUrl(url);
                builder.setParams(params);
                builder.setResponseType(typeReference);
                builder.setCallback(callback);
                builder.setCache(cache);
                builder.setResponseParser(mResponseParser);
                builder.setErrorResponseHandler(mErrorResponseHandler);
                builder.setApiKey(getWebAPIKey());

                addToRequestQueue(builder.build());

            }
        }
    }

    private String encodeParameters(Map<String, String> params, String paramsEncoding)  {
        // Defaults to URL-encoding with a leading "&" for the first parameter.
        return encodeParameters(params, paramsEncoding, false);
    }

    private String encodeParameters(Map<String, String> params, String paramsEncoding, boolean isEncoded) {
        // Keeps addQuestionMark false, so the first separator is "&".
        return encodeParameters(params, paramsEncoding, isEncoded, false);
    }

        /**
         * Entries with null values are skipped, and each remaining pair is prefixed with "&",
         * except the first, which gets "?" when addQuestionMark is set. The order follows the
         * map's own iteration. For example {a="x y", b=null} gives &a=x+y, since URLEncoder turns
         * a space into "+".
         */
        private String encodeParameters(Map<String, String> params, String paramsEncoding, boolean isEncoded, boolean addQuestionMark) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null){
                    // optionally start the query string with the first parameter
                    encodedParams.append(( addQuestionMark && encodedParams.length() == 0) ? '?' : '&');
                    encodedParams.append(isEncoded ? entry.getKey() : URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(isEncoded ? entry.getValue() : URLEncoder.encode(entry.getValue(), paramsEncoding));
                }
            }

            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name becomes an unchecked exception; the UTF-8 passed from this
            // class is always supported.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
