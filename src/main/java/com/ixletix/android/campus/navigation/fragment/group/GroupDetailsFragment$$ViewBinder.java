/*
 * Wires GroupDetailsFragment's eleven @Bind fields to views in its layout and attaches click
 * listeners that call its join, bottom-join and leave handlers. Views used only for visibility or
 * clicks are stored as plain View, while typed fields go through castView first. unbind clears
 * every field that bind set.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.astuetz.PagerSlidingTabStrip;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.util.KalturaImage;

public class GroupDetailsFragment$$ViewBinder<T extends GroupDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.join_button, "field 'mGroupJoinButton' and method 'onJoinGroupClicked'");
    target.mGroupJoinButton = view;
    // DebouncingOnClickListener ignores further clicks on any such listener until its posted
    // re-enable has run on the main thread, so a fast double tap calls onJoinGroupClicked only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinGroupClicked();
      }
    });
    // The bottom join button gets its own handler, and in the fragment that handler leads to the
    // same join action as the top button.
    view = finder.findRequiredView(source, R.id.bottom_join_button, "field 'mGroupBottomJoinButton' and method 'onJoinGroupBottomClicked'");
    target.mGroupBottomJoinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinGroupBottomClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.joined_msg_container, "field 'mGroupJoinedContainerView'");
    target.mGroupJoinedContainerView = view;
    view = finder.findRequiredView(source, R.id.join_group_top_container, "field 'mGroupJoinTopContainerView'");
    target.mGroupJoinTopContainerView = view;
    view = finder.findRequiredView(source, R.id.join_group_bottom_container, "field 'mGroupJoinBottomContainerView'");
    target.mGroupJoinBottomContainerView = view;
    // The leave control has to be a TextView, so unlike the join buttons it is cast before being
    // stored; the click listener is attached to the same view.
    view = finder.findRequiredView(source, R.id.leave_group_view, "field 'mLeaveGroupButton' and method 'onLeaveGroupClicked'");
    target.mLeaveGroupButton = finder.castView(view, R.id.leave_group_view, "field 'mLeaveGroupButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveGroupClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'mGroupTitleView'");
    target.mGroupTitleView = finder.castView(view, R.id.title, "field 'mGroupTitleView'");
    view = finder.findRequiredView(source, R.id.join_description_view, "field 'mJoinGroupDescriptionView'");
    target.mJoinGroupDescriptionView = finder.castView(view, R.id.join_description_view, "field 'mJoinGroupDescriptionView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'mGroupIconView'");
    target.mGroupIconView = finder.castView(view, R.id.icon, "field 'mGroupIconView'");
    // Each findRequiredView fails with the quoted field name when its id is missing, so the layout
    // must contain every one of these views.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerTitle'");
    target.mPagerTitle = finder.castView(view, R.id.pager_title, "field 'mPagerTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mGroupJoinButton = null;
    target.mGroupBottomJoinButton = null;
    target.mGroupJoinedContainerView = null;
    target.mGroupJoinTopContainerView = null;
    target.mGroupJoinBottomContainerView = null;
    target.mLeaveGroupButton = null;
    target.mGroupTitleView = null;
    target.mJoinGroupDescriptionView = null;
    target.mGroupIconView = null;
    target.mViewPager = null;
    target.mPagerTitle = null;
  }
}
