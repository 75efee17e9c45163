/*
 * Connects GroupInfoFragment's fields to four required views by id and clears them on unbind. Each
 * view is looked up, cast to its field type and stored. The owner name and the owner picture also
 * get debounced click listeners that call onOwnerNameClicked and onOwnerPictureClicked. If any id
 * is missing, findRequiredView fails at bind time with a message naming the field.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class GroupInfoFragment$$ViewBinder<T extends com.ixletix.android.campus.navigation.fragment.group.GroupInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.owner_name, "field 'mOwnerNameView' and method 'onOwnerNameClicked'");
    target.mOwnerNameView = finder.castView(view, R.id.owner_name, "field 'mOwnerNameView'");
    // The listener is set on the view that was looked up, which is the same object just stored in
    // mOwnerNameView after the cast.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOwnerNameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.group_description, "field 'mGroupPurposeView'");
    target.mGroupPurposeView = finder.castView(view, R.id.group_description, "field 'mGroupPurposeView'");
    view = finder.findRequiredView(source, R.id.group_who, "field 'mGroupWhoShouldJoinView'");
    target.mGroupWhoShouldJoinView = finder.castView(view, R.id.group_who, "field 'mGroupWhoShouldJoinView'");
    view = finder.findRequiredView(source, R.id.owner_picture, "field 'mOwnerPictureView' and method 'onOwnerPictureClicked'");
    target.mOwnerPictureView = finder.castView(view, R.id.owner_picture, "field 'mOwnerPictureView'");
    // Like the name, the picture gets its own debounced listener, so a tap on either one reaches
    // the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOwnerPictureClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears all four fields that bind assigned.
    target.mOwnerNameView = null;
    target.mGroupPurposeView = null;
    target.mGroupWhoShouldJoinView = null;
    target.mOwnerPictureView = null;
  }
}
