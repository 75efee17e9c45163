/*
 * Connects the ten view fields of the adapter's row holder to views in an inflated row layout, and
 * later drops them again. The holder constructor triggers bind through ButterKnife, so every field
 * the adapter touches is filled before any row is bound. Unbind sets each of those fields back to
 * null.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class NativeBltModuleAdapter$ViewHolder$$ViewBinder<T extends NativeBltModuleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * Each field is found by its resource id in the source view and cast to the field's declared
   * widget type. The quoted text names the field, and ButterKnife uses it in the error it raises
   * when a required view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.click_layout, "field 'clickLayout'");
    target.clickLayout = finder.castView(view, R.id.click_layout, "field 'clickLayout'");
    view = finder.findRequiredView(source, R.id.text_title, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.text_title, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.circle_layout, "field 'circleLayout'");
    target.circleLayout = finder.castView(view, R.id.circle_layout, "field 'circleLayout'");
    // The ids line and line2 fill the fields lineLayout and line2Layout, so here the field names
    // differ from the ids.
    view = finder.findRequiredView(source, R.id.line, "field 'lineLayout'");
    target.lineLayout = finder.castView(view, R.id.line, "field 'lineLayout'");
    view = finder.findRequiredView(source, R.id.line2, "field 'line2Layout'");
    target.line2Layout = finder.castView(view, R.id.line2, "field 'line2Layout'");
    view = finder.findRequiredView(source, R.id.text_num, "field 'textNum'");
    target.textNum = finder.castView(view, R.id.text_num, "field 'textNum'");
    view = finder.findRequiredView(source, R.id.image_check, "field 'imageCheck'");
    target.imageCheck = finder.castView(view, R.id.image_check, "field 'imageCheck'");
    view = finder.findRequiredView(source, R.id.image_close, "field 'imageClose'");
    target.imageClose = finder.castView(view, R.id.image_close, "field 'imageClose'");
    view = finder.findRequiredView(source, R.id.image_discussion_enabled, "field 'imageDiscussionEnabled'");
    target.imageDiscussionEnabled = finder.castView(view, R.id.image_discussion_enabled, "field 'imageDiscussionEnabled'");
    view = finder.findRequiredView(source, R.id.image_discussion_disabled, "field 'imageDiscussionDisabled'");
    target.imageDiscussionDisabled = finder.castView(view, R.id.image_discussion_disabled, "field 'imageDiscussionDisabled'");
  }

  /**
   * Clears exactly the fields that bind set, so the holder no longer references the row's views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.clickLayout = null;
    target.textTitle = null;
    target.circleLayout = null;
    target.lineLayout = null;
    target.line2Layout = null;
    target.textNum = null;
    target.imageCheck = null;
    target.imageClose = null;
    target.imageDiscussionEnabled = null;
    target.imageDiscussionDisabled = null;
  }
}
