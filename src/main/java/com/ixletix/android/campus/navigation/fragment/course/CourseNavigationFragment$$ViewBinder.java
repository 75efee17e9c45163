/*
 * Binds and clears the five view fields of CourseNavigationFragment. bind looks up the header, the
 * full name, the short name, the pager and the tab strip by id in the source, in that order. It
 * casts every one except the header to its field's type. unbind nulls all five fields, releasing
 * the fragment's hold on those views.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.ixletix.android.campus.R;

public class CourseNavigationFragment$$ViewBinder<T extends CourseNavigationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeaderView'");
    // mHeaderView is declared as a plain View, so it is stored directly without a cast.
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.course_fullname, "field 'mCourseFullNameView'");
    target.mCourseFullNameView = finder.castView(view, R.id.course_fullname, "field 'mCourseFullNameView'");
    view = finder.findRequiredView(source, R.id.course_shortname, "field 'mCourseShortNameView'");
    target.mCourseShortNameView = finder.castView(view, R.id.course_shortname, "field 'mCourseShortNameView'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title, "field 'mPagerTitle'");
    target.mPagerTitle = finder.castView(view, R.id.pager_title, "field 'mPagerTitle'");
  }

  @Override public void unbind(T target) {
    target.mHeaderView = null;
    target.mCourseFullNameView = null;
    target.mCourseShortNameView = null;
    target.mViewPager = null;
    target.mPagerTitle = null;
  }
}
