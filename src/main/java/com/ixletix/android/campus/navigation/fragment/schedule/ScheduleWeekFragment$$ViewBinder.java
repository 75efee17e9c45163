/*
 * Wires ScheduleWeekFragment to its layout by finding the week pager and the tab strip by id and
 * assigning them to the fragment's fields, failing if either view is missing; unbind sets both
 * fields back to null.
 */
package com.ixletix.android.campus.navigation.fragment.schedule;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

import io.karim.MaterialTabs;

public class ScheduleWeekFragment$$ViewBinder<T extends ScheduleWeekFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.week_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.week_pager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.material_tabs, "field 'mMaterialTabView'");
    target.mMaterialTabView = (MaterialTabs) finder.castView(view, R.id.material_tabs, "field 'mMaterialTabView'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mMaterialTabView = null;
  }
}
