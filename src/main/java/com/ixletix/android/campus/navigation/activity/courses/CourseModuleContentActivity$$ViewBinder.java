/*
 * Connects the views of the course module content layout to fields of a
 * CourseModuleContentActivity. bind looks up each view by id in source, casts it to the field's
 * type and stores it on the target. The download status container also gets a click handler that
 * calls onDownloadModuleClick. unbind sets every field that bind filled back to null, so the
 * activity stops referencing its views.
 */
package com.ixletix.android.campus.navigation.activity.courses;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomButton;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;
import com.ixletix.android.campus.view.web.VideoEnabledWebView;

/**
 * Because this binder assigns the target's fields directly, those fields and onDownloadModuleClick
 * must stay non-private in this package. Any subclass of the activity can be bound with the same
 * code.
 */
public class CourseModuleContentActivity$$ViewBinder<T extends CourseModuleContentActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup is required. If an id is missing from the layout, binding fails with an error
     * message built from the quoted field description, so renaming a field or id means updating
     * both places.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mFooterView = (View) finder.findRequiredView(source, R.id.footer, "field 'mFooterView'");
        target.mButtonNavigationBack = (View) finder.findRequiredView(source, R.id.navigation_backward, "field 'mButtonNavigationBack'");
        target.mButtonNavigationForward = (View) finder.findRequiredView(source, R.id.navigation_forward, "field 'mButtonNavigationForward'");
        target.mMainContentContainer = (View) finder.findRequiredView(source, R.id.main_content_container, "field 'mMainContentContainer'");
        target.mVideoContentContainer = (View) finder.findRequiredView(source, R.id.video_content_container, "field 'mVideoContentContainer'");
        // This view is stored and also wired for clicks, so its description names both the field
        // and the method.
        View view = (View) finder.findRequiredView(source, R.id.download_status_container, "field 'mDownloadStatusContainer' and method 'onDownloadModuleClick'");
        target.mDownloadStatusContainer = view;
        // A debouncing listener drops rapid repeat taps. A burst of taps then calls
        // onDownloadModuleClick once instead of starting repeated download actions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDownloadModuleClick();
            }
        });
        target.mMarkAsCompletedContainer = (View) finder.findRequiredView(source, R.id.mark_completed_container, "field 'mMarkAsCompletedContainer'");
        // castView checks the found view against the field's type and fails with the field
        // description if the layout uses a different widget class for this id.
        target.mCurrentPageNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.current_page, "field 'mCurrentPageNumber'"), R.id.current_page, "field 'mCurrentPageNumber'");
        target.mOfflineStatusTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.status_text, "field 'mOfflineStatusTextView'"), R.id.status_text, "field 'mOfflineStatusTextView'");
        target.mAllPagesCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.all_pages, "field 'mAllPagesCount'"), R.id.all_pages, "field 'mAllPagesCount'");
        target.mCompleteIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.complete_icon, "field 'mCompleteIconView'"), R.id.complete_icon, "field 'mCompleteIconView'");
        target.mOfflineStatusIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.status_icon, "field 'mOfflineStatusIconView'"), R.id.status_icon, "field 'mOfflineStatusIconView'");
        target.mProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.loading, "field 'mProgressBar'"), R.id.loading, "field 'mProgressBar'");
        // The view under id module_description must be a VideoEnabledWebView, not just any
        // WebView, or the cast fails.
        target.mWebView = (VideoEnabledWebView) finder.castView((View) finder.findRequiredView(source, R.id.module_description, "field 'mWebView'"), R.id.module_description, "field 'mWebView'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        target.mNativeBltRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.native_blt_recycler, "field 'mNativeBltRecyclerView'"), R.id.native_blt_recycler, "field 'mNativeBltRecyclerView'");
        target.mNativeBltContentLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.native_blt_content, "field 'mNativeBltContentLayout'"), R.id.native_blt_content, "field 'mNativeBltContentLayout'");
        target.mNativeBltTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.native_blt_title, "field 'mNativeBltTitle'"), R.id.native_blt_title, "field 'mNativeBltTitle'");
        target.mNativeBltUnsupportedTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.native_blt_unsupported_title, "field 'mNativeBltUnsupportedTitle'"), R.id.native_blt_unsupported_title, "field 'mNativeBltUnsupportedTitle'");
        target.mNativeBltContinueButton = (CustomButton) finder.castView((View) finder.findRequiredView(source, R.id.continue_button, "field 'mNativeBltContinueButton'"), R.id.continue_button, "field 'mNativeBltContinueButton'");
        target.mNativeBltClearButton = (CustomButton) finder.castView((View) finder.findRequiredView(source, R.id.clear_blt_button, "field 'mNativeBltClearButton'"), R.id.clear_blt_button, "field 'mNativeBltClearButton'");
        target.mNativeBltErrorLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.blt_error, "field 'mNativeBltErrorLayout'"), R.id.blt_error, "field 'mNativeBltErrorLayout'");
        // The prepared-player listener built by the Lambda$1 factory is meant for this holder's
        // KalturaVideoHolder type.
        target.mNativeVideoHolder = (KalturaVideoHolder) finder.castView((View) finder.findRequiredView(source, R.id.native_video_holder, "field 'mNativeVideoHolder'"), R.id.native_video_holder, "field 'mNativeVideoHolder'");
        target.mWebViewContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.web_view_container, "field 'mWebViewContainer'"), R.id.web_view_container, "field 'mWebViewContainer'");
        target.mVideoWebViewContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.video_web_view_container, "field 'mVideoWebViewContainer'"), R.id.video_web_view_container, "field 'mVideoWebViewContainer'");
        target.mNativeVideoScrollView = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.native_video_scroll, "field 'mNativeVideoScrollView'"), R.id.native_video_scroll, "field 'mNativeVideoScrollView'");
    }

    /**
     * Only the field references are cleared. The click listener set in bind stays on the view and
     * still holds the target.
     */
    @Override
    public void unbind(T target) {
        // After this runs, any code that reads these fields without a null check fails, so view
        // access must stop once unbinding has happened.
        target.mFooterView = null;
        target.mButtonNavigationBack = null;
        target.mButtonNavigationForward = null;
        target.mMainContentContainer = null;
        target.mVideoContentContainer = null;
        target.mDownloadStatusContainer = null;
        target.mMarkAsCompletedContainer = null;
        target.mCurrentPageNumber = null;
        target.mOfflineStatusTextView = null;
        target.mAllPagesCount = null;
        target.mCompleteIconView = null;
        target.mOfflineStatusIconView = null;
        target.mProgressBar = null;
        target.mWebView = null;
        target.mSwipeRefreshLayout = null;
        target.mNativeBltRecyclerView = null;
        target.mNativeBltContentLayout = null;
        target.mNativeBltTitle = null;
        target.mNativeBltUnsupportedTitle = null;
        target.mNativeBltContinueButton = null;
        target.mNativeBltClearButton = null;
        target.mNativeBltErrorLayout = null;
        target.mNativeVideoHolder = null;
        target.mWebViewContainer = null;
        target.mVideoWebViewContainer = null;
        target.mNativeVideoScrollView = null;
    }
}
