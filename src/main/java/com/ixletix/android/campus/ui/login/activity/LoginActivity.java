/*
 * Runs the login screen in one of two modes, chosen by the sso_enabled resource: a native username
 * and password form, or a WebView that loads the campus site's login page and reports the session
 * back through a JavaScript bridge. The activity forwards lifecycle events, clicks and dialog
 * actions to a LoginPresenterImpl built in createPresenter. The presenter drives it back through
 * LoginView methods such as setLoading, showError and getLogin. In SSO mode, cookies are cleared
 * on create, the page's login events reach SSOJSInterface, and getCookies extracts the session_id
 * cookie and hands it to the presenter through onSSOLogin.
 */
package com.ixletix.android.campus.ui.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.newrelic.agent.android.NewRelic;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.ui.login.presenter.LoginPresenter;
import com.ixletix.android.campus.ui.login.presenter.LoginPresenterImpl;
import com.ixletix.android.campus.ui.login.view.LoginView;
import com.ixletix.android.campus.util.AnimationUtils;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;

public class LoginActivity extends MvpActivity<LoginView, LoginPresenter> implements LoginView {

    /**
     * Name under which SSOJSInterface is exposed to page script. The functions injected in
     * onPageFinished call the interface by this name, and it also tags the SSO log lines.
     */
    private static final String SSO = "SSOJSInterface";

    public static final String EXTRA_SHOW_SESSION_EXPIRED_MSG = "extra_show_session_expired_msg";
    public static final String EXTRA_SKIP_LOGIN = "extra_skip_login";

    @Bind(R.id.root_view) protected View mRootView;
    @Bind(R.id.login_container) protected View mLoginContainer;
    @Bind(R.id.contacts_container) protected View mContacts;
    @Bind(R.id.loading) protected View mLoading;
    @Bind(R.id.username) protected EditText mLogin;
    @Bind(R.id.password) protected EditText mPassword;
    @Bind(R.id.login_button) protected Button mLoginButton;
    @Bind(R.id.web_view) protected WebView mWebView;
    @Bind(R.id.program_site) protected View mProgramSiteButton;
    /**
     * Holds the one error dialog currently shown, so hideDialogs can dismiss it before showError
     * builds a new one.
     */
    private MaterialDialog mPopupDialog;

    @Override @NonNull public LoginPresenter createPresenter() {
        // A missing intent and a missing extra both give false, so the session-expired message
        // appears only when the launcher sets the extra to true.
        boolean showSessionExpiredMsg =
                getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOW_SESSION_EXPIRED_MSG, false);
        CampusConfig campusConfig = CampusConfig.getInstance(this);

        return new LoginPresenterImpl(showSessionExpiredMsg, campusConfig, campusConfig.getLoginController());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter hears onCreate before the layout is inflated and before any view is bound.
        presenter.onCreate();
        setContentView(R.layout.activity_login_screen);
        NewRelic.withApplicationToken(
                getString(R.string.new_relic_token)
        ).start(this.getApplication());
        // Binding needs the layout set above. Every bound view is required, so binding fails if
        // activity_login_screen lacks one.
        ButterKnife.bind(this);

        // Only one mode is configured. setup prepares the WebView; otherwise the native form gets
        // its progress bar, password key handling and the contacts toggle.
        if (getResources().getBoolean(R.bool.sso_enabled)) {
            setup();
        } else {
            ViewUtils.setIndeterminateHorizontalProgressDrawable(this, (ProgressBar) mLoading, R.color.accent_theme,
                    false);
            // Key events on the password field go to the presenter, and its return value decides
            // whether the event counts as consumed.
            mPassword.setOnKeyListener(
                    (v, keyCode, event) -> presenter.onPasswordInputKeyAction(keyCode, event));

            // Hide the contacts while the soft keyboard takes more than a quarter of the screen
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // heightDiff is the space the window root has beyond this layout. With a root of
                // 2000 px and a layout of 1400 px, the diff is 600, which is over 500, so the
                // contacts hide.
                int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
                if (heightDiff > mRootView.getRootView().getHeight() / 4) {
                    mContacts.setVisibility(View.GONE);
                } else {
                    mContacts.setVisibility(View.VISIBLE);
                }
            });
        }
        if (getResources().getBoolean(R.bool.sso_enabled)) {
            // Starting SSO with an empty cookie store keeps getCookies from picking up a
            // session_id left over from an earlier login.
            clearCookies();
        }

        if (!getResources().getBoolean(R.bool.show_program_website_button)) {
            mProgramSiteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Refreshes the login button before the presenter resumes, so it matches the fields'
        // current text when the screen returns.
        updateButtonsState();
        presenter.onResume();
    }

    @Override protected void onPause() {
        // The presenter pauses and stops before the framework's own handling, the mirror image of
        // start and resume, where it runs after super.
        presenter.onPause();
        super.onPause();
    }

    @Override protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override public void setLoading(boolean isLoading) {
        // In native mode, loading collapses the form and finishing expands it. In SSO mode, the
        // WebView is hidden while loading. When loading ends, the login page is reloaded if the
        // device is online; otherwise the presenter shows a network error.
        final boolean snsImplemented = getResources().getBoolean(R.bool.sso_enabled);

            if (isLoading) {
                Utils.hideKeyboard(this, mLoginContainer);
                mLoading.setVisibility(View.VISIBLE);

                if (!snsImplemented) {
                    AnimationUtils.collapseView(mLoginContainer);
                }
                else {
                    mWebView.setVisibility(View.GONE);
                }
            } else {
                mLoading.setVisibility(View.GONE);

                if (!snsImplemented) {
                    AnimationUtils.expandView(mLoginContainer);
                } else {
                    if (Utils.isOnline(this)) {
                        // The page address is the configured site plus "login", the same URL that
                        // getCookies reads cookies for.
                        mWebView.loadUrl(CampusConfig.getInstance(this).getSite() + "login");
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        presenter.showNetworkError();
                    }
                }
            }
    }

    @Override public void setEmptyView(String s) {
    }

    @OnClick(R.id.contact_us) protected void onContactUsClick() {
        presenter.onContactUsClick();
    }

    @OnClick(R.id.forgot_password) protected void onForgotPasswordClick() {
        presenter.onForgotPasswordClick();
    }

    @OnClick(R.id.program_site) protected void onProgramWebsiteClick() {
        presenter.onProgramWebsiteClick();
    }

    @OnClick(R.id.terms_and_conditions) protected void onTermsAndConditionsClick() {
        presenter.onTermsAndConditionsClick();
    }

    @OnClick(R.id.privacy_statement) protected void onPrivacyStatementClick() {
        presenter.onPrivacyStatementClick();
    }

    @OnClick(R.id.login_button) protected void onLoginClicked() {
        presenter.onLoginClick();
    }

    @OnTextChanged({ R.id.username, R.id.password }) protected void onLoginCredentialsEdited() {
        updateButtonsState();
    }

    private void updateButtonsState() {
        // The button is enabled only when both fields hold text; for example, login "a" with an
        // empty password leaves it disabled.
        mLoginButton.setEnabled(!TextUtils.isEmpty(mLogin.getText()) && !TextUtils.isEmpty(mPassword.getText()));
    }

    @Override public void showError(@StringRes int title, @StringRes int msg) {
        // Closing any open popup first keeps mPopupDialog pointing at the single visible dialog.
        hideDialogs();

        mPopupDialog = new MaterialDialog.Builder(this).title(title)
                                                       .content(msg)
                                                       .positiveText(R.string.ok)
                                                       .autoDismiss(false)
                                                       .cancelable(false)
                                                       .onPositive(
                                                               (dialog, which) -> getPresenter().onErrorMsgClick())
                                                       .build();
        mPopupDialog.show();
    }

    @Override public void hideDialogs() {
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    @Override public void clearInputs() {
        mLogin.setText("");
        mPassword.setText("");
    }

    @Override public String getLogin() {
        return mLogin.getText().toString();
    }

    @Override public String getPassword() {
        return mPassword.getText().toString();
    }

    @Override public String getForgotPasswordText() {
        return getString(R.string.forgot_password);
    }

    @Override public String getTermsText() {
        return getString(R.string.terms_text);
    }

    @Override public String getPrivacyPolicyText() {
        return getString(R.string.privacy_policy);
    }

    @Override public Context getContext() {
        return this;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void setup() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself. Only http or https
                // addresses outside the listed cases are left to it, so a scheme other than http,
                // https, tel or mailto is swallowed.
                boolean shouldOverrideUrlLoading = true;
                CampusLogger.log(SSO, "Redirection: " + url);
                if (url.startsWith("http:" ) || url.startsWith("https:" )) {
                    // Application, privacy and terms links go to the presenter instead of opening
                    // inside the login page.
                    if (url.contains("/application/" ) || url.contains("/privacy" ) || url.contains("/terms" )) {
                        presenter.onLinkWebsiteClick(url);
                    } else if (url.equalsIgnoreCase("https://sso-one.campus.example/" )
                            || url.equalsIgnoreCase("https://sso-two.campus.example/" )) {
                        // A redirect to either fixed SSO landing address triggers a cookie read
                        // instead of loading that page.
                        getCookies();
                    } else {
                        shouldOverrideUrlLoading = false;
                    }
                }
                else if (url.startsWith("tel:" )) {
                    presenter.onTelNumberClick(url);
                }
                else if (url.startsWith("mailto:" )) {
                    presenter.onEmailClick(url);
                }

                return shouldOverrideUrlLoading;
            }

            // Injects page functions that forward the login events to the native interface
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both %1$s markers become the SSO name, so page calls to mobileEventLoginSuccess
                // and mobileEventLoginFailed reach the SSOJSInterface methods of the same names.
                final String jsString = String.format("var parent = document.getElementsByTagName('head').item(0);"
                                + "var script = document.createElement('script');"
                                + "script.type = 'text/javascript';"
                                + "script.innerHTML = \"function mobileEventLoginSuccess(session)" +
                                "{%1$s.mobileEventLoginSuccess(session);}" +
                                "function mobileEventLoginFailed(error){%1$s.mobileEventLoginFailed(error);}\";"
                                + "parent.appendChild(script)",
                        SSO);
                // Wrapping the script in an immediately invoked function runs the injection inside
                // the current page without navigating away. The second call then invokes the
                // page's enableNativeMobileBehavior.
                view.loadUrl("javascript:(function() {" + jsString + "})()");
                view.loadUrl("javascript:window.enableNativeMobileBehavior()");
            }

        });

        mWebView.addJavascriptInterface(new SSOJSInterface(), SSO);

        mWebView.addJavascriptInterface(new SSOJSInterface(), "");
    }

    public class SSOJSInterface {
        public final String TAG = SSOJSInterface.class.getSimpleName();

        @JavascriptInterface
        public void mobileEventLoginSuccess(final String sId) {
            runOnUiThread(() -> {
                CampusLogger.log(TAG, "Success");
                // The session is taken from the cookie store, not from the argument.
                getCookies();
            });
        }

        @JavascriptInterface
        public void mobileEventLoginFailed(final String sError) {
            runOnUiThread(() -> CampusLogger.log(TAG, "Failed: " + sError));
        }
    }

    /**
     * Splits a cookie string on semicolons and returns the text after the first = of the first
     * item whose trimmed form starts with name=, or "" when none does. For a=1; session_id="x=y"
     * with name session_id, the result is "x=y" with its quotes, because split with limit 2 keeps
     * later = signs.
     */
    private String getCookieValue(String cookie, String name) {
        String[] cookiesArray = cookie.split(";" );
        String value = "";
        for (String cookieItem : cookiesArray) {
            if (cookieItem.trim().startsWith(name + "=")) {
                value = cookieItem.split("=", 2)[1];
                break;
            }
        }
        return value;
    }

    private void getCookies() {
        String site = CampusConfig.getInstance(this).getSite() + "login";
        final String cookies = CookieManager.getInstance().getCookie(site);
        // Ending the loading state first restores the WebView, reloading the login page when
        // online, whether or not a session is found.
        setLoading(false);

        // contains only screens out strings that lack the text. getCookieValue then needs an exact
        // session_id= item, so a cookie like xsession_id=1 alone yields "" and an early return.
        if (cookies != null && !TextUtils.isEmpty(cookies) && cookies.contains("session_id" )) {
            String tokensValue = getCookieValue(cookies, "session_id" );
            if (tokensValue == null || TextUtils.isEmpty(tokensValue)) {
                return;
            }
            // Quotes around the value are dropped, so "abc" becomes abc before it goes into the
            // HttpCookie.
            tokensValue = tokensValue.replace("\"" , "");
            final HttpCookie sessionIdCookie = new HttpCookie("session_id" , tokensValue);
            try {
                final URL url = new URL(site);
                // The cookie is scoped to the host of the login URL. If the configured site does
                // not form a valid URL, the domain is set to an empty string.
                sessionIdCookie.setDomain(url.getHost());
            } catch (MalformedURLException e) {
                sessionIdCookie.setDomain("" );
            }

            CampusLogger.log(SSO, "Cookie: " + sessionIdCookie.getName() + " @ " + sessionIdCookie.getDomain());
            presenter.onSSOLogin(sessionIdCookie);
        }
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 22, the asynchronous removeAllCookies runs with no callback, and flush writes
        // the change to storage. Older releases use the deprecated synchronous calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
    }
}
