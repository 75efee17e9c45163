/*
 * Connects each field of the edit screen to its view by resource id when bind runs, and clears
 * those fields again in unbind. The fields are filled in when bind is handed the activity as
 * target and its view hierarchy as source.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class BasicInfoEditActivity$$ViewBinder<T extends BasicInfoEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id fails the bind; the quoted text names the field for
    // that error.
    view = finder.findRequiredView(source, R.id.city_label, "field 'mCityLabelView'");
    target.mCityLabelView = view;
    view = finder.findRequiredView(source, R.id.state_label, "field 'mStateLabelView'");
    target.mStateLabelView = view;
    view = finder.findRequiredView(source, R.id.first_name_field, "field 'mFirstNameView'");
    // castView converts the found view to the field's declared type, such as EditText or Spinner,
    // and reuses the same description if the cast fails.
    target.mFirstNameView = finder.castView(view, R.id.first_name_field, "field 'mFirstNameView'");
    view = finder.findRequiredView(source, R.id.last_name_field, "field 'mLastNameInputView'");
    target.mLastNameInputView = finder.castView(view, R.id.last_name_field, "field 'mLastNameInputView'");
    view = finder.findRequiredView(source, R.id.city_field, "field 'mCityView'");
    target.mCityView = finder.castView(view, R.id.city_field, "field 'mCityView'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'mLastNameView'");
    target.mLastNameView = finder.castView(view, R.id.last_name, "field 'mLastNameView'");
    view = finder.findRequiredView(source, R.id.state_spinner, "field 'mStateSelectSpinner'");
    target.mStateSelectSpinner = finder.castView(view, R.id.state_spinner, "field 'mStateSelectSpinner'");
    view = finder.findRequiredView(source, R.id.country_spinner, "field 'mCountrySelectSpinner'");
    target.mCountrySelectSpinner = finder.castView(view, R.id.country_spinner, "field 'mCountrySelectSpinner'");
  }

  @Override public void unbind(T target) {
    // Clearing every bound field drops the activity's references to its views.
    target.mCityLabelView = null;
    target.mStateLabelView = null;
    target.mFirstNameView = null;
    target.mLastNameInputView = null;
    target.mCityView = null;
    target.mLastNameView = null;
    target.mStateSelectSpinner = null;
    target.mCountrySelectSpinner = null;
  }
}
