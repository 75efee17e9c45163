/*
 * Shows one queued offline module as a list row and sends taps on its delete button back to the
 * adapter. After the adapter inflates view_offline_download_queue, onViewInflated binds the
 * fields. bind(item) then fills them from the row position and the shared OfflineMode, which tells
 * whether this item is loading and whether loading is in progress.
 */
package com.ixletix.android.campus.view.offlinemode;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.util.AnimationUtils;

import io.nlopez.smartadapters.views.BindableFrameLayout;

public class DownloadQueueItemView extends BindableFrameLayout<OfflineModule> implements View.OnClickListener {
    public static class Events {
        /**
         * Action code passed through notifyItemAction so the list listener can recognise a remove
         * request.
         */
        public static final int MODULE_REMOVE = 1;
    }

    @Bind(R.id.loading_indicator)
    protected ImageView mLoadingIndicatorView;
    @Bind(R.id.delete_button)
    protected View      mDeleteButtonView;
    @Bind(R.id.header)
    protected View      mHeaderView;
    @Bind(R.id.status_text)
    protected TextView  mStatusTextView;
    @Bind(R.id.module_name)
    protected TextView  mModuleNameView;
    @Bind(R.id.course_name)
    protected TextView  mCourseNameView;

    private OfflineMode mOflineMode;

    public DownloadQueueItemView(Context context) {

        super(context);
        mOflineMode = OfflineMode.getInstance(context);
    }

    @Override
    public void onViewInflated() {
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_offline_download_queue;
    }

    @Override
    public void bind(OfflineModule item) {
        // Only the first two rows carry a header. Row 0 says loading when OfflineMode is loading
        // this item and waiting otherwise, and row 1 always says waiting; later rows hide the
        // header and leave the status text as it was.
        if (position <= 1) {
            final int statusResource = position == 0 && mOflineMode.isLoading(item) ? R.string
                    .offline_mode_queue_screen_status_loading : R.string
                    .offline_mode_queue_screen_status_waiting;
            mStatusTextView.setText(getContext().getString(statusResource));
        }
        mHeaderView.setVisibility(position <= 1 ? VISIBLE : GONE);
        // The rotating icon needs all three conditions. Otherwise any running rotation is
        // cancelled, because the same view can be bound again to a row that is not loading.
        if (position == 0 && mOflineMode.isLoading(item)
                && OfflineMode.getInstance(getContext()).getState() == OfflineMode.State.IN_PROGRESS) {
            mLoadingIndicatorView.setImageResource(R.drawable.icon_course_module_loading);
            mLoadingIndicatorView.startAnimation(AnimationUtils.getCircleRotation(1500));
        } else {
            mLoadingIndicatorView.setImageResource(R.drawable.icon_course_module_in_queue);
            if (mLoadingIndicatorView.getAnimation() != null) {
                mLoadingIndicatorView.getAnimation().cancel();
            }
        }
        mModuleNameView.setText(item.getModuleTitle());
        mCourseNameView.setText(item.getCourseTitle());
        // The item is stored on the button at every bind, so onClick removes the module shown now
        // and not an earlier one.
        mDeleteButtonView.setTag(item);
        mDeleteButtonView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyItemAction(Events.MODULE_REMOVE, (OfflineModule) v.getTag(), v);
    }
}
