/*
 * Binds the from and to time spinners and the day container of WeekDaySelectView from source,
 * checking that each is present and of the expected type, and nulls all three in unbind.
 * WeekDaySelectView calls ButterKnife.bind right after inflating its layout, so these fields are
 * set before setupFields uses them.
 */
package com.ixletix.android.campus.view.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

// Generated code from Butter Knife. Do not modify!
public class WeekDaySelectView$$ViewBinder<T extends WeekDaySelectView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.from_spinner, "field 'mFromSpinner'");
    target.mFromSpinner = finder.<Spinner>castView(view, R.id.from_spinner, "field 'mFromSpinner'");
    view = finder.findRequiredView(source, R.id.to_spinner, "field 'mToSpinner'");
    target.mToSpinner = finder.<Spinner>castView(view, R.id.to_spinner, "field 'mToSpinner'");
    view = finder.findRequiredView(source, R.id.day_container, "field 'mDayContainer'");
    target.mDayContainer = finder.<ViewGroup>castView(view, R.id.day_container, "field 'mDayContainer'");
  }

  @Override public void unbind(T target) {
    target.mFromSpinner = null;
    target.mToSpinner = null;
    target.mDayContainer = null;
  }
}
