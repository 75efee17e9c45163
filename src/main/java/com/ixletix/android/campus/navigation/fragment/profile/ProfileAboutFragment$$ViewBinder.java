/*
 * Binds the about-profile layout's views into a ProfileAboutFragment's fields and wires the
 * edit-info button's click to the fragment. bind runs once per inflated view hierarchy, resolving
 * each id inside source and failing fast when any listed id is absent, so the layout and the
 * fragment fields must stay in step. unbind is the counterpart and must run after the views are
 * gone, so the fragment stops holding references to them.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class ProfileAboutFragment$$ViewBinder<T extends ProfileAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each field is assigned right after its own lookup, so
    // a failure names exactly the field that could not be resolved.
    View view;
    // The description string is only used in the error raised when the id is missing from source,
    // which is why it names both the field and the handler that depend on this view.
    view = finder.findRequiredView(source, R.id.edit_about_info, "field 'mEditAboutInfoButton' and method 'onEditAboutInfoClicked'");
    // A plain cast is enough here because the field is declared as View, so no type check against
    // a subclass is needed.
    target.mEditAboutInfoButton = (View) view;
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap does not start
    // two edit flows from one press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAboutInfoClicked();
      }
    });
    // The three containers are kept as bare Views, presumably to show or hide whole sections
    // rather than to set text on them.
    view = finder.findRequiredView(source, R.id.phone_container, "field 'mPhoneContainer'");
    target.mPhoneContainer = (View) view;
    view = finder.findRequiredView(source, R.id.email_container, "field 'mEmailContainer'");
    target.mEmailContainer = (View) view;
    view = finder.findRequiredView(source, R.id.availability_container, "field 'mAvailabilityContainer'");
    target.mAvailabilityContainer = (View) view;
    // From here on castView converts each found view to the type of the field it is assigned to,
    // and reports the same field description if the view in the layout has a different class.
    view = finder.findRequiredView(source, R.id.profile_phone, "field 'mProfilePhoneView'");
    target.mProfilePhoneView = finder.castView(view, R.id.profile_phone, "field 'mProfilePhoneView'");
    view = finder.findRequiredView(source, R.id.profile_email, "field 'mProfileEmailView'");
    target.mProfileEmailView = finder.castView(view, R.id.profile_email, "field 'mProfileEmailView'");
    view = finder.findRequiredView(source, R.id.profile_website, "field 'mProfileWebsiteView'");
    target.mProfileWebsiteView = finder.castView(view, R.id.profile_website, "field 'mProfileWebsiteView'");
    view = finder.findRequiredView(source, R.id.profile_availability, "field 'mProfileAvailabilityView'");
    target.mProfileAvailabilityView = finder.castView(view, R.id.profile_availability, "field 'mProfileAvailabilityView'");
    view = finder.findRequiredView(source, R.id.profile_social_groups, "field 'mProfileSocialGroupView'");
    target.mProfileSocialGroupView = finder.castView(view, R.id.profile_social_groups, "field 'mProfileSocialGroupView'");
    view = finder.findRequiredView(source, R.id.profile_courses, "field 'mProfileCoursesView'");
    target.mProfileCoursesView = finder.castView(view, R.id.profile_courses, "field 'mProfileCoursesView'");
    view = finder.findRequiredView(source, R.id.profile_yahoo, "field 'mProfileYahooView'");
    target.mProfileYahooView = finder.castView(view, R.id.profile_yahoo, "field 'mProfileYahooView'");
    view = finder.findRequiredView(source, R.id.profile_gtalk, "field 'mProfileGtalkView'");
    target.mProfileGtalkView = finder.castView(view, R.id.profile_gtalk, "field 'mProfileGtalkView'");
    view = finder.findRequiredView(source, R.id.profile_aim, "field 'mProfileAimView'");
    target.mProfileAimView = finder.castView(view, R.id.profile_aim, "field 'mProfileAimView'");
    view = finder.findRequiredView(source, R.id.profile_msn, "field 'mProfileMsnView'");
    target.mProfileMsnView = finder.castView(view, R.id.profile_msn, "field 'mProfileMsnView'");
    view = finder.findRequiredView(source, R.id.profile_linkedin, "field 'mProfileLinkedinView'");
    target.mProfileLinkedinView = finder.castView(view, R.id.profile_linkedin, "field 'mProfileLinkedinView'");
    view = finder.findRequiredView(source, R.id.profile_twitter, "field 'mProfileTwitterView'");
    target.mProfileTwitterView = finder.castView(view, R.id.profile_twitter, "field 'mProfileTwitterView'");
    // The edit label and icon are bound separately from the edit button above, so the fragment can
    // change their look without touching the click target.
    view = finder.findRequiredView(source, R.id.edit_info_label, "field 'mEditInfoLabelView'");
    target.mEditInfoLabelView = finder.castView(view, R.id.edit_info_label, "field 'mEditInfoLabelView'");
    view = finder.findRequiredView(source, R.id.profile_skype, "field 'mProfileSkypeView'");
    target.mProfileSkypeView = finder.castView(view, R.id.profile_skype, "field 'mProfileSkypeView'");
    view = finder.findRequiredView(source, R.id.edit_info_icon, "field 'mEditInfoIconView'");
    target.mEditInfoIconView = finder.castView(view, R.id.edit_info_icon, "field 'mEditInfoIconView'");
    // The group is resolved last, but order carries no meaning here: each lookup is independent of
    // the others.
    view = finder.findRequiredView(source, R.id.multi_section_group, "field 'mMultiSectionGroup'");
    target.mMultiSectionGroup = finder.castView(view, R.id.multi_section_group, "field 'mMultiSectionGroup'");
  }

  /**
   * Clears the same twenty fields that bind fills, so after this the fragment must not touch any
   * of them until bind runs again. The click listener stays on the old view and simply goes away
   * with it.
   */
  @Override
  public void unbind(T target) {
    target.mEditAboutInfoButton = null;
    target.mPhoneContainer = null;
    target.mEmailContainer = null;
    target.mAvailabilityContainer = null;
    target.mProfilePhoneView = null;
    target.mProfileEmailView = null;
    target.mProfileWebsiteView = null;
    target.mProfileAvailabilityView = null;
    target.mProfileSocialGroupView = null;
    target.mProfileCoursesView = null;
    target.mProfileYahooView = null;
    target.mProfileGtalkView = null;
    target.mProfileAimView = null;
    target.mProfileMsnView = null;
    target.mProfileLinkedinView = null;
    target.mProfileTwitterView = null;
    target.mEditInfoLabelView = null;
    target.mProfileSkypeView = null;
    target.mEditInfoIconView = null;
    target.mMultiSectionGroup = null;
  }
}
