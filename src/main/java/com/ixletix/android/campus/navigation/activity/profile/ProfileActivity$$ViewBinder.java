/*
 * Connects the profile screen's fields to views found in the layout by id, wires three click
 * handlers, and later clears those fields again. bind looks up each required view from source
 * through the finder and stores it on the target. For the edit-info container, the contact button
 * and the profile picture it also attaches a listener that calls the matching handler on the
 * target. unbind sets each of the nineteen bound fields back to null, but the click listeners stay
 * on their views.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class ProfileActivity$$ViewBinder<T extends com.ixletix.android.campus.navigation.activity.profile.ProfileActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * This must run after the layout is set on source, because findRequiredView fails when an id is
   * absent. The quoted string names the field, and the handler where there is one, in that error
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = view;
    view = finder.findRequiredView(source, R.id.avatar_holder, "field 'mAvatarHolder'");
    target.mAvatarHolder = view;
    view = finder.findRequiredView(source, R.id.edit_basic_info,
        "field 'mEditBasicInfoContainer' and method 'onEditBasicInfoClick'");
    target.mEditBasicInfoContainer = view;
    // A DebouncingOnClickListener drops further taps until the current one has been handled, so a
    // fast double tap starts the edit screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditBasicInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.add_contact_container, "field 'mAddContactContainer'");
    target.mAddContactContainer = view;
    view = finder.findRequiredView(source, R.id.picture_edit, "field 'mProfilePictureEditButton'");
    target.mProfilePictureEditButton = view;
    view = finder.findRequiredView(source, R.id.profile_container, "field 'mProfileContainer'");
    target.mProfileContainer = view;
    view = finder.findRequiredView(source, R.id.add_contact_button, "field 'mContactActionButton' and method 'onContactActionClick'");
    target.mContactActionButton = view;
    // Taps on the contact button go to onContactActionClick and are debounced the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContactActionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_picture_loading_indicator, "field 'mProfilePictureLoadingView'");
    target.mProfilePictureLoadingView = view;
    view = finder.findRequiredView(source, R.id.name, "field 'mProfileNameView'");
    // castView casts the found view to the field's declared type, here TextView. If the layout has
    // a view of another type, binding fails with a message naming this field instead of a bare
    // ClassCastException.
    target.mProfileNameView = finder.castView(view, R.id.name, "field 'mProfileNameView'");
    view = finder.findRequiredView(source, R.id.city, "field 'mProfileCityView'");
    target.mProfileCityView = finder.castView(view, R.id.city, "field 'mProfileCityView'");
    view = finder.findRequiredView(source, R.id.country, "field 'mProfileCountryView'");
    target.mProfileCountryView = finder.castView(view, R.id.country, "field 'mProfileCountryView'");
    view = finder.findRequiredView(source, R.id.add_contact_text, "field 'mAddContactTextView'");
    target.mAddContactTextView = finder.castView(view, R.id.add_contact_text, "field 'mAddContactTextView'");
    view = finder.findRequiredView(source, R.id.edit_info_label, "field 'mEditInfoLabelView'");
    target.mEditInfoLabelView = finder.castView(view, R.id.edit_info_label, "field 'mEditInfoLabelView'");
    view = finder.findRequiredView(source, R.id.edit_info_icon, "field 'mEditInfoIconView'");
    target.mEditInfoIconView = finder.castView(view, R.id.edit_info_icon, "field 'mEditInfoIconView'");
    view = finder.findRequiredView(source, R.id.add_contact_icon, "field 'mAddContactIconView'");
    target.mAddContactIconView = finder.castView(view, R.id.add_contact_icon, "field 'mAddContactIconView'");
    view = finder.findRequiredView(source, R.id.picture_edit_icon, "field 'mPictureEditIconView'");
    target.mPictureEditIconView = finder.castView(view, R.id.picture_edit_icon, "field 'mPictureEditIconView'");
    view = finder.findRequiredView(source, R.id.profile_picture, "field 'mProfilePictureView' and method 'onPhotoEditClick'");
    // The profile picture is both bound and clickable. The clicked view p0 is passed on so the
    // handler can anchor its popup menu to it.
    target.mProfilePictureView = finder.castView(view, R.id.profile_picture, "field 'mProfilePictureView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhotoEditClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = finder.castView(view, R.id.pager_title, "field 'mPagerSlidingTabStrip'");
  }

  /**
   * Dropping these references means the target no longer holds its views. The listeners set in
   * bind are not removed and still point at the target's handlers.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mAvatarHolder = null;
    target.mEditBasicInfoContainer = null;
    target.mAddContactContainer = null;
    target.mProfilePictureEditButton = null;
    target.mProfileContainer = null;
    target.mContactActionButton = null;
    target.mProfilePictureLoadingView = null;
    target.mProfileNameView = null;
    target.mProfileCityView = null;
    target.mProfileCountryView = null;
    target.mAddContactTextView = null;
    target.mEditInfoLabelView = null;
    target.mEditInfoIconView = null;
    target.mAddContactIconView = null;
    target.mPictureEditIconView = null;
    target.mProfilePictureView = null;
    target.mViewPager = null;
    target.mPagerSlidingTabStrip = null;
  }
}
