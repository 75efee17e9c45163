/*
 * Shows a card whose description is rendered in a web view added to the content container.
 * onCreate reads the card position from the arguments and looks up the card's data in the shared
 * helper. onViewCreated builds the web view from that description, and visibility changes resume
 * or pause the web view. Each time the card becomes visible with a listener set, it enables the
 * next button and reports the card completed, so this card needs no user input.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.yatatsu.autobundle.AutoBundleField;

public class NativeBltHtmlFragment extends NativeBltBaseFragment {

    @Bind(R.id.layout)
    protected FrameLayout mContentLayout;

    @AutoBundleField
    protected int cardPosition;

    protected GuidedDiscussionDTO mGuidedDiscussion;
    private WebView mWebView;

    @Override
    public void onCreate() {
        NativeBltHtmlFragmentAutoBundle.bind(this, getArguments());
        mGuidedDiscussion = NativeBltHelper.getInstance().getCardsData().get(cardPosition);
        // At creation, a null listener throws inside the try, and the exception is only printed.
        if (getUserVisibleHint()) {
            try {
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
                mOnNativeBltListener.onCardCompleted(cardPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_html;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The web view is null until the view is created, and it stays null when there was no
            // card data.
            if (mWebView != null) {
                mWebView.onResume();
            }
            if (mOnNativeBltListener != null) {
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
                mOnNativeBltListener.onCardCompleted(cardPosition);
            }
        } else {
            if (mWebView != null) {
                mWebView.onPause();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // With no card data for this position, nothing is added, so the card's area stays empty.
        if (mGuidedDiscussion != null) {
            mWebView = getWebViewWithContent(mGuidedDiscussion.description);
            mContentLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
