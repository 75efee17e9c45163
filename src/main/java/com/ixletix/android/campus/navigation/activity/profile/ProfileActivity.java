/*
 * Shows one user's profile (name, city, country, picture and contact status) above a tabbed pager
 * whose pages depend on whether the profile is the current user's and whether it is a contact.
 * onCreate binds the views and the user id, with 0 meaning the current user. loadData fetches the
 * profile, and setData fills the header, rebuilds the pager after a server load, and sets the
 * contact and connectivity state. Clicks change contact status optimistically, open the basic-info
 * editor, or pick a file that handleResult treats either as a new profile picture or as a media
 * upload. Connection and profile-update events refresh the enabled look and the picture.
 */
package com.ixletix.android.campus.navigation.activity.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.MediaFile;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.event.ProfileUpdateEvent;
import com.ixletix.android.campus.model.misc.ContactAction;
import com.ixletix.android.campus.model.pubnub.PubnubTask;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivity;
import com.ixletix.android.campus.navigation.activity.gallery.ImageGalleryDetailsActivityAutoBundle;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileAboutFragmentAutoBundle;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileContactsFragmentAutoBundle;
import com.ixletix.android.campus.navigation.fragment.profile.ProfileMediaFragment;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.network.ActivityHandledDataRequestCallback;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.ui.base.activity.AbstractMediaSelectActivity;
import com.ixletix.android.campus.ui.base.fragment.EmptyFragment;
import com.ixletix.android.campus.ui.login.activity.LoginActivity;
import com.ixletix.android.campus.util.KalturaImage;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.helper.PubnubController;
import com.ixletix.android.campus.util.helper.pubnub.PubnubControllerV2;
import com.ixletix.android.campus.util.helper.pubnub.task.MediaUploadPendingTask;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfileActivity extends AbstractMediaSelectActivity
    implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

  /**
   * Result-intent extra key holding a serialized BasicInformationDTO; onActivityResult replaces
   * the shown profile with it when it is present.
   */
  public static final String EXTRA_PROFILE = "extra_profile";

  /**
   * Id of the profile shown, optional in both the intent and the saved state. An absent value (0)
   * is replaced by the current user's id in onCreate, so isSelfProfile always compares against a
   * real id.
   */
  @AutoBundleField(required = false) public int mUserId;

  @Bind(R.id.profile_container) protected View mProfileContainer;
  @Bind(R.id.avatar_holder) protected View mAvatarHolder;
  @Bind(R.id.add_contact_container) protected View mAddContactContainer;
  @Bind(R.id.picture_edit) protected View mProfilePictureEditButton;
  @Bind(R.id.add_contact_button) protected View mContactActionButton;
  @Bind(R.id.edit_basic_info) protected View mEditBasicInfoContainer;
  @Bind(R.id.profile_picture_loading_indicator) protected View mProfilePictureLoadingView;
  @Bind(R.id.name) protected TextView mProfileNameView;
  @Bind(R.id.city) protected TextView mProfileCityView;
  @Bind(R.id.country) protected TextView mProfileCountryView;
  @Bind(R.id.add_contact_text) protected TextView mAddContactTextView;
  @Bind(R.id.edit_info_label) protected TextView mEditInfoLabelView;
  @Bind(R.id.edit_info_icon) protected ImageView mEditInfoIconView;
  @Bind(R.id.add_contact_icon) protected ImageView mAddContactIconView;
  @Bind(R.id.picture_edit_icon) protected ImageView mPictureEditIconView;

  @Bind(R.id.profile_picture) protected KalturaImage mProfilePictureView;
  @Bind(R.id.pager) protected ViewPager mViewPager;
  @Bind(R.id.pager_title) protected PagerSlidingTabStrip mPagerSlidingTabStrip;
  @Bind(R.id.root_view) protected View mRootView;
  /**
   * Last loaded or locally edited profile. It is null until the first successful load, and the
   * edit and contact click handlers do nothing while it is null.
   */
  private BasicInformationDTO mUserData;
  /**
   * String resource ids of the pager pages, in display order. Each id both selects the fragment in
   * ProfilePageAdapter and serves as its tab title. Only initPagesData sets it, and it must run
   * before the adapter is attached.
   */
  private List<Integer> mPages;
  /**
   * Decides what handleResult does with a picked file: true sends it as a media upload, false
   * makes it the new profile picture. onPhotoEditClick resets it to false; other callers set it
   * through setMediaUploadRequest.
   */
  private boolean mMediaUploadRequest;

  public void setMediaUploadRequest(boolean mediaUploadRequest) {
    this.mMediaUploadRequest = mediaUploadRequest;
  }

  /**
   * Opens the basic-info editor only for the user's own profile, once data is loaded and the
   * device is online. The edited result comes back through onActivityResult.
   */
  @OnClick(R.id.edit_basic_info) protected void onEditBasicInfoClick() {
    if (isSelfProfile() && mUserData != null && Utils.isOnline(this)) {
      startActivityForResult(
          BasicInfoEditActivityAutoBundle.builder(mUserData).build(this),
          BasicInfoEditActivity.ACTION_EDIT_BASIC_DATA);
    }
  }

  @OnClick(R.id.add_contact_button) protected void onContactActionClick() {
    if (!isSelfProfile() && mUserData != null && mUserData.profile_request_state != null
        && Utils.isOnline(this)) {
      ContactAction action = null;
      // profile_request_state is checked for null above, because a String switch on null throws
      // NullPointerException. Only "approve" and "not contact" lead to a request; every other
      // state does nothing.
      switch (mUserData.profile_request_state) {
        case "approve":
          action = ContactAction.CONFIRM;
          // The new state is stored before the request is sent, so the redraw below already shows
          // the confirmed contact.
          mUserData.profile_request_state = "contact";
          break;
        case "not contact":
          action = ContactAction.ADD;
          // For example, "not contact" becomes "sent", and setData then shows the request-sent
          // icon with the button disabled.
          mUserData.profile_request_state = "sent";
          break;
      }

      if (action != null) {
        // Passing false keeps the current pager adapter; only the header and the contact section
        // are redrawn.
        setData(false, mUserData);
        CampusConfig.getInstance(this)
            .setContactRequestAction(mUserId, action,
                new HandledDataRequestCallback<BaseResponse<StatusDTO>>() {
                  // Nothing is done on success, because the screen already reflects the new state.
                  @Override public void onSuccess(BaseResponse<StatusDTO> result) {
                  }
                });
      }
    }
  }

  @OnClick(R.id.profile_picture) protected void onPhotoEditClick(View v) {
    if (isSelfProfile()) {
      // A picture picked from here is the profile picture, not a media upload.
      mMediaUploadRequest = false;
      // The popup is anchored to the tapped picture, and its item clicks go to onMenuItemClick.
      PopupMenu popupMenu = new PopupMenu(this, v);
      popupMenu.inflate(R.menu.menu_profile_photo_popup);
      popupMenu.setOnMenuItemClickListener(this);
      popupMenu.show();
    }
  }

  /**
   * Popup "options" menu handler
   */
  @Override public boolean onMenuItemClick(MenuItem item) {

    // Every item click returns true. The picking actions run only while online, so offline a tap
    // on a picking item does nothing.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    } else if (Utils.isOnline(this)) {
      if (item.getItemId() == R.id.wall_choose_gallery) {
        chooseFromGallery(true);
      } else if (item.getItemId() == R.id.wall_choose_gallery_video) {
        chooseVideoFromGallery();
      } else if (item.getItemId() == R.id.wall_take_photo) {
        takeNewPhoto(true);
      }
    }

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    // The toolbar up arrow is handled as a back press; all other items go to the base class.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set layout
    setContentView(R.layout.activity_profile);

    // Views must be bound right after setContentView, before anything below touches them.
    ButterKnife.bind(this);

    // Saved state takes precedence over the intent, so a recreated screen keeps the profile it was
    // showing.
    if (savedInstanceState != null) {
      ProfileActivityAutoBundle.bind(this, savedInstanceState);
    } else {
      ProfileActivityAutoBundle.bind(this, getIntent());
    }

    // An intent without a user id means the current user. This must come before the isSelfProfile
    // check below.
    if (mUserId == 0) {
      mUserId = CampusConfig.getInstance(this).getUserId();
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // setDisplayOptions replaces all display flags, so only the up arrow stays set and the title
      // flag is cleared.
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
    }

    // in case of viewing own profile, add 'logout' button to the top bar
    if (isSelfProfile()) {
      View v = LayoutInflater.from(this)
          .inflate(R.layout.view_toolbar_logout_button, null, false);
      addToolbarButton(v, R.id.toolbar_logout, this);
    }

    // There are at most four pages, so a limit of 3 keeps every page's fragment alive from any
    // position.
    mViewPager.setOffscreenPageLimit(3);

    mPagerSlidingTabStrip.setTypeface(
        Typeface.createFromAsset(getAssets(), "proxima_nova_regular.ttf"), Typeface.NORMAL);

    // set city visibility
    mProfileCityView.setVisibility(
        getLogin() != null && getLogin().showCityState() ? View.VISIBLE : View.GONE);

    // elevate avatar placeholder above scrolling content
    ViewCompat.setElevation(mAvatarHolder, 2.0f);

    // This event is logged on every onCreate, including recreations.
    Answers.getInstance().logCustom(new CustomEvent("ui.profile-controller"));
  }

  @Override public void setLoading(boolean isLoading) {
    super.setLoading(isLoading);
    // The whole content is hidden while loading. setData calls this with false first, so the
    // content reappears even when loading fails.
    mRootView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
  }

  @Override protected void loadData() {
    loadData(false);
  }

  protected void loadData(final boolean refresh) {
    // A fetch happens only when nothing is loaded yet or refresh is true, so repeated loadData()
    // calls reuse mUserData. Both outcomes call setData with isRefresh true: success passes the
    // first element of result.body, and failure passes null, which only ends loading and leaves
    // any earlier data on screen.
    if (mUserData == null || refresh) {
      setLoading(true);

      CampusConfig config = CampusConfig.getInstance(this);

      config.getUserProfile(mUserId,
          new ActivityHandledDataRequestCallback<BaseResponse<BasicInformationDTO>>(this, this) {
            @Override public void onHandledResult(BaseResponse<BasicInformationDTO> result) {
              setData(true, result.body[0]);
            }

            @Override public void onHandledException(Exception e) {
              setData(true, null);
            }
          });
    }
  }

  /**
   * Redraws the header and contact section from result and stores it as mUserData; a null result
   * only clears the loading state. When isRefresh is true it also rebuilds the page list and the
   * pager adapter, which happens only after a server load.
   */
  private void setData(boolean isRefresh, @Nullable BasicInformationDTO result) {
    setLoading(false);

    if (result != null) {
      mUserData = result;

      // Names and codes are parallel arrays. The index of the profile's country code in
      // country_codes gives the name at the same index in country, so a code at index 5 shows
      // country[5]. A code not in the list is shown as it is.
      List<String> countryList = Arrays.asList(getResources().getStringArray(R.array.country));
      final List<String> countryCodeList = Arrays.asList(getResources().getStringArray(R.array.country_codes));

      mProfileNameView.setText(mUserData.getReadableName());
      mProfileCityView.setText(mUserData.getFormattedCityState());
      // The thumbnail URL is preferred, with picture as the fallback. Both are requested at 100 by
      // 100, with the first name passed along.
      if (mUserData.picture_thumbnail_url != null) {
        mProfilePictureView.getImageThumbByEntryIdWithPosterName(mUserData.picture_thumbnail_url, 100, 100, mUserData.firstname);
      } else {
        mProfilePictureView.getImageThumbByEntryIdWithPosterName(mUserData.picture, 100, 100, mUserData.firstname);
      }
      mProfileCountryView.setText(
          countryCodeList.contains(mUserData.country)
              ? countryList.get(countryCodeList.indexOf(mUserData.country))
              : mUserData.country);

      mProfileCountryView.setVisibility(getCampusConfig().getSession() != null && getCampusConfig().getSession().showCountry() ? View.VISIBLE : View.GONE);

      // show only for profiles other than current user's
      mAddContactContainer.setVisibility(isSelfProfile() ? View.GONE : View.VISIBLE);
      // The separate picture edit button is hidden for every profile; the user's own picture is
      // changed by tapping the picture itself.
      mProfilePictureEditButton.setVisibility(View.GONE);

      // For self-profile, we always show "basic information edit"
      mEditBasicInfoContainer.setVisibility(isSelfProfile() ? View.VISIBLE : View.GONE);

      // show container, as soon as we've got actual profile data
      mProfileContainer.setVisibility(View.VISIBLE);

      if (isRefresh) {
        // if current profile is not a contact, and it is not "self-profile",
        // only "about" section to show (the pages change with the adapter only: a confirmed
        // contact changing them under the shown adapter made the pager throw)
        initPagesData(!isSelfProfile() && !mUserData.isContact());
        mViewPager.setOffscreenPageLimit(3);
        // A new adapter is created on each refresh, so pages are built again from the fresh
        // mUserData and mPages. The about page receives mUserData only when it is created.
        mViewPager.setAdapter(new ProfilePageAdapter(this.getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
        // The tab strip is attached only after the adapter is set, because it reads the page
        // titles from the adapter and rejects a pager without one.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
      }

      // This runs after every redraw so the offline styling stays in place.
      updateButtonsVisibility();

      // now check for contact-list status
      if (!isSelfProfile() && !TextUtils.isEmpty(mUserData.profile_request_state)) {

        // The button starts disabled, and only the approve and add-contact branches enable it.
        // isContact is checked first, so a contact never gets the approve or add label.
        mContactActionButton.setEnabled(false);

        if (mUserData.isContact()) {
          mAddContactIconView.setImageResource(R.drawable.icon_contact_added);
          mAddContactTextView.setText(R.string.profile_contact_added);
        } else if (mUserData.profile_request_state.equalsIgnoreCase("approve")) {
          mAddContactIconView.setImageResource(R.drawable.icon_add_contact);
          mAddContactTextView.setText(R.string.profile_approve_request);
          mContactActionButton.setEnabled(true);
        } else if (mUserData.profile_request_state.equalsIgnoreCase("sent")) {
          mAddContactIconView.setImageResource(R.drawable.icon_contact_request_sent);
          mAddContactTextView.setText(R.string.profile_request_sent);
        } else {
          mAddContactIconView.setImageResource(R.drawable.icon_add_contact);
          mAddContactTextView.setText(R.string.profile_add_contact);
          mContactActionButton.setEnabled(true);
        }
      }
    }
  }

  /**
   * Left empty so that the profile screen shows no empty-state message.
   */
  @Override public void setEmptyView(String noDataText) {
    // do nothing
  }

  private boolean isSelfProfile() {
    // Since onCreate replaces an id of 0 with the logged-in user's id, an intent without a user id
    // counts as the user's own profile.
    return CampusConfig.getInstance(this).getUserId() == mUserId;
  }

  @Override public void onClick(View v) {
    // Only the toolbar logout button is routed here. After logout, the login screen starts in a
    // new task and the old task is cleared, so back cannot return to this profile.
    if (v.getId() == R.id.toolbar_logout) {
      CampusConfig.getInstance(getApplicationContext()).getLoginController().logout();

      Intent intent = new Intent(this, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("extra_skip_login", true);

      startActivity(intent);
    }
  }

  @Override public void handleResult(int requestType, MediaFile data) {
    // Receives a picked or captured file, and null is ignored. mMediaUploadRequest decides whether
    // the file is media to post or the new profile picture.
    if (data != null) {
      if (mMediaUploadRequest) {
        /**
         * Request type 101 is queued for upload right away,
         * any other media goes through the gallery details screen first
         */
        if (requestType == RESULT_MEDIA_DETAILS) {
          PubnubControllerV2.getInstance(this)
            .addTask(new PubnubTask(data, new MediaUploadPendingTask(this, data), true));
        } else {
          startActivityForResult(
            ImageGalleryDetailsActivityAutoBundle.builder(data).build(this),
            ImageGalleryDetailsActivity.ACTION_ATTACH_MEDIA_FILE
          );
        }
      } else {
        // The local file is shown at once as a preview, with disk and memory caching turned off so
        // it is not kept under its local URI.
        ImageLoader.getInstance().displayImage(data.getUri(), mProfilePictureView,
            new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).build());

        // The indicator stays visible until onEvent hides it on a ProfileUpdateEvent, or until
        // updateButtonsVisibility finds no pending update task.
        mProfilePictureLoadingView.setVisibility(View.VISIBLE);

        PubnubController pubnubController = PubnubController.getInstance(this);
        pubnubController.subscribe();
        pubnubController.requestPendingProfileUpdate(data, mUserData);
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any RESULT_OK redraws the screen, but the profile is replaced only when the result carries
    // EXTRA_PROFILE. The pager is kept (isRefresh is false), and with no profile loaded the redraw
    // only clears loading.
    if (resultCode == RESULT_OK) {
      if (data != null) {
        if (data.hasExtra(EXTRA_PROFILE)) {
          mUserData = (BasicInformationDTO) data.getSerializableExtra(EXTRA_PROFILE);
        }
      }

      setData(false, mUserData);
    }
  }

  /**
   * Builds the immutable page list. An own profile gives wall, about me, media and contacts (4
   * pages); another user's contact gives wall, about and contacts (3); restricted mode gives about
   * alone (1). Contacts, when present, is always last, which ProfilePageAdapter relies on.
   */
  private void initPagesData(boolean restrictedMode) {
    mPages = new ArrayList<Integer>();

    // if it passed by app logic, that this profile is
    // protected from viewing (i.e. not a contact), we only
    // show "about" data
    if (restrictedMode) {
      mPages.add(R.string.profile_page_about);
    } else {
      // add regular pages
      mPages.add(R.string.profile_page_wall);
      mPages.add(isSelfProfile() ? R.string.profile_page_about_me : R.string.profile_page_about);
      // only add "My Media" page if this profile is current user's
      if (isSelfProfile()) {
        mPages.add(R.string.profile_page_media);
      }
      // add "Contacts" page
      mPages.add(R.string.profile_page_contacts);
    }

    // The list is made unmodifiable so the adapter's pages cannot change under it; each refresh
    // builds a new list.
    mPages = Collections.unmodifiableList(mPages);
  }

  @Override public void onEvent(@NonNull ConnectionStateChangeEvent event) {
    // Connectivity changes restyle the edit and contact controls after the base class has handled
    // the event.
    super.onEvent(event);

    updateButtonsVisibility();
  }

  public void onEvent(@NonNull ProfileUpdateEvent event) {
    // The field is null before views are bound. post runs the update on the view's UI thread, so
    // this handler may be called from any thread.
    if (mProfilePictureLoadingView != null) {
      mProfilePictureLoadingView.post(() -> {
        mProfilePictureLoadingView.setVisibility(View.GONE);

        // Only the picture field is taken from the event; the rest of the loaded profile stays as
        // it is.
        if (mUserData != null && event.profile != null) {
          mUserData.picture = event.profile.picture;
          mProfilePictureView.getImageThumbByEntryIdWithPosterName(mUserData.picture, 100, 100, mUserData.firstname);
        }
      });
    }
  }

  private void updateButtonsVisibility() {
    // Nothing is restyled once the activity is finishing. Online, the edit controls get the link
    // colour with no tint and the contact button is clickable. Offline, they are tinted grey with
    // SRC_IN and the button is made unclickable under a visible popover. Clickable is separate
    // from the enabled state set in setData, so a tap needs both.
    if (!isFinishing()) {
      if (Utils.isOnline(this)) {
        mEditInfoLabelView.setTextColor(
            ContextCompat.getColor(this, R.color.link_color));

        mEditInfoIconView.getDrawable()
            .clearColorFilter();

        mPictureEditIconView.getDrawable()
            .clearColorFilter();

        // The popover is looked up as a sibling inside the button's parent, so the layout must
        // place disabled_popover there.
        mContactActionButton.setClickable(true);
        ((View) mContactActionButton.getParent())
            .findViewById(R.id.disabled_popover)
            .setVisibility(View.GONE);

        // The indicator reflects a picture update that is still pending, such as one started
        // before the screen was recreated.
        mProfilePictureLoadingView.setVisibility(
            PubnubController.getInstance(this).hasPendingProfileUpdateTask()
                ? View.VISIBLE : View.GONE);
      } else {
        mEditInfoLabelView.setTextColor(
            ContextCompat.getColor(this, R.color.disabled_button_color));

        mEditInfoIconView.getDrawable()
            .setColorFilter(ContextCompat.getColor(this, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);

        mPictureEditIconView.getDrawable()
            .setColorFilter(ContextCompat.getColor(this, R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);

        mContactActionButton.setClickable(false);
        ((View) mContactActionButton.getParent())
            .findViewById(R.id.disabled_popover)
            .setVisibility(View.VISIBLE);

        // Offline, the indicator is hidden even if an update is still pending.
        mProfilePictureLoadingView.setVisibility(View.GONE);
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves mUserId so a recreated screen shows the same profile; mUserData is not saved here.
    ProfileActivityAutoBundle.pack(this, outState);
  }

  /**
   * Profile pages adapter
   */
  private class ProfilePageAdapter extends FragmentStatePagerAdapter {
    public ProfilePageAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Maps a page's string id to its fragment. Media and contacts share a case and are told apart
     * by position: with the 4 own-profile pages, position 2 gives getCount() - 1 = 3 > 2 and gets
     * media, while position 3 gets contacts.
     */
    @Override public Fragment getItem(int position) {
      Fragment fragment;

      switch (mPages.get(position)) {
        case R.string.profile_page_wall:
          fragment = new WallFragment();
          Bundle bundle = new Bundle();
          // The wall is scoped to this profile's user id and ordered by most recent.
          bundle.putInt("wall_tid", mUserId);
          bundle.putString("wall_type", "profile");
          bundle.putString("order_by", "recent");
          fragment.setArguments(bundle);
          break;

        case R.string.profile_page_about:
        case R.string.profile_page_about_me:
          // The about page gets the profile as it stands when the fragment is created.
          fragment = ProfileAboutFragmentAutoBundle.builder(mUserData).build();
          break;

        case R.string.profile_page_media:
        case R.string.profile_page_contacts:
          if (getCount() - 1 > position) {
            // "contacts" is always the last page, so any page
            // before it here is the media page
            fragment = new ProfileMediaFragment();
          } else {
            fragment = ProfileContactsFragmentAutoBundle.builder(mUserId).build();
          }
          break;

        default:
          fragment = new EmptyFragment();
          break;
      }
      return fragment;
    }

    @Override public CharSequence getPageTitle(int position) {
      // The page's string resource id doubles as its tab title.
      return getString(mPages.get(position));
    }

    @Override public int getCount() {
      // The count is valid only after initPagesData has run, and setData attaches the adapter
      // right after calling it.
      return mPages.size();
    }
  }
}
