/*
 * Connects a notification row's holder to its inflated layout. bind looks up each view by id
 * through the finder, casts the ones whose field type is narrower than View, and stores them in
 * the holder's fields. It also gives the accept and cancel buttons click listeners that forward to
 * the holder's onAcceptedClick and onCancelClick. unbind clears the same ten fields.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.view.CustomTextView;

public class NotificationsAdapter$NotificationsViewHolder$$ViewBinder<T extends com.ixletix.android.campus.adapters.NotificationsAdapter.NotificationsViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description when the id is absent, so every id
		// looked up here must exist in the row layout.
		view = finder.findRequiredView(source, R.id.root_view, "field 'rootContainer'");
		target.rootContainer = view;
		view = finder.findRequiredView(source, R.id.notification_sender_image, "field 'posterImage'");
		target.posterImage = view;
		view = finder.findRequiredView(source, R.id.notifications_loading_indicator, "field 'progressBar'");
		// castView checks the found view against the field's type and reuses the same description
		// if that fails; plain View fields skip this step.
		target.progressBar = (ProgressBar) finder.castView(view, R.id.notifications_loading_indicator, "field 'progressBar'");
		view = finder.findRequiredView(source, R.id.notification_text, "field 'notificationText'");
		target.notificationText = (CustomTextView) finder.castView(view, R.id.notification_text, "field 'notificationText'");
		view = finder.findRequiredView(source, R.id.notification_date, "field 'notificationDate'");
		target.notificationDate = (CustomTextView) finder.castView(view, R.id.notification_date, "field 'notificationDate'");
		view = finder.findRequiredView(source, R.id.buttons_confirm, "field 'confirmView'");
		target.confirmView = view;
		view = finder.findRequiredView(source, R.id.button_ok, "field 'buttonOk' and method 'onAcceptedClick'");
		target.buttonOk = view;
		// The debouncing listener drops clicks that follow each other too closely, so a quick
		// double tap reaches onAcceptedClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onAcceptedClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onCancelClick'");
		target.buttonCancel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCancelClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.text_ignored, "field 'ignoredView'");
		target.ignoredView = (TextView) finder.castView(view, R.id.text_ignored, "field 'ignoredView'");
		view = finder.findRequiredView(source, R.id.card_view, "field 'cardView'");
		target.cardView = view;
	}

	@Override
	public void unbind(T target) {
		// Only the field references are cleared; the click listeners set in bind stay on the
		// views.
		target.rootContainer = null;
		target.posterImage = null;
		target.progressBar = null;
		target.notificationText = null;
		target.notificationDate = null;
		target.confirmView = null;
		target.buttonOk = null;
		target.buttonCancel = null;
		target.ignoredView = null;
		target.cardView = null;
	}
}
