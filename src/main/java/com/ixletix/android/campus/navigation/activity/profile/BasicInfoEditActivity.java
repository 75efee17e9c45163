/*
 * Lets the user edit the first name, last name, city, state and country held in a
 * BasicInformationDTO, which is read from the starting intent or from saved state. onCreate binds
 * the views, builds the state and country lists, shows or hides fields by the login's flags and
 * then fills them through setData. Tapping the toolbar save button runs onClick, which copies the
 * fields back into the same DTO, sends a profile update and returns the DTO as the activity
 * result.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.CampusLogger;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicInfoEditActivity extends AbstractToolsActivity implements View.OnClickListener {

    private static final String TAG = BasicInfoEditActivity.class.getSimpleName();

    @Bind(R.id.state_label) protected View mStateLabelView;
    @Bind(R.id.city_label) protected View mCityLabelView;

    @Bind(R.id.first_name_field) protected EditText mFirstNameView;
    @Bind(R.id.last_name) protected TextView mLastNameView;
    @Bind(R.id.state_spinner) protected Spinner mStateSelectSpinner;
    @Bind(R.id.last_name_field) protected EditText mLastNameInputView;
    @Bind(R.id.city_field) protected EditText mCityView;
    @Bind(R.id.country_spinner) protected Spinner mCountrySelectSpinner;
    @AutoBundleField public BasicInformationDTO mUserData;

    /**
     * State codes with an empty entry at index 0 so that no state can be chosen; it pairs by index
     * with mStateNames.
     */
    private List<String> mStates;
    private List<String> mStateNames;
    /**
     * Country names paired by index with mCountryCodes; a spinner position on save becomes the
     * code at the same index.
     */
    private List<String> mCountries;
    private List<String> mCountryCodes;
    /**
     * Maps country values from R.array.duplicate_country to codes from
     * R.array.duplicate_country_codes, so setData can turn such a value into a code the spinner
     * knows.
     */
    private Map<String, String> mDuplicateCountryMap;

    public static final int ACTION_EDIT_BASIC_DATA = 301;


    @Override protected void loadData() {
    }

    @Override public void setEmptyView(String noDataText) {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info_edit);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            BasicInfoEditActivityAutoBundle.bind(this, savedInstanceState);
        } else {
            BasicInfoEditActivityAutoBundle.bind(this, getIntent());
        }

        // setDisplayOptions with a single flag replaces the whole option set, so after both calls
        // home-as-up is the only display option left on.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // 4 = ActionBar.DISPLAY_HOME_AS_UP
            getSupportActionBar().setDisplayOptions(4);
        }
        View mSaveButtonView = LayoutInflater.from(this).inflate(R.layout.toolbar_profile_save_button, null, false);

        ((TextView) mSaveButtonView.findViewById(R.id.text)).setText(R.string.profile_save);
        // onClick only acts on a view whose id is R.id.toolbar_save, the id passed here together
        // with this as listener.
        addToolbarButton(mSaveButtonView, R.id.toolbar_save, this);

        mStates = new ArrayList<>();
        mStates.add("");
        mStates.addAll(Arrays.asList(getResources().getStringArray(R.array.state_codes)));

        mStateNames = new ArrayList<>();
        mStateNames.add("");
        mStateNames.addAll(Arrays.asList(getResources().getStringArray(R.array.state_names)));

        mCountries = Arrays.asList(getResources().getStringArray(R.array.country));
        mCountryCodes = Arrays.asList(getResources().getStringArray(R.array.country_codes));

        // Must run before setData, which reads the map.
        loadDuplicateCountryMap();

        // The closed state spinner shows codes and its dropdown shows full names; the country
        // adapter has no dropdown list, so both show names.
        mStateSelectSpinner.setAdapter(new StateSelectAdapter(this, mStates, mStateNames));
        mCountrySelectSpinner.setAdapter(new StateSelectAdapter(this, mCountries));

        // With no login both state and city, with their labels, are hidden.
        mStateSelectSpinner.setVisibility(getLogin() != null && getLogin().showCityState() ? View.VISIBLE : View.GONE);
        mStateLabelView.setVisibility(getLogin() != null && getLogin().showCityState() ? View.VISIBLE : View.GONE);

        mCityView.setVisibility(getLogin() != null && getLogin().showCityState() ? View.VISIBLE : View.GONE);
        mCityLabelView.setVisibility(getLogin() != null && getLogin().showCityState() ? View.VISIBLE : View.GONE);

        // The two conditions are opposite, so exactly one of the editable last name field and the
        // read-only last name text is shown.
        mLastNameInputView.setVisibility(getLogin() != null && getLogin().canEditLastName() ? View.VISIBLE : View.GONE);
        mLastNameView.setVisibility(getLogin() != null && getLogin().canEditLastName() ? View.GONE : View.VISIBLE);

        // Runs after the adapters are set because setData selects spinner positions.
        setData();
    }

    // onCreate binds mUserData from the saved state when there is one: it must be packed there
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BasicInfoEditActivityAutoBundle.pack(this, outState);
    }

    private void loadDuplicateCountryMap() {
        String[] duplicateCountryArr = getResources().getStringArray(R.array.duplicate_country);
        String[] duplicateCountryCodeArr = getResources().getStringArray(R.array.duplicate_country_codes);
        mDuplicateCountryMap = new HashMap<>();
        // The arrays pair by index, so they must be of equal length; a repeated country key keeps
        // the last code.
        for (int i = 0; i < duplicateCountryArr.length; i++) {
            mDuplicateCountryMap.put(duplicateCountryArr[i], duplicateCountryCodeArr[i]);
        }
    }

    private void setData() {
        // Without data the fields stay empty and no selection is made.
        if (mUserData == null) {
            CampusLogger.logE(TAG, "Empty user's data");
            return;
        }

        mFirstNameView.setText(mUserData.firstname != null ? mUserData.firstname : "");
        mLastNameView.setText(mUserData.lastname != null ? mUserData.lastname : "");
        mLastNameInputView.setText(mUserData.lastname != null ? mUserData.lastname : "");
        mCityView.setText(mUserData.city != null ? mUserData.city : "");

        // An unknown or empty state leaves the spinner at position 0, the empty entry; a code at
        // index 4 of R.array.state_codes lands at position 5 because of the leading blank.
        if (!TextUtils.isEmpty(mUserData.state) && mStates.contains(mUserData.state)) {
            mStateSelectSpinner.setSelection(mStates.indexOf(mUserData.state));
        }

        // Country visibility follows the session's showCountry flag rather than the login flags
        // used for city and state.
        mCountrySelectSpinner.setVisibility(getCampusConfig().getSession() != null && getCampusConfig().getSession().showCountry() ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(mUserData.country)) {
            if (mDuplicateCountryMap.containsKey(mUserData.country)) {
                // This rewrites the DTO's own country value before any save.
                mUserData.country = mDuplicateCountryMap.get(mUserData.country);
            }
            if (mCountryCodes.contains(mUserData.country) || mCountries.contains(mUserData.country)) {
                // A stored code is looked up first; a stored name is used only when it is not a
                // code, and both lists give the same position since they pair by index.
                mCountrySelectSpinner.setSelection(mCountryCodes.contains(mUserData.country) ? mCountryCodes.indexOf(mUserData.country) : mCountries.indexOf(mUserData.country));
            }
        }


    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.toolbar_save) {
            mUserData.firstname = mFirstNameView.getText().toString();
            mUserData.city = mCityView.getText().toString();
            // Hidden spinners are skipped so that their default selection does not overwrite the
            // stored state or country.
            if (mStateSelectSpinner.getVisibility() == View.VISIBLE) {
                mUserData.state = (String) mStateSelectSpinner.getSelectedItem();
            }
            if (mCountrySelectSpinner.getVisibility() == View.VISIBLE) {
                mUserData.country = mCountryCodes.get(mCountrySelectSpinner.getSelectedItemPosition());
            }
            // Last name is always read from the input field; when that field is hidden it still
            // holds the value setData put there.
            mUserData.lastname = mLastNameInputView.getText().toString();
            // An empty last name blocks saving only when the login allows editing it; with no
            // login, saving always goes ahead.
            if (getLogin() == null || !getLogin().canEditLastName() || !TextUtils.isEmpty(mUserData.lastname)) {
                //exec network request
                CampusConfig.getInstance(this).updateUserProfile(true, mUserData, new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
                    @Override public void onSuccess(BaseResponse<StatusDTO> data) {

                    }
                });

                final Intent intent = new Intent();
                // Callers read the edited DTO back under the key "extra_profile".
                intent.putExtra("extra_profile", mUserData);
                this.setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, R.string.profile_edit_last_name_empty_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class StateSelectAdapter extends ArrayAdapter<String> {

        private List<String> dropDownItems;

        public StateSelectAdapter(Context context, List<String> items) {
            // Layout id 0 is never inflated, as both view methods are overridden.
            super(context, 0, items);
        }

        public StateSelectAdapter(Context context, List<String> items, List<String> dropDownItems) {
            super(context, 0, items);
            this.dropDownItems = dropDownItems;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when its tag shows it came from this method, because
            // the dropdown and the closed view use different layouts.
            if (convertView == null  ||  !convertView.getTag().toString().equals("DROPDOWN")){
                convertView = getLayoutInflater().inflate(
                        R.layout.toolbar_spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Falls back to the item itself when no dropdown list exists or it is too short for
            // the position.
            textView.setText(dropDownItems != null && dropDownItems.size() > position ? dropDownItems.get(position) : getItem(position));

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag guards against reusing a dropdown view as the closed spinner view.
            if (convertView == null  ||  !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getLayoutInflater().inflate(
                        R.layout.view_spinner_item, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return convertView;
        }
    }
}
