/*
 * Lets the user edit the contact details, the personal and educational sections and the weekly
 * availability of the profile passed in as mUserProfile, then hands the edited profile back.
 * onCreate restores mUserProfile from saved state or from the launching intent, and closes the
 * screen at once if neither holds one. The first onResume fills the views through setData. The
 * toolbar save button, added only for the same user, routes through onClick to saveAndFinish. That
 * method writes the views back into mUserProfile, starts an update request and returns the profile
 * in the result intent without waiting for the request.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.profile.ContactAvailability;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.view.profile.MultiSectionInformationView;
import com.ixletix.android.campus.view.profile.WeekDaySelectView;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.Map;

/**
 * Implements OnClickListener so the activity itself can be passed to addToolbarButton as the save
 * button's handler.
 */
public class InfoEditActivity extends AbstractToolsActivity implements View.OnClickListener {
    public static final int ACTION_EDIT_DATA = 302;


    /**
     * Marked required for the bundle binding, yet onCreate still checks for null itself and
     * finishes when it is missing. Edits are written into this same object, which is also what
     * gets packed on save and returned to the caller.
     */
    @AutoBundleField(required = true) public BasicInformationDTO mUserProfile;


    @Bind(R.id.website_field)
    protected EditText mWebsiteInput;

    @Bind(R.id.phone_field)
    protected EditText mPhoneInput;

    @Bind(R.id.linkedin_field)
    protected EditText mLinkedInInput;

    @Bind(R.id.twitter_field)
    protected EditText mTwitterInput;


    @Bind(R.id.skype_field)
    protected EditText mSkypeInput;

    @Bind(R.id.gtalk_field)
    protected EditText mGtalkInput;

    @Bind(R.id.yahoo_field)
    protected EditText mYahooField;

    @Bind(R.id.msn_field)
    protected EditText mMsnInput;

    @Bind(R.id.aim_field)
    protected EditText mAimInput;


    @Bind(R.id.email_field)
    protected EditText mEmailInput;

    @Bind(R.id.personal_information_view)
    protected MultiSectionInformationView mPersonalInformationView;

    @Bind(R.id.educational_information_view)
    protected MultiSectionInformationView mEducationalInformationView;


    @Bind(R.id.courses_label)
    protected View mCoursesLabelView;

    @Bind(R.id.social_groups_label)
    protected View mSocialGroupsLabelView;

    @Bind(R.id.courses_field)
    protected TextView mCoursesFieldView;

    @Bind(R.id.social_groups_field)
    protected TextView mSocialGroupsFieldView;


    @Bind(R.id.personal_information_title_view)
    protected TextView mPersonalInformationTitleView;

    @Bind(R.id.educational_information_title_view)
    protected TextView mEducationalInformationTitleView;


    @Bind(R.id.preferred_availability_select)
    protected WeekDaySelectView mPreferredAvailabilitySelect;

    @Bind(R.id.additional_availability_select)
    protected WeekDaySelectView mAdditionalAvailabilitySelect;

    /**
     * Lives only in memory and is not packed with the saved state, so a recreated activity starts
     * at false and fills its views from mUserProfile again.
     */
    private boolean mDataShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since every binding is required and
        // would fail on views that do not exist yet.
        setContentView(R.layout.activity_info_edit);
        ButterKnife.bind(this);


        // Saved state takes precedence over the intent. The intent is read only when the bundle
        // gave no profile, for example on a first launch where savedInstanceState is null.
        if (savedInstanceState != null) {
            InfoEditActivityAutoBundle.bind(this, savedInstanceState);
        }
        if (mUserProfile == null) {
            InfoEditActivityAutoBundle.bind(this, getIntent());
        }
        // Without a profile there is nothing to show or save, so the screen closes. finish() does
        // not end onCreate, which is why the rest sits in the else branch.
        if (mUserProfile == null)
        {
            finish();
        } else {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayOptions(4);
            }

            // Configure Activity action bar
            if (isSameUser(mUserProfile.userid)) {
                // The button is added only when isSameUser accepts the profile's userid. Without
                // it, nothing in this class reaches saveAndFinish, so the fields can be edited but
                // not saved.
                View mSaveButtonView = LayoutInflater.from(this).inflate(R.layout.toolbar_profile_save_button, null, false);
                ((TextView) mSaveButtonView.findViewById(R.id.text)).setText(R.string.profile_save);
                // Passing this makes onClick the button's handler, and R.id.toolbar_save is the id
                // onClick checks for.
                addToolbarButton(mSaveButtonView, R.id.toolbar_save, this);
            }

            // The additional selector is enabled only while the preferred one reports at least one
            // completed day: a count of 0 disables it, and 1 or more enables it. Until the first
            // callback, this code does not touch its enabled state.
            mPreferredAvailabilitySelect
                    .setOnDaySelectionStateChangeListener(
                            completedDaysCount -> mAdditionalAvailabilitySelect.setEnabled(completedDaysCount > 0));
        }
    }

    // onCreate binds mUserProfile from the saved state when there is one: it must be packed there
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InfoEditActivityAutoBundle.pack(this, outState);
    }

    /**
     * Views are filled from mUserProfile at the first resume only, so text typed into the fields
     * stays when the screen is left and shown again. It only reaches mUserProfile in
     * saveAndFinish.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Load data
        if (!mDataShown) {
            setData();
            mDataShown = true;
        }
    }

    // ------------------------------------------------------------------------
    // Load data
    // ------------------------------------------------------------------------

    /**
     * Display data in view
     */
    private void setData() {
        // With no profile, every view keeps its layout content.
        if (mUserProfile != null)
        {
            // Contact methods
            mWebsiteInput.setText(mUserProfile.contact_url);
            mPhoneInput.setText(mUserProfile.contact_phone);
            mEmailInput.setText(mUserProfile.contact_email);
            mLinkedInInput.setText(mUserProfile.contact_linkedin);
            mTwitterInput.setText(mUserProfile.contact_twitter);
            mSkypeInput.setText(mUserProfile.contact_skype);
            mGtalkInput.setText(mUserProfile.contact_gtalk);
            mYahooField.setText(mUserProfile.contact_yahoo);
            mMsnInput.setText(mUserProfile.contact_msn);
            mAimInput.setText(mUserProfile.contact_aim);

            // Personal information
            if(mUserProfile.hasPersonalInformation()) {
                // Only slot 0 of personal_info is shown. Any later entries are neither shown nor
                // changed by saveAndFinish.
                mPersonalInformationView.setInformation(mUserProfile.personal_info[0]);
            }

            // Educational information
            if(mUserProfile.hasEducationalInformation()) {
                mEducationalInformationView.setInformation(mUserProfile.educational_info[0]);
            }

            // Courses
            mCoursesFieldView.setText(TextUtils.isEmpty(mUserProfile.courses) ? mUserProfile.courses : (Html.fromHtml(mUserProfile.courses)).toString());
            mSocialGroupsFieldView.setText(TextUtils.isEmpty(mUserProfile.social_groups) ? mUserProfile.social_groups : (Html.fromHtml(mUserProfile.social_groups)).toString());

            // Label and field are hidden together when the value is null or empty, so an empty
            // section leaves no heading behind.
            mCoursesLabelView.setVisibility(TextUtils.isEmpty(mUserProfile.courses) ? View.GONE : View.VISIBLE);
            mCoursesFieldView.setVisibility(TextUtils.isEmpty(mUserProfile.courses) ? View.GONE : View.VISIBLE);
            mSocialGroupsLabelView.setVisibility(TextUtils.isEmpty(mUserProfile.social_groups) ? View.GONE : View.VISIBLE);
            mSocialGroupsFieldView.setVisibility(TextUtils.isEmpty(mUserProfile.social_groups) ? View.GONE : View.VISIBLE);

            // Section titles and availability both depend on this check. With no session or no
            // categories, the titles keep their layout text and the availability selectors are not
            // filled.
            LoginResponse campusSession = getCampusConfig().getSession();
            if (campusSession != null && campusSession.hasUserInfoCategories()) {
                // User info categories
                Map<Integer, String> userInfoCategories = campusSession.getUserInfoCategories();

                // Personal / Educational information
                if (userInfoCategories.containsKey(3)) {
                    // Keys 3 and 5 supply the titles of the personal and educational sections. A
                    // missing key leaves that title as it is in the layout.
                    mPersonalInformationTitleView.setText(userInfoCategories.get(3));
                }

                if (userInfoCategories.containsKey(5)) {
                    mEducationalInformationTitleView.setText(userInfoCategories.get(5));
                }

                if (mUserProfile.hasAvailability())
                {
                    // The converted availability supplies a preferred part and an additional part,
                    // and each goes to its own selector.
                    ContactAvailability contactAvailability = mUserProfile.getConvertedContactAvailability();
                    mPreferredAvailabilitySelect.setAvailability(contactAvailability.getPreferredAvailability());
                    mAdditionalAvailabilitySelect.setAvailability(contactAvailability.getAdditionalAvailability());
                }
            }
        }
    }

    /**
     * Left empty because everything on this screen comes from mUserProfile, so there is no empty
     * state to show.
     */
    @Override
    public void setEmptyView(String emptyText) {
        // No data
    }

    /**
     * There is no load step either, since setData in onResume does all the filling.
     */
    @Override
    protected void loadData() {
        // No data
    }


    // ------------------------------------------------------------------------
    // Activity action
    // ------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Only the toolbar save button is acted on, and any other view id is ignored.
        if (v.getId() == R.id.toolbar_save)
        {
            saveAndFinish();
        }
    }


    // ------------------------------------------------------------------------
    // Activity action
    // ------------------------------------------------------------------------

    private void saveAndFinish() {

        // Apply contact information
        mUserProfile.contact_url = mWebsiteInput.getText().toString();
        // Each contact value is overwritten with its field's current text, so a cleared field
        // becomes an empty string, not null.
        mUserProfile.contact_phone = mPhoneInput.getText().toString();
        mUserProfile.contact_linkedin = mLinkedInInput.getText().toString();
        mUserProfile.contact_twitter = mTwitterInput.getText().toString();
        mUserProfile.contact_skype = mSkypeInput.getText().toString();
        mUserProfile.contact_gtalk = mGtalkInput.getText().toString();
        mUserProfile.contact_yahoo = mYahooField.getText().toString();
        mUserProfile.contact_msn = mMsnInput.getText().toString();
        mUserProfile.contact_aim = mAimInput.getText().toString();
        mUserProfile.contact_email = mEmailInput.getText().toString();

        // Personal / Educational Info (only the sections setData showed: a profile without them
        // has no slot 0)
        if (mUserProfile.hasPersonalInformation()) {
            // getInformation replaces slot 0 with what the view now holds, and the array length
            // stays the same.
            mUserProfile.personal_info[0] = mPersonalInformationView.getInformation();
        }
        if (mUserProfile.hasEducationalInformation()) {
            mUserProfile.educational_info[0] = mEducationalInformationView.getInformation();
        }

        // Availability
        ContactAvailability contactAvailability = new ContactAvailability();
        // Availability is rebuilt from both selectors on every save, even for a profile where
        // setData loaded none. It is stored on mUserProfile and also passed separately to the
        // update request.
        contactAvailability.setPreferredAvailability(mPreferredAvailabilitySelect.getAvailability());
        contactAvailability.setAdditionalAvailability(mAdditionalAvailabilitySelect.getAvailability());
        mUserProfile.setAvailabilityFrom(contactAvailability);

        // Save online
        getCampusConfig().updateUserProfile(false, true, mUserProfile, contactAvailability, new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
            // The request is not awaited. The result is set and the screen finishes right after
            // starting it, so the caller gets the edited profile whether or not the update later
            // succeeds.
            @Override
            public void onSuccess(BaseResponse<StatusDTO> response) {
                // Nothing
            }
        });

        // Return result
        Intent data = new Intent();
        // The caller reads the edited profile under the "extra_profile" key with RESULT_OK. It is
        // the same object the views were written into.
        data.putExtra("extra_profile", mUserProfile);
        setResult(RESULT_OK, data);
        finish();
    }
}
