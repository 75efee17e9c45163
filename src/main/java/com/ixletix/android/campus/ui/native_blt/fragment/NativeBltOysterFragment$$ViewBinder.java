/*
 * Binds the oyster fragment's layout views to its fields and releases them again. bind first lets
 * the parent binder fill the inherited fields, then finds each required view by id in the source
 * and casts it into the matching field of the target. unbind runs the parent's unbind and then
 * nulls the same six fields, so the fragment keeps no view references once its views are gone.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.video.KalturaVideoHolder;

public class NativeBltOysterFragment$$ViewBinder<T extends NativeBltOysterFragment>
        extends
        NativeBltBaseVideoFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first so inherited fields are bound before the ones this subclass
        // adds.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails instead of returning null when the id is absent, so every one of
        // these six views must exist in the layout; the quoted text names the field in that
        // failure message.
        view = (View) finder.findRequiredView(source, R.id.main, "field 'mMainLayout'");
        target.mMainLayout = (LinearLayout) finder.castView(view, R.id.main, "field 'mMainLayout'");
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
        target.mTabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabLayout'");
        view = (View) finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
        target.mVideoView = (KalturaVideoHolder) finder.castView(view, R.id.video_view, "field 'mVideoView'");
        view = (View) finder.findRequiredView(source, R.id.chapters_list, "field 'mChaptersRecycler'");
        target.mChaptersRecycler = (RecyclerView) finder.castView(view, R.id.chapters_list, "field 'mChaptersRecycler'");
        view = (View) finder.findRequiredView(source, R.id.tabs_group, "field 'mTabsViewGroup'");
        target.mTabsViewGroup = (LinearLayout) finder.castView(view, R.id.tabs_group, "field 'mTabsViewGroup'");
        view = (View) finder.findRequiredView(source, R.id.web_layout, "field 'mWebViewLayout'");
        target.mWebViewLayout = (LinearLayout) finder.castView(view, R.id.web_layout, "field 'mWebViewLayout'");
    }

    @Override
    public void unbind(T target) {
        // The parent's fields are cleared first, and then exactly the fields set in bind are
        // cleared.
        super.unbind(target);

        target.mMainLayout = null;
        target.mTabLayout = null;
        target.mVideoView = null;
        target.mChaptersRecycler = null;
        target.mTabsViewGroup = null;
        target.mWebViewLayout = null;
    }
}
