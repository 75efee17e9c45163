/*
 * Wires the file upload card's three view fields to views found by id in the inflated layout, and
 * routes taps on the file button to onGetFileClick through a debouncing listener. unbind clears
 * the same three fields, so the fragment stops holding its views.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;

public class NativeBltFileUploadFragment$$ViewBinder<T extends NativeBltFileUploadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.incompatible, "field 'mIncompatibleTextView'");
    target.mIncompatibleTextView = finder.castView(view, R.id.incompatible, "field 'mIncompatibleTextView'");
    view = finder.findRequiredView(source, R.id.loading_screen, "field 'mLoadingScreen'");
    target.mLoadingScreen = view;
    view = finder.findRequiredView(source, R.id.get_file_button, "field 'mGetFileButton' and method 'onGetFileClick'");
    target.mGetFileButton = finder.castView(view, R.id.get_file_button, "field 'mGetFileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetFileClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mIncompatibleTextView = null;
    target.mLoadingScreen = null;
    target.mGetFileButton = null;
  }
}
