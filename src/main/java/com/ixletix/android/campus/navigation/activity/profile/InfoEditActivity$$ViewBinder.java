/*
 * Connects InfoEditActivity's view fields to the views of its inflated layout and later clears
 * them. bind looks up each view by its resource id in source, casts it to the field's declared
 * type and stores it on the target. unbind sets the same twenty fields back to null. bind can only
 * run once the layout exists, because every lookup here is required, and unbind is where these
 * references are dropped.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.profile.MultiSectionInformationView;
import com.ixletix.android.campus.view.profile.WeekDaySelectView;

/**
 * Generic over T, so one binder serves InfoEditActivity and any subclass of it. The fields it
 * writes are protected, so it must stay in the same package as the activity.
 */
public class InfoEditActivity$$ViewBinder<T extends InfoEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in, and finder hides how that search is done, so
   * the same code serves an activity or a view root. findRequiredView throws an exception whose
   * message carries the quoted field description when the id is not found. A layout missing any of
   * these ids therefore stops binding at that point, and fields assigned before it stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two label fields are declared as plain View, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.courses_label, "field 'mCoursesLabelView'");
    target.mCoursesLabelView = view;
    view = finder.findRequiredView(source, R.id.social_groups_label, "field 'mSocialGroupsLabelView'");
    target.mSocialGroupsLabelView = view;
    // castView converts the view to the field's declared type: TextView here, and EditText,
    // MultiSectionInformationView or WeekDaySelectView further down. A view of another class under
    // this id raises an exception naming the field instead of a bare ClassCastException.
    view = finder.findRequiredView(source, R.id.courses_field, "field 'mCoursesFieldView'");
    target.mCoursesFieldView = finder.castView(view, R.id.courses_field, "field 'mCoursesFieldView'");
    view = finder.findRequiredView(source, R.id.social_groups_field, "field 'mSocialGroupsFieldView'");
    target.mSocialGroupsFieldView = finder.castView(view, R.id.social_groups_field, "field 'mSocialGroupsFieldView'");
    view = finder.findRequiredView(source, R.id.personal_information_title_view, "field 'mPersonalInformationTitleView'");
    target.mPersonalInformationTitleView = finder.castView(view, R.id.personal_information_title_view, "field 'mPersonalInformationTitleView'");
    view = finder.findRequiredView(source, R.id.educational_information_title_view, "field 'mEducationalInformationTitleView'");
    target.mEducationalInformationTitleView = finder.castView(view, R.id.educational_information_title_view, "field 'mEducationalInformationTitleView'");
    // The ten contact EditText fields follow. Their order only decides which missing id would be
    // reported first.
    view = finder.findRequiredView(source, R.id.website_field, "field 'mWebsiteInput'");
    target.mWebsiteInput = finder.castView(view, R.id.website_field, "field 'mWebsiteInput'");
    view = finder.findRequiredView(source, R.id.phone_field, "field 'mPhoneInput'");
    target.mPhoneInput = finder.castView(view, R.id.phone_field, "field 'mPhoneInput'");
    view = finder.findRequiredView(source, R.id.linkedin_field, "field 'mLinkedInInput'");
    target.mLinkedInInput = finder.castView(view, R.id.linkedin_field, "field 'mLinkedInInput'");
    view = finder.findRequiredView(source, R.id.twitter_field, "field 'mTwitterInput'");
    target.mTwitterInput = finder.castView(view, R.id.twitter_field, "field 'mTwitterInput'");
    view = finder.findRequiredView(source, R.id.skype_field, "field 'mSkypeInput'");
    target.mSkypeInput = finder.castView(view, R.id.skype_field, "field 'mSkypeInput'");
    view = finder.findRequiredView(source, R.id.gtalk_field, "field 'mGtalkInput'");
    target.mGtalkInput = finder.castView(view, R.id.gtalk_field, "field 'mGtalkInput'");
    view = finder.findRequiredView(source, R.id.yahoo_field, "field 'mYahooField'");
    target.mYahooField = finder.castView(view, R.id.yahoo_field, "field 'mYahooField'");
    view = finder.findRequiredView(source, R.id.msn_field, "field 'mMsnInput'");
    target.mMsnInput = finder.castView(view, R.id.msn_field, "field 'mMsnInput'");
    view = finder.findRequiredView(source, R.id.aim_field, "field 'mAimInput'");
    target.mAimInput = finder.castView(view, R.id.aim_field, "field 'mAimInput'");
    view = finder.findRequiredView(source, R.id.email_field, "field 'mEmailInput'");
    target.mEmailInput = finder.castView(view, R.id.email_field, "field 'mEmailInput'");
    view = finder.findRequiredView(source, R.id.personal_information_view, "field 'mPersonalInformationView'");
    target.mPersonalInformationView = finder.castView(view, R.id.personal_information_view, "field 'mPersonalInformationView'");
    view = finder.findRequiredView(source, R.id.educational_information_view, "field 'mEducationalInformationView'");
    target.mEducationalInformationView = finder.castView(view, R.id.educational_information_view, "field 'mEducationalInformationView'");
    // InfoEditActivity.onCreate sets a listener on the preferred selector that calls into the
    // additional one, so both must be bound before onCreate gets there.
    view = finder.findRequiredView(source, R.id.preferred_availability_select, "field 'mPreferredAvailabilitySelect'");
    target.mPreferredAvailabilitySelect = finder.castView(view, R.id.preferred_availability_select, "field 'mPreferredAvailabilitySelect'");
    view = finder.findRequiredView(source, R.id.additional_availability_select, "field 'mAdditionalAvailabilitySelect'");
    target.mAdditionalAvailabilitySelect = finder.castView(view, R.id.additional_availability_select, "field 'mAdditionalAvailabilitySelect'");
  }

  /**
   * Drops the view references so the target no longer keeps the view tree reachable. It does not
   * remove listeners that were set on those views.
   */
  @Override public void unbind(T target) {
    target.mCoursesLabelView = null;
    target.mSocialGroupsLabelView = null;
    target.mCoursesFieldView = null;
    target.mSocialGroupsFieldView = null;
    target.mPersonalInformationTitleView = null;
    target.mEducationalInformationTitleView = null;
    target.mWebsiteInput = null;
    target.mPhoneInput = null;
    target.mLinkedInInput = null;
    target.mTwitterInput = null;
    target.mSkypeInput = null;
    target.mGtalkInput = null;
    target.mYahooField = null;
    target.mMsnInput = null;
    target.mAimInput = null;
    target.mEmailInput = null;
    target.mPersonalInformationView = null;
    target.mEducationalInformationView = null;
    target.mPreferredAvailabilitySelect = null;
    target.mAdditionalAvailabilitySelect = null;
  }
}
