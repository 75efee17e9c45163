/*
 * Implements ButterKnife's generated-style binder for ChoiceQuestionView: bind looks up each of
 * the view's seven widgets by resource id and assigns it to the matching field, and unbind nulls
 * those same fields.
 */
package com.ixletix.android.campus.view.native_blt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

public class ChoiceQuestionView$$ViewBinder<T extends com.ixletix.android.campus.view.native_blt.ChoiceQuestionView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found and then cast before assignment. ButterKnife throws if an id is missing or
   * has the wrong widget type, and the quoted field description is used in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.choice_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) finder.castView(view, R.id.choice_title, "field 'mTitleTextView'");
    view = (View) finder.findRequiredView(source, R.id.choice_container, "field 'mContainerLayout'");
    target.mContainerLayout = (LinearLayout) finder.castView(view, R.id.choice_container, "field 'mContainerLayout'");
    view = (View) finder.findRequiredView(source, R.id.answer, "field 'mLayoutAnswer'");
    target.mLayoutAnswer = (LinearLayout) finder.castView(view, R.id.answer, "field 'mLayoutAnswer'");
    view = (View) finder.findRequiredView(source, R.id.answerText, "field 'mAnswerText'");
    target.mAnswerText = (TextView) finder.castView(view, R.id.answerText, "field 'mAnswerText'");
    view = (View) finder.findRequiredView(source, R.id.data_container, "field 'mDataLayout'");
    target.mDataLayout = (LinearLayout) finder.castView(view, R.id.data_container, "field 'mDataLayout'");
    view = (View) finder.findRequiredView(source, R.id.main, "field 'mMainLayout'");
    target.mMainLayout = (LinearLayout) finder.castView(view, R.id.main, "field 'mMainLayout'");
    view = (View) finder.findRequiredView(source, R.id.line, "field 'mLineLayout'");
    target.mLineLayout = (LinearLayout) finder.castView(view, R.id.line, "field 'mLineLayout'");
  }

  /**
   * Clears exactly the fields bind set, so the target stops holding references to the inflated
   * widgets.
   */
  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mContainerLayout = null;
    target.mLayoutAnswer = null;
    target.mAnswerText = null;
    target.mDataLayout = null;
    target.mMainLayout = null;
    target.mLineLayout = null;
  }
}
