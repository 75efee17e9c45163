/*
 * Shows a read-only intro card and marks it complete as soon as it becomes visible. onCreate binds
 * cardPosition and reads the card from the NativeBltHelper singleton. initView fills the title,
 * subtitle, reference and description, hiding each one whose value is null. The description goes
 * into both a portrait and a landscape view, and updateOrientation shows only the one matching the
 * current orientation, again on each configuration change.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.yatatsu.autobundle.AutoBundleField;

public class NativeBltIntroFragment extends NativeBltBaseFragment {

    @AutoBundleField
    protected int cardPosition;

    @Bind(R.id.title)
    protected TextView mTitleTextView;

    @Bind(R.id.sub_title)
    protected TextView mSubTitleTextView;

    @Bind(R.id.reference)
    protected TextView mReferenceTextView;

    @Bind(R.id.description)
    protected TextView mDescriptionTextView;

    @Bind(R.id.description_landscape)
    protected TextView mDescLandscapeTextView;

    protected GuidedDiscussionDTO mGuidedDiscussion;

    @Override
    public void onCreate() {
        NativeBltIntroFragmentAutoBundle.bind(this, getArguments());

        // Indexes the shared card list by cardPosition, so the helper's card data must be loaded
        // before this fragment is created.
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);

        // Handles a card that is already visible when created; setUserVisibleHint covers cards
        // that become visible later, so the next button is enabled in either order.
        if (getUserVisibleHint()) {
            try {
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
                mOnNativeBltListener.onCardCompleted(cardPosition);
            } catch (Exception e) { // Listener may be null here
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_intro;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on every change to visible, so the listener can receive onCardCompleted for the
        // same position more than once.
        if (isVisibleToUser && mOnNativeBltListener != null) {
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onCardCompleted(cardPosition);
        }
    }

    private void initView() {
        if (mGuidedDiscussion != null) {
            if (mGuidedDiscussion.title == null) {
                mTitleTextView.setVisibility(View.GONE);
            } else {
                mTitleTextView.setText(mGuidedDiscussion.title);
            }

            if (mGuidedDiscussion.subTitle == null) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setText(mGuidedDiscussion.subTitle);
            }

            if (mGuidedDiscussion.reference == null) {
                mReferenceTextView.setVisibility(View.GONE);
            } else {
                mReferenceTextView.setText(mGuidedDiscussion.reference);
            }

            if (mGuidedDiscussion.description == null) {
                mDescriptionTextView.setVisibility(View.GONE);
                mDescLandscapeTextView.setVisibility(View.GONE);
            } else {
                mDescriptionTextView.setText(mGuidedDiscussion.description);
                mDescLandscapeTextView.setText(mGuidedDiscussion.description);
            }
            // Runs after the texts are set so that, when a description exists, only one of its two
            // views stays visible.
            updateOrientation(getResources().getConfiguration().orientation);
        }
    }

    private void updateOrientation(int orientation) {
        if (mGuidedDiscussion != null && mGuidedDiscussion.description != null) {
            // Portrait shows the standard description, and any other orientation value shows the
            // landscape one. With a null description nothing changes here, so both views stay
            // hidden as initView left them.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDescLandscapeTextView.setVisibility(View.GONE);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescLandscapeTextView.setVisibility(View.VISIBLE);
                mDescriptionTextView.setVisibility(View.GONE);
            }
        }
    }

}
