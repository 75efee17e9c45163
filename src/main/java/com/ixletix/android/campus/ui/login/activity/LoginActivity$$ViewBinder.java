/*
 * Wires the login screen's layout views into LoginActivity's fields and routes their click and
 * text events to its handler methods. bind looks up each view by resource id in the given source,
 * stores it on the target and attaches a listener that calls back into the target. unbind clears
 * the same fields. bind must run after the layout is set, because every lookup is required and
 * fails when a view is missing. Click listeners debounce repeated taps, and both credential fields
 * feed one shared text handler.
 */
package com.ixletix.android.campus.ui.login.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class LoginActivity$$ViewBinder<T extends com.ixletix.android.campus.ui.login.activity.LoginActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each description string names the field or method that the lookup serves, and it goes
        // into the error raised when the id is absent from the source.
        view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
        target.mRootView = view;

        view = finder.findRequiredView(source, R.id.login_container, "field 'mLoginContainer'");
        target.mLoginContainer = view;

        view = finder.findRequiredView(source, R.id.contacts_container, "field 'mContacts'");
        target.mContacts = view;

        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mLoading = view;

        // This view both fills a field and gets a listener, so one lookup serves both.
        // DebouncingOnClickListener ignores further clicks until its reset is posted back to the
        // main thread, so a quick double tap runs onProgramWebsiteClick once.
        view = finder.findRequiredView(source, R.id.program_site, "field 'mProgramSiteButton' and method 'onProgramWebsiteClick'");
        target.mProgramSiteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProgramWebsiteClick();
            }
        });

        view = finder.findRequiredView(source, R.id.username, "field 'mLogin' and method 'onLoginCredentialsEdited'");
        // castView checks that the view has the field's declared type before assigning it. The
        // listener below uses the raw view cast to TextView.
        target.mLogin = finder.castView(view, R.id.username, "field 'mLogin'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable p0) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            // Only onTextChanged forwards the event, and it fires on every edit, so the login
            // button state is recomputed on each keystroke.
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onLoginCredentialsEdited();
            }
        });

        // The password field shares onLoginCredentialsEdited with the username field, so a change
        // in either one re-evaluates both.
        view = finder.findRequiredView(source, R.id.password, "field 'mPassword' and method 'onLoginCredentialsEdited'");
        target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable p0) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onLoginCredentialsEdited();
            }
        });

        view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onLoginClicked'");
        target.mLoginButton = finder.castView(view, R.id.login_button, "field 'mLoginButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");

        // The views from here on have handlers but no field, so unbind has nothing to clear for
        // them.
        view = finder.findRequiredView(source, R.id.contact_us, "method 'onContactUsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContactUsClick();
            }
        });

        view = finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPasswordClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPasswordClick();
            }
        });

        view = finder.findRequiredView(source, R.id.terms_and_conditions, "method 'onTermsAndConditionsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTermsAndConditionsClick();
            }
        });

        view = finder.findRequiredView(source, R.id.privacy_statement, "method 'onPrivacyStatementClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyStatementClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mRootView = null;
        target.mLoginContainer = null;
        target.mContacts = null;
        target.mLoading = null;
        target.mProgramSiteButton = null;
        target.mLogin = null;
        target.mPassword = null;
        target.mLoginButton = null;
        target.mWebView = null;
    }
}
