/*
 * Shows a profile's "About" data, held in mUserData, in bound views and in title/label/value text
 * views built at run time. onCreate reads the profile from the arguments, onViewCreated binds the
 * views, and loadData then fills or hides each entry; loadData needs both steps done first and
 * skips silently otherwise. The "Edit info" button starts InfoEditActivity, and onActivityResult
 * takes the edited profile, writes it back into the arguments and calls loadData again. Between
 * onResume and onPause the fragment listens for ConnectionStateChangeEvent, so the button's
 * colours and enabled state follow connectivity.
 */
package com.ixletix.android.campus.navigation.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.model.profile.Availability;
import com.ixletix.android.campus.model.profile.ContactAvailability;
import com.ixletix.android.campus.navigation.activity.profile.InfoEditActivity;
import com.ixletix.android.campus.navigation.activity.profile.InfoEditActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.wall.WallUtils;
import com.yatatsu.autobundle.AutoBundleField;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * "About" tab of a profile: personal and educational information, contact details, courses,
 * social groups and availability. Empty entries are left out. On one's own profile "Edit info"
 * opens InfoEditActivity, whose result is shown here.
 */
public class ProfileAboutFragment extends BaseFragment {

    /**
     * Keys of the session's user info categories for the two information blocks.
     */
    private static final int CATEGORY_PERSONAL = 3;
    private static final int CATEGORY_EDUCATIONAL = 5;

    @Bind(R.id.edit_about_info)
    protected View mEditAboutInfoButton;
    @Bind(R.id.phone_container)
    protected View mPhoneContainer;
    @Bind(R.id.email_container)
    protected View mEmailContainer;
    @Bind(R.id.availability_container)
    protected View mAvailabilityContainer;
    @Bind(R.id.profile_phone)
    protected TextView mProfilePhoneView;
    @Bind(R.id.profile_email)
    protected TextView mProfileEmailView;
    @Bind(R.id.profile_website)
    protected TextView mProfileWebsiteView;
    @Bind(R.id.profile_availability)
    protected TextView mProfileAvailabilityView;
    @Bind(R.id.profile_social_groups)
    protected TextView mProfileSocialGroupView;
    @Bind(R.id.profile_courses)
    protected TextView mProfileCoursesView;
    @Bind(R.id.profile_yahoo)
    protected TextView mProfileYahooView;
    @Bind(R.id.profile_gtalk)
    protected TextView mProfileGtalkView;
    @Bind(R.id.profile_aim)
    protected TextView mProfileAimView;
    @Bind(R.id.profile_msn)
    protected TextView mProfileMsnView;
    @Bind(R.id.profile_linkedin)
    protected TextView mProfileLinkedinView;
    @Bind(R.id.profile_twitter)
    protected TextView mProfileTwitterView;
    @Bind(R.id.edit_info_label)
    protected TextView mEditInfoLabelView;
    @Bind(R.id.profile_skype)
    protected TextView mProfileSkypeView;
    @Bind(R.id.edit_info_icon)
    protected ImageView mEditInfoIconView;
    @Bind(R.id.multi_section_group)
    protected ViewGroup mMultiSectionGroup;

    /**
     * Public so the generated ProfileAboutFragmentAutoBundle can assign it; it is read in onCreate
     * and replaced in onActivityResult after an edit.
     */
    @AutoBundleField
    public BasicInformationDTO mUserData;

    @OnClick(R.id.edit_about_info)
    protected void onEditAboutInfoClicked() {
        // The button is already disabled while offline, but the check is repeated here, so a click
        // that reaches this method offline starts nothing; mUserData is needed as the editor's
        // argument.
        if (mUserData != null && isSelfProfile() && Utils.isOnline(getActivity())) {
            // The request code is the one onActivityResult matches before it accepts a result.
            startActivityForResult(InfoEditActivityAutoBundle.builder(mUserData).build(getActivity()),
                    InfoEditActivity.ACTION_EDIT_DATA);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalStateException when arguments exist but have no "mUserData"; with no
        // arguments at all, mUserData stays null and loadData returns at once.
        ProfileAboutFragmentAutoBundle.bind(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before loadData, which reads the bound views; until then mMultiSectionGroup is
        // null and loadData returns early.
        ButterKnife.bind(this, view);
        loadData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus refuses to register a subscriber twice, so the fragment is registered only when
        // it is not already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Events sent while paused were missed, so the button is brought up to date with the
        // current connectivity.
        updateEditButtonState();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After unbind the bound fields are null, which is what loadData and updateEditButtonState
        // test before touching views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Shows the profile given in the arguments; nothing is requested.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        // A result that arrives without a view (before onViewCreated or after onDestroyView) is
        // only stored; onViewCreated shows it later.
        if (mUserData == null || mMultiSectionGroup == null) {
            return;
        }
        mEditAboutInfoButton.setVisibility(isSelfProfile() ? View.VISIBLE : View.GONE);
        updateEditButtonState();

        // Personal and educational information
        mMultiSectionGroup.removeAllViews();
        // The map may be empty; get then returns null and addSections falls back to the default
        // title.
        Map<Integer, String> categories = getUserInfoCategories();
        addSections(mUserData.personal_info, categories.get(CATEGORY_PERSONAL), getString(R.string.profile_personal_information));
        addSections(mUserData.educational_info, categories.get(CATEGORY_EDUCATIONAL), getString(R.string.profile_educational_information));
        // Hidden when no section had a single filled field, so no empty block remains.
        mMultiSectionGroup.setVisibility(mMultiSectionGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Contact details
        setContainerText(mPhoneContainer, mProfilePhoneView, mUserData.contact_phone);
        setContainerText(mEmailContainer, mProfileEmailView, mUserData.contact_email);
        setLabelledText(mProfileWebsiteView, mUserData.contact_url);
        setLabelledText(mProfileLinkedinView, mUserData.contact_linkedin);
        setLabelledText(mProfileTwitterView, mUserData.contact_twitter);
        setLabelledText(mProfileSkypeView, mUserData.contact_skype);
        setLabelledText(mProfileGtalkView, mUserData.contact_gtalk);
        setLabelledText(mProfileYahooView, mUserData.contact_yahoo);
        setLabelledText(mProfileMsnView, mUserData.contact_msn);
        setLabelledText(mProfileAimView, mUserData.contact_aim);

        // Courses and groups come as HTML lists
        setLabelledText(mProfileCoursesView, htmlToText(mUserData.courses));
        setLabelledText(mProfileSocialGroupView, htmlToText(mUserData.social_groups));

        setContainerText(mAvailabilityContainer, mProfileAvailabilityView, getAvailabilityText());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits, other request codes and results without the profile extra leave the
        // shown data unchanged.
        if (requestCode == InfoEditActivity.ACTION_EDIT_DATA && resultCode == Activity.RESULT_OK
                && data != null && data.hasExtra(ProfileActivity.EXTRA_PROFILE)) {
            mUserData = (BasicInformationDTO) data.getSerializableExtra(ProfileActivity.EXTRA_PROFILE);
            // Keeps the edited profile when the page is created again.
            if (getArguments() != null && mUserData != null) {
                // pack throws on a null profile, hence the check; it writes into the same
                // arguments bundle that bind reads in onCreate.
                ProfileAboutFragmentAutoBundle.pack(this, getArguments());
            }
            // loadData does not use its bundle, so null is passed.
            loadData(null);
        }
    }

    /**
     * Called on the main thread by EventBus, so views can be updated directly.
     */
    public void onEventMainThread(ConnectionStateChangeEvent event) {
        updateEditButtonState();
    }

    /**
     * The profile's own id decides when it is positive; only for an id of 0 or less is the host
     * activity asked. Example: userid 0, host ProfileActivity with mUserId equal to the signed-in
     * id, gives true; any other host gives false.
     */
    private boolean isSelfProfile() {
        int ownId = CampusConfig.getInstance(getActivity()).getUserId();
        if (mUserData != null && mUserData.userid > 0) {
            return mUserData.userid == ownId;
        }
        // The profile carries no id: the screen knows whose profile it is.
        return getActivity() instanceof ProfileActivity && ((ProfileActivity) getActivity()).mUserId == ownId;
    }

    /**
     * "Edit info" is greyed out while offline.
     */
    private void updateEditButtonState() {
        // getActivity is null while detached and the views are null after onDestroyView; either
        // way there is nothing to update.
        if (mEditInfoLabelView == null || getActivity() == null) {
            return;
        }
        boolean online = Utils.isOnline(getActivity());
        mEditInfoLabelView.setTextColor(ContextCompat.getColor(getActivity(), online ? R.color.link_color : R.color.disabled_button_color));
        // Without a drawable only the label colour and the enabled state change.
        if (mEditInfoIconView.getDrawable() != null) {
            if (online) {
                mEditInfoIconView.getDrawable().clearColorFilter();
            } else {
                // SRC_IN replaces the icon's colour with the disabled colour and keeps its shape.
                mEditInfoIconView.getDrawable().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.disabled_button_color), PorterDuff.Mode.SRC_IN);
            }
        }
        // A disabled view gets no clicks, so onEditAboutInfoClicked is not reached while offline.
        mEditAboutInfoButton.setEnabled(online);
    }

    @NonNull
    private Map<Integer, String> getUserInfoCategories() {
        LoginResponse session = CampusConfig.getInstance(getActivity()).getSession();
        if (session != null && session.hasUserInfoCategories()) {
            return session.getUserInfoCategories();
        }
        // An empty map, so callers can look up keys without a null check.
        return new java.util.HashMap<>();
    }

    /**
     * Adds a titled block for each information section that has at least one filled field.
     */
    private void addSections(BasicInformationDTO.Information[] sections, String categoryTitle, String defaultTitle) {
        // Null entries, null field arrays and sections whose values are all blank add nothing.
        if (sections == null) {
            return;
        }
        for (BasicInformationDTO.Information section : sections) {
            if (section == null || section.fields == null) {
                continue;
            }
            List<BasicInformationDTO.Information.Field> filled = new ArrayList<>();
            for (BasicInformationDTO.Information.Field field : section.fields) {
                // The isEmpty test comes first so trim is never called on null; a value of "  "
                // counts as empty.
                if (field != null && !TextUtils.isEmpty(field.value) && !TextUtils.isEmpty(field.value.trim())) {
                    filled.add(field);
                }
            }
            if (filled.isEmpty()) {
                continue;
            }
            // First non-empty of section title, session category title and default string; e.g. an
            // empty section title with no category 3 in the session gives the "personal
            // information" string.
            String title = !TextUtils.isEmpty(section.title) ? section.title
                    : !TextUtils.isEmpty(categoryTitle) ? categoryTitle : defaultTitle;
            TextView titleView = new TextView(getActivity());
            TextViewCompat.setTextAppearance(titleView, R.style.SectionTitle);
            titleView.setText(htmlToText(title));
            // Margins of 4 dp under a title, none under a label and 12 dp under a value keep each
            // label next to its value and separate the pairs.
            addToSections(titleView, dp(4));

            for (BasicInformationDTO.Information.Field field : filled) {
                TextView labelView = new TextView(getActivity());
                TextViewCompat.setTextAppearance(labelView, R.style.FieldLabel);
                // The field's name stands in when it has no title.
                labelView.setText(htmlToText(!TextUtils.isEmpty(field.title) ? field.title : field.name));
                addToSections(labelView, 0);

                TextView valueView = new TextView(getActivity());
                valueView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_primary));
                // getDimension returns pixels, so the size is set as pixels and not scaled again
                // as sp.
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_text_size));
                valueView.setText(htmlToText(field.value));
                addToSections(valueView, dp(12));
            }
        }
    }

    /**
     * Full width, height of the content, and the given bottom margin in pixels.
     */
    private void addToSections(View view, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        mMultiSectionGroup.addView(view, params);
    }

    /**
     * Converts dp to pixels with the screen density and truncates; e.g. 12 dp at density 1.5 is 18
     * px, and 4 dp at 1.75 is 7 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Value inside its own container (phone, e-mail, availability): the container is hidden when
     * there is no value.
     */
    private static void setContainerText(View container, TextView view, CharSequence text) {
        // Whitespace-only text counts as empty; isEmpty is tested first so toString is never
        // called on null.
        boolean empty = TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim());
        // Clearing the text keeps a value removed by an edit from staying in the hidden view.
        view.setText(empty ? null : text);
        container.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Value whose label is the view just before it (a text view without id): both are hidden
     * when there is no value.
     */
    private static void setLabelledText(TextView view, CharSequence text) {
        // The same blank test as setContainerText; a blank value is passed on as null.
        boolean empty = TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim());
        WallUtils.goneIfNull(view, empty ? null : text);
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // The label is found by position: the sibling just before the value view.
            int index = parent.indexOfChild(view);
            if (index > 0) {
                View label = parent.getChildAt(index - 1);
                // A sibling that has an id is another bound view, not a label, and keeps its
                // visibility.
                if (label instanceof TextView && label.getId() == View.NO_ID) {
                    label.setVisibility(empty ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private static String htmlToText(String html) {
        // Null or empty gives ""; otherwise the HTML is turned into plain text, tags that Html
        // does not handle go to WallUtils.ListTagHandler, and the result is trimmed so surrounding
        // blank lines are dropped and an all-whitespace list counts as empty.
        return TextUtils.isEmpty(html) ? "" : Html.fromHtml(html, null, new WallUtils.ListTagHandler()).toString().trim();
    }

    /**
     * One line per availability block: "Preferred availability: Mon, Wed, 9:00 AM – 5:00 PM".
     */
    @Nullable
    private String getAvailabilityText() {
        // Null when the profile has no availability; setContainerText then hides the availability
        // container.
        ContactAvailability availability = mUserData.hasAvailability() ? mUserData.getConvertedContactAvailability() : null;
        if (availability == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        appendAvailability(text, R.string.profile_preferred_availability, availability.getPreferredAvailability());
        appendAvailability(text, R.string.profile_additional_availability, availability.getAdditionalAvailability());
        // Can be "" when both blocks were skipped, which also hides the container.
        return text.toString();
    }

    private void appendAvailability(StringBuilder text, int labelRes, @Nullable Availability availability) {
        // A block with no days adds no line and no newline.
        if (availability == null || availability.getDays() == null || availability.getDays().isEmpty()) {
            return;
        }
        // Days in week order, Sunday first, as "Mon, Wed".
        StringBuilder days = new StringBuilder();
        // Days are taken in the order of Availability.Day.asList, so the order stored in the
        // profile does not matter; stored days that are not in that list are dropped.
        for (String day : Availability.Day.asList()) {
            if (availability.getDays().contains(day)) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                // Keeps the first letter and lowercases the rest with Locale.US, so the result
                // does not depend on the device language; e.g. "MON" becomes "Mon".
                days.append(day.charAt(0)).append(day.substring(1).toLowerCase(Locale.US));
            }
        }
        if (days.length() == 0) {
            return;
        }
        // When either time is missing, only the days are shown.
        String line = TextUtils.isEmpty(availability.getTimeStart()) || TextUtils.isEmpty(availability.getTimeEnd())
                ? days.toString()
                : getString(R.string.profile_availability_line, days, availability.getTimeStart(), availability.getTimeEnd());
        // A newline goes only between lines, so one block gives one line with no trailing break.
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(getString(labelRes)).append(": ").append(line);
    }
}
