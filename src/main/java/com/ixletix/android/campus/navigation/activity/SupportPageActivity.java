/*
 * Shows the support screen: phone and email contacts, terms and privacy links, the app version,
 * and pull-to-refresh. onCreate closes the screen when the config has no support service.
 * Otherwise it fills phone and email from the service, either directly or by parsing its support
 * text as JSON, and it hides terms and privacy when the intent disables requests. loadData then
 * fetches a SupportDTO unless requests are disabled. setData puts the server's phone and email
 * over the shown values and refills any empty one from the support text. Each loadData path ends
 * by clearing the loading and refresh indicators.
 */
package com.ixletix.android.campus.navigation.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.SupportInfo;
import com.ixletix.android.campus.model.network.SupportService;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.support.SupportDTO;
import com.ixletix.android.campus.network.error.EmptyResultException;
import com.ixletix.android.campus.network.json.JsonMapper;
import com.ixletix.android.campus.ui.base.activity.BaseActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.view.CustomTextView;

import java.io.IOException;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

public class SupportPageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Boolean intent extra: when true, loadData makes no support request and the terms and privacy
     * links are hidden.
     */
    public static final String KEY_NO_REQUESTS = "no_requests";
    private static final String TAG = SupportPageActivity.class.getSimpleName();
    @Bind(R.id.support_phone)
    protected CustomTextView mSupportPhone;

    @Bind(R.id.support_email)
    protected CustomTextView mSupportEmail;

    @Bind(R.id.support_timings)
    protected CustomTextView mSupportTimings;

    @Bind(R.id.support_timings_container)
    protected View mSupportTimingsContainer;

    @Bind(R.id.support_timings_label)
    protected CustomTextView mSupportTimingsLabel;

    @Bind(R.id.support_terms)
    protected CustomTextView mSupportTerms;

    @Bind(R.id.support_privacy)
    protected CustomTextView mSupportPrivacy;

    @Bind(R.id.version_number)
    protected CustomTextView mVersionNumber;

    @Bind(R.id.loading)
    protected ProgressBar mProgressBar;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private SupportService mSupportService;
    private boolean requestsDisabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_page);

        ButterKnife.bind(this);

        setNavigationIcon(R.drawable.icon_toolbar_navigation_back_light);
        setTitle(getString(R.string.title_activity_support_page));
        setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color));

        mSupportService = getCampusConfig().getSupportService();
        // The rest of onCreate and the later methods read mSupportService, so the screen finishes
        // at once when the config supplies none.
        if (mSupportService == null) {
            finish();
        } else {
            requestsDisabled = getIntent().getBooleanExtra(KEY_NO_REQUESTS, false);

            final String supportString = mSupportService.getSupportText();

            // With requests disabled the links are hidden and get no listeners; otherwise each one
            // opens its URL from the service in an external browser.
            if (getIntent() != null && requestsDisabled) {
                mSupportPrivacy.setVisibility(View.GONE);
                mSupportTerms.setVisibility(View.GONE);
            } else {
                mSupportPrivacy.setOnClickListener(view -> RoutingManager.openExternalBrowser(this, mSupportService.getPrivacyUrl()));
                mSupportTerms.setOnClickListener(view -> RoutingManager.openExternalBrowser(this, mSupportService.getTermsUrl()));
            }

            // Without support text, the configured phone and email go straight to goneIfNull; with
            // text, both views are filled from the parsed entries.
            if (supportString == null) {
                goneIfNull(mSupportPhone, mSupportService.getPhoneNumber());

                goneIfNull(mSupportEmail, mSupportService.getEmail());
            } else {
                setSupportInfo(supportString, true, true);
            }

            // Set up an indeterminate progress bar
            IndeterminateHorizontalProgressDrawable progressBarDrawable = new IndeterminateHorizontalProgressDrawable(this);
            progressBarDrawable.setTint(ContextCompat.getColor(this, R.color.app_theme));
            progressBarDrawable.setShowBackground(false);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mProgressBar.setIndeterminateDrawable(progressBarDrawable);

            mVersionNumber.setText(String.format(getResources().getString(R.string.support_version), "4.3.1"));

            Answers.getInstance().logCustom(new CustomEvent("ui.support-controller"));
        }

    }

    @Override
    protected void loadData() {
        // Only the loading state is cleared here, so the values set in onCreate stay on screen.
        if (requestsDisabled) {
            setLoading(false);
        } else {
            CampusConfig.getInstance(this).getSupport(new ActivityHandledDataRequestCallback<SupportDTO>(false, this, this) {
                @Override
                public void onHandledResult(SupportDTO result) {
                    setData(result);
                }

                @Override
                public void onHandledException(Exception e) {
                    setLoading(false);
                    // An empty result goes through setData(null), which only clears loading; any
                    // other error also just clears loading, and the values from onCreate stay.
                    if (e instanceof EmptyResultException) {
                        setData(null);
                    }
                }
            });
        }
    }

    /**
     * Server values take priority: each non-empty email or phone overwrites its view, and each
     * null or empty one is flagged to be refilled from the configured support text. For example, a
     * DTO with a phone but an empty email sets the phone view and calls setSupportInfo(text,
     * false, true), so only the email view is refilled.
     */
    private synchronized void setData(SupportDTO supportObj) {
        setLoading(false);

        if (supportObj != null) {
            boolean showPhoneFromConfig = false;
            boolean showEMailFromConfig = false;

            if (supportObj.email == null || supportObj.email.isEmpty()) {
                showEMailFromConfig = true;
            } else {
                mSupportEmail.setText(supportObj.email);
            }

            if (supportObj.phone == null || supportObj.phone.isEmpty()) {
                showPhoneFromConfig = true;
            } else {
                mSupportPhone.setText(supportObj.phone);
            }

            // Without configured support text the config values were already shown in onCreate
            if((showPhoneFromConfig||showEMailFromConfig) && mSupportService.getSupportText() != null) {
                setSupportInfo(mSupportService.getSupportText(), showPhoneFromConfig, showEMailFromConfig);
            }
        }
    }

    @Override
    public void setEmptyView(String noDataText) {
        //Do nothing
    }

    /**
     * Parses the text as a JSON object whose keys map to SupportInfo values and builds one text
     * for phone and one for email, with a line per key. For example, keys A (phone 1) and B (phone
     * 2) give "\nA : 1\n\nB : 2". If parsing throws an IOException, the configured phone and email
     * are shown, whatever the flags say, and the message is logged.
     */
    private void setSupportInfo(String data, boolean showPhoneFromConfig, boolean showEMailFromConfig) {
        try {
            // Every backslash is stripped before parsing, so escaped quotes such as \" become
            // plain quotes.
            final String jsonString = data.replace("\\", "");
            Map<String, SupportInfo> supportInfo = JsonMapper.get().readValue(jsonString, new TypeReference<Map<String, SupportInfo>>() {
            });

            String phoneSupportText = "";
            String emailSupportText = "";

            int count = 0;
            int size = supportInfo.size();

            for (Map.Entry<String, SupportInfo> entry : supportInfo.entrySet()) {
                phoneSupportText += "\n" + entry.getKey();
                emailSupportText += "\n" + entry.getKey();

                // A null phone or email shows up as the word null, because string concatenation
                // renders null that way.
                phoneSupportText += " : " + entry.getValue().phone;
                emailSupportText += " : " + entry.getValue().email;

                // Comparing against size - 1 adds the extra line break after every entry except
                // the last.
                if (count != size - 1) {
                    phoneSupportText += "\n";
                    emailSupportText += "\n";
                }
                count++;
            }

            // The texts start empty and are never null, so an empty map hands goneIfNull an empty
            // string rather than null.
            if(showPhoneFromConfig) {
                goneIfNull(mSupportPhone, phoneSupportText);
            }

            if(showEMailFromConfig) {
                goneIfNull(mSupportEmail, emailSupportText);
            }
        } catch (IOException e) {
            goneIfNull(mSupportPhone, mSupportService.getPhoneNumber());

            goneIfNull(mSupportEmail, mSupportService.getEmail());

            CampusLogger.logE(TAG, e.getMessage());
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        if(!isLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
