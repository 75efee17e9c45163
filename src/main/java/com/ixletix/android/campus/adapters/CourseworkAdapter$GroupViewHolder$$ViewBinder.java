/*
 * Connects each view field of a CourseworkAdapter.GroupViewHolder to the child view with the
 * matching resource id under a source view, and later clears those fields. bind looks up each id
 * through the Finder with findRequiredView, passing a field description for its failure message.
 * Fields declared as TextView or ImageView also pass through castView to get the declared type;
 * plain View fields take the found view as is. unbind nulls the same eighteen fields that bind
 * sets, so a holder is fully populated only between the two calls.
 */
package com.ixletix.android.campus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixletix.android.campus.R;

@SuppressWarnings("ALL")
public class CourseworkAdapter$GroupViewHolder$$ViewBinder<T extends CourseworkAdapter.GroupViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the row layout must contain all eighteen ids. A missing id stops
   * binding at that lookup, and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.last_divider, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.disabled_popover, "field 'mDisabledPopOverView'");
    target.mDisabledPopOverView = view;
    view = finder.findRequiredView(source, R.id.header_view, "field 'mHeader'");
    target.mHeader = view;
    view = finder.findRequiredView(source, R.id.delete_downloads_container, "field 'mDeleteDownloadContainer'");
    target.mDeleteDownloadContainer = view;
    view = finder.findRequiredView(source, R.id.download_all_container, "field 'mDownloadAllContainer'");
    target.mDownloadAllContainer = view;
    view = finder.findRequiredView(source, R.id.module_text_container, "field 'mTextContainer'");
    target.mTextContainer = view;
    view = finder.findRequiredView(source, R.id.restricted_icon, "field 'mRestrictedIcon'");
    target.mRestrictedIcon = view;
    view = finder.findRequiredView(source, R.id.download_all_text, "field 'mDownloadAllLabel'");
    // castView converts the found view to the field's declared type, here TextView. The id and
    // description are passed again so a type mismatch can be reported against this field.
    target.mDownloadAllLabel = finder.castView(view, R.id.download_all_text, "field 'mDownloadAllLabel'");
    view = finder.findRequiredView(source, R.id.restricted_text, "field 'mRestrictedContentText'");
    target.mRestrictedContentText = finder.castView(view, R.id.restricted_text, "field 'mRestrictedContentText'");
    view = finder.findRequiredView(source, R.id.module_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.module_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.downloaded_size, "field 'mDownloadedSize'");
    target.mDownloadedSize = finder.castView(view, R.id.downloaded_size, "field 'mDownloadedSize'");
    view = finder.findRequiredView(source, R.id.complete_icon, "field 'mCompleteIcon'");
    target.mCompleteIcon = finder.castView(view, R.id.complete_icon, "field 'mCompleteIcon'");
    view = finder.findRequiredView(source, R.id.download_icon, "field 'mDownloadIcon'");
    target.mDownloadIcon = finder.castView(view, R.id.download_icon, "field 'mDownloadIcon'");
    // The field named for a button is bound to the download_container id. GroupViewHolder.onClick
    // tests clicks against that same id to start a module download.
    view = finder.findRequiredView(source, R.id.download_container, "field 'mDownloadButton'");
    target.mDownloadButton = view;
    view = finder.findRequiredView(source, R.id.icon_download_all, "field 'mDownloadAllIcon'");
    target.mDownloadAllIcon = finder.castView(view, R.id.icon_download_all, "field 'mDownloadAllIcon'");
    view = finder.findRequiredView(source, R.id.header_box, "field 'mHeaderBox'");
    target.mHeaderBox = view;
    view = finder.findRequiredView(source, R.id.complete_container, "field 'mCompleteContainer'");
    target.mCompleteContainer = view;
    view = finder.findRequiredView(source, R.id.module_content_container, "field 'mContentContainer'");
    target.mContentContainer = view;
  }

  /**
   * After this call every bound field is null, so the adapter must not bind or click-handle this
   * holder again until bind has run.
   */
  @Override public void unbind(T target) {
    target.mDivider = null;
    target.mDisabledPopOverView = null;
    target.mHeader = null;
    target.mDeleteDownloadContainer = null;
    target.mDownloadAllContainer = null;
    target.mTextContainer = null;
    target.mRestrictedIcon = null;
    target.mDownloadAllLabel = null;
    target.mRestrictedContentText = null;
    target.mTitle = null;
    target.mDownloadedSize = null;
    target.mCompleteIcon = null;
    target.mDownloadIcon = null;
    target.mDownloadButton = null;
    target.mDownloadAllIcon = null;
    target.mHeaderBox = null;
    target.mCompleteContainer = null;
    target.mContentContainer = null;
  }
}
