/*
 * Finds the day title and day value views by id in the given source and stores them in a DayView's
 * two fields, with the finder raising an error if either is missing. unbind clears both fields.
 */
package com.ixletix.android.campus.view.schedule;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class DayView$$ViewBinder<T extends DayView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.day_title, "field 'mDayTitleView'");
    target.mDayTitleView = finder.castView(view, R.id.day_title, "field 'mDayTitleView'");
    view = finder.findRequiredView(source, R.id.day_value, "field 'mDayValueView'");
    target.mDayValueView = finder.castView(view, R.id.day_value, "field 'mDayValueView'");
  }

  /**
   * Nulls both view references so the target no longer holds them.
   */
  @Override public void unbind(T target) {
    target.mDayTitleView = null;
    target.mDayValueView = null;
  }
}
