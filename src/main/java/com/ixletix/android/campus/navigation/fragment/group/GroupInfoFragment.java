/*
 * Shows a group's owner, purpose and intended members straight from the GroupDTO in its arguments,
 * with no request. onCreate binds the arguments into mGroup, and onViewCreated binds the views and
 * calls loadData, which turns the HTML fields into plain text and shows the not-specified string
 * for empty ones. Taps on the owner's name or picture both go through openOwnerProfile.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.KalturaImage;
import com.yatatsu.autobundle.AutoBundleField;

/**
 * "Info" tab of a group: owner (tap opens the owner's profile), purpose and who should join.
 */
public class GroupInfoFragment extends BaseFragment {

    @Bind(R.id.owner_name)
    protected TextView mOwnerNameView;
    @Bind(R.id.group_description)
    protected TextView mGroupPurposeView;
    @Bind(R.id.group_who)
    protected TextView mGroupWhoShouldJoinView;
    @Bind(R.id.owner_picture)
    protected KalturaImage mOwnerPictureView;

    /**
     * Filled by GroupInfoFragmentAutoBundle.bind in onCreate; arguments without the group make
     * bind throw.
     */
    @AutoBundleField
    public GroupDTO mGroup;

    @OnClick(R.id.owner_name)
    protected void onOwnerNameClicked() {
        openOwnerProfile();
    }

    @OnClick(R.id.owner_picture)
    protected void onOwnerPictureClicked() {
        openOwnerProfile();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before onViewCreated, since loadData reads mGroup.
        GroupInfoFragmentAutoBundle.bind(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        loadData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound views; a later loadData then returns early.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Everything shown comes with the group; nothing is requested.
     */
    @Override
    public void loadData(Bundle savedInstanceState) {
        // Before the views are bound, or without a group, nothing is drawn.
        if (mGroup == null || mOwnerNameView == null) {
            return;
        }
        // The plain name, possibly empty, is also passed to the picture loader as the poster name.
        String ownerName = toText(mGroup.owner_name);
        mOwnerNameView.setText(TextUtils.isEmpty(ownerName) ? getString(R.string.group_info_not_specified) : ownerName);
        mOwnerPictureView.getImageThumbByEntryIdWithPosterName(mGroup.owner_picture, 50, 50, ownerName);

        setTextOrPlaceholder(mGroupPurposeView, mGroup.description);
        setTextOrPlaceholder(mGroupWhoShouldJoinView, mGroup.who_should_join);
    }

    /**
     * Example: "<p>Weekly study</p>" shows "Weekly study"; null, "" or markup with no text such as
     * "<br>" shows the not-specified string.
     */
    private void setTextOrPlaceholder(TextView view, String html) {
        String text = toText(html);
        view.setText(TextUtils.isEmpty(text) ? getString(R.string.group_info_not_specified) : text);
    }

    /**
     * Html.fromHtml drops tags and decodes entities, and trim removes the line breaks that
     * paragraphs leave at the end; null or empty input gives "".
     */
    private static String toText(String html) {
        return TextUtils.isEmpty(html) ? "" : Html.fromHtml(html).toString().trim();
    }

    private void openOwnerProfile() {
        // An owner_id of 0 or below makes the tap do nothing; isAdded keeps getActivity from
        // returning null.
        if (mGroup != null && mGroup.owner_id > 0 && isAdded()) {
            RoutingManager.openProfile(getActivity(), mGroup.owner_id);
        }
    }
}
